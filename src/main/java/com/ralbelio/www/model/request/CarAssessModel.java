package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;

import e.a.b.a_2;
import e.i.c_2;
import e.l.b_2;

import java.util.Map;

/**
 * Runs the user vehicle list, vehicle assessment and assessment info requests, all reporting to
 * one LoadCallback for MyCarInfoData responses.
 */
public class CarAssessModel extends BaseModel {

    /**
     * setCallback must run before any request, since every stage calls this field without a null
     * check. The raw parameter type lets any LoadCallback through, so the caller has to supply one
     * for MyCarInfoData responses.
     */
    private LoadCallback<ResponseData<MyCarInfoData>> callback;
    /**
     * Shared by all three requests: each k_ sets it to null and each mapping step overwrites it.
     * The null check in s_ therefore describes a request reliably only while no other request of
     * this model is running.
     */
    private ResponseData<MyCarInfoData> latestResponse;

    public CarAssessModel(Context context, b_2 autoDisposables, b_2 manualDisposables) {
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
     * 获取用户车辆列表
     */
    public void loadUserVehicles(boolean needVehicle) {
        RequestHelper.add(
                DataRepository.getInstance()
                        .getUserVehicles(needVehicle)
                        .v(myCarInfoDataResponseData -> {
                            // preHandle runs only for a non-null response with a positive code; a
                            // response with a code of zero or below is still stored and passed on.
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.preHandle(myCarInfoDataResponseData, "/api/vehicle/user-vehicle-list");
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .d(c_2.e())
                        .a(a_2.a())
                        .b(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void k_() {
                                latestResponse = null;
                                callback.onStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                // The path string tags every callback from this request and has to
                                // match the one given to preHandle and onSuccess.
                                callback.onError(errorMsg, code, "/api/vehicle/user-vehicle-list");
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                callback.onSuccess(responseData, "/api/vehicle/user-vehicle-list");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                // onFinish follows handleError, so the callback sees the end only
                                // after that handling.
                                handleError(errorMsg, code);
                                callback.onFinish();
                            }

                            @Override
                            public void s_() {
                                // Null means no non-null response was stored after k_ cleared the
                                // field, so error 7 is reported before onFinish.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/user-vehicle-list");
                                }
                                callback.onFinish();
                            }
                        })
        );
    }

    /**
     * 提交车辆评估
     */
    public void submitAssessment(Map<String, String> uploadBody) {
        RequestHelper.add(
                DataRepository.getInstance()
                        .assessVehicle(uploadBody)
                        .v(myCarInfoDataResponseData -> {
                            // Same gate as in loadUserVehicles, tagged with the assess path.
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.preHandle(myCarInfoDataResponseData, "/api/vehicle/assess");
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .d(c_2.e())
                        .a(a_2.a())
                        .b(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void k_() {
                                latestResponse = null;
                                callback.onStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/vehicle/assess");
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                // No onFinish here; it comes only from showError, onFailure or s_.
                                callback.onSuccess(responseData, "/api/vehicle/assess");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onFinish();
                            }

                            @Override
                            public void s_() {
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/assess");
                                }
                                callback.onFinish();
                            }
                        })
        );
    }

    /**
     * 获取车辆评估信息
     */
    public void loadAssessInfo(String assessId) {
        RequestHelper.add(
                DataRepository.getInstance()
                        .getAssessInfo(assessId)
                        .v(myCarInfoDataResponseData -> {
                            // Same gate, tagged with the assess-info path; assessId goes to the
                            // repository as given.
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.preHandle(myCarInfoDataResponseData, "/api/vehicle/assess-info");
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .d(c_2.e())
                        .a(a_2.a())
                        .b(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void k_() {
                                latestResponse = null;
                                callback.onStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/vehicle/assess-info");
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                callback.onSuccess(responseData, "/api/vehicle/assess-info");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onFinish();
                            }

                            @Override
                            public void s_() {
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/assess-info");
                                }
                                callback.onFinish();
                            }
                        })
        );
    }

}
