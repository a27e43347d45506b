package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the hot brand list and passes each stage of the request to the LoadCallback given through
 * setCallback.
 */
public class HotBrandModel extends BaseModel {

    private LoadCallback<ResponseData<BrandListData.Res[]>> callback;
    /**
     * Holds the response stored by the mapping step of the current request; onStart resets it to null.
     */
    private ResponseData<BrandListData.Res[]> latestResponse;

    public HotBrandModel(Context context, CompositeSubscription autoDisposables, CompositeSubscription manualDisposables) {
        super(context, autoDisposables, manualDisposables);
    }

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
     * 加载热门品牌推荐
     */
    public void loadHotBrands() {
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getHotBrands()
                        .map(resResponseData -> {
                            // Only a non-null response with a positive code goes through
                            // callback.onFailure; others are still stored and passed on unchanged.
                            if (null != resResponseData && resResponseData.code > 0)
                                callback.onFailure(resResponseData, "/api/web/hot-brand");
                            latestResponse = resResponseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<BrandListData.Res[]>() {
                            @Override
                            public void onStart() {
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/web/hot-brand");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<BrandListData.Res[]> responseData) {
                                // onLoadEnd is not called here; showError, onFailure and onCompleted are the
                                // only places that call it.
                                callback.onSuccess(responseData, "/api/web/hot-brand");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onCompleted() {
                                // A null here means no non-null response was stored after onStart
                                // cleared the field, so the request is reported with error code 7.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/web/hot-brand");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );
    }

}
