/*
 * Sends three vehicle requests through DataRepository: the user's vehicle list, an assessment
 * submission and one assessment's details. Each reports to the same LoadCallback with its own path
 * string. The three methods share one shape: a map step that may call callback.onFailure and
 * stores the response in latestResponse, io-scheduler subscription, main-thread observation, and a
 * subscriber whose onCompleted reports error 7 when nothing was stored. Because callback and
 * latestResponse are single fields, the path argument is what tells the callback which request a
 * call belongs to. setCallback has to come before any of the three loads.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.Map;

public class CarAssessModel extends BaseModel {

    /**
     * Assigned from a raw LoadCallback in setCallback, so nothing checks that it accepts
     * ResponseData<MyCarInfoData>. The three requests all report through this one instance.
     */
    private LoadCallback<ResponseData<MyCarInfoData>> callback;
    /**
     * Shared by all three requests: each onStart sets it to null and each mapping step overwrites it.
     * The null check in onCompleted therefore describes a request reliably only while no other request of
     * this model is running.
     */
    private ResponseData<MyCarInfoData> latestResponse;

    public CarAssessModel(Context context, CompositeSubscription autoDisposables, CompositeSubscription manualDisposables) {
        super(context, autoDisposables, manualDisposables);
    }

    /**
     * refresh, loadMore, cancel and release are empty here, so requests start only through
     * loadUserVehicles, submitAssessment or loadAssessInfo.
     */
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
        // needVehicle goes to getMyCarList unchanged. The resulting subscription is added to the
        // inherited destroySubscriptions alongside any from the other two methods.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getMyCarList(needVehicle)
                        .map(myCarInfoDataResponseData -> {
                            // callback.onFailure runs only for a non-null response with a positive code; a
                            // response with a code of zero or below is still stored and passed on.
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.onFailure(myCarInfoDataResponseData, "/api/vehicle/user-vehicle-list");
                            // Written before observeOn, so this store happens on the emitting
                            // thread, and onCompleted later reads it on the main thread.
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void onStart() {
                                // Clearing the field at subscribe time also wipes a value another
                                // request of this model may have stored but not yet checked.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                // The path string tags every callback from this request and has to
                                // match the one given to callback.onFailure and onSuccess.
                                callback.onError(errorMsg, code, "/api/vehicle/user-vehicle-list");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                callback.onSuccess(responseData, "/api/vehicle/user-vehicle-list");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                // onLoadEnd follows handleError, so the callback sees the end only
                                // after that handling.
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onCompleted() {
                                // Null means no non-null response was stored after onStart cleared the
                                // field, so error 7 is reported before onLoadEnd.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/user-vehicle-list");
                                }
                                // RxJava never calls onCompleted after onError, so this onLoadEnd
                                // belongs only to a normally ending stream. Streams ending in
                                // error get onLoadEnd from showError or onFailure.
                                callback.onLoadEnd();
                            }
                        })
        );
    }

    /**
     * 提交车辆评估
     */
    public void submitAssessment(Map<String, String> uploadBody) {
        // uploadBody goes to DataRepository.submitAssessment unchanged. The subscription is added
        // to destroySubscriptions next to any still running from the other two methods.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .submitAssessment(uploadBody)
                        .map(myCarInfoDataResponseData -> {
                            // Same gate as the vehicle list: a non-null response with code greater
                            // than 0, for example 2, goes to callback.onFailure tagged
                            // "/api/vehicle/assess". A response with code 0 or below is only
                            // stored.
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.onFailure(myCarInfoDataResponseData, "/api/vehicle/assess");
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void onStart() {
                                // Resetting here is what the null check in onCompleted relies on.
                                // If loadUserVehicles is still running, its map step can refill
                                // the field and mask a missing response for this submission.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/vehicle/assess");
                                callback.onLoadEnd();
                            }

                            // The path passed here differs from the other two methods, which is
                            // the only way the shared callback can tell a submission result from a
                            // list or detail result.
                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                // No onLoadEnd here; it comes only from showError, onFailure or onCompleted.
                                callback.onSuccess(responseData, "/api/vehicle/assess");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onCompleted() {
                                // Error 7 is reported only if no non-null response was stored
                                // after this subscriber's onStart, whichever request stored it.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/assess");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );
    }

    /**
     * 获取车辆评估信息
     */
    public void loadAssessInfo(String assessId) {
        // assessId goes straight to getAssessInfo. Results come back tagged
        // "/api/vehicle/assess-info" through the same callback as the other two requests.
        destroySubscriptions.add(
                DataRepository.getInstance()
                        .getAssessInfo(assessId)
                        .map(myCarInfoDataResponseData -> {
                            if (null != myCarInfoDataResponseData && myCarInfoDataResponseData.code > 0)
                                callback.onFailure(myCarInfoDataResponseData, "/api/vehicle/assess-info");
                            // Stored on the emitting thread before observeOn moves the stream to
                            // the main thread. A response with a positive code was already passed
                            // to callback.onFailure above.
                            latestResponse = myCarInfoDataResponseData;
                            return latestResponse;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<MyCarInfoData>() {
                            @Override
                            public void onStart() {
                                // Clears the field shared with the vehicle-list and submission
                                // requests, so an overlapping request affects what onCompleted
                                // sees.
                                latestResponse = null;
                                callback.onLoadStart();
                            }

                            @Override
                            public void showError(String errorMsg, int code) {
                                callback.onError(errorMsg, code, "/api/vehicle/assess-info");
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onSuccess(ResponseData<MyCarInfoData> responseData) {
                                callback.onSuccess(responseData, "/api/vehicle/assess-info");
                            }

                            @Override
                            public void onFailure(String errorMsg, int code) {
                                handleError(errorMsg, code);
                                callback.onLoadEnd();
                            }

                            @Override
                            public void onCompleted() {
                                // Null here means no request of this model stored a non-null
                                // response after this onStart. In that case error 7 is reported
                                // with the assess-info path before onLoadEnd.
                                if (latestResponse == null) {
                                    callback.onError("接口调用失败", 7, "/api/vehicle/assess-info");
                                }
                                callback.onLoadEnd();
                            }
                        })
        );
    }

}
