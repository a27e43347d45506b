/*
 * Shows a paged list loaded through NewsModel with the fixed category "2" and tag "OrderFragment",
 * under a visible title. Every load goes through onFirstShow with the shared page field. The
 * callback replaces, appends or rolls back adapter items by page and count. The inherited lock
 * flag is raised by top refresh and cleared in onLoadEnd, so onVisible can restore the spinner for
 * a refresh still in flight.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.NewsModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.ServiceNewsAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class OrderFragment extends BaseFragment implements SwipeRefreshLayoutLoading.LoadingListener {
    @BindView(R.id.recyclerView_order)
    RecyclerView recyclerViewOrder;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.title)
    TextView title;

    private static final String KEY = "key";

    /**
     * The 1-based page number sent with every load.
     */
    private int page = 1;
    private NewsModel newsModel;
    private ServiceNewsAdapter adapter;
    public static OrderFragment newInstance(String key) {
        Bundle bundle = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }
    private LoadCallback<ResponseData<MainNewsData>> callback = new LoadCallback<ResponseData<MainNewsData>>(){
        @Override
        public void onLoadStart() {
            // The loading view is shown only when the swipe layout is not already showing refresh
            // progress.
            if (!swipeRefreshLayout.isRefreshActive()) loading.showLoading();
        }
        @Override
        public void onLoadEnd() {
            loading.hideLoading();
            // Clearing lock here pairs with onVisible, which copies lock onto the swipe spinner.
            lock = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setRefreshingFromBottom(false);
        }
        @Override
        public void onFailure(ResponseData<MainNewsData> data, String url) {

        }

        @Override
        public void onSuccess(ResponseData<MainNewsData> data, String url) {
            MainNewsData dataObj = data.data;
            // With count 12, ceil(1.2) is 2, so a bottom load of page 3 sets page back to 2 and
            // only redraws.
            if (page>1 && Math.ceil(dataObj.count / 10.0f) < page) {
                page -=1;
                adapter.notifyDataSetChanged();
            } else {
                // Page 1 clears the list before appending, so a top refresh replaces the list
                // rather than extending it.
                if (page==1)adapter.getItems().clear();
                if (dataObj.res.size() == 0){
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.updateItems(dataObj.res, true);
                }

            }
        }

        // Every error steps page back by one, including a failed page-1 load, which leaves page at
        // 0 until the next request.
        @Override
        public void onError(String msg, int code, String url) {
            // 这里出问题了page需要减回去
            page -= 1;
            AppUtils.showToast(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    };
    @Override
    protected void initViews(View view) {
        // The model and callback are set up only once per fragment instance.
        if (newsModel == null){
            newsModel = new NewsModel(context, destroySubscriptions, pauseSubscriptions);
            newsModel.setCallback(callback);
        }
        title.setText("预约服务");
        title.setVisibility(View.VISIBLE);
        //刷新状态
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        //初始化列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerViewOrder.addItemDecoration(itemDecoration);
        recyclerViewOrder.setLayoutManager(linearLayoutManager);
        //adapter
        adapter = new ServiceNewsAdapter(context);
        recyclerViewOrder.setAdapter(adapter);
    }

    @Override
    protected void onVisible() {
        // Restores the top spinner on return to the fragment if a refresh is still pending,
        // meaning lock has not yet been cleared.
        swipeRefreshLayout.setRefreshing(lock);
    }

    @Override
    public void onFirstShow() {
        System.out.println("OrderFragment,fetchData");
        // Category and tag are fixed and page is the only argument that varies, so top and bottom
        // refresh both reuse this method.
        newsModel.loadNews("2", page, "OrderFragment");
        System.out.println("OrderFragment,fetchData end");
    }

    @Override
    public void onTopRefresh() {
        // lock is set before loading, so onVisible can show the spinner until onLoadEnd clears it.
        lock=true;
        page=1;
        // Reloads page 1 through the same path as the first show.
        onFirstShow();
    }

    @Override
    public void onBottomRefresh() {
        page += 1;
        // Guards against page having fallen below 0 through repeated error rollbacks.
        if (page < 1) {
            page=1;
        }
        onFirstShow();
    }
}
