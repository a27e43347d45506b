/*
 * Wraps a vertically scrolling RecyclerView in the pull-to-refresh base view.
 * createRefreshableView supplies the list, and the other methods reach it through the inherited
 * refreshableView field by casting it to RecyclerView. isFirstItemVisible and isLastItemVisible
 * report whether the list sits at its top or bottom edge. They do this by mapping the first or
 * last attached child view to its adapter position and comparing that child's edge with the list's
 * edge. The remaining public methods forward adapter, layout manager, animation, scrolling and
 * decoration setup to the wrapped list.
 */
package com.ralbelio.www.views.widgets.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PullToRefreshRecycleView extends PullToRefreshBase {

    /**
     * Off by default; when true, the edge checks log the case of an absent or empty adapter under
     * logTag.
     */
    private boolean debugEnabled = false;
    private String logTag = PullToRefreshRecycleView.class.getName();

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshRecycleView(Context context) {
        super(context);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ScrollDirection getPullToRefreshScrollDirection() {
        // Fixed to vertical, whatever layout manager is set on the list later.
        return ScrollDirection.VERTICAL;
    }

    /**
     * Builds the list with the attributes given to this view; when refreshableView is already set,
     * that list is returned and no second one is made.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView;
        // Reuse the existing view if one was already created
        if (refreshableView == null) {
            recyclerView = new RecyclerView(context, attrs);
        } else {
            recyclerView = (RecyclerView) refreshableView;
        }
        return recyclerView;
    }

    /**
     * Assumes refreshableView already holds the RecyclerView, as all the forwarding methods below
     * do.
     */
    public void setAdapter(RecyclerView.Adapter adapter){
        ((RecyclerView) refreshableView).setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        ((RecyclerView) refreshableView).setLayoutManager(layoutManager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        ((RecyclerView) refreshableView).setItemAnimator(itemAnimator);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        ((RecyclerView) refreshableView).setHasFixedSize(hasFixedSize);
    }

    @Override
    protected boolean isLastItemVisible() {
        return checkLastItemVisible();
    }

    /**
     * An absent or empty adapter counts as being at the end. Otherwise the last attached child
     * must hold the final adapter position and its bottom must not pass the list's bottom; e.g.
     * with 20 items, the last child must be position 19.
     */
    private boolean checkLastItemVisible() {
        boolean result;
        final RecyclerView.Adapter adapter = ((RecyclerView) getRefreshableView()).getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            result = true;
            if (debugEnabled) {
                Log.d(logTag, "isLastItemVisible. Empty View.");
            }
        } else {
            int lastItemPosition = adapter.getItemCount() - 1;
            int lastVisiblePosition = getLastVisiblePosition();
            if (lastVisiblePosition == lastItemPosition) {
                // Cannot be null here: lastVisiblePosition equals a position of at least 0, and
                // getLastVisiblePosition returns -1 when there is no child.
                final View lastVisibleChild = ((RecyclerView) refreshableView).getChildAt(((RecyclerView) refreshableView).getChildCount() - 1);
                result = lastVisibleChild.getBottom() <= ((RecyclerView) refreshableView).getBottom();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * The last attached child may be only part of the way down the data, so it is mapped to its
     * adapter position; with no attached child the result is -1, which never equals a valid last
     * position.
     */
    private int getLastVisiblePosition() {
        int lastVisibleChildIndex = ((RecyclerView) refreshableView).getChildCount() - 1;
        final View lastVisibleChild = ((RecyclerView) refreshableView).getChildAt(lastVisibleChildIndex);
        int result;
        if (lastVisibleChild != null) {
            result = ((RecyclerView) refreshableView).getChildAdapterPosition(lastVisibleChild);
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    protected boolean isFirstItemVisible() {
        return checkFirstItemVisible();
    }

    /**
     * Same as the end check, but for the top: an empty or absent adapter counts as being at the
     * top; otherwise the first attached child must be adapter position 0.
     */
    private boolean checkFirstItemVisible() {
        boolean result;
        final RecyclerView.Adapter adapter = ((RecyclerView) getRefreshableView()).getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            result = true;
            if (debugEnabled) {
                Log.d(logTag, "isFirstItemVisible. Empty View.");
            }
        } else {
            int firstVisiblePosition = getFirstVisiblePosition();
            if (firstVisiblePosition == 0) {
                // The first item must also not be scrolled above the list's top edge
                result = ((RecyclerView) refreshableView).getChildAt(0).getTop() >= ((RecyclerView) refreshableView).getTop();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * With no attached child the result is -1, so a list whose adapter has items but no child
     * views is treated as not at the top.
     */
    private int getFirstVisiblePosition() {
        final View firstVisibleChild = ((RecyclerView) refreshableView).getChildAt(0);
        int result;
        if (firstVisibleChild != null) {
            result = ((RecyclerView) refreshableView).getChildAdapterPosition(firstVisibleChild);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * smoothScroll chooses an animated scroll; otherwise the list jumps straight to the position.
     */
    public void scrollToPosition(int position, boolean smoothScroll) {
        if (smoothScroll) {
            ((RecyclerView) refreshableView).smoothScrollToPosition(position);
        } else {
            ((RecyclerView) refreshableView).scrollToPosition(position);
        }
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onscrollListener) {
        ((RecyclerView) refreshableView).addOnScrollListener(onscrollListener);
    }

    /**
     * Accepts only a DividerItemDecoration and adds it to the wrapped list.
     */
    public void addItemDecoration(DividerItemDecoration itemDecoration) {
        ((RecyclerView) getRefreshableView()).addItemDecoration(itemDecoration);
    }

}
