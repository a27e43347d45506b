/*
 * Screen for requesting a used-car price estimate. The user picks a brand and series on a picker
 * screen, a registration date from a list in an end-side drawer, and a color on another picker,
 * then types the price paid, the mileage and a phone number and requests an SMS code before
 * submitting. Both request models report to one shared callback that routes by request path: a
 * sent code starts a button countdown, and a finished assessment opens the result screen and
 * closes this one. The countdown lives in a field that a background interval ticks once a second,
 * and onCreate restores it from user preferences.
 */
package com.ralbelio.www.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.model.request.AuthModel;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.views.adapter.CarYearMonthAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.StickyHeaderDecoration;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.ralbelio.www.views.widgets.edittext.ValidateType;
import com.ralbelio.www.views.widgets.edittext.limit.TextInputAutoCheck;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class EStimatePriceActivity extends BaseActivity implements CarYearMonthAdapter.DatePickCallback, SwipeBackLayout.TouchInterceptor{

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pinpai_sel)
    TextView pinpaiSel;
    @BindView(R.id.pinpai)
    RelativeLayout pinpai;
    @BindView(R.id.chexi_sel)
    TextView chexiSel;
    @BindView(R.id.chexi)
    RelativeLayout chexi;
    @BindView(R.id.shangpai_sel)
    TextView shangpaiSel;
    @BindView(R.id.shangpai)
    RelativeLayout shangpai;
    @BindView(R.id.yanse_sel)
    TextView yanseSel;
    @BindView(R.id.yanse)
    RelativeLayout yanse;
    @BindView(R.id.buy_time_et)
    AutoCheckEditText buyTimeEt;
    @BindView(R.id.buy_time_layout)
    TextInputLayout buyTimeLayout;
    @BindView(R.id.yuan_1)
    TextView yuan1;
    @BindView(R.id.tishi_et)
    AutoCheckEditText tishiEt;
    @BindView(R.id.xingshi_layout)
    TextInputLayout xingshiLayout;
    @BindView(R.id.gongli)
    TextView gongli;
    @BindView(R.id.phone_et)
    AutoCheckEditText phoneEt;
    @BindView(R.id.widget_phone_layout)
    TextInputLayout widgetPhoneLayout;
    @BindView(R.id.get_code_btn)
    StateButton getCodeBtn;
    @BindView(R.id.code_tag)
    TextView codeTag;
    @BindView(R.id.code_et)
    AutoCheckEditText codeEt;
    @BindView(R.id.widget_code_layout)
    TextInputLayout widgetCodeLayout;
    @BindView(R.id.ok_btn)
    StateButton okBtn;
    @BindView(R.id.series_list)
    RecyclerView seriesList;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.scrollview_price)
    ScrollView scrollView;

    /**
     * Registration date parts set by onDatePicked; onDrawerClosed turns them into the label that
     * submission sends as register_time.
     */
    private String registerYear;
    private String registerMonth;
    private String registerDay;
    private CarYearMonthAdapter dateAdapter;

    /**
     * Results of the brand picker; submission needs both to be non-null and sends their ids.
     */
    private BrandListData.Res selectedBrand;
    private VehicleData.Res selectedVehicle;

    /**
     * Phone number put back into the phone field when a stored countdown resumes; loaded once from
     * the stored login phone.
     */
    private String savedPhone;
    /**
     * Color parameter sent with the assessment; the color name is kept separately so the picker
     * can reopen on the current choice.
     */
    private String colorCode = null;
    private String colorName;

    private AuthModel codePresenter;
    private CarAssessModel assessPresenter;

    /**
     * Each value pushed here is the time of a successful code request; it is saved to preferences
     * and restarts the countdown.
     */
    private PublishSubject<Long> countdownSubject = PublishSubject.create();
    /**
     * Seconds left on the code button. At -1 the next tick enables the button and moves the count
     * to -2; at -2 ticks are ignored until a new code request sets it to 59.
     */
    private long countdownSeconds = -1;

    @Override
    public void finish() {
        super.finish();
        // Completing and dropping the subject after finishing ends the subscriber attached to it
        // in onCreate.
        if (countdownSubject != null) {
            countdownSubject.onCompleted();
            countdownSubject = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_price);
        ButterKnife.bind(this);

        // Both models share the base class subscription lists and the single callback below, which
        // tells their results apart by URL.
        codePresenter = new AuthModel(this, destroySubscriptions, pauseSubscriptions);
        assessPresenter = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        codePresenter.setCallback(responseCallback);
        assessPresenter.setCallback(responseCallback);

        title.setText("车价评估");
        title.setVisibility(View.VISIBLE);

        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);

        // A zero scrim color leaves the content behind the open drawer unshaded.
        drawerLayout.setScrimColor(0);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The date list is reset each time the drawer opens.
                if(dateAdapter != null){
                    dateAdapter.reset();
                }
                // unlock the end drawer while it is open
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // lock the end drawer closed again
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                // Without a year and month the date is cleared and the placeholder label is shown;
                // otherwise the parts are joined with hyphens, so year Y, month M and day D give
                // Y-M-D.
                if (TextUtils.isEmpty(registerYear) || TextUtils.isEmpty(registerMonth)) {
                    registerYear = registerMonth = registerDay = null;
                    shangpaiSel.setText("不限");
                } else {
                    StringBuilder sb = new StringBuilder(registerYear);
                    sb.append("-").append(registerMonth).append("-").append(registerDay);
                    shangpaiSel.setText(sb);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Starts locked, so a swipe cannot open the drawer and only the registration row opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

        // Despite its id this list shows the registration date adapter, with sticky section
        // headers.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        seriesList.setLayoutManager(linearLayoutManager);
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(this, R.dimen.brand_padding);
        seriesList.addItemDecoration(decoration);

        // Attaches a not-empty check to the phone field; the click handlers read the layout's
        // error state.
        new TextInputAutoCheck(widgetPhoneLayout, phoneEt)
                .setCheckType(ValidateType.TYPE_NOT_EMPTY);

        dateAdapter = new CarYearMonthAdapter(this);
        seriesList.setAdapter(dateAdapter);

        // The scroll view may take focus before its children, and each touch on it claims focus,
        // so an edit text loses focus when the user touches elsewhere; returning false keeps
        // normal scrolling.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });

        // For each pushed timestamp, the save runs on an IO thread and the countdown field is then
        // reset to 59, so the interval below counts down from there.
        countdownSubject
                .doOnNext(l -> {
                    Observable.just(l).subscribeOn(rx.schedulers.Schedulers.io())
                            .subscribe(ignored -> {
                                App.userPrefs.setPriceTime(l);
                                countdownSeconds = 59;
                            });
                }).subscribe();

        // The outer chain runs synchronously during subscription and only reads stored state
        // before starting the ticker: a stored remaining value above -2 becomes the countdown, so
        // a count still running when the screen was left resumes.
        destroySubscriptions.add(Observable
                .just(9)
                .map(id -> App.userPrefs.getPriceRemaining())
                .map(remaining -> {
                    if (TextUtils.isEmpty(savedPhone)) {
                        savedPhone = App.userPrefs.getLoginPhone();
                    }
                    if (remaining > -2) {
                        countdownSeconds = remaining;
                    }
                    // Ticks every second from time zero on an IO thread, decrements the shared
                    // countdown and updates the button on the main thread. Example: from 59 the
                    // ticks show 58, 57 and so on down to 0; the next tick drops the count to -1
                    // and enables the button, one more reaches -2, and the filter then stops
                    // updates.
                    destroySubscriptions.add(Observable
                            .interval(0, 1, TimeUnit.SECONDS, rx.schedulers.Schedulers.io())
                            .filter(l -> countdownSeconds > -2)
                            .map(sequence -> countdownSeconds--)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(res -> {
                                if (countdownSeconds >= 0) {
                                    getCodeBtn.setText(getString(R.string.get_code, String.valueOf(countdownSeconds)));
                                    // This branch runs only while the button is still enabled,
                                    // which happens when a stored countdown resumes; it disables
                                    // the button and restores the saved phone. After a fresh code
                                    // request, onSuccess has already disabled it.
                                    if (getCodeBtn.isEnabled()) {
                                        getCodeBtn.setEnabled(false);
                                        phoneEt.setText(savedPhone);
                                    }
                                } else {
                                    getCodeBtn.setText(getString(R.string.get_code, ""));
                                    if (!getCodeBtn.isEnabled()) {
                                        getCodeBtn.setEnabled(true);
                                    }
                                }
                            })
                    );
                    return true;
                })
                .subscribe(v -> {
                }, Throwable::printStackTrace));
    }

    /**
     * The trailing hideKeyboard runs after every case that breaks, including the failed
     * code-request check, but not after the submit checks that return early.
     */
    @OnClick({R.id.iv_left, R.id.pinpai, R.id.chexi, R.id.shangpai, R.id.yanse, R.id.get_code_btn, R.id.ok_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.pinpai:
            case R.id.chexi:
                // Both rows open the same picker and pass it the current brand and series so it
                // can open on them.
                Bundle bundle = new Bundle();
                bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND, selectedBrand);
                bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE, selectedVehicle);
                Intent intent = new Intent(this, SelectBrandDetailActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The picker result arrives as a stream, and its subscription joins the destroy
                // list so it ends with the screen.
                Subscription selectBrandSubscription = resultDispatcher.startActivityForResult(this, intent, 400, null)
                        // Any other result (the picker left without one) keeps the current pick.
                        .filter(result -> result.getResultCode() == SelectBrandDetailActivity.RESULT_CODE_SELECT)
                        .map(result -> {
                            // Both labels default to empty, so a missing brand or series blanks
                            // its own row while the other row shows the new value.
                            String[] states = new String[]{"", ""};
                            if (result.getResultCode() == SelectBrandDetailActivity.RESULT_CODE_SELECT) {
                                Bundle data = result.getResultData().getExtras();
                                BrandListData.Res brand = (BrandListData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND);
                                VehicleData.Res vehicle = (VehicleData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE);
                                if (brand == null && vehicle == null) {
                                    selectedBrand = null;
                                    selectedVehicle = null;
                                } else {
                                    if (brand != null) {
                                        selectedBrand = brand;
                                        states[0] = brand.brand_name;
                                    } else {
                                        selectedBrand = null;
                                    }
                                    if (vehicle != null) {
                                        selectedVehicle = vehicle;
                                        states[1] = vehicle.vehicle_name;
                                    } else {
                                        selectedVehicle = null;
                                    }
                                }
                            }
                            return states;
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(states -> {
                            pinpaiSel.setText(states[0]);
                            chexiSel.setText(states[1]);
                        }, Throwable::printStackTrace);
                destroySubscriptions.add(selectBrandSubscription);
                break;
            case R.id.shangpai:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.yanse:

                Bundle colorBundle = new Bundle();
                colorBundle.putString(SelectedColorActivity.EXTRA_COLOR_NAME, colorName);
                Intent colorIntent = new Intent(this, SelectedColorActivity.class);
                colorIntent.putExtras(colorBundle);
                colorIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // A result other than a selection leaves the name null, and the filter below then
                // drops it, keeping the current color.
                Subscription colorSubscription = resultDispatcher.startActivityForResult(this, colorIntent, 400, null)
                        .map(result -> {
                            String[] states = new String[]{null, null};
                            if (result.getResultCode() == SelectedColorActivity.RESULT_CODE_SELECT) {
                                Bundle data = result.getResultData().getExtras();
                                states[0] = data.getString(SelectedColorActivity.EXTRA_COLOR_NAME, null);
                                states[1] = data.getString(SelectedColorActivity.EXTRA_COLOR_PARAM,null);
                            }
                            return states;
                        })
                        .filter(states -> {
                            return states != null && states[0] != null;
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(states -> {
                            // An empty name from the picker clears the color, which then blocks
                            // submission.
                            if (TextUtils.isEmpty(states[0])) {
                                colorName = null;
                                yanseSel.setText("");
                                colorCode = null;
                            } else {
                                colorName = states[0];
                                yanseSel.setText(states[0]);
                                colorCode = states[1];
                            }
                        }, Throwable::printStackTrace);
                destroySubscriptions.add(colorSubscription);
                break;
            case R.id.get_code_btn:
                // No code is requested for an empty phone field or for one whose layout shows an
                // error.
                if(TextUtils.isEmpty(phoneEt.getText()) || widgetPhoneLayout.isErrorEnabled()){
                    AppUtils.showToast(getApplicationContext(), "请正确填写", Toast.LENGTH_SHORT);
                    break;
                }
                // The countdown only starts once onSuccess confirms the send.
                codePresenter.sendCode(phoneEt.getText().toString());
                break;
            case R.id.ok_btn:
                // Checks run in screen order and stop at the first missing item with a toast.
                if(selectedBrand == null || selectedVehicle == null){
                    AppUtils.showToast(getApplicationContext(), "请选择品牌", Toast.LENGTH_SHORT);
                    return;
                }
                // Once the drawer has closed with no date, the label holds the non-empty
                // placeholder, so this check passes and the placeholder is sent as the
                // registration time.
                String shangpai = shangpaiSel.getText().toString();
                if(TextUtils.isEmpty(shangpai)){
                    AppUtils.showToast(getApplicationContext(), "请选择上牌时间", Toast.LENGTH_SHORT);
                    return;
                }
                // Color is checked by its code, not by its displayed name.
                if(TextUtils.isEmpty(colorCode)){
                    AppUtils.showToast(getApplicationContext(), "请选择颜色", Toast.LENGTH_SHORT);
                    return;
                }

                String baojia = buyTimeEt.getText().toString();
                if(TextUtils.isEmpty(baojia)){
                    AppUtils.showToast(getApplicationContext(), "请输入购买时价格", Toast.LENGTH_SHORT);
                    return;
                }
                String tishi = tishiEt.getText().toString();
                if(TextUtils.isEmpty(tishi)){
                    AppUtils.showToast(getApplicationContext(), "请输入行驶里程", Toast.LENGTH_SHORT);
                    return;
                }
                // The phone is checked only through the layout's error state; its text is then
                // sent as entered.
                if(widgetPhoneLayout.isErrorEnabled()){
                    AppUtils.showToast(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT);
                    return;
                }
                String phone = phoneEt.getText().toString();
                String code = codeEt.getText().toString();
                if(TextUtils.isEmpty(code)){
                    AppUtils.showToast(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }

                // Brand and series are sent by id; the other values go as entered text.
                ParamMap params = new ParamMap();
                params.putValue("phone", phone);
                params.putValue("code", code);
                params.putValue("brand", selectedBrand.id);
                params.putValue("vehicle_model", selectedVehicle.id);
                params.putValue("color", colorCode);
                params.putValue("register_time", shangpai);
                params.putValue("buy_price", baojia);
                params.putValue("mileage", tishi);
                assessPresenter.submitAssessment(params);
                break;
        }
        hideKeyboard();
    }


    /**
     * Shared by both models: the loading view shows for the length of each request, errors appear
     * as toasts, and failures are ignored.
     */
    private LoadCallback<ResponseData> responseCallback = new LoadCallback<ResponseData>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onError(String errorMessage, int errType, String url) {
            AppUtils.showToast(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(ResponseData response, String url) {

        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onSuccess(ResponseData response, String url) {
            // Requests are told apart by path alone; a success on any other path does nothing.
            if(url.equals("/api/common/send-code")){
                AppUtils.showToast(getApplicationContext(), "获取成功，请留意短信", Toast.LENGTH_SHORT);
                getCodeBtn.setText(getString(R.string.get_code, "59"));
                getCodeBtn.setEnabled(false);
                // Pushing the current time saves it and resets the countdown to 59 through the
                // subject set up in onCreate.
                countdownSubject.onNext(System.currentTimeMillis());
            }else if(url.equals("/api/vehicle/assess")){
                // The assessment response carries a record whose id is passed to the result
                // screen.
                MyCarInfoData carInfoData = (MyCarInfoData) response.data;
                Intent in = new Intent(EStimatePriceActivity.this, EstimatePriceResultActivity.class);
                in.putExtra(EstimatePriceResultActivity.EXTRA_ID, carInfoData.id);
                AppUtils.startActivityNoStack(EStimatePriceActivity.this, in, true);
                // Finishing here also completes the countdown subject in the overridden finish.
                finish();
            }
        }
    };


    @Override
    public void onDatePicked(String... date) {
        // Anything other than exactly three parts clears the date. The label is then rewritten by
        // the drawer listener's onDrawerClosed, not here.
        if(date != null && date.length == 3){
            registerYear = date[0];
            registerMonth = date[1];
            registerDay = date[2];
        }else{
            registerYear = registerMonth = registerDay = null;
        }
        drawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void onDataChanged() {
        // Keeps the date list at its top after the adapter changes its data.
        seriesList.scrollToPosition(0);
    }


    @Override
    public boolean intercept(MotionEvent event) {
        // While the end drawer is open, reports whether the touch lands in the hit area of the
        // layout's second child, widened left to the swipe layout's start edge; with the drawer
        // closed it always returns false.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            Rect rect = new Rect();
            drawerLayout.getChildAt(1).getHitRect(rect);
            rect.left = SwipeBackLayout.getStartLeft();
            return rect.contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }
}
