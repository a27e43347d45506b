/*
 * Loads one page of protected records for a vehicle through DataRepository and reports the outcome
 * to a LoadCallback, tagging every callback with the "/api/appoint/appoint-log" path.
 * loadAppointLog builds an RxJava chain: a map step checks and stores the response, the work is
 * subscribed on the io scheduler, and the subscriber handles results on the Android main thread.
 * latestResponse links the map step to onCompleted. onStart clears it, map fills it, and
 * onCompleted reports error 7 if it is still null. setCallback must run before loadAppointLog,
 * because every handler dereferences callback.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ProtectedRecordData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppointLogModel extends BaseModel {

    /**
     * setCallback assigns this from a raw LoadCallback, so the compiler never checks that the
     * caller's callback really takes ResponseData<ProtectedRecordData>.
     */
    private LoadCallback<ResponseData<ProtectedRecordData>> callback;
    private ResponseData<ProtectedRecordData> latestResponse;

    public AppointLogModel(Context context, CompositeSubscription autoDisposables, CompositeSubscription manualDisposables) {
        super(context, autoDisposables, manualDisposables);
    }

    /**
     * refresh, loadMore, cancel and release do nothing in this model, so loadAppointLog is the
     * only way to start a request.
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
     * 获取预约记录列表
     */
    public void loadAppointLog(String vehicleId, int page) {
        // Each call adds a new subscription to the inherited destroySubscriptions. Two overlapping
        // calls, for example pages 1 and 2, therefore run side by side and share callback and
        // latestResponse.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getProtectedRecords(vehicleId, page)
                        .map(responseData -> {
                            // callback.onFailure sees only non-null responses with a positive code; others
                            // still pass through and are stored.
                            if (null != responseData && responseData.code > 0)
                                callback.onFailure(responseData, "/api/appoint/appoint-log");
                            // The map step comes before observeOn, so this store and any
                            // callback.onFailure call above run on the emitting thread, not on the
                            // main thread.
                            latestResponse = responseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<ProtectedRecordData>() {
                            @Override
                            public void onStart() {
                                // Clearing the field at subscribe time keeps a value left by an
                                // earlier call from hiding a missing response in onCompleted.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/appoint/appoint-log");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<ProtectedRecordData> responseData) {
                                // No onLoadEnd here; showError, onFailure and onCompleted call it.
                                callback.onSuccess(responseData, "/api/appoint/appoint-log");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                // onLoadEnd follows handleError, so the callback sees the end after
                                // that handling.
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            // RxJava never calls onCompleted after onError, so this check runs
                            // only for a stream that ended normally. For example, a response with
                            // code 3 triggers callback.onFailure in map and is stored, so only
                            // onLoadEnd follows here.
                            @Override
                            public void onCompleted() {
                                // Null at this point means no non-null response was stored since
                                // onStart reset the field, so error 7 is reported.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/appoint/appoint-log");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );
    }

}
