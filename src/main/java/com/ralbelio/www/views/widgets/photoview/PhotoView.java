/*
 * Reports single taps that land on the drawn photo to a listener, as fractions of the photo's
 * width and height. The constructor builds a GestureDetector that onTouchEvent feeds with every
 * event before the base view gets it. When the detector confirms a single tap, the photo's current
 * on-screen rectangle is recomputed from the drawable, the image matrix and the padding. The
 * listener is called only if the tap falls inside that rectangle. The listener field is shared
 * between setOnPhotoTapListener and the gesture callback and may be replaced or cleared at any
 * time.
 */
package com.ralbelio.www.views.widgets.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An image view that reports single taps on its photo to an OnPhotoTapListener.
 */
public class PhotoView extends AppCompatImageView implements IPhotoView {
    private PhotoTapListeners.OnPhotoTapListener onPhotoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector report the event as handled,
                // so the view keeps receiving the rest of the gesture and can see the tap
                // complete.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The rectangle is recomputed on every tap, so a changed drawable, matrix or
                // padding is always taken into account.
                RectF photoRect = getDisplayRect();
                // Taps beside the photo are not reported.
                if (onPhotoTapListener != null && photoRect != null && photoRect.contains(e.getX(), e.getY())) {
                    // The position is relative to the photo: with left 20, width 200 and a tap at
                    // x 120, the listener gets (120 - 20) / 200 = 0.5. Because contains() passed,
                    // both values lie between 0 and 1.
                    onPhotoTapListener.onPhotoTap(PhotoView.this,
                            (e.getX() - photoRect.left) / photoRect.width(),
                            (e.getY() - photoRect.top) / photoRect.height());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The object that takes the photo listeners; here the view itself.
     */
    public IPhotoView getIPhotoViewImplementation() {
        return this;
    }

    @Override
    public void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /**
     * Where the photo is drawn, in this view's coordinates; null without a photo.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        // A drawable without a positive intrinsic size has no photo rectangle, so taps are never
        // reported for it.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix applies the scale and translation of the scale type, turning the
        // drawable's own bounds into its drawn bounds.
        getImageMatrix().mapRect(rect);
        // The image matrix does not include the padding, so the rectangle is shifted into view
        // coordinates, the same space as MotionEvent.getX and getY.
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base view's handling runs only for events the detector did not report as handled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
