/*
 * Lists orders for one status in pages and lets rows urge or cancel an appointment. Order-list
 * results replace, append or roll back adapter items by page and count. Urge results open a dialog
 * with the server's messages. A cancel success opens a dialog whose action reloads page 1. The
 * inherited lock flag and the cancelled flag together decide in onLoadEnd whether progress views
 * are cleared.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.MessageModel;
import com.ralbelio.www.model.request.OrderListModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.OrderAdapter;
import com.ralbelio.www.views.widgets.ConsultDialog;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

/**
 * The order list for one status, plus urge and cancel actions. Three models share one callback,
 * which tells them apart by the request path passed as url.
 */
public class OrderListFragment extends BaseFragment implements SwipeRefreshLayoutLoading.LoadingListener {

    /**
     * The order status read from the arguments in initViews, passed unchanged to every list
     * request.
     */
    private String status;

    private RecyclerView recyclerView;
    /**
     * The 1-based page of the last list request; only order-list errors roll it back.
     */
    private int page = 1;
    private SwipeRefreshLayoutLoading swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private OrderAdapter adapter;
    private LoadingDialog loading;
    private OrderListModel orderModel;
    private MessageModel urgeModel;
    private VehicleModel cancelModel;
    /**
     * Raised by the cancel dialog's action just before its reload.
     */
    private boolean cancelled;

    /**
     * The status is kept as a string in the arguments, so a fragment the system re-creates keeps it.
     */
    public static OrderListFragment newInstance(int status) {
        Bundle bundle = new Bundle();
        OrderListFragment orderListFragment = new OrderListFragment();
        bundle.putString("status", String.valueOf(status));
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    private LoadCallback<ResponseData<Object>> callback =  new LoadCallback<ResponseData<Object>>(){
        @Override
        public void onLoadStart() {
            // The loading view is shown unless the swipe layout already shows refresh progress.
            if (!swipeRefreshLayout.isRefreshActive()) loading.showLoading();
        }

        @Override
        public void onLoadEnd() {
            // While cancelled is true, onLoadEnd leaves the loading view and refresh state alone.
            // Order-list success or any error resets it to false.
            if (!cancelled) {
                loading.hideLoading();
                lock = false;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setRefreshingFromBottom(false);
            }
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String url) {
            // The request path passed as url picks the branch. The cast below needs the model to
            // deliver an OrderData for this path.
            if(url.equals("/api/appuser/order-list")){
                OrderData dataObj = (OrderData) data.data;

                // With count 30, ceil(3.0) is 3, so page 4 is rolled back to 3 and only redrawn,
                // while page 3 appends.
                if (page > 1 && Math.ceil(dataObj.count / 10.0f) < page) {
                    page -=1;
                    adapter.notifyDataSetChanged();
                } else {
                    if (page==1)adapter.getItems().clear();
                    if (dataObj.res.size() == 0){
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.updateItems(dataObj.res, true);
                    }
                }
                cancelled = false;
            }
            else if(url.equals("/api/appoint/urge")){
                // The response message becomes the dialog's title and the payload's msg its body.
                // No follow-up action is passed.
                MessageData dataObj = (MessageData) data.data;
                new ConsultDialog(context, R.style.Dialog, null).showWithText(data.msg, dataObj.msg);
            }else if(url.equals("/api/appoint/cancel-appoint")){
                // The action marks cancelled and calls onTopRefresh, so the list is fetched again
                // from its first page.
                new ConsultDialog(context, R.style.Dialog, () -> {
                    cancelled = true;
                    onTopRefresh();
                }).showWithText("取消订单", "取消成功!");
            }
        }

        @Override
        public void onFailure(ResponseData<Object> data, String url) {

        }

        // Only order-list failures undo the page bump. Urge and cancel failures leave page alone
        // and only show msg.
        @Override
        public void onError(String msg, int code, String url) {
            // 这里出问题了page需要减回去
            if(url.equals("/api/appuser/order-list"))
                page -= 1;
            cancelled = false;
            AppUtils.showToast(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initViews(View view) {
        // getArguments() must be non-null here, and newInstance always sets a Bundle carrying
        // "status".
        status = getArguments().getString("status");
        // All three models are built together, only once, with orderModel alone as the guard.
        if (orderModel == null){
            orderModel = new OrderListModel(context, destroySubscriptions, pauseSubscriptions);
            orderModel.setCallback(callback);
            urgeModel = new MessageModel(context, destroySubscriptions, pauseSubscriptions);
            urgeModel.setCallback(callback);
            cancelModel = new VehicleModel(context, destroySubscriptions, pauseSubscriptions);
            cancelModel.setCallback(callback);
        }
        // Views are looked up directly here instead of through view binding.
        swipeRefreshLayout = (SwipeRefreshLayoutLoading) view.findViewById(R.id.order_list);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter content changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        // The adapter receives this fragment as well as the activity.
        adapter = new OrderAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        loading = (LoadingDialog) view.findViewById(R.id.loading);
    }

    @Override
    protected void onVisible() {
        // Copies lock onto the swipe spinner whenever the fragment becomes visible again.
        swipeRefreshLayout.setRefreshing(lock);
    }

    @Override
    public void onFirstShow() {
        // Each list request sends the status string and the current page.
        orderModel.loadOrderList(status, page);
    }

    @Override
    public void onTopRefresh() {
        // lock stays true until an onLoadEnd that cancelled does not suppress.
        lock = true;
        page = 1;
        onFirstShow();
    }

    @Override
    public void onBottomRefresh() {
        page += 1;
        // Guards against page having fallen below 0 through repeated error rollbacks.
        if (page < 1) {
            page=1;
        }
        orderModel.loadOrderList(status, page);
    }

    public void urgeAppoint(String appointId) {
        // The result returns through the shared callback's urge branch.
        urgeModel.urgeAppointment(appointId);
    }

    public void cancelOrder(OrderData.Res res){
        // Sends only the order id; success and failure come back through the shared callback.
        cancelModel.cancelAppoint(res.id);

    }
}
