/*
 * A bare Activity that passes each activity result and permission result to one
 * ActivityResultRequester, after the platform's own handling. A test can then drive the requester
 * through a real activity.
 */
package com.ralbelio.www.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands its results to a requester, as BaseActivity hands them to its resultDispatcher.
 */
public class ResultHostActivity extends Activity {
    /**
     * Public and final, so a test can reach the one requester this activity feeds.
     */
    public final ActivityResultRequester requester = new ActivityResultRequester();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requester.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
