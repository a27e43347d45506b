/*
 * Drives the sign-up screen, which sends name, phone, SMS code and password to AuthModel.register.
 * Its code-request countdown works the same way as on the password-reset screen but uses separate
 * register keys in App.userPrefs. When the screen starts for a third-party login, the intent
 * extras set AuthModel's authType, hide the name row and prefill the name. The thirdLogin flag is
 * then passed on to register. Request results come back through one LoadCallback routed by URL
 * path, and a reg success returns RESULT_OK and closes the screen.
 */
package com.ralbelio.www.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class LoginRegisterActivity extends BaseActivity {

    /**
     * Boolean extra; true switches the screen to third-party registration.
     */
    public static final String EXTRA_THIRD_LOGIN = "ThirdLogin";
    /**
     * String extra copied into accountPresenter.authType; AuthModel.AUTH_TYPE_NONE is used when it
     * is absent.
     */
    public static final String EXTRA_AUTH_TYPE = "authType";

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
    @BindView(R.id.name_et)
    AutoCheckEditText nameEt;
    @BindView(R.id.widget_name_layout)
    TextInputLayout widgetNameLayout;
    @BindView(R.id.phone_et)
    AutoCheckEditText phoneEt;
    @BindView(R.id.widget_phone_layout)
    TextInputLayout widgetPhoneLayout;
    @BindView(R.id.get_code_btn)
    StateButton getCodeBtn;
    @BindView(R.id.code_et)
    AutoCheckEditText codeEt;
    @BindView(R.id.widget_code_layout)
    TextInputLayout widgetCodeLayout;
    @BindView(R.id.psw_et)
    AutoCheckEditText pswEt;
    @BindView(R.id.widget_psw_layout)
    TextInputLayout widgetPswLayout;
    @BindView(R.id.first_view)
    RelativeLayout firstView;
    @BindView(R.id.complete_btn)
    StateButton completeBtn;
    @BindView(R.id.go_login)
    TextView goLogin;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.first_div)
    View firstDiv;

    /**
     * Holds the not-empty check attached to the phone field.
     */
    private TextInputAutoCheck inputLimiter;
    private AuthModel accountPresenter;
    /**
     * Read from EXTRA_THIRD_LOGIN in onCreate and passed to register; it stays false when the
     * screen starts without extras.
     */
    private boolean thirdLogin = false;
    /**
     * The phone written back into phoneEt when a stored countdown resumes.
     */
    private String phoneNumber;
    /**
     * Each send-code success time flows to a subscriber that stores it with setRegisterTime and
     * restarts the countdown at 59.
     */
    private PublishSubject<Long> countdownSubject = PublishSubject.create();
    /**
     * Seconds left on the code countdown. The initial -1 lets one tick enable the button, and -2
     * or less leaves the ticker idle.
     */
    private long countdownSeconds = -1;
    private LoadCallback<ResponseData<TokenData>> callback = new LoadCallback<ResponseData<TokenData>>() {
        @Override
        public void onLoadStart() {
            loading.showLoading();
        }

        @Override
        public void onLoadEnd() {
            loading.hideLoading();
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onSuccess(ResponseData<TokenData> response, String url) {
            // This single callback serves both send-code and reg, so requests are told apart by
            // path.
            if (url.equals("/api/common/send-code")) {

                AppUtils.showToast(getApplicationContext(), "获取成功，请留意短信", Toast.LENGTH_SHORT);
                // Showing 59 and disabling the button at once covers the gap before the
                // asynchronous reset of countdownSeconds; the next tick then shows 58.
                getCodeBtn.setText(getString(R.string.get_code, "59"));
                getCodeBtn.setEnabled(false);

                countdownSubject.onNext(System.currentTimeMillis());
            } else if (url.equals("/api/user/reg")) {

                // RESULT_OK is set before finish() so the caller sees it. The application-context
                // toast outlives the closing activity.
                setResult(RESULT_OK);
                finish();
                AppUtils.showToast(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT);
            }
        }

        @Override public void onFailure(ResponseData<TokenData> response, String url) {
            if (url.equals("/api/common/send-code")) {
                // A failed send-code saves the typed phone, which the resume step later reads
                // through getRegisterPhone().
                App.userPrefs.setRegisterPhone(phoneEt.getText().toString());
            }
        }

        @Override public void onError(String msg, int code, String url) {
            // Any request error is shown as a toast of its message.
            AppUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // The null check and reset keep onCompleted() from running a second time when finish() is called
        // again.
        if (countdownSubject != null) {
            countdownSubject.onCompleted();
            countdownSubject = null;
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must follow setContentView, because the views are searched for in the window's
        // content.
        ButterKnife.bind(this);

        //初始化
        accountPresenter = new AuthModel(this, destroySubscriptions, pauseSubscriptions);
        // The callback is in place before any click can start a request.
        accountPresenter.setCallback(callback);

        // getExtras() is null when the intent carries no extras, and then thirdLogin stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            thirdLogin = bundle.getBoolean(EXTRA_THIRD_LOGIN, false);

            if (thirdLogin) {
                // authType is set on the shared AuthModel before any request is made.
                accountPresenter.authType = bundle.getString(EXTRA_AUTH_TYPE, AuthModel.AUTH_TYPE_NONE);
                // The name row is hidden but the name is still required on complete, so the
                // prefilled THIRD_NAME value is what satisfies that check.
                widgetNameLayout.setVisibility(View.GONE);
                firstDiv.setVisibility(View.GONE);
                // The cast requires firstView's parent to be a LinearLayout. Only the top margin
                // is set, to R.dimen.third_register, on the existing params object.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstView.getLayoutParams();
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.third_register), 0, 0);
                nameEt.setText(bundle.getString(LoginActivity.THIRD_NAME, ""));
            }
        }

        title.setText(R.string.title_register);
        title.setVisibility(View.VISIBLE);

        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);

        // Attaches a not-empty check to the phone field; get-code also refuses while
        // widgetPhoneLayout shows an error.
        inputLimiter = new TextInputAutoCheck(widgetPhoneLayout, phoneEt)
                .setCheckType(ValidateType.TYPE_NOT_EMPTY);

        // The subscriber writes the send time with setRegisterTime and sets countdownSeconds to
        // 59, both on an io thread.
        countdownSubject.doOnNext(time -> {
            Observable.just(time).subscribeOn(Schedulers.io()).subscribe(ignored -> {
                App.userPrefs.setRegisterTime(time);
                countdownSeconds = 59;
            });
        }).subscribe();
        // Resume a running code countdown, then update the button once per second
        destroySubscriptions.add(Observable.just(9)
                .map(it -> App.userPrefs.getRegisterRemaining())
                .map(time -> {
                    // No intent extra sets phoneNumber on this screen, so the phone comes from
                    // getRegisterPhone().
                    if (TextUtils.isEmpty(phoneNumber)) {
                        phoneNumber = App.userPrefs.getRegisterPhone();
                    }
                    // A stored remaining time above -2 takes over from the default -1. Example: a
                    // remaining of 10 makes the immediate first tick show 9 and disable the
                    // button, then 8, 7 and so on.
                    if (time > -2) {
                        countdownSeconds = time;
                    }
                    // map post-decrements the field, so the subscriber reads the value after the
                    // decrement. Ticks stop doing work once the field reaches -2.
                    destroySubscriptions.add(Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                            .filter(it -> countdownSeconds > -2)
                            .map(it -> countdownSeconds--)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(it -> {
                                // After 0, two more ticks, at -1 and -2, leave the button enabled
                                // with an empty number.
                                if (countdownSeconds >= 0) {
                                    getCodeBtn.setText(getString(R.string.get_code, String.valueOf(countdownSeconds)));
                                    // Only a resumed countdown finds the button still enabled, so
                                    // phoneEt is refilled with phoneNumber once, on its first
                                    // tick.
                                    if (getCodeBtn.isEnabled()) {
                                        getCodeBtn.setEnabled(false);
                                        phoneEt.setText(phoneNumber);
                                    }
                                } else {
                                    getCodeBtn.setText(getString(R.string.get_code, ""));
                                    if (!getCodeBtn.isEnabled()) {
                                        getCodeBtn.setEnabled(true);
                                    }
                                }
                            }));
                    // The value is ignored; the subscriber below only prints errors.
                    return true;
                })
                .subscribe(ok -> {}, Throwable::printStackTrace));
    }


    /**
     * One handler serves all four clickable views and branches on the view id.
     */
    @OnClick({R.id.complete_btn, R.id.iv_left, R.id.get_code_btn, R.id.go_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.go_login:
            // Both the login link and the back arrow just close this screen, with no result set.
            case R.id.iv_left:
                finish();
                break;
            case R.id.complete_btn:
                String name = nameEt.getText().toString();
                String phone = phoneEt.getText().toString();
                String code = codeEt.getText().toString();
                String psw = pswEt.getText().toString();
                // Only emptiness is checked here. The widgetPhoneLayout.isErrorEnabled() check applies only to
                // get-code.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)
                        || TextUtils.isEmpty(psw)) {
                    AppUtils.showToast(getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }

                // thirdLogin is forwarded as read from the extras; the result arrives in callback
                // under /api/user/reg.
                accountPresenter.register(name, phone, code, psw, thirdLogin);
                break;
            case R.id.get_code_btn:
                // An empty phone, or one flagged by the layout, is rejected locally before any
                // request.
                if (TextUtils.isEmpty(phoneEt.getText()) || widgetPhoneLayout.isErrorEnabled()) {
                    AppUtils.showToast(getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }

                // A success starts the countdown in callback; a failure stores the phone.
                accountPresenter.sendCode(phoneEt.getText().toString());
                break;
        }
    }
}
