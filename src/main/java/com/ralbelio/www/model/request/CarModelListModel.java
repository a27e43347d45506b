/*
 * Loads the model list for a brand name from DataRepository and passes the result to a
 * LoadCallback. loadModelList runs the request on the io scheduler, records the response in
 * modelListResponse in a map step, and delivers ResponseSubscriber hooks on the main thread.
 * onStart clears the field and onCompleted checks it, so a request that completes without a
 * response is still reported through onError.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ModelData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.subscriptions.CompositeSubscription;

public class CarModelListModel extends BaseModel {

	private LoadCallback<ResponseData<ModelData>> callback;

	private ResponseData<ModelData> modelListResponse;

	public CarModelListModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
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
		// Stored without a type check; it must be set before loadModelList, since onStart calls it
		// at once.
		this.callback = callback;
	}

	@Override
	public void cancel() {

	}

	@Override
	public void release() {

	}

	public void loadModelList(String brandName) {
		destroySubscriptions.add(
			DataRepository.getInstance().getModelList(brandName).map(
				response -> {
					// Runs before observeOn; a positive code goes to onFailure but the response is
					// still stored, so onCompleted skips the generic error.
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/config/model-list");
					}
					modelListResponse = response;
					return modelListResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<ModelData>() {
					@Override
					public void onStart() {
						modelListResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/config/model-list");
						// showError closes the load itself with onLoadEnd.
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<ModelData> data) {
						callback.onSuccess(data, "/api/config/model-list");
					}
					@Override
					public void onFailure(String message, int code) {
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// Error code 7 with the generic message is used only when no response was
						// stored.
						if ( modelListResponse == null )
							callback.onError("接口调用失败", 7, "/api/config/model-list");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
