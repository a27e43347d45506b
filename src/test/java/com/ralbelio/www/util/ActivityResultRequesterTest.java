/*
 * Tests how ActivityResultRequester turns activity starts and permission requests into Observables
 * of Instrumentation.ActivityResult, using the requester field of ResultHostActivity. Results are
 * sent back through Robolectric's receiveResult, or by calling onRequestPermissionsResult
 * directly. A permission reply arrives as an ActivityResult whose result code is the request code
 * and whose data holds the permissions and grants under the requester's keys. The last test starts
 * from a Fragment and checks that the intent's flags reach the started activity.
 */
package com.ralbelio.www.util;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultRequesterTest {

    @Test
    public void activityResultReachesTheCaller() {
        ResultHostActivity activity = Robolectric.buildActivity(ResultHostActivity.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<Instrumentation.ActivityResult> results = new ArrayList<>();
        activity.requester.startActivityForResult(activity, pick, 300, null).subscribe(results::add);

        Intent picked = new Intent().putExtra("path", "/sdcard/a.jpg");
        // receiveResult sends the activity a result for the intent it actually started, and the
        // host passes that result on to its requester.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);

        // Exactly one result reaches the subscriber.
        assertEquals(1, results.size());
        assertEquals(Activity.RESULT_OK, results.get(0).getResultCode());
        assertEquals("/sdcard/a.jpg", results.get(0).getResultData().getStringExtra("path"));
    }

    @Test
    public void permissionReplyCarriesItsRequestCodeAndGrants() {
        ResultHostActivity activity = Robolectric.buildActivity(ResultHostActivity.class).setup().get();
        String[] permissions = {Manifest.permission.CAMERA};
        List<Instrumentation.ActivityResult> results = new ArrayList<>();
        activity.requester.requestPermissions(activity, permissions, 100).subscribe(results::add);
        // The system is asked with the same request code the caller gave.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] grants = {PackageManager.PERMISSION_DENIED};
        // A denied grant still comes back as a result.
        activity.onRequestPermissionsResult(100, permissions, grants);

        // The result code field carries the request code, 100, rather than an activity result
        // code.
        assertEquals(100, results.get(0).getResultCode());
        assertArrayEquals(permissions, results.get(0).getResultData().getStringArrayExtra(ActivityResultRequester.permissionsKey));
        assertArrayEquals(grants, results.get(0).getResultData().getIntArrayExtra(ActivityResultRequester.grantResultsKey));
    }

    @Test
    public void aFragmentsStartKeepsTheIntentsFlags() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        Intent view = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A new requester is enough here. No host activity field is involved when starting from
        // the fragment.
        new ActivityResultRequester().startFragmentForResult(fragment, view, 100, null);

        int flags = shadowOf(activity).getNextStartedActivity().getFlags();
        // Masking keeps only the read-grant bit, so other flags added on the way don't change the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, flags & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
