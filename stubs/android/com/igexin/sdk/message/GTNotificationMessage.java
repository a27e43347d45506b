// Stand-in for the Getui push SDK's GTNotificationMessage (a notification shown or tapped), which is
// not served.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {

    public GTNotificationMessage(String appid, String pkgName, String clientId) {
        super(appid, pkgName, clientId);
    }
}
