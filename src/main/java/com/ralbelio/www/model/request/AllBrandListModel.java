package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the full brand list through getAllBrands. Results and errors are tagged with the
 * brand-list-all path. refresh, loadMore, cancel and release do nothing in this model.
 */
public class AllBrandListModel extends BaseModel {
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

    public AllBrandListModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    public void getBrandList() {
        Observable<ResponseData<BrandListData>> observable = DataRepository.getInstance().getAllBrands().map(data -> {
            // A positive code goes to onFailure but is still stored. Because of that, onCompleted will not
            // also report the generic error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/web/brand-list-all");
            }
            brandListResult = data;
            return brandListResult;
        });

        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BrandListData>() {
                    @Override
                    public void onStart() {
                        // Cleared when loading starts. If it is still null in onCompleted, no response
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
                    public void onCompleted() {
                        if (brandListResult == null) {
                            callback.onError("接口调用失败", 7, "/api/web/brand-list-all");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
