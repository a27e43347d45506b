package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.ResponseData;

import e.a.b.a_2;
import e.g_2;
import e.i.c_2;
import e.l.b_2;

/**
 * Loads the full brand list through getHotBrands. Results and errors are tagged with the
 * brand-list-all path. refresh, loadMore, cancel and release do nothing in this model.
 */
public class BrandListModel2 extends BaseModel {
    private ResponseData<BrandListData> brandListResult;
    private LoadCallback<ResponseData<BrandListData>> callback;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public BrandListModel2(Context context, b_2 pauseSubscriptions, b_2 destroySubscriptions) {
        super(context, pauseSubscriptions, destroySubscriptions);
    }

    @Override
    public void release() {
    }

    public void getBrandList() {
        g_2<ResponseData<BrandListData>> observable = DataRepository.getInstance().getHotBrands().v(data -> {
            // A positive code goes to onFailure but is still stored. Because of that, s_ will not
            // also report the generic error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/web/brand-list-all");
            }
            brandListResult = data;
            return brandListResult;
        });

        subscriptions.a(observable.d(c_2.e()).a(a_2.a())
                .b(new ResponseSubscriber<BrandListData>() {
                    @Override
                    public void k_() {
                        // Cleared when loading starts. If it is still null in s_, no response
                        // arrived and error 7 is reported.
                        brandListResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/web/brand-list-all");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<BrandListData> response) {
                        callback.onSuccess(response, "/api/web/brand-list-all");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void s_() {
                        if (brandListResult == null) {
                            callback.onError("接口调用失败", 7, "/api/web/brand-list-all");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
