package com.ralbelio.www.views.widgets.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralbelio.www.R;

/**
 * Wraps a scrolling view between two loading views that are kept out of sight. Pulling past the
 * start (when isFirstItemVisible()) or the end (when isLastItemVisible()) drags a loading view in;
 * letting go once it is fully shown starts a refresh, which stays until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * The content moves this many times less than the finger.
     */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    protected T refreshableView;
    private int loadingViewSize;
    private int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The side being pulled or refreshed; null while idle.
     */
    private Mode currentMode;
    private boolean beingDragged;
    private boolean refreshing;
    private float initialMotion;
    private OnPullRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        boolean vertical = getPullToRefreshScrollDirection() == ScrollDirection.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingViewSize = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_loading_size);

        refreshableView = createRefreshableView(context, attrs);
        addView(createLoadingView(context), vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, loadingViewSize)
                : new LayoutParams(loadingViewSize, LayoutParams.MATCH_PARENT));
        addView(refreshableView, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(createLoadingView(context), vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, loadingViewSize)
                : new LayoutParams(loadingViewSize, LayoutParams.MATCH_PARENT));
        // Negative padding puts both loading views just outside the visible area; scrolling this
        // layout brings one in.
        if (vertical) {
            setPadding(0, -loadingViewSize, 0, -loadingViewSize);
        } else {
            setPadding(-loadingViewSize, 0, -loadingViewSize, 0);
        }
    }

    private View createLoadingView(Context context) {
        FrameLayout loadingView = new FrameLayout(context);
        loadingView.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return loadingView;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract ScrollDirection getPullToRefreshScrollDirection();

    /**
     * Whether the content shows its start, so that a pull from the start may begin.
     */
    protected abstract boolean isFirstItemVisible();

    /**
     * Whether the content shows its end, so that a pull from the end may begin.
     */
    protected abstract boolean isLastItemVisible();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnPullRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Ends the running refresh and hides its loading view; without one it does nothing.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            currentMode = null;
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = getMotion(event);
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = getMotion(event);
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulled(event);
                }
                if (beingDragged) {
                    pull(getMotion(event));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A loading view pulled fully into sight starts the refresh; less springs back.
                    if (Math.abs(getScrollValue()) >= loadingViewSize && onRefreshListener != null) {
                        startRefreshing();
                    } else {
                        currentMode = null;
                        smoothScrollTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    private void startDragIfPulled(MotionEvent event) {
        float diff = getMotion(event) - initialMotion;
        if (diff > touchSlop && mode.permitsPullFromStart() && isFirstItemVisible()) {
            currentMode = Mode.PULL_FROM_START;
        } else if (diff < -touchSlop && mode.permitsPullFromEnd() && isLastItemVisible()) {
            currentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        initialMotion = getMotion(event);
        beingDragged = true;
    }

    private void pull(float motion) {
        int value;
        // The pull is held to its own side and to twice the loading view's size.
        if (currentMode == Mode.PULL_FROM_START) {
            value = Math.round(Math.min(initialMotion - motion, 0) / FRICTION);
            value = Math.max(value, -2 * loadingViewSize);
        } else {
            value = Math.round(Math.max(initialMotion - motion, 0) / FRICTION);
            value = Math.min(value, 2 * loadingViewSize);
        }
        setScrollValue(value);
    }

    private void startRefreshing() {
        refreshing = true;
        if (currentMode == Mode.PULL_FROM_START) {
            smoothScrollTo(-loadingViewSize);
            onRefreshListener.onPullDownToRefresh(this);
        } else {
            smoothScrollTo(loadingViewSize);
            onRefreshListener.onPullUpToRefresh(this);
        }
    }

    private float getMotion(MotionEvent event) {
        return getPullToRefreshScrollDirection() == ScrollDirection.VERTICAL ? event.getY() : event.getX();
    }

    private int getScrollValue() {
        return getPullToRefreshScrollDirection() == ScrollDirection.VERTICAL ? getScrollY() : getScrollX();
    }

    private void setScrollValue(int value) {
        if (getPullToRefreshScrollDirection() == ScrollDirection.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private void smoothScrollTo(int value) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollValue(), value);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(animation -> setScrollValue((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    public enum ScrollDirection {
        VERTICAL,
        HORIZONTAL
    }

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnPullRefreshListener<V extends View> {
        /**
         * The start was pulled: load the content anew.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * The end was pulled: load more content.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
