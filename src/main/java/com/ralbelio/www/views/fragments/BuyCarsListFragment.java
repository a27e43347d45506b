/*
 * Shows one paged vehicle list for a given type inside a parent that implements Refreshable.
 * onFirstShow is the single fetch entry: top refresh resets page to 1 and bottom refresh
 * increments it before calling it. The shared callback then replaces or appends rows, rolls page
 * back when the request overshoots the last page or fails, and clears both the parent's and this
 * layout's spinners. The parent can turn bottom loading off through setBottomRefreshDisabled, and
 * the swipe layout reads that through isBottomRefreshDisabled.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.ParentVisibilityCallback;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.VehicleListModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.BuyCarsAdapter;
import com.ralbelio.www.views.callbacks.Refreshable;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.RecyclerViewNestedScrollingParent;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class BuyCarsListFragment extends BaseFragment
        implements ParentVisibilityCallback,
        RecyclerViewNestedScrollingParent.NestedScrollChild,
        SwipeRefreshLayoutLoading.BottomRefreshGuard,
        SwipeRefreshLayoutLoading.LoadingListener {

    @BindView(R.id.recyclerViewList)
    RecyclerView recyclerViewList;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;

    private VehicleListModel repository;
    public BuyCarsAdapter adapter;
    /**
     * Set only by newInstance; the callback reads it in onLoadStart and onLoadEnd, and
     * onTopRefresh uses it too.
     */
    private Refreshable parent;
    private LinearLayoutManager layoutManager;
    private static String KEY_ARG = "key";
    /**
     * Sent both as the request's type parameter and as the third argument of getVehicleList.
     */
    private String type;
    private boolean disableBottomFresh;
    /**
     * One-based page number: it is moved before each request and rolled back on error or
     * overshoot.
     */
    private int page = 1;

    private LoadCallback<ResponseData<BuyCarsData>> callback = new LoadCallback<ResponseData<BuyCarsData>>() {
        @Override
        public void onLoadStart() {
            // The dialog appears only when no spinner is already running, whether the parent's top
            // spinner or this layout's bottom one.
            if (!parent.isRefreshing() && !swipeRefreshLayout.isRefreshActive()) {
                loading.showLoading();
            }
        }

        @Override
        public void onLoadEnd() {
            loading.hideLoading();
            // The parent's setRefreshing(false) also clears its lock and re-enables bottom loading
            // on every sibling list.
            parent.setRefreshing(false);
            swipeRefreshLayout.setRefreshingFromBottom(false);
        }

        @Override
        public void onSuccess(ResponseData<BuyCarsData> response, String url) {
            BuyCarsData data = response.data;
            // Requested page lies beyond the last page (10 items per page)
            if (page > 1 && Math.ceil(data.count / 10f) < page) {
                // With count 25, ceil(25 / 10f) is 3, so a request for page 4 brings page back to
                // 3 and leaves the rows untouched.
                page--;
                adapter.notifyDataSetChanged();
                return;
            } else if (page == 1) {
                // Page 1 replaces the list, so the old rows are cleared before the new ones are
                // added.
                adapter.getItems().clear();
            }
            if (data.res.size() == 0) {
                // Even with no rows, notify so a list cleared for page 1 is redrawn empty.
                adapter.notifyDataSetChanged();
            } else {
                adapter.updateItems(data.res, true);
            }
        }

        @Override
        public void onFailure(ResponseData<BuyCarsData> response, String url) {
        }

        @Override
        public void onError(String msg, int code, String url) {
            // Undoes the increment made before the request, so the next bottom refresh asks for
            // the same page again. After a failed page-1 request page becomes 0, and the next
            // bottom refresh asks for page 1.
            page = page - 1;
            AppUtils.showToast(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    };

    public static BuyCarsListFragment newInstance(BuyFragment buyFragment, String key) {
        BuyCarsListFragment carsListFragment = new BuyCarsListFragment();
        // The parent is stored on the instance, not in the arguments bundle, which stays empty.
        carsListFragment.parent = buyFragment;
        carsListFragment.type = key;
        Bundle args = new Bundle();
        carsListFragment.setArguments(args);
        return carsListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cars_list;
    }

    @Override
    protected void initViews(View root) {
        // Created once per fragment instance and reused if the view is rebuilt.
        if (repository == null) {
            repository = new VehicleListModel(context, destroySubscriptions, pauseSubscriptions);
            repository.setCallback(callback);
        }
        // This layout handles only bottom loading; the parent owns the top pull.
        swipeRefreshLayout.setTopRefreshDisable(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerViewList.setLayoutManager(layoutManager);
        adapter = new BuyCarsAdapter(context);
        recyclerViewList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        // Registers this fragment as the guard, so the layout asks isBottomRefreshDisabled before
        // loading more.
        swipeRefreshLayout.setDisableBottomFresh(this);
        loading.setLoadingMarginTop(getResources().getDimensionPixelSize(R.dimen.loading_margin_top_small));
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onFirstShow() {
        // Callers set page before calling this, so it fetches whatever page is current, not only
        // the first.
        ParamMap params = new ParamMap();
        params.putValue("type", type);
        params.putValue("page", String.valueOf(page));
        repository.getVehicleList(params, true, type);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // When the page becomes visible again, pause-scoped requests are cancelled and the set
            // is emptied.
            if (pauseSubscriptions.hasSubscriptions()) {
                pauseSubscriptions.unsubscribe();
            }
            pauseSubscriptions.clear();
        }
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getScrollOffset() {
        // Returns an item position, not a pixel offset, and gives -1 when no item is fully
        // visible.
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onTopRefresh() {
        // A showing dialog means a load is already running, so only the parent's spinner is
        // stopped.
        if (loading.isShown()) {
            parent.setRefreshing(false);
            return;
        }
        page = 1;
        onFirstShow();
    }

    @Override
    public void onBottomRefresh() {
        page += 1;
        // Clamps a page left at zero or below by earlier error rollbacks.
        page = page < 1 ? 1 : page;
        onFirstShow();
    }

    /**
     * Called by BuyFragment around a top refresh.
     */
    public void setBottomRefreshDisabled(boolean disable) {
        disableBottomFresh = disable;
    }

    @Override
    public boolean isBottomRefreshDisabled() {
        return disableBottomFresh;
    }


}
