/*
 * Fetches the maintenance projects for an appointment type through DataRepository and passes the
 * result to a LoadCallback, tagging each call with "/api/appoint/appoint-project".
 * loadAppointProjects runs a map step that may call callback.onFailure and stores the response in
 * latestResponse. The chain is subscribed on the io scheduler and observed on the Android main
 * thread. onStart clears latestResponse and onCompleted checks it, so these two and map share that
 * one field per request. callback must be set through setCallback before any load starts.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppointProjectModel extends BaseModel {

    /**
     * setCallback fills this from a raw LoadCallback, so its generic type is unchecked.
     */
    private LoadCallback<ResponseData<MyCarInfoData.Project>> callback;
    private ResponseData<MyCarInfoData.Project> latestResponse;

    public AppointProjectModel(Context context, CompositeSubscription autoDisposables, CompositeSubscription manualDisposables) {
        super(context, autoDisposables, manualDisposables);
    }

    /**
     * refresh, loadMore, cancel and release are empty, so loadAppointProjects is the only way to
     * start a request.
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
     * 加载预约项目内容
     */
    public void loadAppointProjects(String appointType) {
        // The subscription joins the inherited destroySubscriptions. Repeated calls stack up there
        // and share latestResponse, so an overlapping second call can reset the field while the
        // first is still running.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getMaintainProjects(appointType)
                        .map(responseData -> {
                            // A response reaches callback.onFailure only when it is non-null with a
                            // positive code; either way it is stored and passed on.
                            if (null != responseData && responseData.code > 0)
                                callback.onFailure(responseData, "/api/appoint/appoint-project");
                            // This runs before observeOn, so the field is written, and
                            // callback.onFailure may be called, on the emitting thread rather than
                            // the main thread.
                            latestResponse = responseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<MyCarInfoData.Project>() {
                            @Override
                            public void onStart() {
                                // Runs when subscribe is called, before any item, so a response
                                // stored by an earlier call cannot satisfy the null check in
                                // onCompleted.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/appoint/appoint-project");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData.Project> responseData) {
                                // onLoadEnd comes only from showError, onFailure or onCompleted.
                                callback.onSuccess(responseData, "/api/appoint/appoint-project");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            // RxJava never delivers onCompleted after onError, so this method runs
                            // only when the stream ends normally. A stored response with code 0,
                            // for example, skips callback.onFailure in map and leads here straight
                            // to onLoadEnd.
                            @Override
                            public void onCompleted() {
                                // Null means no non-null response was stored since onStart cleared the
                                // field, so the request is reported as error 7 before onLoadEnd.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/appoint/appoint-project");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );
    }

}
