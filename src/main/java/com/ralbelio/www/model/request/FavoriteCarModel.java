/*
 * Fetches the favourite cars of one app user id through DataRepository and reports to a
 * LoadCallback. The request runs on the io scheduler. A map step flags a positive response code
 * through onFailure and saves the response, and a ResponseSubscriber passes the hooks to the
 * callback on the main thread. favoriteResponse links onStart, which clears it, to onCompleted,
 * which reports an error when it was never set.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.FavCarItemData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.subscriptions.CompositeSubscription;

public class FavoriteCarModel extends BaseModel {

	private LoadCallback<ResponseData<FavCarItemData>> callback;

	/**
	 * Shared per model instance: two overlapping loadFavoriteCars calls write the same field, and
	 * the later onStart clears what the earlier one stored.
	 */
	private ResponseData<FavCarItemData> favoriteResponse;

	public FavoriteCarModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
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

	public void loadFavoriteCars(String appUserId) {
		// Added to the caller's destroySubscriptions, so clearing that composite stops the request
		// and its callbacks.
		destroySubscriptions.add(
			DataRepository.getInstance().getFavoriteCars(appUserId).map(
				response -> {
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/appuser/collect-vehicle-list");
					}
					favoriteResponse = response;
					return favoriteResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<FavCarItemData>() {
					@Override
					public void onStart() {
						favoriteResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/appuser/collect-vehicle-list");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<FavCarItemData> data) {
						// onLoadEnd comes from onCompleted, after this.
						callback.onSuccess(data, "/api/appuser/collect-vehicle-list");
					}
					@Override
					public void onFailure(String message, int code) {
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// Null here means no response, or only a null one, passed through the map
						// step.
						if ( favoriteResponse == null )
							callback.onError("接口调用失败", 7, "/api/appuser/collect-vehicle-list");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
