package com.ralbelio.www.views.widgets.photoview;

import android.view.View;

/**
 * Listeners of PhotoView.
 */
public class PhotoTapListeners {

    public interface OnPhotoTapListener {
        /**
         * A single tap on the photo. x and y are the tap's place across the shown photo, from 0
         * (left, top) to 1 (right, bottom).
         */
        void onPhotoTap(View view, float x, float y);
    }
}
