/*
 * Runs the login screen: phone-and-password sign-in, links to password recovery and registration,
 * and sign-in through the WEIXIN and SINA platforms via UMShareAPI. All button clicks land in
 * onViewClicked. It either checks the input and calls AuthModel.login, or asks UMShareAPI for the
 * platform profile, stores it in App.userPrefs and calls AuthModel.authLogin. Server results for
 * both kinds of login come back through loginCallback, which sets RESULT_OK and finishes on the
 * paths it recognises. The paused flag and the loading dialog's current text are shared by the
 * lifecycle methods and the platform timeout, and together they decide when a dialog is stale.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TokenData;
import com.ralbelio.www.model.request.AuthModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.ralbelio.www.views.widgets.edittext.ValidateType;
import com.ralbelio.www.views.widgets.edittext.limit.TextInputAutoCheck;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity {

    public static final String THIRD_NAME = "third_name";

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_tv)
    TextView rightTv;
    @BindView(R.id.right_long_tv)
    TextView rightLongTv;
    @BindView(R.id.title_up)
    RelativeLayout titleUp;
    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.phone_et)
    AutoCheckEditText phoneEt;
    @BindView(R.id.widget_phone_layout)
    TextInputLayout widgetPhoneLayout;
    @BindView(R.id.psw_et)
    AutoCheckEditText pswEt;
    @BindView(R.id.widget_psw_layout)
    TextInputLayout widgetPswLayout;
    @BindView(R.id.forget_psw)
    TextView forgetPsw;
    @BindView(R.id.login_btn)
    StateButton loginBtn;
    @BindView(R.id.go_register)
    TextView goRegister;
    @BindView(R.id.login_by_wx)
    TextView loginByWx;
    @BindView(R.id.login_by_wb)
    TextView loginByWb;
    @BindView(R.id.loading)
    LoadingDialog loading;
    /**
     * True between onPause and onResume. The 15-second platform timeout reads it: switching to the
     * platform app pauses this activity, so a timer that fires while paused is not treated as a
     * failed launch.
     */
    private boolean paused;

    /**
     * Holds the last phone text read from phoneEt. The forgot-password and login cases both
     * overwrite it on each click before they use it.
     */
    private String phoneNum;
    /**
     * Sends both password and platform logins. It is created in onCreate and reports back only
     * through loginCallback.
     */
    private AuthModel loginPresenter;
    /**
     * Receives the results of both login and authLogin. onSuccess tells them apart by the request
     * path passed as url.
     */
    private LoadCallback<ResponseData<TokenData>> loginCallback = new LoadCallback<ResponseData<TokenData>>() {
        @Override
        public void onLoadStart() {
            // This text differs from the one the platform onStart sets, so onResume leaves a
            // dialog for a running server request showing.
            loading.setLoadingText("正在加载...");
            loading.showLoading();
        }

        @Override
        public void onLoadEnd() {
            loading.hideLoading();
        }

        @Override
        public void onSuccess(ResponseData<TokenData> response, String url) {
            // Each successful login of either kind first pushes this device's PushManager client
            // id into MainActivity.instance.stateSubject. It relies on MainActivity.instance being
            // set.
            MainActivity.instance.stateSubject.onNext(PushManager.getInstance().getClientid(MainActivity.instance));
            // A password login also refreshes the me fragment in MainActivity and shows a toast,
            // while a platform login only sets the result and finishes. Any other path sets no
            // result and leaves the screen open.
            if (url.equals("/api/user/login")) {
                setResult(RESULT_OK);
                MainActivity.instance.refreshMeFragment();
                finish();
                // The toast uses the application context, which outlives this activity after
                // finish().
                AppUtils.showToast(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT);
            } else if (url.equals("/api/user/auth-login")) {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onFailure(ResponseData<TokenData> response, String url) {
        }

        @Override
        public void onError(String message, int code, String url) {
            // The message is shown unchanged, whatever the code or url.
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the UMShareAPI resources held for this activity. The platform listeners below also
        // release it when authorisation completes, fails, is cancelled or times out.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Returning from the platform app hides only the dialog opened by a platform onStart,
        // which is recognised by its text. A dialog for a running server request keeps showing.
        if(loading.getLoadingText().equals("正在跳转...")) {
            loading.hideLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // AuthModel receives both BaseActivity subscription lists, the same ones this activity
        // adds its own streams to.
        loginPresenter = new AuthModel(this, destroySubscriptions, pauseSubscriptions);
        loginPresenter.refresh();
        // loginCallback is the only place login results are handled, so it is set here before any
        // click can call login or authLogin.
        loginPresenter.setCallback(loginCallback);
        title.setText(R.string.login_title);
        title.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        // Attaches the not-empty check to the phone field and its layout. The password field gets
        // no such check.
        new TextInputAutoCheck(widgetPhoneLayout, phoneEt)
                .setCheckType(ValidateType.TYPE_NOT_EMPTY);
        // Fills the phone field from App.userPrefs.getLoginPhone(). A failure is only
        // printed, and the field stays empty.
        pauseSubscriptions.add(Observable.just(9)
                .map(integer -> App.userPrefs.getLoginPhone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(phone -> phoneEt.setText(phone), Throwable::printStackTrace)
        );
    }

    @OnClick({R.id.iv_left, R.id.forget_psw, R.id.login_btn, R.id.go_register, R.id.login_by_wx, R.id.login_by_wb})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // Finishes without calling setResult, so the caller sees any result set earlier,
                // or RESULT_CANCELED if none was set.
                finish();
                break;
            case R.id.forget_psw:
                // The phone is handed to the forgot-password screen only if it is non-empty and
                // widgetPhoneLayout.isErrorEnabled() is false, the same test the login button applies.
                phoneNum = phoneEt.getText().toString();
                Intent forgetPswIntent = new Intent(this, LoginForgetPsw.class);
                if (!TextUtils.isEmpty(phoneNum) && !widgetPhoneLayout.isErrorEnabled()) {
                    forgetPswIntent.putExtra(LoginForgetPsw.EXTRA_PHONE_NUM, phoneNum);
                }
                // When the check above fails, LoginForgetPsw is started with no EXTRA_PHONE_NUM at
                // all.
                AppUtils.startActivityNoStack(this, forgetPswIntent, true);
                break;
            case R.id.login_btn:
                phoneNum = phoneEt.getText().toString();
                String psw = pswEt.getText().toString();
                // A request is sent only if the phone is non-empty and passes the
                // widgetPhoneLayout.isErrorEnabled() test, and the password is non-empty. Nothing else about
                // the password is checked here.
                if (TextUtils.isEmpty(phoneNum) || widgetPhoneLayout.isErrorEnabled() || TextUtils.isEmpty(psw)) {
                    AppUtils.showToast(getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }
                // The outcome arrives asynchronously in loginCallback, not here.
                loginPresenter.login(phoneNum, psw);
                break;
            case R.id.go_register:
                Intent registerIntent = new Intent(this, LoginRegisterActivity.class);
                // REORDER_TO_FRONT brings an existing register activity forward instead of
                // stacking a second one.
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Waits for the register screen's result under request code 100. On RESULT_OK this
                // screen passes RESULT_OK to its own caller and then finishes on the main thread;
                // any other result keeps the login screen open. The stream goes into
                // destroySubscriptions, not pauseSubscriptions.
                destroySubscriptions.add(resultDispatcher.startActivityForResult(this, registerIntent, 100, null)
                        .map(activityResult -> {
                            if (activityResult.getResultCode() == RESULT_OK) {
                                setResult(RESULT_OK);
                                return true;
                            }
                            return false;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                finish();
                            }
                        }, Throwable::printStackTrace)
                );
                break;
            case R.id.login_by_wx:
                // Asks UMShareAPI for the WEIXIN profile. The listener shows a loading dialog on
                // start, stores the profile on completion and then starts authLogin.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loading.setLoadingText("正在跳转...");
                        loading.showLoading();
                        // Give up if the app has not been left for the platform within 15 seconds
                        destroySubscriptions.add(Observable.timer(15, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map(aLong -> {
                            if (!paused && loading.isShown()) {
                                return true;
                            } else {
                                return false;
                            }
                        }).subscribe(aBoolean -> {
                            if (aBoolean) {
                                loading.hideLoading();
                                UMShareAPI.get(LoginActivity.this).release();
                                AppUtils.showToast(LoginActivity.this, "微信启动失败，请先打开微信试试", Toast.LENGTH_SHORT);
                            }

                        }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        // The four profile values are written to App.userPrefs on an io thread.
                        // Only after that does the main thread hide the dialog and call authLogin.
                        Subscription subscription = Observable.just(map)
                                .map(stringStringMap -> {
                                    // These are the WEIXIN keys; the SINA case reads different
                                    // keys for the same four values. For a missing key, map.get
                                    // returns null and that null is passed to the setter.
                                    App.userPrefs.setAuthImg(map.get("profile_image_url"));
                                    App.userPrefs.setThirdName(map.get("screen_name"));
                                    App.userPrefs.setThirdUnionId(map.get("openid"));
                                    App.userPrefs.setThirdToken(map.get("accessToken"));
                                    return true;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean -> {
                                    loading.hideLoading();
                                    // authType is set before authLogin is called. The SINA case
                                    // sets AUTH_TYPE_SINA at the same point.
                                    loginPresenter.authType = AuthModel.AUTH_TYPE_WEIXIN;
                                    loginPresenter.authLogin();
                                    UMShareAPI.get(LoginActivity.this).release();
                                }, Throwable::printStackTrace);
                        destroySubscriptions.add(subscription);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                        // Both error and cancel show a toast, release UMShareAPI and hide the
                        // dialog, leaving the user on this screen to try again.
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "授权失败，请重试", Toast.LENGTH_SHORT).show();
                        UMShareAPI.get(LoginActivity.this).release();
                        loading.hideLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
                        UMShareAPI.get(LoginActivity.this).release();
                        loading.hideLoading();
                    }
                });
                break;
            case R.id.login_by_wb:
                // Same flow as the WEIXIN case, with the SINA platform, its own timeout toast text
                // and the SINA profile keys.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loading.setLoadingText("正在跳转...");
                        loading.showLoading();
                        // Give up if the app has not been left for the platform within 15 seconds
                        destroySubscriptions.add(Observable.timer(15, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map(aLong -> {
                            if (!paused && loading.isShown()) {
                                return true;
                            } else {
                                return false;
                            }
                        }).subscribe(aBoolean -> {
                            if (aBoolean) {
                                loading.hideLoading();
                                UMShareAPI.get(LoginActivity.this).release();
                                AppUtils.showToast(LoginActivity.this, "新浪微博启动失败，请重新试试", Toast.LENGTH_SHORT);
                            }

                        }, Throwable::printStackTrace));
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        Subscription subscription = Observable.just(map)
                                .map(stringStringMap -> {
                                    // SINA keys iconurl, name, uid and accesstoken fill the same
                                    // four userPrefs fields that the WEIXIN case fills from its
                                    // own keys.
                                    App.userPrefs.setAuthImg(map.get("iconurl"));
                                    App.userPrefs.setThirdName(map.get("name"));
                                    App.userPrefs.setThirdUnionId(map.get("uid"));
                                    App.userPrefs.setThirdToken(map.get("accesstoken"));
                                    return true;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean -> {
                                    loading.hideLoading();
                                    loginPresenter.authType = AuthModel.AUTH_TYPE_SINA;
                                    loginPresenter.authLogin();
                                    UMShareAPI.get(LoginActivity.this).release();
                                }, Throwable::printStackTrace);
                        destroySubscriptions.add(subscription);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "授权失败，请重试", Toast.LENGTH_SHORT).show();
                        UMShareAPI.get(LoginActivity.this).release();
                        loading.hideLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
                        UMShareAPI.get(LoginActivity.this).release();
                        loading.hideLoading();
                    }
                });
                break;

            default:
                break;
        }
    }
}
