/*
 * Shows one news category as a paged list inside a parent NewsFragment, which serves as the
 * Refreshable. initViews builds a NewsModel bound to newsCallback. Every load, whether first show,
 * top refresh or bottom refresh, calls loadNews with the shared page field. The callback then
 * clears, appends or rolls back the adapter items depending on page and the reported count.
 * Progress is split between the fragment's loading view, the parent's refresh indicator and this
 * layout's bottom refresh, and onLoadEnd resets all three.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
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
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.NewsModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.CarNewsAdapter;
import com.ralbelio.www.views.callbacks.Refreshable;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.RecyclerViewNestedScrollingParent;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class NewsListFragment extends BaseFragment
        implements ParentVisibilityCallback, RecyclerViewNestedScrollingParent.NestedScrollChild,
        SwipeRefreshLayoutLoading.BottomRefreshGuard, SwipeRefreshLayoutLoading.LoadingListener {

    @BindView(R.id.recyclerViewList)
    RecyclerView recyclerViewList;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;

    private NewsModel newsModel;
    /**
     * The 1-based page of the last request. Bottom refresh raises it before loading, and the error
     * and overshoot paths step it back.
     */
    private int page = 1;
    public CarNewsAdapter adapter;
    private LinearLayoutManager layoutManager;
    //刷新callback
    private Refreshable refreshable;
    private static String KEY = "key";
    private String category;

    /**
     * parent and category are stored in fields, not in the Bundle, which stays empty.
     */
    public static NewsListFragment newInstance(NewsFragment parent, String category) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.refreshable = parent;
        fragment.category = category;
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    private LoadCallback<ResponseData<MainNewsData>> newsCallback = new LoadCallback<ResponseData<MainNewsData>>(){
        @Override
        public void onLoadStart() {
            // The full-screen loading view appears only when neither the parent's top refresh nor
            // this layout's bottom refresh is already showing progress.
            if (!refreshable.isRefreshing() && !swipeRefreshLayout.isRefreshActive()) loading.showLoading();
        }

        @Override
        public void onLoadEnd() {
            // Clears every progress indicator whatever the outcome, since any of the three may
            // have been started.
            loading.hideLoading();
            refreshable.setRefreshing(false);
            swipeRefreshLayout.setRefreshingFromBottom(false);
        }

        @Override
        public void onFailure(ResponseData<MainNewsData> data, String url) {

        }

        @Override
        public void onSuccess(ResponseData<MainNewsData> data, String url) {
            MainNewsData dataObj = data.data;

            // A page past the end is rolled back. With count 25, ceil(2.5) is 3, so a request for
            // page 4 sets page back to 3 and appends nothing.
            if (page>1 && Math.ceil(dataObj.count / 10.0f) < page) {
                page -=1;
                adapter.notifyDataSetChanged();
            } else {
                // Page 1 replaces the list and later pages append, so an empty page-1 result
                // leaves an empty list.
                if (page==1)adapter.getItems().clear();
                if (dataObj.res.size() == 0){
                    adapter.notifyDataSetChanged();
                } else {
                    // After appending, the parent is cast to NewsFragment and notified, so
                    // refreshable must be a NewsFragment.
                    adapter.updateItems(dataObj.res, true);
                    ((NewsFragment)refreshable).onEmptyHook();
                }

            }
        }

        @Override
        public void onError(String msg, int code, String url) {
            // 这里出问题了page需要减回去
            page -= 1;

            AppUtils.showToast(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews(View view) {
        // The model and its callback are created once, and later calls to initViews reuse them.
        if (newsModel == null){
            newsModel = new NewsModel(context, destroySubscriptions, pauseSubscriptions);
            newsModel.setCallback(newsCallback);
        }

        //设置默认禁用头部刷新
        swipeRefreshLayout.setTopRefreshDisable(true);

        layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerViewList.addItemDecoration(itemDecoration);
        recyclerViewList.setLayoutManager(layoutManager);
        //adapter
        adapter = new CarNewsAdapter(context);
        recyclerViewList.setAdapter(adapter);
        // The fragment registers as both the load listener and the bottom-refresh guard, and the
        // layout queries the guard through isBottomRefreshDisabled.
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        swipeRefreshLayout.setDisableBottomFresh(this);

        loading.setLoadingMarginTop(getResources().getDimensionPixelSize(R.dimen.loading_margin_top));
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onFirstShow() {
        System.out.println("ListFragment.fetchData,"+category);
        // The first load uses the current page, which starts at 1.
        newsModel.loadNews(category, page, category);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        System.out.println("ListFragment.onNestedHiddenFragmentChanged,"+category+",hidden="+isVisibility);
        // When the flag is true, pending pauseSubscriptions are unsubscribed and the holder is
        // emptied.
        if (isVisibility){
            if (pauseSubscriptions.hasSubscriptions())pauseSubscriptions.unsubscribe();
            pauseSubscriptions.clear();
        }
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getScrollOffset() {
        // Reports the adapter position of the first fully visible row, or RecyclerView.NO_POSITION
        // (-1) when no row is fully visible.
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onTopRefresh() {
        // While the loading view is up a load is already running, so the parent's indicator is
        // turned off instead of starting a second request.
        if (loading.isShown()) {
            refreshable.setRefreshing(false);
        }
        else {
            page = 1;
            newsModel.loadNews(category, page, category);
        }
    }

    @Override
    public void onBottomRefresh() {
        page += 1;
        // Guards against page having fallen below 0 through repeated error rollbacks, keeping the
        // requested page at 1 or more.
        if (page < 1) {
            page=1;
        }

        newsModel.loadNews(category, page, category);
    }

    //是否禁用了底部刷新
    private boolean bottomRefreshDisabled;

    /**
     * Stores the flag that isBottomRefreshDisabled hands to the refresh layout; it starts false.
     */
    public void setBottomRefreshDisabled(boolean bottomRefreshDisabled) {
        this.bottomRefreshDisabled = bottomRefreshDisabled;
    }

    @Override
    public boolean isBottomRefreshDisabled() {
        return bottomRefreshDisabled;
    }
}
