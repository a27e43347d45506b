/*
 * Screen for requesting roadside assistance: the user enters a phone number, asks for an SMS code,
 * picks a location on a map screen and submits. Both network models report to one callback, which
 * tells the send-code and assistance requests apart by their path and, on success of the latter,
 * dials the returned number. A resend countdown is kept in countdownSeconds, which a once-a-second
 * ticker decrements off the main thread and redraws on the main thread. A successful code send
 * emits on countdownSubject, which stores the time in user prefs and resets the counter to 59.
 * Location picking asks for permissions first and can be retried from onResume through
 * pendingLocationRequest.
 */
package com.ralbelio.www.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.AMapLocationBean;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AuthModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.ralbelio.www.views.widgets.edittext.ValidateType;
import com.ralbelio.www.views.widgets.edittext.limit.TextInputAutoCheck;
import com.google.gson.internal.LinkedTreeMap;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class AskForRoadServerActivity extends BaseActivity {

  /**
   * Used as the request code when starting MapActivity, and compared with the result code in
   * requestLocation's map step, so an address is taken only when the returned result code equals
   * 33.
   */
  public static final int MAP_REQUEST_CODE = 33;
  @BindView(R.id.iv_left)
  ImageView ivLeft;
  @BindView(R.id.title)
  TextView title;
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
  @BindView(R.id.to_locate)
  TextView toLocate;
  @BindView(R.id.save_protected_settings_btn)
  StateButton saveProtectedSettingsBtn;
  @BindView(R.id.loading)
  LoadingDialog loading;
  /**
   * Both models share responseCallback, whose onSuccess branches on the request path.
   */
  private AuthModel sendCodeModel;
  private VehicleModel roadsideModel;

  /**
   * Emits the send time on each successful code request.
   */
  private PublishSubject<Long> countdownSubject = PublishSubject.create();
  private String phone;
  /**
   * Resend countdown: values of 0 or more show the seconds left on the button and keep it
   * disabled, and lower values show the idle label. The ticker decrements only while the value is
   * above -2, so the initial -1 becomes -2 on the first tick and then holds.
   */
  private long countdownSeconds = -1;

  private String longitude;
  private String latitude;
  private String detailAddress;

  /**
   * Completing the subject ends the doOnNext chain subscribed in onCreate, and the field is then
   * nulled.
   */
  @Override
  public void finish() {
    super.finish();
    if (countdownSubject != null) {
      countdownSubject.onCompleted();
      countdownSubject = null;
    }
  }

  /**
   * Retries the location flow once when requestLocation previously saw RESULT_GRANTED and set the
   * flag.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (pendingLocationRequest) {
      pendingLocationRequest = false;
      requestLocation();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_road_server);
    ButterKnife.bind(this);
    // Each model receives the activity's subscription containers and the shared callback.
    sendCodeModel = new AuthModel(this, destroySubscriptions, pauseSubscriptions);
    sendCodeModel.setCallback(responseCallback);
    roadsideModel = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
    roadsideModel.setCallback(responseCallback);

    title.setText("道路救援");
    title.setVisibility(View.VISIBLE);
    ivLeft.setImageResource(R.drawable.ic_back_btn);
    ivLeft.setVisibility(View.VISIBLE);

    // Flags the phone field when it is empty; the get-code branch reads that error state.
    new TextInputAutoCheck(widgetPhoneLayout, phoneEt)
        .setCheckType(ValidateType.TYPE_NOT_EMPTY);

    // Each emission writes the timestamp to prefs on the io scheduler and only then sets the
    // counter to 59, so until that inner work runs, the button shows the "59" set in onSuccess.
    countdownSubject
        .doOnNext(aLong -> Observable.just(aLong).subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(ignored -> {
              App.userPrefs.setRoadTime(aLong);
              countdownSeconds = 59L;
            }))
        .subscribe();

    // resume a countdown still running from an earlier code request
    destroySubscriptions.add(Observable.just(9)
        .map(ignored -> App.userPrefs.getRoadRemaining())
        .map(initCountdown -> {
          // Falls back to the login phone; the ticker later writes this value into the phone
          // field.
          if (TextUtils.isEmpty(phone)) phone = App.userPrefs.getLoginPhone();
          // A stored remaining value above -2 resumes the countdown; otherwise the default -1
          // stays.
          if (initCountdown > -2) countdownSeconds = initCountdown;
          // Ticks every second from time 0 on the io scheduler. Example from 59: a tick leaves 58
          // and the main thread shows 58. The tick that goes from 0 to -1 shows the idle label and
          // enables the button, and the next tick stops at -2.
          destroySubscriptions.add(Observable.interval(0L, 1L, TimeUnit.SECONDS, rx.schedulers.Schedulers.io())
              .filter(tick -> countdownSeconds > -2)
              .map(tick -> countdownSeconds--)
              .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(tick -> {
                if (countdownSeconds >= 0) {
                  getCodeBtn.setText(getString(R.string.get_code, String.valueOf(countdownSeconds)));
                  // Only on the first counting tick, when the button is still enabled, is the
                  // button disabled and phone restored into the field.
                  if (getCodeBtn.isEnabled()) {
                    getCodeBtn.setEnabled(false);
                    phoneEt.setText(phone);
                  }
                } else {
                  getCodeBtn.setText(getString(R.string.get_code, ""));
                  if (!getCodeBtn.isEnabled()) getCodeBtn.setEnabled(true);
                }
              }));
          // The returned value is unused; the subscribe below only prints errors.
          return true;
        })
        .subscribe(ignored -> {
        }, Throwable::printStackTrace));
  }

  /**
   * Single handler for the four clickable views; the binding routes their clicks here.
   */
  @OnClick({R.id.get_code_btn, R.id.iv_left, R.id.save_protected_settings_btn, R.id.to_locate})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.get_code_btn:
        // Rejects an empty phone or one the auto-check has marked as an error.
        if (TextUtils.isEmpty(phoneEt.getText()) || widgetPhoneLayout.isErrorEnabled())
          AppUtils.showToast(this.getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
        else sendCodeModel.sendCode(phoneEt.getText().toString());
        break;
      case R.id.iv_left:
        this.finish();
        break;
      case R.id.to_locate:
        requestLocation();
        break;
      case R.id.save_protected_settings_btn:
        // These locals shadow the phone field for this branch only.
        String phone = phoneEt.getText().toString(),
            code = codeEt.getText().toString(),
            address = toLocate.getText().toString();
        // Checks the displayed address text, not whether longitude and latitude were set.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(address)) {
          AppUtils.showToast(this.getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
        } else roadsideModel.requestRoadsideAssistance(phone, code, longitude, latitude, detailAddress);
        break;
    }
  }

  /**
   * Requests call, fine-location and storage permissions with request code 100; the call
   * permission is the one used later for ACTION_CALL.
   */
  private void requestLocation() {
    Subscription subscription = AppUtils.requestPermissions(this, resultDispatcher,
        new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100)
        .flatMap(integer -> {
          // On RESULT_SKIPPED, opens MapActivity and waits for its result through
          // resultDispatcher.
          if (integer == AppUtils.RESULT_SKIPPED) {
            Intent intent = new Intent(AskForRoadServerActivity.this, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return resultDispatcher.startActivityForResult(AskForRoadServerActivity.this, intent, MAP_REQUEST_CODE, null);
          } else if (integer == AppUtils.RESULT_CANCELLED) {
            return Observable.just(new Instrumentation.ActivityResult(
                Activity.RESULT_OK, null));
          } else if (integer == AppUtils.RESULT_GRANTED) pendingLocationRequest = true;
          return Observable.just(new Instrumentation.ActivityResult(
              Activity.RESULT_OK, null));
        })
        .map(activityResult -> {
          String value = null;
          // Only a result whose code equals MAP_REQUEST_CODE supplies coordinates and an address;
          // every other path yields null.
          if (activityResult.getResultCode() == MAP_REQUEST_CODE) {
            AMapLocationBean bean = (AMapLocationBean) activityResult.getResultData()
                .getSerializableExtra(AMapLocationBean.AMAP_LOCATION);
            longitude = bean.longitude;
            latitude = bean.latitude;
            detailAddress = bean.detailAddress;
            value = detailAddress;
          }
          return value;
        })
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(address -> toLocate.setText(address == null ? "" : address), Throwable::printStackTrace);
    // Ties the flow's lifetime to destroySubscriptions.
    destroySubscriptions.add(subscription);
  }

  /**
   * Set when the permission helper reports RESULT_GRANTED and read and cleared in onResume.
   */
  private boolean pendingLocationRequest;
  /**
   * Shows and hides the loading overlay around each request from either model.
   */
  private LoadCallback<ResponseData> responseCallback = new LoadCallback<ResponseData>() {
    @Override
    public void onLoadStart() {
      loading.show();
    }

    @Override
    public void onLoadEnd() {
      loading.hide();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onSuccess(ResponseData result, String path) {
      // Shows "59" at once, disables the button and emits the current time so the countdown
      // restarts and is saved.
      if (path.equals("/api/common/send-code")) {
        AppUtils.showToast(AskForRoadServerActivity.this.getApplicationContext(), "获取成功，请留意短信", Toast.LENGTH_SHORT);
        getCodeBtn.setText(getString(R.string.get_code, "59"));
        getCodeBtn.setEnabled(false);
        countdownSubject.onNext(System.currentTimeMillis());
      } else if (path.equals("/api/vehicle/roadside-assistance")) {
        // Reads the phone entry from the untyped response data (a Gson LinkedTreeMap) and places a
        // call to it with ACTION_CALL.
        String phone = (String) ((LinkedTreeMap) result.data).get("phone");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        AppUtils.startActivityNoStack(AskForRoadServerActivity.this, intent, false);
      }
    }

    @Override
    public void onFailure(ResponseData result, String path) {

    }

    @Override
    public void onError(String errorMsg, int errCode, String path) {
      // Every error from either model is shown as a short toast with its message.
      AppUtils.showToast(AskForRoadServerActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
    }
  };
}
