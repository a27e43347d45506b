/*
 * Changes AppBarLayout's nested-fling handling when the scrolling child is a RecyclerView,
 * deciding whether the fling counts as already consumed before the default behavior runs.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int FLING_TYPE = 3;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof RecyclerView) {
            RecyclerView view = (RecyclerView) target;
            // Replaces the caller's flag: only a fling with negative velocityY while the list sits
            // at offset zero reaches super as unconsumed; velocityY -800 at offset 0 gives false,
            // the same fling at offset 120 gives true.
            consumed = velocityY > 0 || view.computeVerticalScrollOffset() > 0;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }
}
