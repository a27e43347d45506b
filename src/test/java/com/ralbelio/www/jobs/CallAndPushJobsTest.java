/*
 * Drives the app under Robolectric through two flows. In the first, a tap on the Me tab's
 * customer-service row asks for the phone permission. A denial shows an explanatory dialog and
 * places no call, while a grant starts an ACTION_CALL intent for the service number. In the
 * second, the push client id must reach the server's stored users, and each message handed to the
 * push service must be acknowledged in the GTIntentService log, whether or not it has a payload.
 * The helpers poll or drain Robolectric's shadows of the activity, dialogs and log, which both
 * tests read.
 */
package com.ralbelio.www.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.push.ReceivePushService;
import com.ralbelio.www.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 (call customer service from the Me tab) and 27 (push: client id to the server, messages acknowledged). */
public class CallAndPushJobsTest extends JobTestBase {

    @Test
    public void callingCustomerServiceAsksForThePhonePermissionThenDials() {
        Activity main = launchMain();
        // The home news only appears once the main screen has loaded its data, so the tab is
        // switched after that.
        waitFor("the home news", () -> shows(main, "夏季用车保养指南"));
        ((MainActivity) main).switchTab(4);
        waitFor("the Me tab", () -> main.findViewById(R.id.sphone_rl) != null);

        main.findViewById(R.id.sphone_rl).performClick();
        // A null "before" makes any recorded request count as new.
        ShadowActivity.PermissionsRequest denied = permissionRequest(main, null);
        // Robolectric shows no system permission dialog, so the denial is fed to the activity's
        // own callback by hand, and the app decides what follows.
        main.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor("the missing permission explained", () -> dialogShows("【拨打电话】"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Settling after the cancel lets any intent it might start reach the queue before call()
        // drains it, so the null result really means no dial.
        settle();
        assertNull(call(main));

        main.findViewById(R.id.sphone_rl).performClick();
        // Passing the denied request makes the helper wait for a fresh request object instead of
        // returning the old one at once.
        ShadowActivity.PermissionsRequest request = permissionRequest(main, denied);
        // The grant is made at application level before the callback, so any permission check the
        // app makes while handling it sees CALL_PHONE granted.
        shadowOf(App.instance).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The one-element array lets the polling lambda hand back the intent it found.
        Intent[] dial = new Intent[1];
        waitFor("the call", () -> (dial[0] = call(main)) != null);
        assertEquals("tel:10000000000", dial[0].getDataString());
    }

    @Test
    public void pushClientIdReachesTheServerAndAMessageIsAcknowledged() throws Exception {
        logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        String cid = PushManager.getInstance().getClientid(App.instance);
        Collection<String> registered = stored("pushClients");
        waitFor("the client id at the server", () -> registered.contains(cid));
        List<JsonObject> users = stored("users");
        assertEquals(cid, users.get(0).get("cid").getAsString());

        // Clearing the log keeps acknowledgements logged during startup from satisfying the waits
        // below.
        ShadowLog.clear();
        new ReceivePushService().onReceiveMessageData(App.instance, new GTTransmitMessage("app", App.instance.getPackageName(),
                cid, "task-7", "msg-7", "{\"type\":\"maintain\"}".getBytes()));
        waitFor("the acknowledgement", () -> logged("actionid = 90001"));
        assertTrue(logged("call sendFeedbackMessage = success"));
        assertTrue(logged("receiver payload = {\"type\":\"maintain\"}"));

        // A message with a null payload must still be logged and acknowledged.
        new ReceivePushService().onReceiveMessageData(App.instance, new GTTransmitMessage("app", App.instance.getPackageName(),
                cid, "task-8", "msg-8", null));
        assertTrue(logged("receiver payload = null"));
        // Task id and action id must sit on consecutive log lines, so this matches only the second
        // message's acknowledgement and not the first one.
        waitFor("the second acknowledgement", () -> logged("taskid = task-8\nactionid = 90001"));
    }

    /** Waits for a permission request newer than the one given. */
    private static ShadowActivity.PermissionsRequest permissionRequest(Activity activity, ShadowActivity.PermissionsRequest before) {
        // Requests are compared by reference: a different object means the activity asked again.
        waitFor("the permission request", () -> shadowOf(activity).getLastRequestedPermission() != before);
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only CALL_PHONE may be requested, nothing more.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        return request;
    }

    /** The next dial started, past the permission screens. */
    private static Intent call(Activity activity) {
        // getNextStartedActivity removes each intent as it is read, so any other screens started
        // first are skipped and dropped, and null comes back once the queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static boolean dialogShows(String part) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // All shown texts are joined with no separator, so the part may span two views; a missing
        // or hidden dialog gives false.
        return dialog != null && dialog.isShowing() && String.join("", shownTexts(dialog.getWindow().getDecorView())).contains(part);
    }

    private static boolean logged(String part) {
        // Only the push service's tag is searched, and a partial match of one message is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GTIntentService")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
