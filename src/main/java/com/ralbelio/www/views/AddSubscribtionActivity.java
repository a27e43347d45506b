/*
 * Edits the user's car subscription filter and saves it through VehicleModel. The form's state
 * lives in fields: brand, series, colour, body type and gearbox are null for "any", and each range
 * is a min and max that default to the full span. One LoadCallback serves both requests and tells
 * them apart by their request path, given as the tag. Loading a filter fills the form through
 * showFilter. The range bars update their fields only when a seek ends, and save() turns every
 * field into parameters, leaving out what is "any".
 */
package com.ralbelio.www.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.model.request.CarFilterOptions;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.FreeSeekBar;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Arrays;

/**
 * 订阅条件. Edits the car subscription: brand and series (through the picker, with "不限"),
 * colour, body type, price, age and mileage ranges, and gearbox, then saves it with
 * subscribeVehicle and returns RESULT_OK. The filter to edit comes as "data"; without it the
 * current one is loaded first, so that saving keeps what is not changed here.
 */
public class AddSubscribtionActivity extends BaseActivity {

    /**
     * Serializable MyCarInfoData.CarInfo holding the filter to edit. When it is present, no load
     * request is made.
     */
    public static final String EXTRA_DATA = "data";

    /**
     * The top tick of each range bar stands for "no upper limit": it is sent as the same large
     * maximum MySubscriptionsActivity sends (above 40万 → 99999, above 9 years → 1000). Mileage
     * has no such tick: 0-15万公里 is the whole range.
     */
    private static final int PRICE_STEP = 5;
    /**
     * Counted in 万 with ticks every PRICE_STEP, so showFilter converts prices to tick indexes 0 to
     * 9, while ages and mileage are passed to setRange as values.
     */
    private static final int PRICE_TOP = 45;
    private static final int AGE_TOP = 10;
    private static final int MILEAGE_TOP = 15;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.right_tv)
    TextView rightTv;
    @BindView(R.id.pinpai_sel)
    TextView pinpaiSel;
    @BindView(R.id.pinpai)
    RelativeLayout pinpai;
    @BindView(R.id.chexi_sel)
    TextView chexiSel;
    @BindView(R.id.chexi)
    RelativeLayout chexi;
    @BindView(R.id.yanse_sel)
    TextView yanseSel;
    @BindView(R.id.yanse)
    RelativeLayout yanse;
    @BindView(R.id.chexing_sel)
    TextView chexingSel;
    @BindView(R.id.chexing)
    RelativeLayout chexing;
    @BindView(R.id.two_box)
    TextView twoBox;
    @BindView(R.id.three_box)
    TextView threeBox;
    @BindView(R.id.pika)
    TextView pika;
    @BindView(R.id.suv)
    TextView suv;
    @BindView(R.id.mpv)
    TextView mpv;
    @BindView(R.id.title_price)
    TextView titlePrice;
    @BindView(R.id.price_sel)
    TextView priceSel;
    @BindView(R.id.price_seek)
    FreeSeekBar priceSeek;
    @BindView(R.id.title_age)
    TextView titleAge;
    @BindView(R.id.age_sel)
    TextView ageSel;
    @BindView(R.id.age_seek)
    FreeSeekBar ageSeek;
    @BindView(R.id.title_distance)
    TextView titleDistance;
    @BindView(R.id.distance_sel)
    TextView distanceSel;
    @BindView(R.id.distance_seek)
    FreeSeekBar distanceSeek;
    @BindView(R.id.speed_hand)
    TextView speedHand;
    @BindView(R.id.speed_auto)
    TextView speedAuto;
    @BindView(R.id.scrollView_sub)
    ScrollView scrollViewSub;
    @BindView(R.id.add_car)
    StateButton addCar;
    @BindView(R.id.loading)
    LoadingDialog loading;

    /**
     * Sends both the load and the save requests and reports them to callback.
     */
    private VehicleModel presenter;
    /**
     * The filter being edited. It is either passed in or filled from the load, and its id is sent
     * on save.
     */
    private MyCarInfoData.CarInfo carInfo;

    private BrandListData.Res selectedBrand;
    private VehicleData.Res selectedVehicle;
    /**
     * Code and name are set and cleared together: both null mean any colour, and the code is sent
     * as "color".
     */
    private String colorCode;
    private String colorName;
    /**
     * Body type code as the Buy tab uses it: 1 两厢, 2 三厢, 3 超跑, 4 SUV, 5 MPV; null for any.
     */
    private String vehicleType;
    /**
     * "手动" or "自动", as the server stores it; null for any.
     */
    private String gearbox;
    /**
     * Because the defaults are the full spans, a save with untouched bars sends no range
     * parameters at all.
     */
    private int minPrice, maxPrice = PRICE_TOP, minAge, maxAge = AGE_TOP, minMileage, maxMileage = MILEAGE_TOP;

    private LoadCallback<ResponseData<Object>> callback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String tag) {
            // The tag is the request path, and it decides whether a success means the filter has
            // loaded or the save is done.
            if (tag.equals("/api/appuser/sub-vehicle-info")) {
                // The form is filled only when carInfo is set by now; otherwise it stays at its
                // defaults.
                if (carInfo != null) {
                    showFilter();
                }
            } else if (tag.equals("/api/appuser/sub-vehicle")) {
                AppUtils.showToast(getApplicationContext(), "订阅成功", Toast.LENGTH_SHORT);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(String message, int code, String tag) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onFailure(ResponseData<Object> data, String tag) {
            // For the load request, data.data is kept as the filter in carInfo here.
            if (tag.equals("/api/appuser/sub-vehicle-info")) {
                carInfo = (MyCarInfoData.CarInfo) data.data;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subscription);
        ButterKnife.bind(this);
        presenter = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        presenter.setCallback(callback);

        title.setText("订阅条件");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);

        priceSeek.setOnSeekFinishListener((seekBar, left, right) -> {
            // Ticks are read only when a seek ends. For example, left 10 and right 45 give the
            // label "10万以上", and save then sends 10 and 99999.
            minPrice = left.getTick().getValue();
            maxPrice = right.getTick().getValue();
            if (minPrice == 0 && maxPrice == PRICE_TOP) {
                priceSel.setText("不限");
            } else if (maxPrice == PRICE_TOP) {
                priceSel.setText(minPrice + "万以上");
            } else {
                priceSel.setText(minPrice + "-" + maxPrice + "万");
            }
        });
        ageSeek.setOnSeekFinishListener((seekBar, left, right) -> {
            minAge = left.getTick().getValue();
            maxAge = right.getTick().getValue();
            if (minAge == 0 && maxAge == AGE_TOP) {
                ageSel.setText("不限");
            } else if (maxAge == AGE_TOP) {
                ageSel.setText(minAge + "年以上");
            } else {
                ageSel.setText(minAge + "-" + maxAge + "年");
            }
        });
        distanceSeek.setOnSeekFinishListener((seekBar, left, right) -> {
            minMileage = left.getTick().getValue();
            maxMileage = right.getTick().getValue();
            if (minMileage == 0 && maxMileage == MILEAGE_TOP) {
                // Mileage has no open-ended label, so only 0 and 15 together read "不限"; anything
                // else shows both bounds.
                distanceSel.setText("不限");
            } else {
                distanceSel.setText(minMileage + "-" + maxMileage + "万公里");
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carInfo = (MyCarInfoData.CarInfo) bundle.getSerializable(EXTRA_DATA);
        }
        // A passed filter is shown at once. Without one the current filter is loaded first, so
        // that save can keep its id.
        if (carInfo != null) {
            showFilter();
        } else {
            presenter.getSubVehicleInfo();
        }
    }

    /**
     * Puts the subscription in carInfo on the form.
     */
    private void showFilter() {
        // An empty value and "0" both mean any brand, so selectedBrand stays null. The series
        // follows the same rule.
        if (!TextUtils.isEmpty(carInfo.brand) && !carInfo.brand.equals("0")) {
            selectedBrand = new BrandListData.Res(carInfo.brand, carInfo.brand_text);
        }
        if (!TextUtils.isEmpty(carInfo.vehicle_model) && !carInfo.vehicle_model.equals("0")) {
            selectedVehicle = new VehicleData.Res(carInfo.vehicle_model, carInfo.vehicle_model_text);
        }
        showBrand();
        // The colour code is a 1-based row of CarFilterOptions.COLORS with the name in column 0:
        // code "3" reads COLORS[2][0].
        if (!TextUtils.isEmpty(carInfo.color) && Integer.valueOf(carInfo.color) > 0) {
            colorCode = carInfo.color;
            colorName = CarFilterOptions.COLORS[Integer.valueOf(carInfo.color) - 1][0];
        }
        yanseSel.setText(colorName != null ? colorName : "不限");
        selectType(carInfo.vehicleType);
        selectGearbox(carInfo.gearbox);
        // A range is applied only when both bounds are present, and values above the top tick are
        // capped. For example, min_price "12.5" becomes 12, then 12 / 5 = 2, and max_price "99999"
        // becomes 45 / 5 = 9, the open top tick.
        if (!TextUtils.isEmpty(carInfo.max_price) && !TextUtils.isEmpty(carInfo.min_price)) {
            priceSeek.setRange(Math.min(Double.valueOf(carInfo.min_price).intValue(), PRICE_TOP) / PRICE_STEP,
                    Math.min(Double.valueOf(carInfo.max_price).intValue(), PRICE_TOP) / PRICE_STEP);
        }
        if (!TextUtils.isEmpty(carInfo.max_age) && !TextUtils.isEmpty(carInfo.min_age)) {
            // A saved max_age of "1000" caps to 10, the open top tick, which is what save sends
            // for it.
            ageSeek.setRange(Math.min(Integer.valueOf(carInfo.min_age), AGE_TOP),
                    Math.min(Integer.valueOf(carInfo.max_age), AGE_TOP));
        }
        if (!TextUtils.isEmpty(carInfo.max_mileage) && !TextUtils.isEmpty(carInfo.min_mileage)) {
            distanceSeek.setRange(Math.min(Integer.valueOf(carInfo.min_mileage), MILEAGE_TOP),
                    Math.min(Integer.valueOf(carInfo.max_mileage), MILEAGE_TOP));
        }
    }

    private void showBrand() {
        pinpaiSel.setText(selectedBrand != null ? selectedBrand.brand_name : "不限");
        chexiSel.setText(selectedVehicle != null ? selectedVehicle.vehicle_name : "不限");
    }

    /**
     * Marks the body type with this code, or none; a tap on the marked one clears it.
     */
    private void selectType(String type) {
        // Empty and "0" both mean any type. The code is the view's position plus one, in the order
        // two_box, three_box, pika, suv, mpv.
        vehicleType = TextUtils.isEmpty(type) || type.equals("0") ? null : type;
        TextView[] views = {twoBox, threeBox, pika, suv, mpv};
        String label = "不限";
        for (int i = 0; i < views.length; i++) {
            boolean selected = String.valueOf(i + 1).equals(vehicleType);
            views[i].setSelected(selected);
            if (selected) {
                label = views[i].getText().toString();
            }
        }
        chexingSel.setText(label);
    }

    private void selectGearbox(String value) {
        // An empty value becomes null, so neither gearbox view stays marked.
        gearbox = TextUtils.isEmpty(value) ? null : value;
        speedHand.setSelected("手动".equals(gearbox));
        speedAuto.setSelected("自动".equals(gearbox));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.pinpai:
            case R.id.chexi: {
                Bundle bundle = new Bundle();
                // The current choices go along with the flag so the picker can start from them.
                bundle.putBoolean(SelectBrandDetailActivity.EXTRA_OPTION_SELECTING, true);
                bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND, selectedBrand);
                bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE, selectedVehicle);
                Intent intent = new Intent(this, SelectBrandDetailActivity.class);
                intent.putExtras(bundle);
                Subscription subscription = resultDispatcher.startActivityForResult(this, intent, 400, null)
                        .filter(result -> result.getResultCode() == SelectBrandDetailActivity.RESULT_CODE_SELECT)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // The "不限" entries (id "0") stand for any brand or series.
                            Bundle data = result.getResultData().getExtras();
                            BrandListData.Res brand = (BrandListData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND);
                            VehicleData.Res vehicle = (VehicleData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE);
                            selectedBrand = brand != null && !brand.id.equals("0") ? brand : null;
                            // A series is kept only together with a concrete brand, so clearing
                            // the brand to "不限" also clears the series.
                            selectedVehicle = selectedBrand != null && vehicle != null && !vehicle.id.equals("0") ? vehicle : null;
                            showBrand();
                        }, Throwable::printStackTrace);
                destroySubscriptions.add(subscription);
                break;
            }
            case R.id.yanse: {
                Intent intent = new Intent(this, SelectedColorActivity.class);
                // The current name is passed so the colour screen can start from it. It is null
                // when any colour is set.
                intent.putExtra(SelectedColorActivity.EXTRA_COLOR_NAME, colorName);
                Subscription subscription = resultDispatcher.startActivityForResult(this, intent, 400, null)
                        .filter(result -> result.getResultCode() == SelectedColorActivity.RESULT_CODE_SELECT)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Bundle data = result.getResultData().getExtras();
                            String name = data.getString(SelectedColorActivity.EXTRA_COLOR_NAME);
                            // An empty name from the colour screen means any, and it clears both
                            // the name and the code.
                            if (TextUtils.isEmpty(name)) {
                                colorName = null;
                                colorCode = null;
                            } else {
                                colorName = name;
                                colorCode = data.getString(SelectedColorActivity.EXTRA_COLOR_PARAM);
                            }
                            yanseSel.setText(colorName != null ? colorName : "不限");
                        }, Throwable::printStackTrace);
                destroySubscriptions.add(subscription);
                break;
            }
            case R.id.two_box:
            case R.id.three_box:
            case R.id.pika:
            case R.id.suv:
            case R.id.mpv: {
                // The code is the tapped view's index plus one: a tap on suv, index 3, gives "4".
                String type = String.valueOf(1 + Arrays.asList(R.id.two_box, R.id.three_box, R.id.pika, R.id.suv, R.id.mpv).indexOf(view.getId()));
                // Tapping the type that is already marked clears it to any, so the five act as an
                // optional single choice.
                selectType(type.equals(vehicleType) ? null : type);
                break;
            }
            case R.id.speed_hand:
                // Each gearbox button toggles: tapping the marked one clears it, and tapping the
                // other switches to it.
                selectGearbox("手动".equals(gearbox) ? null : "手动");
                break;
            case R.id.speed_auto:
                selectGearbox("自动".equals(gearbox) ? null : "自动");
                break;
            case R.id.add_car:
                save();
                break;
        }
    }

    /**
     * Sends the whole filter; what is "不限" is left out, which clears it on the server.
     */
    private void save() {
        ParamMap params = new ParamMap();
        // The id is present whether the filter was passed in or loaded; without it the request is
        // sent with no id.
        if (carInfo != null) {
            params.putValue("id", carInfo.id);
        }
        if (selectedBrand != null) {
            params.putValue("brand", selectedBrand.id);
        }
        if (selectedVehicle != null) {
            params.putValue("vehicle_model", selectedVehicle.id);
        }
        // Values that are any stay null and are passed to putValue as null.
        params.putValue("color", colorCode);
        params.putValue("vehicle_type", vehicleType);
        // Sent only when narrowed: 0 to 45 sends nothing, 10 to 45 sends "10" and "99999", and 5
        // to 20 sends "5" and "20".
        if (minPrice > 0 || maxPrice < PRICE_TOP) {
            params.putValue("min_price", String.valueOf(minPrice));
            params.putValue("max_price", maxPrice == PRICE_TOP ? "99999" : String.valueOf(maxPrice));
        }
        if (minAge > 0 || maxAge < AGE_TOP) {
            params.putValue("min_age", String.valueOf(minAge));
            params.putValue("max_age", maxAge == AGE_TOP ? "1000" : String.valueOf(maxAge));
        }
        // Mileage has no open top, so its maximum is always sent as the tick's own value.
        if (minMileage > 0 || maxMileage < MILEAGE_TOP) {
            params.putValue("min_mileage", String.valueOf(minMileage));
            params.putValue("max_mileage", String.valueOf(maxMileage));
        }
        params.putValue("gearbox", gearbox);
        presenter.subscribeVehicle(params);
    }
}
