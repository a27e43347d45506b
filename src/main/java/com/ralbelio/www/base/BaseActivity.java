/*
 * Base for every screen. onCreate creates the two subscription groups, can wrap the window in a
 * swipe-back layout, and starts the push SDK. Results from started activities go first to the
 * share SDK and then to resultDispatcher, and permission results go straight to resultDispatcher.
 * Tasks added to pauseSubscriptions are cancelled on each pause, and those in destroySubscriptions
 * on destroy. Analytics page timing spans each resume and pause pair, named by the concrete class.
 */
package com.ralbelio.www.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.ralbelio.www.R;
import com.ralbelio.www.push.AppPushService;
import com.ralbelio.www.push.ReceivePushService;
import com.ralbelio.www.util.ActivityResultRequester;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.UMShareAPI;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {
	protected SwipeBackLayout swipeBackLayout;
	public CompositeSubscription destroySubscriptions;
	public CompositeSubscription pauseSubscriptions;
	protected boolean skipResume;

	public ActivityResultRequester resultDispatcher = new ActivityResultRequester();
	private boolean animateFinish = true;
	/**
	 * Read only once, inside onCreate, so a subclass must set it to false before calling
	 * super.onCreate for the swipe-back wrapper to be skipped.
	 */
	protected boolean swipeBackEnabled = true;
	private String className;

	/*友盟*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		//派发返回结果
		resultDispatcher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//派发动态权限请求结果
		resultDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both groups exist as soon as super.onCreate returns, so a subclass can add tasks to them
		// right away in its own onCreate.
		destroySubscriptions = new CompositeSubscription();
		pauseSubscriptions = new CompositeSubscription();
		if (swipeBackEnabled) {
			// 侧滑返回页面
			swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back, null);
			swipeBackLayout.attachToActivity(this);
		}
		//友盟
		com.umeng.analytics.MobclickAgent.setDebugMode(true);
		//个推
		PushManager.getInstance().initialize(this.getApplicationContext(), AppPushService.class);
		// 注册接收消息的服务
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ReceivePushService.class);

		// Set here because onResume and onPause pass it as the analytics page name, and onCreate
		// always runs before them.
		className = this.getClass().getName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(className);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard first. clear() then unsubscribes every pending pause task but keeps
		// the group usable, so tasks added after the next resume are tracked again.
		hideKeyboard();
		// 将当前所有未完成的异步任务取消
		pauseSubscriptions.clear();

		//友盟
		com.umeng.analytics.MobclickAgent.onPageEnd(className);
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resultDispatcher.reset();
		// 将当前所有未完成的异步任务取消
		if (destroySubscriptions.hasSubscriptions())
			destroySubscriptions.unsubscribe();
		destroySubscriptions.clear();
	}

	@Override
	public void finish() {
		super.finish();
		resultDispatcher.reset();
		// overridePendingTransition must directly follow finish() to replace the exit animation.
		// Here the closing screen plays slide_out_to_right.
		if (animateFinish) {
			overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
		}
	}

	public void finishWithoutAnimation() {
		// The flag is never set back to true; the activity is finishing anyway.
		animateFinish = false;
		finish();
	}

	public void hideKeyboard() {
		// Does nothing when no view has focus. The focused view's window token tells the input
		// manager which window's keyboard to hide.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
