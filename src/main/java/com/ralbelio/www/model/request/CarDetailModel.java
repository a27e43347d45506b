package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.CarDetailData;
import com.ralbelio.www.model.beans.ResponseData;

import e.a.b.a_2;
import e.g_2;
import e.i.c_2;
import e.l.b_2;

/**
 * Loads the details of one vehicle by vehicleId. Every callback carries the vehicle-info path. The
 * empty lifecycle overrides leave cancelling to the subscription containers.
 */
public class CarDetailModel extends BaseModel {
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
        this.callback = callback;
    }

    @Override
    public void cancel() {
    }

    public CarDetailModel(Context context, b_2 pauseSubscriptions, b_2 destroySubscriptions) {
        super(context, pauseSubscriptions, destroySubscriptions);
    }

    @Override
    public void release() {
    }

    public void getCarDetail(String vehicleId) {
        g_2<ResponseData<CarDetailData>> observable = DataRepository.getInstance().getCarDetail(vehicleId).v(data -> {
            // A positive code goes to onFailure but is still kept, so s_ will not add the generic
            // error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/vehicle/vehicle-info");
            }
            carDetailResult = data;
            return carDetailResult;
        });

        subscriptions.a(observable.d(c_2.e()).a(a_2.a())
                .b(new ResponseSubscriber<CarDetailData>() {
                    @Override
                    public void k_() {
                        // Cleared at start. If it is still null in s_, no response was mapped and
                        // error 7 is reported.
                        carDetailResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/vehicle/vehicle-info");
                        callback.onLoadEnd();
                    }

                    // The parameter is a raw ResponseData and is passed to the callback without a
                    // check on its data type.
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
                    public void s_() {
                        if (carDetailResult == null) {
                            callback.onError("接口调用失败", 7, "/api/vehicle/vehicle-info");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
