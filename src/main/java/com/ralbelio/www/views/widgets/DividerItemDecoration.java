/*
 * Gives every RecyclerView item a bottom gap the height of the divider drawable and paints the
 * drawable into that gap, narrowed by an optional side inset. getItemOffsets reserves the space
 * and onDraw fills it from each child's decorated bounds, so both steps depend on the same
 * drawable.
 */
package com.ralbelio.www.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws mDivider under every child, inset on both sides by mDividerOffset.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only the theme's listDivider attribute is read, at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private final Rect mBounds = new Rect();
    /**
     * Inset in pixels, applied to both the left and right edges.
     */
    private float mDividerOffset;

    /**
     * dividerOffsetRes is a dimension resource id, not pixels; 0 or less keeps a zero inset. The
     * default drawable is the theme's listDivider.
     */
    public DividerItemDecoration(Context context, int dividerOffsetRes) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        if (dividerOffsetRes > 0) {
            mDividerOffset = context.getResources().getDimensionPixelSize(dividerOffsetRes);
        }
    }

    /**
     * getItemOffsets reads the current drawable, so a new drawable's height also changes the
     * reserved gap.
     */
    public void setDivider(@NonNull Drawable mDivider) {
        if (mDivider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        this.mDivider = mDivider;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        final int left;
        final int right;
        // With clipToPadding the divider spans the padded area less the inset and drawing is
        // clipped to it; otherwise it spans the full width less the inset. Width 400, padding 16
        // and inset 8 give 24 to 376.
        if (parent.getClipToPadding()) {
            left = (int) (parent.getPaddingLeft() + mDividerOffset);
            right = (int) (parent.getWidth() - parent.getPaddingRight() - mDividerOffset);
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = (int) mDividerOffset;
            right = (int) (parent.getWidth() - mDividerOffset);
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps dividers with their items while they move, and the divider
            // fills the bottom intrinsic-height pixels of the decorated bounds, the gap
            // getItemOffsets reserved.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, including the last.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
