/*
 * Fetches a list of DateData for an appointment type and date from DataRepository and reports each
 * stage of the request to a LoadCallback. loadTimeTable builds one Rx chain. The repository
 * observable is subscribed on the io scheduler, a map step checks and stores the response, and a
 * ResponseSubscriber delivers its hooks on the Android main thread. setCallback must run before
 * loadTimeTable, because every stage calls the stored callback.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.DateData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.subscriptions.CompositeSubscription;

import java.util.List;

public class AppointTimeTableModel extends BaseModel {

	private LoadCallback<ResponseData<List<DateData>>> callback;

	/**
	 * Last response seen by the map step, shared with onCompleted; it stays null from onStart
	 * until a response passes through, including one whose code is above zero.
	 */
	private ResponseData<List<DateData>> timeTableResponse;

	public AppointTimeTableModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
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

	/**
	 * The subscription goes into destroySubscriptions, which the caller owns, so clearing that
	 * composite drops a request still in flight.
	 */
	public void loadTimeTable(String appointType, String date) {
		destroySubscriptions.add(
			DataRepository.getInstance().getTimeTable(appointType, date).map(
				response -> {
					// This runs upstream of observeOn, so this onFailure call is not moved to the
					// main thread; a null response skips the check and is stored as null.
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/appoint/time-table");
					}
					timeTableResponse = response;
					return timeTableResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<List<DateData>>() {
					@Override
					public void onStart() {
						// Resetting here lets onCompleted detect a request that produced no response,
						// rather than reading a stale one.
						timeTableResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/appoint/time-table");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<List<DateData>> data) {
						// onLoadEnd is not called here; onCompleted calls it.
						callback.onSuccess(data, "/api/appoint/time-table");
					}
					@Override
					public void onFailure(String message, int code) {
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// Null here means no response, or only a null one, reached the map step; a
						// response with code 3 was stored, so it does not trigger this.
						if ( timeTableResponse == null )
							callback.onError("接口调用失败", 7, "/api/appoint/time-table");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
