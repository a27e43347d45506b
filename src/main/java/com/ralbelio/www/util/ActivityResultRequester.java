/*
 * Turns Android's callback-style activity and permission results into RxJava 1 observables. Each
 * start or request method makes the platform call. If that call does not throw, the method stores
 * a fresh PublishSubject in the single pendingResult field and returns it. The hosting screen must
 * forward its onActivityResult or onRequestPermissionsResult callback here, which emits one
 * ActivityResult on that subject and completes it. Because there is only one field, a new request
 * replaces the subject of any earlier one.
 */
package com.ralbelio.www.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns activity-result and permission-result callbacks into observables.
 */
public class ActivityResultRequester {

    /**
     * Extras keys under which onRequestPermissionsResult stores the permission names and grant
     * codes; AppUtils.requestPermissions reads them back with these same keys.
     */
    public static String permissionsKey = "permissions";
    public static String grantResultsKey = "grant_results";

    /**
     * Subject for the current request; null before the first request and after reset. A
     * PublishSubject only delivers to subscribers present when the callback fires, so callers must
     * subscribe before the result arrives.
     */
    private PublishSubject<Instrumentation.ActivityResult> pendingResult;

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Activity activity, @NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            // Launch failures come back as an error observable instead of being thrown, and
            // pendingResult is left as it was.
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            return Observable.error(e);
        }

        // Created only after a successful launch; the result arrives later through
        // onActivityResult, so subscribing right away to the returned value is enough to see it.
        pendingResult = PublishSubject.create();
        return pendingResult;
    }

    public Observable<Instrumentation.ActivityResult> startFragmentForResult(Fragment fragment, @NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            // addFlags keeps any flags already set on the caller's intent. REORDER_TO_FRONT
            // brings an existing instance of the target activity forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Started from the fragment, so the result is delivered to the fragment's
            // onActivityResult, which must forward it here.
            fragment.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            return Observable.error(e);
        }

        pendingResult = PublishSubject.create();
        return pendingResult;
    }

    /**
     * requestCode is not compared: whichever subject is pending receives the value and completes
     * after it.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (pendingResult != null) {
            pendingResult.onNext(new Instrumentation.ActivityResult(resultCode, data));
            pendingResult.onCompleted();
        }
    }

    public Observable<Instrumentation.ActivityResult> requestPermissions(Activity activity, @NonNull String[] permissions, int requestCode) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            return Observable.error(e);
        }

        pendingResult = PublishSubject.create();
        return pendingResult;
    }

    /**
     * Packs both arrays into an Intent's extras and puts requestCode in the result-code slot,
     * which lets AppUtils.requestPermissions tell this result apart from its own -4 and -5 marker
     * codes.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pendingResult != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArray(permissionsKey, permissions);
            bundle.putIntArray(grantResultsKey, grantResults);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            pendingResult.onNext(new Instrumentation.ActivityResult(requestCode, intent));
            pendingResult.onCompleted();
        }
    }

    /**
     * Completes any waiting subscriber without a value and clears the field, so later callbacks
     * are ignored until a new request is made.
     */
    public void reset() {
        if (pendingResult != null) {
            pendingResult.onCompleted();
            pendingResult = null;
        }
    }

}
