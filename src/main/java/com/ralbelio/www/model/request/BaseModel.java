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

import e.g_2;
import e.l.b_2;

/**
 * Base for the request models. Subclasses route server failures through handleError and must
 * implement the DataController lifecycle methods.
 */
public abstract class BaseModel implements DataController {

	public final static String VALUE_1 = "1";
	public final static String VALUE_2 = "2";
	public final static String VALUE_3 = "3";
	public final static String VALUE_4 = "4";
	public final static String VALUE_5 = "5";

	protected Context context;
	protected b_2 primaryView;
	protected b_2 secondaryView;

	public static final int CODE_LOGOUT = -1;
	public static final int CODE_ERROR = 2;

	public BaseModel(Context context, b_2 primaryView, b_2 secondaryView) {
		this.context = context;
		this.primaryView = primaryView;
		this.secondaryView = secondaryView;
	}

	/**
	 * Every code shows the message as a short toast. Only CODE_LOGOUT (-1) goes further;
	 * CODE_ERROR and all other codes get the toast alone.
	 */
	public void handleError(final String message, final int code) {

		AppUtils.showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT);

		// The session is no longer valid: clear the stored login data and go back to the login screen
		if (code == CODE_LOGOUT) {
			primaryView.a(
				g_2.b(0).v(
					(integer) -> {
						App.databaseHelper.setToken(null);
						App.databaseHelper.setUserId(null);

						App.databaseHelper.setMobile(null);
						App.databaseHelper.setNickname(null);
						App.databaseHelper.setLoggedIn(false);
						// MainActivity.instance can be null, so the state signal is sent only when
						// it exists.
						if (MainActivity.instance != null) {
							MainActivity.instance.stateSubject.a_("LOGIN_OUT");
						}


						App.databaseHelper.setUserInfo(null);
						App.databaseHelper.setCarInfo(null);

						// This always returns true, so the success check below never filters
						// anything out.
						return true;
					}
				).d(e.i.c_2.e()).a(e.a.b.a_2.a()).b(
					success -> {
						if ( success ) {
							// Unless context is MainActivity, it must be a BaseActivity, or this
							// cast throws. MainActivity itself is left open.
							if (!(context instanceof MainActivity)) {
								((BaseActivity) context).finish();
							}
							AppUtils.startActivityNoStack(context, new Intent(context, LoginActivity.class), true);
						}
					}, com.google.a.a.a.a.a.a_2::b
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
	 * Each inner array holds exactly one name.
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
