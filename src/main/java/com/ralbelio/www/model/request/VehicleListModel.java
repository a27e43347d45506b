/*
 * Loads a vehicle list through DataRepository.getBuyCarsList from a caller-built ParamMap, a
 * search flag and a sort code, and reports it to a LoadCallback tagged with the vehicle-list path.
 * typeCodeMap turns a position from 0 to 2 into one of the TYPE codes. As in the other request
 * models, a map step stores the response and reports positive codes through callback.onFailure.
 * The main-thread subscriber forwards start, errors, success and end, with error 7 from
 * onCompleted when nothing was stored.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.Map;

public class VehicleListModel extends BaseModel {
    private ResponseData<BuyCarsData> vehicleListResult;
    private LoadCallback<ResponseData<BuyCarsData>> callback;

    /**
     * Filled once by the static block: 0 -> "4", 1 -> "1", 2 -> "3". For example,
     * typeCodeMap.get(2) returns "3", and any key outside 0 to 2 returns null.
     */
    public static Map<Integer, String> typeCodeMap = new HashMap<>();
    public static final String TYPE_ALL = "4";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_THREE = "3";
    public static final String SORT_TYPE_TWENTY = "20";
    public static final String SORT_TYPE_THIRTY = "30";
    public static final String SORT_TYPE_FORTY = "40";
    public static final String SORT_TYPE_FORTY_ONE = "41";

    static {
        typeCodeMap.put(0, TYPE_ALL);
        typeCodeMap.put(1, TYPE_ONE);
        typeCodeMap.put(2, TYPE_THREE);
    }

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

    public VehicleListModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
        super(context, destroySubscriptions, pauseSubscriptions);
    }

    @Override
    public void release() {
    }

    /**
     * params is cast to Map<String, String> and passed on with isActSearch and sortTypeCode
     * unchanged; nothing here checks or adds to them.
     */
    public void getVehicleList(ParamMap params, boolean isActSearch, String sortTypeCode) {
        Observable<ResponseData<BuyCarsData>> observable = DataRepository.getInstance().getBuyCarsList(isActSearch, (Map<String, String>) params, sortTypeCode).map(data -> {
            // A positive code is reported through onFailure and still stored, so onCompleted will not also
            // send error 7.
            if (data != null && data.code > 0) {
                callback.onFailure(data, "/api/vehicle/vehicle-list");
            }
            vehicleListResult = data;
            return vehicleListResult;
        });

        // The request is subscribed on an io thread and the subscriber methods run on the main
        // thread, held in destroySubscriptions.
        destroySubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BuyCarsData>() {
                    @Override
                    public void onStart() {
                        // Reset when loading starts, so a stale list cannot hide an empty result
                        // in onCompleted.
                        vehicleListResult = null;
                        callback.onLoadStart();
                    }

                    @Override
                    public void showError(String msg, int code) {
                        callback.onError(msg, code, "/api/vehicle/vehicle-list");
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onSuccess(ResponseData<BuyCarsData> response) {
                        callback.onSuccess(response, "/api/vehicle/vehicle-list");
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        handleError(msg, code);
                        callback.onLoadEnd();
                    }

                    @Override
                    public void onCompleted() {
                        // onSuccess does not call onLoadEnd, so this is where a successful load is
                        // closed, with or without error 7.
                        if (vehicleListResult == null) {
                            callback.onError("接口调用失败", 7, "/api/vehicle/vehicle-list");
                        }
                        callback.onLoadEnd();
                    }
                }));
    }
}
