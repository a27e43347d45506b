/*
 * Lets callers register a listener for single taps on the shown photo.
 */
package com.ralbelio.www.views.widgets.photoview;

/**
 * What PhotoView.getIPhotoViewImplementation() offers.
 */
public interface IPhotoView {

    void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener);
}
