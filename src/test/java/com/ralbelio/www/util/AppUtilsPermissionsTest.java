/*
 * Tests AppUtils.requestPermissions for the camera through the requester of ResultHostActivity. It
 * covers permission already granted, a denial that offers the settings screen, and a rationale
 * dialog that is cancelled. JUnit builds a fresh activity and result holder for each test, and the
 * single value the Observable emits lands in that holder. waitFor drives the main looper until the
 * awaited dialog, request or result turns up.
 */
package com.ralbelio.www.util;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralbelio.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsPermissionsTest {

    /**
     * The same one-element array is used both for asking and for answering.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private final ResultHostActivity activity = Robolectric.buildActivity(ResultHostActivity.class).setup().get();
    /**
     * An AtomicReference lets the subscriber set the result from any thread while waitFor reads
     * it.
     */
    private final AtomicReference<Integer> result = new AtomicReference<>();

    /**
     * Runs the main looper until the condition holds or five seconds pass.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // At the deadline the loop just returns. Any failure then shows up in the assertion that
        // follows. Sleeping 10 ms between idles gives other threads time to post work.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void request() {
        AppUtils.requestPermissions(activity, activity.requester, CAMERA, 100).subscribe(result::set);
    }

    @Test
    public void allGrantedIsSkippedWithoutAsking() throws InterruptedException {
        // The camera is granted before the request.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        request();
        waitFor(() -> result.get() != null);

        assertEquals(AppUtils.RESULT_SKIPPED, result.get());
        // No request ever reached the system.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedReplyOffersTheSettingsScreen() throws InterruptedException {
        request();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The test answers in the system's place, with a denial for request code 100.
        activity.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking exit starts the app-details settings screen, and the flow then ends with
        // RESULT_GRANTED.
        dialog.findViewById(R.id.exit).performClick();
        waitFor(() -> result.get() != null);

        assertEquals(AppUtils.RESULT_GRANTED, result.get());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledRationaleIsCancelled() throws InterruptedException {
        // With a rationale due for the camera, a dialog appears before any request is made.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        waitFor(() -> result.get() != null);

        assertEquals(AppUtils.RESULT_CANCELLED, result.get());
        // After cancelling, the system was never asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
