/*
 * A RelativeLayout title bar that, when its fitsystemWindow attribute allows, grows by
 * App.statusBarHeight just before it is first drawn, so its content sits below the status bar. The
 * height is changed through the layout params in a one-shot pre-draw listener.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralbelio.www.App;
import com.ralbelio.www.R;

public class TitleBarWithStatebar extends RelativeLayout {
    public TitleBarWithStatebar(Context context) {
        this(context, null);
    }

    /**
     * 0 means the status bar height has not been added yet; after that it holds the grown height.
     */
    private int originalHeight = 0;

    public TitleBarWithStatebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarWithStatebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        boolean fitsystemWindow = false;

        if (attrs != null) {
            TypedArray custom = context.obtainStyledAttributes(attrs, R.styleable.TitleBarWithStatebar);
            // fitsystemWindow defaults to true when the attribute is absent from XML. A view built
            // in code without attrs never adds the inset.
            fitsystemWindow = custom.getBoolean(R.styleable.TitleBarWithStatebar_fitsystemWindow, true);
            custom.recycle();
        }

        if (fitsystemWindow) {
            // grow the bar once by the status bar height before it is drawn
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // When the status bar height is not yet positive, the height is left
                            // alone, but the listener is still removed below, so no later attempt
                            // is made.
                            if (App.statusBarHeight > 0) {
                                // Example: a 48 px bar with a 24 px status bar becomes 72 px. 72
                                // is stored, so a second pass would set 72 rather than adding 24
                                // again.
                                if (originalHeight == 0) {
                                    getLayoutParams().height += App.statusBarHeight;
                                    originalHeight = getLayoutParams().height;
                                } else {
                                    getLayoutParams().height = originalHeight;
                                }
                            }

                            // Removing the listener makes this run once. requestLayout applies the
                            // changed height, and returning true lets the frame draw.
                            getViewTreeObserver().removeOnPreDrawListener(this);
                            requestLayout();
                            return true;
                        }
                    });
        }
    }
}
