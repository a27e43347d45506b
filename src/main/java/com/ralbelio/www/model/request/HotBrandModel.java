package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.ResponseData;

import e.a.b.a_2;
import e.i.c_2;
import e.l.b_2;

/**
 * Loads the hot brand list and passes each stage of the request to the LoadCallback given through
 * setCallback.
 */
public class HotBrandModel extends BaseModel {

    private LoadCallback<ResponseData<BrandListData.Res[]>> callback;
    /**
     * Holds the response stored by the mapping step of the current request; k_ resets it to null.
     */
    private ResponseData<BrandListData.Res[]> latestResponse;

    public HotBrandModel(Context context, b_2 autoDisposables, b_2 manualDisposables) {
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
        RequestHelper.add(
                DataRepository.getInstance()
                        .getHotBrands()
                        .v(resResponseData -> {
                            // Only a non-null response with a positive code goes through
                            // preHandle; others are still stored and passed on unchanged.
                            if (null != resResponseData && resResponseData.code > 0)
                                callback.preHandle(resResponseData, "/api/web/hot-brand");
                            latestResponse = resResponseData;
                            return latestResponse;
                        })
                        .d(c_2.e())
                        .a(a_2.a())
                        .b(new ResponseSubscriber<BrandListData.Res[]>() {
                            @Override
                            public void k_() {
                                latestResponse = null;
                                callback.onStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/web/hot-brand");
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ResponseData<BrandListData.Res[]> responseData) {
                                // onFinish is not called here; showError, onFailure and s_ are the
                                // only places that call it.
                                callback.onSuccess(responseData, "/api/web/hot-brand");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onFinish();
                            }

                            @Override
                            public void s_() {
                                // A null here means no non-null response was stored after k_
                                // cleared the field, so the request is reported with error code 7.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/web/hot-brand");
                                }
                                callback.onFinish();
                            }
                        })
        );
    }

}
