/*
 * Fetches the hot search titles as an array on the io scheduler and hands each stage to the
 * callback, starting with onLoadStart and ending with onLoadEnd. searchLogResult is reset in
 * onStart and set by the mapping step; onCompleted reads it to decide whether to add error 7. The
 * callback has to be set before getSearchLog runs.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.TitlesData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the hot search titles. Every callback carries the search-log path.
 */
public class SearchLogModel extends BaseModel {
    private ResponseData<TitlesData[]> searchLogResult;
    private LoadCallback<ResponseData<TitlesData[]>> callback;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setCallback(LoadCallback callback) {
        // The callback is stored raw and used unchecked by every stage below, so calling
        // getSearchLog without it fails at the first callback.
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public SearchLogModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    public void getSearchLog() {
        // The request is a GET without parameters, so each call fetches the whole list. The map
        // runs on the io thread, before observeOn, so callback.onFailure is invoked there.
        Observable<ResponseData<TitlesData[]>> observable = DataRepository.getInstance().getSearchLog().map(data -> {
            // A positive code goes to onFailure but is still kept, so onCompleted will not add the
            // error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/vehicle/search-log");
            }
            searchLogResult = data;
            return searchLogResult;
        });

        // Kept in destroySubscriptions, whose unsubscription ends the request and silences its
        // callbacks.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TitlesData[]>() {
                    // Runs on the caller's thread as soon as the request is subscribed, before the
                    // io scheduler takes over.
                    @Override
                    public void onStart() {
                        // Cleared at start. If it is still null in onCompleted, no response was mapped and
                        // error 7 is reported.
                        searchLogResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/vehicle/search-log");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<TitlesData[]> response) {
                        callback.onSuccess(response, "/api/vehicle/search-log");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        // For example, with code 3 the map calls onFailure with the response and
                        // stores it, so this check is skipped and only onLoadEnd follows.
                        if (searchLogResult == null) {
                            callback.onError("接口调用失败", 7, "/api/vehicle/search-log");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
