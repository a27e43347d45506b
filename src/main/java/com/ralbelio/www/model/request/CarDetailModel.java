/*
 * Requests the details of one vehicle by its id through DataRepository.getCarDetail and hands the
 * result to a LoadCallback tagged with the vehicle-info path. The map step stores the response in
 * carDetailResult and reports a positive code through callback.onFailure. The main-thread
 * subscriber forwards start, errors, success and end, and onCompleted adds error 7 when nothing
 * was stored. refresh, loadMore, cancel and release do nothing, so getCarDetail is the only
 * action, called after setCallback.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.CarDetailData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CarDetailModel extends BaseModel {
    /**
     * Links the map step to onCompleted. Overlapping getCarDetail calls read and write this same
     * field.
     */
    private ResponseData<CarDetailData> carDetailResult;
    private LoadCallback<ResponseData<CarDetailData>> callback;

    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setCallback(LoadCallback callback) {
        // Stored without a check. The map step and every subscriber method call it, so it must be
        // set before getCarDetail.
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public CarDetailModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    public void getCarDetail(String vehicleId) {
        Observable<ResponseData<CarDetailData>> observable = DataRepository.getInstance().getCarDetail(vehicleId).map(data -> {
            // A positive code goes to onFailure but is still kept, so onCompleted will not add the generic
            // error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/vehicle/vehicle-info");
            }
            carDetailResult = data;
            return carDetailResult;
        });

        // The request is subscribed on an io thread and the subscriber methods run on the main
        // thread. Adding the subscription to destroySubscriptions ends it when that composite is
        // unsubscribed.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<CarDetailData>() {
                    @Override
                    public void onStart() {
                        // Cleared at start. If it is still null in onCompleted, no response was mapped and
                        // error 7 is reported.
                        carDetailResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/vehicle/vehicle-info");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData response) {
                        callback.onSuccess(response, "/api/vehicle/vehicle-info");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        if (carDetailResult == null) {
                            callback.onError("接口调用失败", 7, "/api/vehicle/vehicle-info");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
