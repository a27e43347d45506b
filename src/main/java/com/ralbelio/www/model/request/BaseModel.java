/*
 * Shared base for the request models. It holds the Context and the two CompositeSubscriptions that
 * each model adds its requests to, and provides handleError for failed calls. handleError always
 * shows the message as a toast. For CODE_LOGOUT it also clears the stored login data on the io
 * scheduler, then on the main thread closes the current screen and opens LoginActivity. The
 * DataController methods are redeclared abstract, so every subclass supplies refresh, setCallback,
 * loadMore, cancel and release.
 */
package com.ralbelio.www.model.request;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.DataController;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.MainActivity;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseModel implements DataController {

	public final static String VALUE_1 = "1";
	public final static String VALUE_2 = "2";
	public final static String VALUE_3 = "3";
	public final static String VALUE_4 = "4";
	public final static String VALUE_5 = "5";

	protected Context context;
	/**
	 * Subclasses add each request here; the composite comes from the caller, which decides when it
	 * is cleared.
	 */
	protected CompositeSubscription destroySubscriptions;
	protected CompositeSubscription pauseSubscriptions;

	/**
	 * handleError compares its code argument with this value to decide whether to sign out.
	 */
	public static final int CODE_LOGOUT = -1;
	public static final int CODE_ERROR = 2;

	public BaseModel(Context context, CompositeSubscription destroySubscriptions, CompositeSubscription pauseSubscriptions) {
		this.context = context;
		this.destroySubscriptions = destroySubscriptions;
		this.pauseSubscriptions = pauseSubscriptions;
	}

	public void handleError(final String message, final int code) {

		AppUtils.showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT);

		// The session is no longer valid: clear the stored login data and go back to the login screen
		if (code == CODE_LOGOUT) {
			// The sign-out work is added to destroySubscriptions, so clearing that composite
			// before it runs skips it.
			destroySubscriptions.add(
				Observable.just(0).map(
					(integer) -> {
						App.userPrefs.setToken(null);
						App.userPrefs.setUid(null);

						App.userPrefs.setLoginPhone(null);
						App.userPrefs.setUsername(null);
						App.userPrefs.setLogin(false);
						if (MainActivity.instance != null) {
							// Sent from the io thread inside map, so stateSubject's observers
							// receive it there unless they switch threads themselves.
							MainActivity.instance.stateSubject.onNext("LOGIN_OUT");
						}


						App.userPrefs.setHeaderUrl(null);
						App.userPrefs.setCarInfoSelectedTitle(null);

						return true;
					}
				).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
					success -> {
						// map always returns true, so this branch runs whenever the map step
						// finishes without throwing.
						if ( success ) {
							// Any context that is not MainActivity is cast to BaseActivity here,
							// so such contexts must be BaseActivity instances.
							if (!(context instanceof MainActivity)) {
								((BaseActivity) context).finish();
							}
							AppUtils.startActivityNoStack(context, new Intent(context, LoginActivity.class), true);
						}
					}, Throwable::printStackTrace
				)
			);
		}
	}

	@Override
	public abstract void refresh();

	@Override
	public abstract void setCallback(LoadCallback callback);

	@Override
	public abstract void loadMore();

	@Override
	public abstract void cancel();

	@Override
	public abstract void release();

	/**
	 * Each row is a one-element array holding a single color name, the last row covering colors
	 * not listed.
	 */
	public static final String[][] COLOR_NAMES = {
		{"黑色"},
		{"白色"},
		{"灰色"},
		{"红色"},
		{"橙色"},
		{"黄色"},
		{"绿色"},
		{"蓝色"},
		{"咖啡色"},
		{"紫色"},
		{"香槟色"},
		{"其它"}
	};

}
