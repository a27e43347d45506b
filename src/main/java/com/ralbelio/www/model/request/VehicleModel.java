/*
 * Builds each screen request from a DataRepository observable and runs it through request() with
 * its API path. request() maps the response on the io thread, then delivers it on the main thread
 * to the single callback, tagged with the path. setCallback must come first. Each subscription
 * joins destroySubscriptions. latestResponse is cleared in onStart and filled in the map step, and
 * onCompleted reads it to tell whether any response arrived.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The single requests of the screens: push id, roadside assistance, user vehicles, subscription,
 * favourites, appointments, banners and price consultation. Each result reaches the one callback
 * tagged with its request path.
 */
public class VehicleModel extends BaseModel {

	/**
	 * Receives every stage of every request; one callback serves all paths, so the path argument
	 * is the only way it can tell requests apart.
	 */
	private LoadCallback<ResponseData<Object>> callback;

	/**
	 * Shared by all requests of this model, like CarAssessModel's.
	 */
	private ResponseData<Object> latestResponse;

	/**
	 * The subscription sets go to BaseModel; request() adds each call only to
	 * destroySubscriptions.
	 */
	public VehicleModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
		super(context, destroySubscriptions, pauseSubscriptions);
	}


	@Override
	public void refresh() {

	}

	@Override
	public void loadMore() {

	}

	/**
	 * This must be called before any request; every handler uses callback without a null check.
	 */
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

	public void setPushId(String clientId) {
		// Binding sends "1" and unsetPushId sends "0" on the same path, so the callback gets both
		// under one tag.
		request(DataRepository.getInstance().bindPushId(clientId, "1"), "/api/appuser/push-cid");
	}

	public void unsetPushId(String clientId) {
		request(DataRepository.getInstance().bindPushId(clientId, "0"), "/api/appuser/push-cid");
	}

	public void requestRoadsideAssistance(String phone, String code, String lng, String lat, String addr) {
		request(DataRepository.getInstance().requestRoadsideAssistance(phone, code, lng, lat, addr), "/api/vehicle/roadside-assistance");
	}

	public void deleteUserVehicle(String vehicleId) {
		// The id travels in a ParamMap under the key "vehicle_id".
		ParamMap params = new ParamMap();
		params.putValue("vehicle_id", vehicleId);
		request(DataRepository.getInstance().deleteVehicle(params), "/api/vehicle/del-user-vehicle");
	}

	public void getSubVehicleInfo() {
		request(DataRepository.getInstance().getSubVehicleInfo(), "/api/appuser/sub-vehicle-info");
	}

	public void subscribeVehicle(ParamMap params) {
		request(DataRepository.getInstance().subscribeVehicle(params), "/api/appuser/sub-vehicle");
	}

	public void collectVehicle(String vehicleId) {
		request(DataRepository.getInstance().collectVehicle(vehicleId), "/api/appuser/collect-vehicle");
	}

	public void uncollectVehicle(String vehicleId) {
		request(DataRepository.getInstance().uncollectVehicle(vehicleId), "/api/appuser/un-collect-vehicle");
	}

	public void getAppointInfo(String appointId) {
		request(DataRepository.getInstance().getOrderDetail(appointId), "/api/appoint/appoint-info");
	}

	public void submitAppointMaintain(Map<String, String> params) {
		request(DataRepository.getInstance().submitAppointMaintain(params), "/api/appoint/appoint-maintain");
	}

	public void requestMileageProject(String mileage, String vehicleId) {
		request(DataRepository.getInstance().getMileageProjects(mileage, vehicleId), "/api/appoint/mileage-project");
	}

	/**
	 * group "5" is the news banner, "6" the buy-car banner.
	 */
	public void blockWeb(String group) {
		request(DataRepository.getInstance().getBanners(group), "/api/web/block");
	}

	public void cancelAppoint(String appointId) {
		request(DataRepository.getInstance().cancelOrder(appointId), "/api/appoint/cancel-appoint");
	}

	public void requestConsultPrice(String vehicleId, String name, String phone, String code) {
		request(DataRepository.getInstance().consultPrice(vehicleId, name, phone, code), "/api/web/consult-price");
	}

	/**
	 * Runs one request through the same stages as the other models, every stage tagged with path.
	 */
	private void request(Observable source, final String path) {
		// Unchecked: the source must emit ResponseData objects, since the map reads their code
		// field.
		Observable<ResponseData<Object>> observable = source;
		destroySubscriptions.add(
			observable.map(
				response -> {
					// A positive code is reported here, yet the response is still stored and
					// passed on.
					if ( response != null && response.code > 0 ) {
						// This call is made inside map, which runs on the io thread, unlike the
						// subscriber's calls, which run on the main thread.
						callback.onFailure(response, path);
					}
					// Recording the response here lets onCompleted see that the request produced
					// one.
					latestResponse = response;
					return latestResponse;
				}
			).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<Object>() {
					@Override
					public void onStart() {
						// Cleared before the request runs, so a response left by an earlier
						// request cannot hide an empty one.
						latestResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, path);
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<Object> data) {
						// No onLoadEnd here; onCompleted sends it after a success.
						callback.onSuccess(data, path);
					}
					@Override
					public void onFailure(String message, int code) {
						// handleError comes from BaseModel; onLoadEnd follows so the screen can
						// stop its loading state.
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// With one response, onStart clears the field, map sets it, onSuccess
						// runs, and here only onLoadEnd follows. With a source that ends empty,
						// the field is still null, so onError gets code 7 and then onLoadEnd.
						if ( latestResponse == null )
							callback.onError("接口调用失败", 7, path);
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
