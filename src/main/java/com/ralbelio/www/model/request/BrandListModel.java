/*
 * Fetches the brands that match one keyword on the io scheduler and delivers the outcome on the
 * main thread. The sequence is onLoadStart, then onSuccess, onFailure or onError, then onLoadEnd.
 * brandListResult links the mapping step to onCompleted, which reports error 7 when no response
 * passed through. setCallback must be called before getBrandList.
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
 * Loads the brand hints for a search keyword. Every callback carries the brand-list path.
 */
public class BrandListModel extends BaseModel {
    private ResponseData<TitlesData> brandListResult;
    private LoadCallback<ResponseData<TitlesData>> callback;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    /**
     * Takes a raw LoadCallback, so its type argument is never checked. It must be set before
     * getBrandList, because every step calls it without a null check.
     */
    @Override
    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public BrandListModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    public void getBrandList(String keyword) {
        // This map comes before observeOn, so it runs on the io thread, and callback.onFailure is
        // called there rather than on the main thread. A null answer is not reported here and
        // leaves the field null.
        Observable<ResponseData<TitlesData>> observable = DataRepository.getInstance().getBrandsByKeyword(keyword).map(data -> {
            // A positive code goes to onFailure but is still kept, so onCompleted will not add the
            // error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/config/brand-list");
            }
            brandListResult = data;
            return brandListResult;
        });

        // Added to destroySubscriptions, so unsubscribing that composite stops both the call and
        // its callbacks.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<TitlesData>() {
                    // RxJava calls onStart synchronously on the thread that calls getBrandList,
                    // before the request starts, not through observeOn.
                    @Override
                    public void onStart() {
                        // Cleared at start. If it is still null in onCompleted, no response was mapped and
                        // error 7 is reported.
                        brandListResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/config/brand-list");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<TitlesData> response) {
                        callback.onSuccess(response, "/api/config/brand-list");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        if (brandListResult == null) {
                            callback.onError("接口调用失败", 7, "/api/config/brand-list");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
