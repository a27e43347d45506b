/*
 * Holds two requests, a message-list page load and an appointment urge, both answered as
 * ResponseData<MessageData> through one LoadCallback. Each method builds the same Rx chain. The
 * repository call runs on the io scheduler, a map step reports a positive code through onFailure
 * and stores the response in messageResponse, and a ResponseSubscriber calls the callback on the
 * main thread. Both chains share the callback and the field, so the endpoint path passed with each
 * callback call is what tells the receiver which request answered. setCallback must be called
 * before either method.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.subscriptions.CompositeSubscription;

public class MessageModel extends BaseModel {

	private LoadCallback<ResponseData<MessageData>> callback;

	/**
	 * Shared by loadMessages and urgeAppointment; if both run at once, the second onStart clears
	 * what the first stored, and the first onCompleted may then report the generic error.
	 */
	private ResponseData<MessageData> messageResponse;

	public MessageModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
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
	 * page is sent as its decimal string, e.g. 2 becomes "2".
	 */
	public void loadMessages(int page) {
		destroySubscriptions.add(
			DataRepository.getInstance().getMessageList(String.valueOf(page)).map(
				response -> {
					// A null response passes this check and is stored as null, which onCompleted
					// then reports.
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/appuser/message");
					}
					messageResponse = response;
					return messageResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<MessageData>() {
					@Override
					public void onStart() {
						// Cleared so a response left by an earlier loadMessages or urgeAppointment
						// call cannot hide a missing one.
						messageResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/appuser/message");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<MessageData> data) {
						callback.onSuccess(data, "/api/appuser/message");
					}
					@Override
					public void onFailure(String message, int code) {
						// handleError signs the user out when code equals CODE_LOGOUT; onLoadEnd
						// still follows.
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						if ( messageResponse == null )
							callback.onError("接口调用失败", 7, "/api/appuser/message");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

	/**
	 * Sends the appointment id to the urge call; the reply arrives through the same callback as a
	 * message page, marked by the path "/api/appoint/urge".
	 */
	public void urgeAppointment(String appointId) {
		destroySubscriptions.add(
			DataRepository.getInstance().urgeAppointment(appointId).map(
				response -> {
					if ( response != null && response.code > 0 ) {
						// Runs upstream of observeOn, so this onFailure call is not switched to
						// the main thread.
						callback.onFailure(response, "/api/appoint/urge");
					}
					messageResponse = response;
					return messageResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<MessageData>() {
					@Override
					public void onStart() {
						// Cleared so onCompleted can detect that no response came back for this call.
						messageResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/appoint/urge");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<MessageData> data) {
						// onCompleted closes this load with onLoadEnd after onSuccess.
						callback.onSuccess(data, "/api/appoint/urge");
					}
					@Override
					public void onFailure(String message, int code) {
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// Null here when no response came through the map step, which gives error
						// code 7 with the generic message.
						if ( messageResponse == null )
							callback.onError("接口调用失败", 7, "/api/appoint/urge");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
