/*
 * Adds a bottom load to SwipeRefreshLayout alongside the usual pull-from-top refresh. When the
 * layout declares a child id, the first pre-draw pass finds that RecyclerView. If the
 * RecyclerView's BaseRecyclerAdapter has hasLoadMore set, a touch listener and a scroll listener
 * are attached to detect a swipe up at the end of the list. A bottom load starts only when two
 * things have happened, in either order: the scroll listener has seen the end position at rest,
 * and an upward swipe of more than 10 px has ended. refreshMode records which refresh is active.
 * setRefreshing sends top refreshes to the superclass spinner and bottom loads to the adapter's
 * load state, and notifyRefreshListener passes each start to the LoadingListener.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;

import rx.Observable;
import rx.Subscription;

/**
 * 扩展 自带的SwipeRefreshLayout控件 添加上拉加载/刷新 功能
 */

public class SwipeRefreshLayoutLoading extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the subscription for the child lookup.
     */
    private rx.subscriptions.CompositeSubscription disposables;

    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter adapter;
    private boolean topRefreshEnabled = true;


    public SwipeRefreshLayoutLoading(Context context) {
        this(context, null);
    }

    /**
     * Y where the current gesture began; 0 means not recorded.
     */
    private float touchStartY;
    private LoadingListener loadingListener;
    private TouchListener touchListener;
    private BottomRefreshGuard bottomRefreshGuard;

    /**
     * Set when an upward swipe ends before an end position is recorded; the scroll listener then
     * starts the load once the list rests at the end.
     */
    private boolean pendingBottomLoad;
    private RecyclerView recyclerView;
    private RefreshMode refreshMode = RefreshMode.INVLID;
    /**
     * -99 means no end position has been recorded since the last bottom load or reset.
     */
    private int loadPosition = -99;
    /**
     * Id of the RecyclerView to watch; when the attribute is absent it stays 0, or -1 from the
     * default, and no listeners are attached.
     */
    private int childId;

    public SwipeRefreshLayoutLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayoutLoading);
            childId = typedArray.getResourceId(R.styleable.SwipeRefreshLayoutLoading_child, -1);
            typedArray.recycle();
        }

        if (childId > 0) {
            // The lookup waits for the first pre-draw so inflated children can be found by id.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (recyclerView == null) {
                        if (disposables == null)
                            disposables = new rx.subscriptions.CompositeSubscription();
                        // The lookup runs when subscribed, here inside onPreDraw, and observeOn
                        // delivers the result on the main thread; errors are only printed.
                        Subscription subscription = Observable.create((Observable.OnSubscribe<Object>) observableEmitter -> {
                            try {
                                // The found view goes to onNext and then onCompleted; a missing view or a
                                // thrown exception goes to onError.
                                RecyclerView recyclerView = (RecyclerView) findViewById(childId);
                                if (recyclerView != null) {
                                    observableEmitter.onNext(recyclerView);
                                    observableEmitter.onCompleted();
                                } else
                                    observableEmitter.onError(new Throwable(getContext().getString(R.string.swipe_loading_child_err)));
                            } catch (Exception e) {
                                observableEmitter.onError(e);
                            }
                        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(o -> {
                                    recyclerView = (RecyclerView) o;
                                    // Both are cast without checks, so the adapter must be a
                                    // BaseRecyclerAdapter and the layout manager a
                                    // LinearLayoutManager.
                                    adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
                                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    // Listeners are attached only if hasLoadMore is set at this
                                    // moment.
                                    if (adapter.hasLoadMore) {
                                        recyclerView.setOnTouchListener((v, event) -> {

                                            // With no data or with load-more switched off, the
                                            // event only goes to the caller's TouchListener.
                                            if (adapter.getDataCount() == 0 || !adapter.hasLoadMore) {
                                                if (touchListener != null)
                                                    return touchListener.onTouch(v, event);
                                                else
                                                    return false;
                                            }

                                            // Load handling is skipped while isRefreshing() is true, while
                                            // loadState is STATE_LOADING (set for a running bottom load), or
                                            // while the guard disables it.
                                            if (isRefreshing() || adapter.loadState == BaseRecyclerAdapter.STATE_LOADING || (bottomRefreshGuard != null && bottomRefreshGuard.isBottomRefreshDisabled())) {
                                                if (touchListener != null)
                                                    return touchListener.onTouch(v, event);
                                                else
                                                    return false;
                                            } else {
                                                switch (event.getAction()) {
                                                    case MotionEvent.ACTION_DOWN:
                                                        touchStartY = event.getY();
                                                        break;
                                                    case MotionEvent.ACTION_UP:
                                                        // Upward swipe: a start of 800 and an end of 780
                                                        // give 20, which is more than 10.
                                                        if ((touchStartY - event.getY()) > 10) {
                                                            // No end position has been recorded yet, so the
                                                            // start is left to the scroll listener through
                                                            // pendingBottomLoad.
                                                            if (loadPosition == -99) {
                                                                pendingBottomLoad = true;
                                                                if (touchListener != null)
                                                                    return touchListener.onTouch(v, event);
                                                                else
                                                                    return false;
                                                            }
                                                            // Starts only if the recorded position still equals
                                                            // the current item total, so a list that has changed
                                                            // since scrolling stopped does not load.
                                                            if (adapter.loadState != BaseRecyclerAdapter.STATE_LOADING
                                                                    && loadPosition == (adapter.getDataCount() + adapter.getHeaderCount() + adapter.getFooterCount())) {
                                                                loadPosition = -99;
                                                                pendingBottomLoad = false;
                                                                touchStartY = 0;
                                                                adapter.setLoadState(BaseRecyclerAdapter.STATE_LOADING);
                                                                // Blocks the top pull while the bottom load runs;
                                                                // ending the load restores it according to
                                                                // topRefreshEnabled.
                                                                setEnabled(false);
                                                                setRefreshingFromBottom(true);
                                                            }
                                                        }
                                                        break;
                                                    case MotionEvent.ACTION_MOVE:
                                                        // A gesture whose DOWN was skipped, or whose start
                                                        // was reset to 0, takes its start from the first
                                                        // MOVE.
                                                        if (touchStartY == 0) {
                                                            touchStartY = event.getY();
                                                        }
                                                        break;
                                                }
                                                // Returning false without a TouchListener lets the
                                                // RecyclerView still handle the event and scroll.
                                                if (touchListener != null)
                                                    return touchListener.onTouch(v, event);
                                                else
                                                    return false;
                                            }
                                        });
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                super.onScrollStateChanged(recyclerView, newState);
                                                if (adapter.getDataCount() == 0 || !adapter.hasLoadMore)
                                                    return;
                                                if (isRefreshing() || adapter.loadState == BaseRecyclerAdapter.STATE_LOADING || (bottomRefreshGuard != null && bottomRefreshGuard.isBottomRefreshDisabled()))
                                                    return;
                                                // With 20 data items, one header and no footer the
                                                // total is 21, so the end counts only when position
                                                // 21 is last visible, which is the item after those
                                                // counted.
                                                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                                                // The end position is recorded only when scrolling
                                                // stops with findLastVisibleItemPosition() equal to the item total; a deferred
                                                // swipe up starts the load here.
                                                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (adapter.getDataCount() + adapter.getHeaderCount() + adapter.getFooterCount())
                                                        && adapter.loadState != BaseRecyclerAdapter.STATE_LOADING) {
                                                    // Recording the position lets a later upward swipe
                                                    // start the load from the touch listener.
                                                    loadPosition = lastVisibleItem;
                                                    if (pendingBottomLoad) {
                                                        pendingBottomLoad = false;
                                                        adapter.setLoadState(BaseRecyclerAdapter.STATE_LOADING);
                                                        setEnabled(false);
                                                        setRefreshingFromBottom(true);
                                                    }

                                                }
                                            }

                                        });
                                    }
                                }, Throwable::printStackTrace);
                        disposables.add(subscription);
                    }
                    // Removed after one pass so the lookup runs once; returning true lets the draw
                    // go ahead.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * Both listeners poll the guard before their checks; while it returns true, no bottom load
     * starts.
     */
    public void setDisableBottomFresh(BottomRefreshGuard bottomRefreshGuard) {
        this.bottomRefreshGuard = bottomRefreshGuard;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // In bottom mode this setRefreshing(false) also ends the bottom load and sets loadState
        // back to STATE_IDLE.
        if (isRefreshing()) {
            //Cancel running animation
            clearAnimation();
            setRefreshing(false);
        }
        return super.onSaveInstanceState();
    }


    public void setOnTouchListenerLoading(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setOnRefreshLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        // Registers this layout as the superclass listener so a pull from the top reaches
        // onRefresh.
        super.setOnRefreshListener(this);
    }

    /**
     * Sets bottom mode first so setRefreshing takes the bottom branch: true marks the adapter as
     * loading and calls onBottomRefresh, and false ends the load.
     */
    public void setRefreshingFromBottom(boolean state) {
        refreshMode = RefreshMode.PULL_FROM_BOTTOM;
        setRefreshing(state);
    }

    public boolean isPullingFromBottom() {
        return refreshMode == RefreshMode.PULL_FROM_BOTTOM;
    }

    /**
     * True while either a top refresh or a bottom load is in progress.
     */
    public boolean isRefreshActive() {
        return refreshMode != RefreshMode.INVLID;
    }

    /**
     * Bottom mode never reaches super.setRefreshing. From INVLID, true enters PULL_FROM_TOP, and
     * false ends PULL_FROM_TOP.
     */
    @Override
    public void setRefreshing(boolean state) {
        switch (refreshMode) {
            case INVLID:
                if (state)
                    refreshMode = RefreshMode.PULL_FROM_TOP;
                else
                    refreshMode = RefreshMode.INVLID;
                break;
            case PULL_FROM_TOP:
                if (!state)
                    refreshMode = RefreshMode.INVLID;
                break;
            case PULL_FROM_BOTTOM:
                // Clears the gesture state so the next bottom load needs a new end position and a
                // new swipe.
                touchStartY = 0;
                loadPosition = -99;
                pendingBottomLoad = false;
                if (state) {
                    if (adapter != null)
                        adapter.setLoadState(BaseRecyclerAdapter.STATE_LOADING);
                    notifyRefreshListener();
                } else {
                    refreshMode = RefreshMode.INVLID;
                    if (adapter != null)
                        adapter.setLoadState(BaseRecyclerAdapter.STATE_IDLE);
                    // Re-enables the top pull only if setTopRefreshDisable has not turned it off.
                    setEnabled(topRefreshEnabled);
                }
                return;
        }
        super.setRefreshing(state);
    }


    @Override
    public void onRefresh() {
        // Called by the superclass when the user pulls down from the top.
        refreshMode = RefreshMode.PULL_FROM_TOP;
        notifyRefreshListener();
    }


    private void notifyRefreshListener() {
        // Nothing is sent without a listener or in INVLID mode.
        if (loadingListener == null)
            return;
        switch (refreshMode) {
            case INVLID:
                break;
            case PULL_FROM_TOP:
                loadingListener.onTopRefresh();
                break;
            case PULL_FROM_BOTTOM:
                loadingListener.onBottomRefresh();
                break;
        }
    }

    public void setTopRefreshDisable(boolean disable) {
        // Stored so that ending a bottom load does not re-enable a top pull the caller disabled.
        topRefreshEnabled = !disable;
        setEnabled(!disable);
    }

    /**
     * Receives each event the RecyclerView gets after this layout's handling, and its result
     * becomes the listener's result.
     */
    public interface TouchListener extends View.OnTouchListener {
        @Override
        boolean onTouch(View v, MotionEvent event);
    }

    /**
     * onBottomRefresh fires when a bottom load starts and onTopRefresh when a top refresh starts;
     * either one ends through setRefreshing(false).
     */
    public interface LoadingListener {
        void onTopRefresh();

        void onBottomRefresh();
    }

    /**
     * INVLID means no refresh or load is active.
     */
    public enum RefreshMode {
        INVLID,
        PULL_FROM_TOP,
        PULL_FROM_BOTTOM
    }

    public interface BottomRefreshGuard {
        boolean isBottomRefreshDisabled();
    }

}
