/*
 * Loads a page of news items of one type through DataRepository and hands the result to a
 * LoadCallback. loadNews starts from a new ParamMap and fills in the page and type in a flatMap,
 * which then switches to the repository's news observable. A map step stores the response in
 * newsResponse. The chain runs on the io scheduler and delivers ResponseSubscriber hooks on the
 * main thread, where onCompleted reports an error if no response was stored. The static typeNames
 * map turns a type index into the matching TYPE_ string.
 */
package com.ralbelio.www.model.request;

import android.content.Context;

import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.ResponseData;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.Map;

public class NewsModel extends BaseModel {

	private LoadCallback<ResponseData<MainNewsData>> callback;

	private ResponseData<MainNewsData> newsResponse;

	public final static String TYPE_0 = "0";
	public final static String TYPE_1 = "1";
	public final static String TYPE_2 = "2";
	public final static String TYPE_3 = "3";

	/**
	 * Maps indexes 0 to 3 onto TYPE_0 to TYPE_3, so 2 gives "2"; get returns null for any other
	 * index, and the map is public and mutable.
	 */
	public static Map<Integer, String> typeNames = new HashMap<>();
	static {
		typeNames.put(0, TYPE_0);
		typeNames.put(1, TYPE_1);
		typeNames.put(2, TYPE_2);
		typeNames.put(3, TYPE_3);
	}

	public NewsModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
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
	 * type goes into the request as given and page as its decimal string; className is passed to
	 * the repository call alongside the parameters.
	 */
	public void loadNews(String type, int page, String className) {
		destroySubscriptions.add(
			Observable.just(new ParamMap()).flatMap(
				params -> {
					// For page 3 and TYPE_1 the map holds page "3" and type "1".
					params.putValue("page", String.valueOf(page));
					params.putValue("type", type);

					System.out.println("className=" + className);

					// The ParamMap is cast to Map<String, String> for getNewsList, and the flatMap
					// then emits whatever that observable emits.
					return DataRepository.getInstance().getNewsList((Map<String, String>) params, className);
				}
			).map(
				(response) -> {
					// A positive code goes to onFailure before the switch to the main thread, and
					// the response is still stored.
					if ( response != null && response.code > 0 ) {
						callback.onFailure(response, "/api/web/app-news-list");
					}
					newsResponse = response;
					return newsResponse;
				}
			).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new ResponseSubscriber<MainNewsData>() {
					@Override
					public void onStart() {
						// This is reset so that a completed request with no response is reported
						// by onCompleted.
						newsResponse = null;
						callback.onLoadStart();
					}
					@Override
					public void showError(String errorMsg, int code) {
						callback.onError(errorMsg, code, "/api/web/app-news-list");
						callback.onLoadEnd();
					}
					@Override
					public void onSuccess(ResponseData<MainNewsData> data) {
						callback.onSuccess(data, "/api/web/app-news-list");
					}
					@Override
					public void onFailure(String message, int code) {
						// handleError shows a toast and signs out on CODE_LOGOUT before onLoadEnd
						// closes the load.
						handleError(message, code);
						callback.onLoadEnd();
					}
					@Override
					public void onCompleted() {
						// Null when no response passed the map step; a stored response of any code
						// counts as present.
						if ( newsResponse == null )
							callback.onError("接口调用失败", 7, "/api/web/app-news-list");
						callback.onLoadEnd();
					}
				}
			)
		);
	}

}
