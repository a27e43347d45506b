// Stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), which is not served:
// only the platforms the app shares to or logs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
