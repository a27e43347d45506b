/*
 * Collects one car's details into a form and posts them with DataRepository.createVehicle. Without
 * KEY_CAR_INFO the form starts empty; with it the form is filled from that car and the save
 * carries its id. Brand and series come back from SelectBrandDetailActivity through
 * resultDispatcher. Dates come from CarYearMonthAdapter in the end drawer, and dateTarget decides
 * which field a pick fills. Photos are picked through AvatarPopupWindow and uploaded one at a time
 * by uploadModel, and imageIndex decides which slot of imageUrls and imageViews the returned url
 * fills. The same uploadModel also handles the errors of a failed save.
 */
package com.ralbelio.www.views;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UploadImgData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.model.request.UploadImageModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.CarYearMonthAdapter;
import com.ralbelio.www.views.widgets.AvatarPopupWindow;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Adds one of the user's cars, or edits one (KEY_IS_EDIT with KEY_CAR_INFO): plate, nickname,
 * frame number, mileage, brand and series (SelectBrandDetailActivity), body type, the inspection
 * and insurance dates (picked in the end drawer), and the photos of the driving licence and the
 * owner's ID card (each uploaded as it is picked). A save ends with RESULT_OK.
 */
public class AddManagerCarsActivity extends BaseActivity implements CarYearMonthAdapter.DatePickCallback, SwipeBackLayout.TouchInterceptor {

    /**
     * Boolean extra. KEY_CAR_INFO is read only when this is true, so a car passed without it opens
     * an empty add form.
     */
    public static final String KEY_IS_EDIT = "is_edit";
    /**
     * Serializable MyCarInfoData.CarInfo whose fields prefill the form and whose vehicleId is sent
     * on save.
     */
    public static final String KEY_CAR_INFO = "car_info";

    /**
     * The body types in the order of the five choices: 两厢, 三厢, 超跑, SUV, MPV.
     */
    private static final String[] TYPE_CODES = {"1", "2", "3", "4", "5"};

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.cars_num_et)
    AutoCheckEditText carsNumEt;
    @BindView(R.id.cars_num_layout)
    TextInputLayout carsNumLayout;
    @BindView(R.id.cars_nick_et)
    AutoCheckEditText carsNickEt;
    @BindView(R.id.cars_nick_layout)
    TextInputLayout carsNickLayout;
    @BindView(R.id.cars_last_num_et)
    AutoCheckEditText carsLastNumEt;
    @BindView(R.id.cars_last_num_layout)
    TextInputLayout carsLastNumLayout;
    @BindView(R.id.check_time_et)
    TextView checkTimeEt;
    @BindView(R.id.save_time_et)
    TextView saveTimeEt;
    @BindView(R.id.pinpai)
    TextView pinpai;
    @BindView(R.id.brand_rl)
    RelativeLayout brandRl;
    @BindView(R.id.chexing_sel)
    TextView chexingSel;
    @BindView(R.id.chexing)
    RelativeLayout chexing;
    @BindView(R.id.two_box)
    TextView twoBox;
    @BindView(R.id.two_box_im)
    ImageView twoBoxIm;
    @BindView(R.id.three_box)
    TextView threeBox;
    @BindView(R.id.three_box_im)
    ImageView threeBoxIm;
    @BindView(R.id.pika)
    TextView pika;
    @BindView(R.id.pika_im)
    ImageView pikaIm;
    @BindView(R.id.suv)
    TextView suv;
    @BindView(R.id.suv_im)
    ImageView suvIm;
    @BindView(R.id.mpv)
    TextView mpv;
    @BindView(R.id.mpv_im)
    ImageView mpvIm;
    @BindView(R.id.driving_pass_info)
    TextView drivingPassInfo;
    @BindView(R.id.driver_pass_info)
    TextView driverPassInfo;
    @BindView(R.id.bottom_line)
    View bottomLine;
    @BindView(R.id.reset)
    StateButton reset;
    @BindView(R.id.add_to)
    StateButton addTo;
    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.img_pass_face)
    ImageView imgPassFace;
    @BindView(R.id.img_pass_back)
    ImageView imgPassBack;
    @BindView(R.id.id_img_face)
    ImageView imgIdFace;
    @BindView(R.id.id_img_back)
    ImageView imgIdBack;
    @BindView(R.id.series_list)
    RecyclerView seriesList;
    @BindView(R.id.cars_driver_num_et)
    AutoCheckEditText carDriverNumEt;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * The car being edited, or null when a car is added.
     */
    private MyCarInfoData.CarInfo carInfo;
    /**
     * Both this and selectedVehicle must be non-null before save() sends anything; a picker result
     * or a blank id in the edited car can set either one to null.
     */
    private BrandListData.Res selectedBrand;
    private VehicleData.Res selectedVehicle;
    /**
     * One of TYPE_CODES, or null when no type is marked; save sends it as vehicle_type as it
     * stands, null included.
     */
    private String vehicleType;
    /**
     * Kept parallel to TYPE_CODES: index i of typeMarks, typeViews and TYPE_CODES is the same body
     * type. Both arrays are filled in onCreate.
     */
    private ImageView[] typeMarks;
    private TextView[] typeViews;

    /**
     * The date field that the drawer's pick goes to.
     */
    private TextView dateTarget;
    /**
     * Also referenced by the drawer listener, which runs only once the drawer opens, after
     * onCreate has assigned this field.
     */
    private CarYearMonthAdapter dateAdapter;

    /**
     * The uploaded photos' urls, sent as travel_img_1, travel_img_2, owner_img_1, owner_img_2.
     */
    private String[] imageUrls = new String[4];
    /**
     * Same order as imageUrls, so one index addresses both the url and the view that shows it.
     */
    private ImageView[] imageViews;
    /**
     * The photo slot that the picked image is uploaded for.
     */
    private int imageIndex;
    /**
     * Uploads the picked photos into uploadCallback. save() also hands it the errors of a failed
     * save.
     */
    private UploadImageModel uploadModel;
    /**
     * Built on the first pickImage and reused afterwards; its callback does not hold a slot and
     * relies on imageIndex at the time the upload answers.
     */
    private AvatarPopupWindow<AddManagerCarsActivity> photoPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manager_cars);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Edit mode needs both the extras and the flag. Otherwise carInfo stays null, which drives
        // the title, resetForm and whether save sends vehicle_id.
        if (extras != null && extras.getBoolean(KEY_IS_EDIT, false)) {
            carInfo = (MyCarInfoData.CarInfo) extras.getSerializable(KEY_CAR_INFO);
        }
        title.setText(carInfo == null ? "添加车辆" : "编辑车辆");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);

        // Built after ButterKnife.bind, because the bound fields are still null before it.
        typeViews = new TextView[]{twoBox, threeBox, pika, suv, mpv};
        typeMarks = new ImageView[]{twoBoxIm, threeBoxIm, pikaIm, suvIm, mpvIm};
        imageViews = new ImageView[]{imgPassFace, imgPassBack, imgIdFace, imgIdBack};

        uploadModel = new UploadImageModel(this, destroySubscriptions, pauseSubscriptions);
        uploadModel.setCallback(uploadCallback);

        // The date drawer opens only from the two date fields, as on the estimate screen.
        drawerLayout.setScrimColor(0);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening returns the date list to its first state before the user picks.
                dateAdapter.reset();
                // Unlocked while open so the user can swipe the drawer shut. Closing locks it
                // again, so an edge swipe can never open it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        });
        // Starts locked closed, so only a tap on a date field opens the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        seriesList.setLayoutManager(new LinearLayoutManager(this));
        dateAdapter = new CarYearMonthAdapter(this);
        seriesList.setAdapter(dateAdapter);

        if (carInfo != null) {
            showCar(carInfo);
        } else {
            // Passing null clears every mark and the type label for a new car.
            selectType(null);
        }
    }

    @OnClick({R.id.iv_left, R.id.check_time_et, R.id.save_time_et, R.id.brand_rl, R.id.two_box, R.id.three_box, R.id.pika, R.id.suv, R.id.mpv, R.id.reset, R.id.add_to, R.id.img_pass_face, R.id.img_pass_back, R.id.id_img_face, R.id.id_img_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.brand_rl:
                pickBrand();
                break;
            case R.id.check_time_et:
            case R.id.save_time_et:
                // The tapped field is remembered so that onDatePicked writes into this field and
                // not the other.
                dateTarget = (TextView) view;
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.two_box:
                selectType(TYPE_CODES[0]);
                break;
            case R.id.three_box:
                selectType(TYPE_CODES[1]);
                break;
            case R.id.pika:
                selectType(TYPE_CODES[2]);
                break;
            case R.id.suv:
                selectType(TYPE_CODES[3]);
                break;
            case R.id.mpv:
                selectType(TYPE_CODES[4]);
                break;
            case R.id.img_pass_face:
                pickImage(0);
                break;
            case R.id.img_pass_back:
                pickImage(1);
                break;
            case R.id.id_img_face:
                pickImage(2);
                break;
            case R.id.id_img_back:
                pickImage(3);
                break;
            case R.id.reset:
                resetForm();
                break;
            case R.id.add_to:
                save();
                break;
        }
        // Runs after every handled tap, so the soft keyboard never stays over the drawer, the
        // popup or the picker.
        hideKeyboard();
    }

    private void showCar(MyCarInfoData.CarInfo car) {
        carsNumEt.setText(car.licensePlate);
        carsNickEt.setText(car.nickname);
        carsLastNumEt.setText(car.frame);
        carDriverNumEt.setText(car.currentMileage);
        // A blank id gives null, so save() will ask for brand and series again until they are
        // picked.
        selectedBrand = TextUtils.isEmpty(car.brand) ? null : new BrandListData.Res(car.brand, car.brand_text);
        selectedVehicle = TextUtils.isEmpty(car.vehicle_model) ? null : new VehicleData.Res(car.vehicle_model, car.vehicle_model_text);
        showBrand();
        selectType(car.vehicleType);
        checkTimeEt.setText(car.nextLimitedTime);
        saveTimeEt.setText(car.insuranceExpireTime);
        // Replaces the whole array. Slots the car has no url for show no image through showImage.
        imageUrls = new String[]{car.travel_img_1, car.travel_img_2, car.owner_img_1, car.owner_img_2};
        for (int i = 0; i < imageUrls.length; i++) {
            showImage(i);
        }
    }

    /**
     * Back to the state the screen opened with: empty, or the edited car's values.
     */
    private void resetForm() {
        carsNumEt.setText("");
        carsNickEt.setText("");
        carsLastNumEt.setText("");
        carDriverNumEt.setText("");
        selectedBrand = null;
        selectedVehicle = null;
        showBrand();
        selectType(null);
        checkTimeEt.setText("");
        saveTimeEt.setText("");
        imageUrls = new String[4];
        for (int i = 0; i < imageUrls.length; i++) {
            showImage(i);
        }
        if (carInfo != null) {
            showCar(carInfo);
        }
    }

    private void showBrand() {
        StringBuilder sb = new StringBuilder();
        if (selectedBrand != null) {
            sb.append(selectedBrand.brand_name);
        }
        if (selectedVehicle != null) {
            sb.append(" ").append(selectedVehicle.vehicle_name);
        }
        // The trim drops the leading space when only the series is set: no brand and series "X"
        // gives " X", shown as "X". Both null shows an empty label.
        pinpai.setText(sb.toString().trim());
    }

    /**
     * Marks the body type with this code; null or an unknown code marks none.
     */
    private void selectType(String type) {
        // Cleared first, so a code that matches no entry leaves vehicleType null and the label
        // empty.
        vehicleType = null;
        chexingSel.setText("");
        for (int i = 0; i < TYPE_CODES.length; i++) {
            // Calling equals on the constant keeps a null type from throwing. For example, type
            // "4" matches index 3, marks the SUV view and copies its text into chexingSel.
            boolean selected = TYPE_CODES[i].equals(type);
            typeMarks[i].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            typeViews[i].setSelected(selected);
            if (selected) {
                vehicleType = type;
                chexingSel.setText(typeViews[i].getText());
            }
        }
    }

    private void showImage(int index) {
        // Both null and "" clear the view, so an empty slot never keeps an earlier picture.
        if (TextUtils.isEmpty(imageUrls[index])) {
            imageViews[index].setImageDrawable(null);
        } else {
            ImageLoader.loadUrl(this, imageUrls[index]).into(imageViews[index]);
        }
    }

    /**
     * The picker returns the result under the keys it was given the current choice with; a result
     * without a brand or a series clears that part.
     */
    private void pickBrand() {
        Bundle bundle = new Bundle();
        // Sends the current choices so the picker can start from them. Either one may be null.
        bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND, selectedBrand);
        bundle.putSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE, selectedVehicle);
        Intent intent = new Intent(this, SelectBrandDetailActivity.class);
        intent.putExtras(bundle);
        // Request code 400. The filter drops other result codes and results without an intent, so
        // cancelling the picker keeps the current brand and series.
        destroySubscriptions.add(resultDispatcher.startActivityForResult(this, intent, 400, null)
                .filter(result -> result.getResultCode() == SelectBrandDetailActivity.RESULT_CODE_SELECT && result.getResultData() != null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Bundle data = result.getResultData().getExtras();
                    // Both are overwritten together; a key missing from the result gives null,
                    // which save() then rejects.
                    selectedBrand = (BrandListData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_BRAND);
                    selectedVehicle = (VehicleData.Res) data.getSerializable(SelectBrandDetailActivity.EXTRA_RES_VEHICLE);
                    showBrand();
                }, Throwable::printStackTrace));
    }

    private void pickImage(int index) {
        // Recorded before the popup shows, because the upload callback writes its url into
        // imageUrls at this index.
        imageIndex = index;
        if (photoPopup == null) {
            photoPopup = new AvatarPopupWindow<>(this, resultDispatcher, new AvatarPopupWindow.AvatarCallback() {
                @Override
                public void onImagePicked(String path) {
                    // An empty path uploads nothing and leaves the slot as it was.
                    if (!TextUtils.isEmpty(path)) {
                        ArrayList<String> files = new ArrayList<>();
                        files.add(path);
                        // Uploads a single file, so the callback uses only the first returned url.
                        uploadModel.uploadImages(files, null);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        photoPopup.show(drawerLayout);
    }

    private LoadCallback<ResponseData<UploadImgData>> uploadCallback = new LoadCallback<ResponseData<UploadImgData>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<UploadImgData> data, String tag) {
            // Only the first url is used, matching the single file sent. A null or empty list
            // leaves the slot unchanged.
            ArrayList<String> urls = data.data.upImageCallbackUrls;
            if (urls != null && !urls.isEmpty()) {
                imageUrls[imageIndex] = urls.get(0);
                showImage(imageIndex);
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
        public void onFailure(ResponseData<UploadImgData> data, String tag) {

        }
    };

    /**
     * Plate, brand and series are required; the other fields go as they stand. An edit sends the
     * car's vehicle_id, so the server updates that car.
     */
    private void save() {
        // Only the plate is trimmed before checking and sending; the other text fields go
        // untrimmed, and empty ones are sent as "".
        String plate = carsNumEt.getText().toString().trim();
        if (TextUtils.isEmpty(plate)) {
            AppUtils.showToast(getApplicationContext(), "请输入车牌号", Toast.LENGTH_SHORT);
            return;
        }
        if (selectedBrand == null || selectedVehicle == null) {
            AppUtils.showToast(getApplicationContext(), "请选择品牌车系", Toast.LENGTH_SHORT);
            return;
        }
        ParamMap params = new ParamMap();
        // vehicle_id is sent only in edit mode; without it the request adds a new car.
        if (carInfo != null) {
            params.putValue("vehicle_id", carInfo.vehicleId);
        }
        params.putValue("license_plate", plate);
        params.putValue("nickname", carsNickEt.getText().toString());
        params.putValue("frame", carsLastNumEt.getText().toString());
        params.putValue("current_mileage", carDriverNumEt.getText().toString());
        params.putValue("brand", selectedBrand.id);
        params.putValue("vehicle_model", selectedVehicle.id);
        // Either stays null when nothing was chosen: vehicleType when no body type is marked, and
        // any imageUrls slot whose photo is still empty.
        params.putValue("vehicle_type", vehicleType);
        params.putValue("next_limited_time", checkTimeEt.getText().toString());
        params.putValue("insurance_expire_time", saveTimeEt.getText().toString());
        params.putValue("travel_img_1", imageUrls[0]);
        params.putValue("travel_img_2", imageUrls[1]);
        params.putValue("owner_img_1", imageUrls[2]);
        params.putValue("owner_img_2", imageUrls[3]);
        destroySubscriptions.add(DataRepository.getInstance().createVehicle(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<Object>() {
                    @Override
                    public void onStart() {
                        loading.show();
                    }

                    @Override
                    public void showError(String message, int code) {
                        loading.dismiss();
                        AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseData<Object> response) {
                        loading.dismiss();
                        AppUtils.showToast(getApplicationContext(), response.msg, Toast.LENGTH_SHORT);
                        // The result is set before finish() so the calling screen receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        loading.dismiss();
                        // A lapsed login (-1) logs out and opens the login screen.
                        uploadModel.handleError(message, code);
                    }
                }));
    }

    @Override
    public void onDatePicked(String... date) {
        // A full date fills the field; a pick without one (the year list's title) clears it.
        if (dateTarget != null) {
            if (date != null && date.length == 3) {
                // The three parts are joined in order with hyphens and nothing is padded, so the
                // field shows exactly what the adapter passed.
                dateTarget.setText(new StringBuilder(date[0]).append("-").append(date[1]).append("-").append(date[2]));
            } else {
                dateTarget.setText("");
            }
        }
        // Closes in either case, and the drawer listener then locks it closed again.
        drawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void onDataChanged() {
        // Each time the adapter changes its list, the drawer goes back to the top.
        seriesList.scrollToPosition(0);
    }

    /**
     * While the date drawer is open, a touch on it is the drawer's, not a swipe back.
     */
    @Override
    public boolean intercept(MotionEvent event) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            Rect rect = new Rect();
            // The child at index 1 of the DrawerLayout is taken as the drawer panel whose hit area
            // is tested.
            drawerLayout.getChildAt(1).getHitRect(rect);
            // The hit area's left edge is replaced by SwipeBackLayout.getStartLeft(), so touches
            // from that x to the drawer's right edge count as the drawer's.
            rect.left = SwipeBackLayout.getStartLeft();
            // Touch coordinates are cut to ints before the test. A touch outside the area, or any
            // touch while the drawer is shut, returns false and is left to the swipe back.
            return rect.contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }
}
