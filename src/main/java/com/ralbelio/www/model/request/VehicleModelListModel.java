/*
 * Loads the model list for one brand through DataRepository.getVehicleList(brand_id) and reports
 * it to a LoadCallback tagged with the vehicle-model-list path. The map step stores the response
 * in modelListResult and reports positive codes through callback.onFailure. The main-thread
 * subscriber forwards start, errors, success and end, and onCompleted sends error 7 when nothing
 * was stored.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.VehicleData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VehicleModelListModel extends BaseModel {
    private ResponseData<VehicleData> modelListResult;
    private LoadCallback<ResponseData<VehicleData>> callback;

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

    public VehicleModelListModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    public void getVehicleModels(String brand_id) {
        // brand_id is passed on unchanged, with no check here for null or empty values.
        Observable<ResponseData<VehicleData>> observable = DataRepository.getInstance().getVehicleList(brand_id).map(data -> {
            // A positive code goes to onFailure but is still stored, so onCompleted will not add the
            // generic error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/config/vehicle-model-list");
            }
            modelListResult = data;
            return modelListResult;
        });

        // The request is subscribed on an io thread and the subscriber methods run on the main
        // thread. destroySubscriptions holds the subscription until that composite is
        // unsubscribed.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<VehicleData>() {
                    @Override
                    public void onStart() {
                        // Cleared when the request starts. A null in onCompleted then means no response
                        // arrived, and error 7 is sent.
                        modelListResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/config/vehicle-model-list");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<VehicleData> response) {
                        callback.onSuccess(response, "/api/config/vehicle-model-list");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // This class does not override handleError, so BaseModel handles every
                        // code before the load is closed.
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        // onSuccess leaves onLoadEnd to this method, which always calls it after
                        // the null check.
                        if (modelListResult == null) {
                            callback.onError("接口调用失败", 7, "/api/config/vehicle-model-list");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
