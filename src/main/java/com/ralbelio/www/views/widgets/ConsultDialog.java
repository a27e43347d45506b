/*
 * Shows a dialog that, when built with a page id, collects a name, phone and SMS code and submits
 * a price consultation; without a page id it shows a plain layout with only a close control. In
 * edit mode onCreate wires one LoadCallback to both the code-sending and the submit models and
 * tells their replies apart by URL. A send success pushes a timestamp into countdownSubject, which
 * stores it and sets remainingSeconds to 59. A one-second interval counts that field down, drives
 * the code button's label and enabled state, and resumes a countdown saved in userPrefs. The
 * submitting flag holds off a second submit while one is pending, and dismiss cancels the
 * subscriptions.
 */
package com.ralbelio.www.views.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.request.AuthModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.ralbelio.www.views.widgets.edittext.ValidateType;
import com.ralbelio.www.views.widgets.edittext.limit.TextInputAutoCheck;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class ConsultDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String title;
    private String content;
    private String pageId;
    /**
     * True only when a non-empty pageId was given; it picks the layout and decides whether any
     * network wiring happens.
     */
    private boolean editMode = false;
    /**
     * Set in onClick before the checks, then cleared on each failed check, on the submit reply and
     * on dismiss.
     */
    private boolean submitting;
    /**
     * Phone number loaded from userPrefs and written into the field when a running countdown
     * disables the code button.
     */
    private String phone;
    private VehicleModel submitModel;
    private AuthModel sendCodeModel;
    private rx.subscriptions.CompositeSubscription compositeSubscription;
    private LoadCallback<ResponseData<Object>> callback;
    private CloseListener closeListener;
    private PublishSubject<Long> countdownSubject = PublishSubject.create();

    private LoadingDialog loadingDialog;
    private StateButton getCodeButton;
    private StateButton confirmButton;
    private TextInputLayout phoneLayout;
    private TextInputLayout nameLayout;
    private AutoCheckEditText phoneEdit;
    private AutoCheckEditText nameEdit;
    private AutoCheckEditText codeEdit;
    /**
     * Seconds left on the code countdown. It is written on the io scheduler and read on the main
     * thread, and after -1 it settles at -2, where the interval filter stops passing ticks.
     */
    private long remainingSeconds = -1;

    public ConsultDialog(Context context, int theme, CloseListener closeListener) {
        this(context, theme, closeListener, null);
    }

    public ConsultDialog(Context context, int theme, final CloseListener closeListener, String pageId) {
        super(context, theme);
        this.context = context;
        this.closeListener = closeListener;
        // A null or empty pageId leaves the dialog in plain mode.
        if (!TextUtils.isEmpty(pageId)) {
            editMode = true;
            this.pageId = pageId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!editMode) {
            setContentView(R.layout.complete_dialog);
        } else {
            setContentView(R.layout.complete_edit_dialog);
            callback = new LoadCallback<ResponseData<Object>>() {
                @Override
                public void onLoadStart() {
                    loadingDialog.startLoading();
                }

                @Override
                public void onLoadEnd() {
                    loadingDialog.stopLoading();
                }

                @Override
                @SuppressLint("StringFormatInvalid")
                public void onSuccess(ResponseData<Object> data, String url) {
                    // The send and submit requests share this callback, so the request URL picks
                    // the branch.
                    if (url.equals("/api/common/send-code")) {
                        AppUtils.showToast(context.getApplicationContext(), "获取成功，请留意短信", Toast.LENGTH_SHORT);
                        // Shows 59 at once, ahead of the interval tick that follows the reset of
                        // remainingSeconds.
                        getCodeButton.setText(context.getString(R.string.get_code, "59"));
                        getCodeButton.setEnabled(false);
                        countdownSubject.onNext(System.currentTimeMillis());
                    } else if (url.equals("/api/web/consult-price")) {
                        submitting = false;
                        AppUtils.showToast(context.getApplicationContext(), "发送成功，稍后会有工作人员联系您", Toast.LENGTH_SHORT);
                        dismiss();
                    }
                }

                @Override
                public void onFailure(ResponseData<Object> data, String url) {
                    if (url.equals("/api/common/send-code")) {
                        // On a failed code send the typed phone is saved, so it can be put back in
                        // the field when a restored countdown disables the button.
                        App.userPrefs.setConsultPricePhone(phoneEdit.getText().toString());
                    } else if (data.code != 1) {
                        // A submit refused with a code above 1 reaches no onError; release the lock here.
                        submitting = false;
                    }
                }

                @Override
                public void onError(String error, int errorType, String url) {
                    // Only a submit error clears submitting; a send-code error just shows the
                    // message.
                    if (url.equals("/api/web/consult-price")) {
                        submitting = false;
                    }
                    AppUtils.showToast(context.getApplicationContext(), error, Toast.LENGTH_SHORT);
                }
            };
            // Both models share this CompositeSubscription, so dismiss cancels their requests
            // together with the countdown.
            compositeSubscription = new rx.subscriptions.CompositeSubscription();
            sendCodeModel = new AuthModel(context, compositeSubscription, null);
            submitModel = new VehicleModel(context, compositeSubscription, null);
            sendCodeModel.setCallback(callback);
            submitModel.setCallback(callback);

            loadingDialog = (LoadingDialog) findViewById(R.id.loading);
            getCodeButton = (StateButton) findViewById(R.id.get_code_btn);
            nameLayout = (TextInputLayout) findViewById(R.id.name);
            phoneLayout = (TextInputLayout) findViewById(R.id.phone);
            nameEdit = (AutoCheckEditText) findViewById(R.id.name_et);
            phoneEdit = (AutoCheckEditText) findViewById(R.id.phone_et);
            codeEdit = (AutoCheckEditText) findViewById(R.id.code_et);
            confirmButton = (StateButton) findViewById(R.id.queren);
            getCodeButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            // The code button later refuses to send while phoneLayout has its error enabled.
            new TextInputAutoCheck(phoneLayout, phoneEdit).setCheckType(ValidateType.TYPE_NOT_EMPTY);
            // Stores each send time through userPrefs so the countdown can be restored when
            // the dialog is opened again, then restarts the counter at 59.
            countdownSubject.doOnNext(val -> rx.schedulers.Schedulers.io().createWorker().schedule(() -> {
                // This runs on an io worker, so remainingSeconds changes off the main thread and
                // the interval picks up 59 on its next tick.
                App.userPrefs.setConsultPriceTime(val);
                remainingSeconds = 59L;
            })).subscribe();

            // 恢复验证码倒计时，并每秒刷新一次按钮
            compositeSubscription.add(Observable.just(9).map(i -> App.userPrefs.getConsultPriceRemaining()).map(time -> {
                // Runs once on subscription; the value from just(9) is discarded in favour of the
                // saved remaining time.
                if (TextUtils.isEmpty(phone)) {
                    phone = App.userPrefs.getConsultPricePhone();
                }
                //拿到时间，先赋值给全局的remainingSeconds
                if (time > -2) {
                    // A saved value of -2 or less keeps the starting -1, while a value such as 30
                    // resumes the countdown from 30.
                    remainingSeconds = time;
                }
                // Ticks start at once and each tick that passes the filter decrements the field.
                // The subscriber reads the field after that decrement, so from 1 the label shows
                // 0, the next tick re-enables the button, and the one after that leaves -2.
                compositeSubscription.add(Observable.interval(0L, 1, TimeUnit.SECONDS, rx.schedulers.Schedulers.io())
                        .filter(t -> remainingSeconds > -2)
                        .map(t -> remainingSeconds--)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            if (remainingSeconds >= 0) {
                                getCodeButton.setText(context.getString(R.string.get_code, remainingSeconds + ""));
                                // Filling the phone only on the enabled-to-disabled switch writes
                                // it once per countdown, not every second.
                                if (getCodeButton.isEnabled()) {
                                    getCodeButton.setEnabled(false);
                                    phoneEdit.setText(phone);
                                }
                            } else {
                                getCodeButton.setText(context.getString(R.string.get_code, ""));
                                if (!getCodeButton.isEnabled()) {
                                    getCodeButton.setEnabled(true);
                                }
                            }
                        }));
                return true;
            }).subscribe(b -> {
            }, Throwable::printStackTrace));
        }
        // This runs in both modes, and closeListener is told only on this path, not on other
        // dismisses.
        findViewById(R.id.dialog_closed).setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
            dismiss();
        });
        // title and content come from showWithText, which sets them before show reaches onCreate.
        if (title != null) {
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }
        if (content != null) {
            TextView contentView = (TextView) findViewById(R.id.content);
            contentView.setText(content);
        }
    }

    @Override
    public void dismiss() {
        // Completing countdownSubject ends it for good, so later sends on this instance no longer
        // restart the countdown.
        super.dismiss();
        submitting = false;
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription.clear();
        }
        if (countdownSubject != null) {
            countdownSubject.onCompleted();
        }

    }

    public void showWithText(String title, String content) {
        this.title = title;
        this.content = content;
        show();
    }

    @Override
    public void show() {
        // Back presses and outside touches cannot close the dialog, which leaves the close control
        // or a successful submit as the ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }

    public interface CloseListener {
        void onClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn: {
                // Sends only when the phone field is non-empty and phoneLayout.isErrorEnabled() is false.
                if (TextUtils.isEmpty(phoneEdit.getText()) || phoneLayout.isErrorEnabled()) {
                    AppUtils.showToast(context.getApplicationContext(), "请正确填写手机号", Toast.LENGTH_SHORT);
                } else {
                    sendCodeModel.sendCode(phoneEdit.getText().toString());
                }
                break;
            }
            case R.id.queren: {
                // Only the branch that calls requestConsultPrice leaves submitting set; every
                // rejected check clears it straight away.
                if (!submitting) {
                    submitting = true;
                    if (TextUtils.isEmpty(pageId)) {
                        submitting = false;
                        AppUtils.showToast(context.getApplicationContext(), "数据有误，请重新进入页面", Toast.LENGTH_SHORT);
                    } else {
                        String name = nameEdit.getText().toString();
                        // This local phone shadows the field of the same name.
                        String phone = phoneEdit.getText().toString();
                        String code = codeEdit.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            submitting = false;
                            AppUtils.showToast(context.getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT);
                        } else if (TextUtils.isEmpty(phone)) {
                            submitting = false;
                            AppUtils.showToast(context.getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT);
                        } else if (TextUtils.isEmpty(code)) {
                            submitting = false;
                            AppUtils.showToast(context.getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT);
                        } else {
                            submitModel.requestConsultPrice(pageId, name, phone, code);
                        }
                    }
                }
                break;
            }
        }
    }
}
