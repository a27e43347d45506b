/*
 * Edits the maintenance settings of one car and sends them to the server. onCreate either takes
 * the car list from the intent extra or asks carListModel to load it, and both paths end in
 * showCars, which takes the first car and fills the four fields through showCar. Tapping the car
 * row offers a dialog of every car when there are two or more, and a choice reruns showCar. save
 * posts the field values for the car held in selectedCar, and on success returns RESULT_OK and
 * finishes; the loading dialog is shown and dismissed by whichever request is running.
 */
package com.ralbelio.www.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * The maintenance settings of one of the user's cars: its mileage now, the maintenance cycle in
 * kilometres and in months, and how many days ahead to remind. The cars come from the caller's
 * "MyCarInfoData", or are loaded when it sent none. A save ends with RESULT_OK.
 */
public class SettingsCarsProtectedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The key is MyCarInfoData.DATA, so a caller that stores a MyCarInfoData under that key is
     * read here.
     */
    public static final String EXTRA_DATA = MyCarInfoData.DATA;

    private TextView carName;
    private EditText currentMileageEt, mileageCycleEt, timeCycleEt, remindCycleEt;
    private LoadingDialog loading;

    /**
     * Loads the user's cars, with results going to carListCallback, and also handles failed saves
     * through handleError.
     */
    private CarAssessModel carListModel;
    /**
     * The list now offered in the car dialog; null or empty until loaded, or when the user has no
     * car.
     */
    private List<MyCarInfoData.CarInfo> cars;
    /**
     * The car whose values fill the fields and which save writes to; while it is null, save only
     * shows a toast.
     */
    private MyCarInfoData.CarInfo selectedCar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_cars_protected);
        TextView title = findViewById(R.id.title);
        title.setText("保养周期设置");
        title.setVisibility(View.VISIBLE);
        ImageView ivLeft = findViewById(R.id.iv_left);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);
        findViewById(R.id.car_rl).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        carName = findViewById(R.id.car_name);
        currentMileageEt = findViewById(R.id.current_mileage_et);
        mileageCycleEt = findViewById(R.id.mileage_cycle_et);
        timeCycleEt = findViewById(R.id.time_cycle_et);
        remindCycleEt = findViewById(R.id.remind_cycle_et);
        loading = findViewById(R.id.loading);

        // The model is handed the activity's destroySubscriptions and pauseSubscriptions, and its
        // results go to carListCallback, set on the next line.
        carListModel = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        carListModel.setCallback(carListCallback);

        // No extra starts loadUserVehicles(false); with an extra the list is shown without a
        // request, and an extra whose carInfoList is null goes through showCars and leaves every
        // field blank.
        MyCarInfoData carInfoData = (MyCarInfoData) getIntent().getSerializableExtra(EXTRA_DATA);
        if (carInfoData == null) {
            carListModel.loadUserVehicles(false);
        } else {
            showCars(carInfoData.carInfoList);
        }
    }

    /**
     * Replaces the list and shows its first car; a null or empty list selects no car, so the
     * fields are blanked and a later save answers 请先添加车辆.
     */
    private void showCars(List<MyCarInfoData.CarInfo> list) {
        cars = list;
        showCar(cars == null || cars.isEmpty() ? null : cars.get(0));
    }

    /**
     * Each field shows the car's stored string as it is; with null every view gets "", so no value
     * of an earlier car stays on screen.
     */
    private void showCar(MyCarInfoData.CarInfo car) {
        selectedCar = car;
        carName.setText(car == null ? "" : carTitle(car));
        currentMileageEt.setText(car == null ? "" : car.currentMileage);
        mileageCycleEt.setText(car == null ? "" : car.maintainMileageCycle);
        timeCycleEt.setText(car == null ? "" : car.maintainTimeCycle);
        remindCycleEt.setText(car == null ? "" : car.maintainRemindCycle);
    }

    /**
     * The header and the dialog share this label: title, one space, then the plate.
     */
    private static String carTitle(MyCarInfoData.CarInfo car) {
        return car.title + " " + car.licensePlate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.car_rl:
                // With more than one car the user picks whose settings to show.
                if (cars != null && cars.size() > 1) {
                    String[] titles = new String[cars.size()];
                    for (int i = 0; i < titles.length; i++) {
                        titles[i] = carTitle(cars.get(i));
                    }
                    // titles was built in the order of cars, so the tapped index which picks the
                    // matching car.
                    new AlertDialog.Builder(this)
                            .setItems(titles, (dialog, which) -> showCar(cars.get(which)))
                            .show();
                }
                break;
            case R.id.save_btn:
                save();
                break;
        }
        // Runs after every click, including back and the opening of the car dialog.
        hideKeyboard();
    }

    /**
     * Saves the four values on the chosen car through the car's save call, with its vehicle_id.
     */
    private void save() {
        if (selectedCar == null) {
            AppUtils.showToast(getApplicationContext(), "请先添加车辆", Toast.LENGTH_SHORT);
            return;
        }
        // Each value is the trimmed text of its field, sent under the key the server reads.
        ParamMap params = new ParamMap();
        params.putValue("vehicle_id", selectedCar.vehicleId);
        params.putValue("current_mileage", currentMileageEt.getText().toString().trim());
        params.putValue("maintain_mileage_cycle", mileageCycleEt.getText().toString().trim());
        params.putValue("maintain_time_cycle", timeCycleEt.getText().toString().trim());
        params.putValue("maintain_remind_cycle", remindCycleEt.getText().toString().trim());
        // The request runs on the io scheduler and its callbacks on the main thread, where the
        // views, the toast and finish are touched; it is kept in destroySubscriptions.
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
                        // The screen stays open with the entered values, so the user can change
                        // them and save again.
                        loading.dismiss();
                        AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseData<Object> response) {
                        loading.dismiss();
                        AppUtils.showToast(getApplicationContext(), response.msg, Toast.LENGTH_SHORT);
                        // The caller gets RESULT_OK with no data.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        loading.dismiss();
                        // A lapsed login (-1) logs out and opens the login screen.
                        carListModel.handleError(message, code);
                    }
                }));
    }

    /**
     * onLoadStart and onLoadEnd wrap the car request with the loading dialog; onSuccess passes the
     * list, or null when the response has no data, to showCars; onError only shows the message,
     * leaving the fields as they were.
     */
    private LoadCallback<ResponseData<MyCarInfoData>> carListCallback = new LoadCallback<ResponseData<MyCarInfoData>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<MyCarInfoData> data, String tag) {
            showCars(data.data == null ? null : data.data.carInfoList);
        }

        @Override
        public void onError(String message, int code, String tag) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        // onFailure does nothing on this screen.
        @Override
        public void onFailure(ResponseData<MyCarInfoData> data, String tag) {

        }
    };
}
