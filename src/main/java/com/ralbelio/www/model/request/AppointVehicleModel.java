/*
 * Requests the car info for one vehicle id through DataRepository and forwards the outcome to a
 * LoadCallback. The request runs on the io scheduler, a map step checks the response code and
 * keeps the response in carInfoResponse, and a ResponseSubscriber handles the hooks on the main
 * thread. onStart clears the field and onCompleted reads it, so a request that yields nothing
 * still ends in an error report followed by onLoadEnd.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.subscriptions.CompositeSubscription;

/**
 * Loads car info for a vehicle id. Only loadVehicleInfo does work; the lifecycle overrides are
 * empty.
 */
public class AppointVehicleModel extends BaseModel {

	/**
	 * Typed here, though setCallback accepts a raw LoadCallback and stores it unchecked; it must
	 * be set before loadVehicleInfo or the first onStart calls through null.
	 */
	private LoadCallback<ResponseData<MyCarInfoData.CarInfo>> callback;

	private ResponseData<MyCarInfoData.CarInfo> carInfoResponse;

	public AppointVehicleModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
		super(context, destroySubscriptions, pauseSubscriptions);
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

	@Override
	public void release() {

	}

	public void loadVehicleInfo(String vehicleId) {
		destroySubscriptions.add(
			DataRepository.getInstance().getAppointVehicle(vehicleId).map(
				response -> {
					// A code above zero is passed to onFailure with the endpoint path, but the
					// response is still kept below, so onCompleted will not add the generic error.
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/appoint/vehicle");
					}
					carInfoResponse = response;
					return carInfoResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<MyCarInfoData.CarInfo>() {
					@Override
					public void onStart() {
						// Clearing first keeps a response from an earlier call from hiding a
						// missing one in this call.
						carInfoResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/appoint/vehicle");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<MyCarInfoData.CarInfo> data) {
						// Completion, not this hook, closes the load with onLoadEnd.
						callback.onSuccess(data, "/api/appoint/vehicle");
					}
					@Override
					public void onFailure(String message, int code) {
						// handleError shows the message as a toast and, for CODE_LOGOUT, signs the
						// user out; onLoadEnd then closes the load.
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						if ( carInfoResponse == null )
							callback.onError("接口调用失败", 7, "/api/appoint/vehicle");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
