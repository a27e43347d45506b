package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.www.base.BaseRecyclerAdapter;

/**
 * An outer list whose last row holds an inner list. A drag on the inner list first scrolls this
 * list to its end; a drag back down first takes the inner list to its top
 * (getScrollOffset() 0), then scrolls this list.
 */
public class RecyclerViewNestedScrollingParent extends RecyclerView implements NestedScrollingParent {

    /**
     * Reports on the inner list; without it the inner list is taken to be at its top.
     */
    public NestedScrollChild nestedScrollChild;

    public RecyclerViewNestedScrollingParent(Context context) {
        super(context);
    }

    public RecyclerViewNestedScrollingParent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewNestedScrollingParent(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // At its end this list leaves drags to the inner list, which hands back what it cannot
        // use through onNestedPreScroll.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN && !canScrollVertically(1)) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean innerAtTop = nestedScrollChild == null || nestedScrollChild.getAdapter() == null
                || nestedScrollChild.getScrollOffset() <= 0;
        // dy > 0 is a drag up: this list scrolls towards its end first. dy < 0 is a drag down:
        // this list follows only once the inner list is at its top.
        if ((dy > 0 && canScrollVertically(1)) || (dy < 0 && innerAtTop && canScrollVertically(-1))) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    public interface NestedScrollChild {
        /**
         * The inner list's adapter, or null while the inner list has none.
         */
        BaseRecyclerAdapter getAdapter();

        /**
         * The inner list's first completely visible position; 0 or less means it is at its top.
         */
        int getScrollOffset();
    }
}
