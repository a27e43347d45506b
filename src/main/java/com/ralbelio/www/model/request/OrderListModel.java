/*
 * Loads one page of orders filtered by a status string through DataRepository and reports to a
 * LoadCallback tagged "/api/appuser/order-list". loadOrderList runs a map step that may call
 * callback.onFailure and stores the response, subscribes on the io scheduler and observes on the
 * Android main thread. onStart clears latestResponse and onCompleted checks it, giving error 7
 * when nothing non-null arrived. The STATUS constants are plain strings for the status argument.
 * callback must be set through setCallback before loading.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderListModel extends BaseModel {

    /**
     * loadOrderList passes status to getOrderList unchanged and does not check it against these
     * five values, so any other string is sent as is.
     */
    public static final String STATUS_0 = "0";
    public static final String STATUS_1 = "1";
    public static final String STATUS_2 = "2";
    public static final String STATUS_3 = "3";
    public static final String STATUS_4 = "4";

    /**
     * Set from a raw LoadCallback in setCallback, so its ResponseData<OrderData> type is not
     * checked at compile time.
     */
    private LoadCallback<ResponseData<OrderData>> callback;
    private ResponseData<OrderData> latestResponse;

    public OrderListModel(Context context, CompositeSubscription autoDisposables, CompositeSubscription manualDisposables) {
        super(context, autoDisposables, manualDisposables);
    }

    /**
     * refresh, loadMore, cancel and release are no-ops here. Paging happens only by calling
     * loadOrderList again with another page number.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * 加载订单列表数据
     * @param status 订单状态类型
     */
    public void loadOrderList(String status, int page) {
        // Each call adds its own subscription to the inherited destroySubscriptions. Loading page
        // 2 while page 1 is running makes both share callback and latestResponse, and the same
        // path tag.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getOrderList(status, page)
                        .map(obj -> {
                            // Only a non-null response with a positive code reaches callback.onFailure; the
                            // rest are still stored and passed on.
                            if (null != obj && obj.code > 0)
                                callback.onFailure(obj, "/api/appuser/order-list");
                            // The store happens before observeOn, on the emitting thread.
                            // onCompleted reads it later on the main thread.
                            latestResponse = obj;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<OrderData>() {
                            @Override
                            public void onStart() {
                                // Reset at subscribe time so a response kept from a previous page
                                // cannot hide an empty result in onCompleted.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/appuser/order-list");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<OrderData> responseData) {
                                // onLoadEnd is left to showError, onFailure and onCompleted.
                                callback.onSuccess(responseData, "/api/appuser/order-list");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            // RxJava never calls onCompleted after onError, so this check covers
                            // only a stream that ended normally. A stored response with code 5,
                            // for example, already went to callback.onFailure in map, and here
                            // only onLoadEnd follows.
                            @Override
                            public void onCompleted() {
                                // Stays null when no non-null response was stored after onStart cleared
                                // it, which is then reported as error 7 with the order-list path.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/appuser/order-list");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );

    }

}
