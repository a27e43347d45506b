/*
 * Shows the user's vehicles in a pull-to-refresh list and lets them add a vehicle, edit or delete
 * one, or open the maintenance-cycle settings. Three request models share one callback, and it
 * branches on the request tag: a list result refills the adapter, a single-vehicle result opens
 * the edit screen, and a delete result removes the row and then reloads. Screens opened through
 * resultDispatcher trigger a list reload only when they finish with RESULT_OK. selectedPosition
 * carries the row index from deleteCarAt to the delete-success branch.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AppointVehicleModel;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.MyCarsAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class CarsManagerActivity extends BaseActivity implements SwipeRefreshLayoutLoading.LoadingListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_tv)
    TextView rightTv;
    @BindView(R.id.right_long_tv)
    TextView rightLongTv;
    @BindView(R.id.right_image)
    ImageView rightImage;
    @BindView(R.id.title_up)
    RelativeLayout titleUp;
    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.title_bar)
    TitleBarWithStatebar titleBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.add_car)
    StateButton addCar;
    @BindView(R.id.loading)
    LoadingDialog loading;

    /**
     * One model per kind of request (list, single vehicle, delete); all report to requestCallback.
     */
    private CarAssessModel carListModel;
    private AppointVehicleModel carInfoModel;
    private VehicleModel vehicleActionModel;

    private LinearLayoutManager linearLayoutManager;
    private MyCarsAdapter adapter;
    /**
     * Set only by the list-failure branch and cleared when the list is empty; handed to the
     * maintenance settings screen, so it may be null there.
     */
    private MyCarInfoData myCarInfo;

    /**
     * Index of the row whose delete request is in flight; -1 means none is pending.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);
        ButterKnife.bind(this);
        // Each model gets the activity's subscription lists, so its requests are collected with
        // the activity's other subscriptions.
        carListModel = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        carInfoModel = new AppointVehicleModel(this, destroySubscriptions, pauseSubscriptions);
        vehicleActionModel = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        // Because the callback is shared, every handler below must branch on the tag to tell which
        // request finished.
        carListModel.setCallback(requestCallback);
        carInfoModel.setCallback(requestCallback);
        vehicleActionModel.setCallback(requestCallback);

        title.setText("车辆管理");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        addCar.setVisibility(View.VISIBLE);
        rightLongTv.setText("保养周期设置");
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MyCarsAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        // Initial load; later reloads follow refreshes, a successful delete, or a child screen
        // returning RESULT_OK.
        carListModel.loadUserVehicles(false);
    }

    private LoadCallback<ResponseData<Object>> requestCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            // A pull-to-refresh already shows its own spinner, so the dialog is only shown for
            // other loads; disabling the add button stops a second screen from opening
            // mid-request.
            if (!swipeRefreshLayout.isRefreshActive()) {
                loading.startLoading();
                addCar.setClickable(false);
            }
        }

        @Override
        public void onLoadEnd() {
            // Whether the dialog is showing decides which indicator to stop, so onLoadStart and
            // onLoadEnd must stay paired for the same request.
            if (loading.isShown()) {
                loading.stopLoading();
                addCar.setClickable(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String tag) {
            // Tags are the request paths, so these strings must match the ones the models use.
            if (tag.equals("/api/appoint/vehicle")) {
                Intent intent = new Intent(CarsManagerActivity.this, AddManagerCarsActivity.class);
                Bundle b = new Bundle();
                b.putBoolean(AddManagerCarsActivity.KEY_IS_EDIT, true);
                // The single-vehicle response is cast to CarInfo; KEY_IS_EDIT true opens the add
                // screen in edit mode, pre-filled with this vehicle.
                b.putSerializable(AddManagerCarsActivity.KEY_CAR_INFO, (MyCarInfoData.CarInfo) data.data);
                intent.putExtras(b);
                // Request code 100 is also used by the other two launches; each result is told
                // apart by its own subscription, not by the code.
                destroySubscriptions.add(resultDispatcher.startActivityForResult(CarsManagerActivity.this, intent, 100, null)
                        .map(result -> result.getResultCode() == RESULT_OK)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                carListModel.loadUserVehicles(false);
                            }
                        }, Throwable::printStackTrace));
            } else if (tag.equals("/api/vehicle/user-vehicle-list")) {
                MyCarInfoData carInfoData = (MyCarInfoData) data.data;
                List<MyCarInfoData.CarInfo> carInfoList = carInfoData.carInfoList;
                // With no vehicles, the settings entry is hidden because there is no vehicle to
                // set a cycle for.
                if (carInfoList == null || carInfoList.isEmpty()) {
                    myCarInfo = null;
                    adapter.clearItems();
                    rightLongTv.setVisibility(View.GONE);
                } else {
                    // Clearing first makes updateItems replace the list instead of adding to it.
                    adapter.getItems().clear();
                    rightLongTv.setVisibility(View.VISIBLE);
                    adapter.updateItems(carInfoList, true);
                }
                // Signals MainActivity after every list load; relies on MainActivity.instance
                // being set.
                MainActivity.instance.stateSubject.onNext(MainActivity.HOME_FRAGMENT_TAG);
            } else if (tag.equals("/api/vehicle/del-user-vehicle")) {
                // Needs selectedPosition from deleteCarAt. With 5 rows and position 1: after
                // removal 4 remain, so rows 1 to 3 (count 4 − 1 = 3) are rebound to refresh their
                // positions.
                adapter.getItems().remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
                adapter.notifyItemRangeChanged(selectedPosition, adapter.getItemCount() - selectedPosition);
                // The index is reset before the reload, so a stale position cannot be reused.
                selectedPosition = -1;
                carListModel.loadUserVehicles(false);
            }
        }

        @Override
        public void onFailure(ResponseData<Object> data, String tag) {
            // A failed list request still carries a body, which is used to keep MainActivity's
            // selected title consistent.
            if (tag.equals("/api/vehicle/user-vehicle-list")) {
                myCarInfo = (MyCarInfoData) data.data;
                if (myCarInfo.carInfoList != null) {
                    List<MessageData> titles = myCarInfo.titles;
                    if (titles != null && !titles.isEmpty()) {
                        // Keeps the in-memory title if there is one; otherwise it falls back to
                        // the stored preference.
                        MainActivity.instance.messageData = (MainActivity.instance.messageData == null ? App.userPrefs.getCarInfoSelectedTitle() : MainActivity.instance.messageData);
                        // A saved title that is no longer offered is replaced by the first one and
                        // saved; contains relies on MessageData equality.
                        if (MainActivity.instance.messageData == null || !titles.contains(MainActivity.instance.messageData)) {
                            MainActivity.instance.messageData = titles.get(0);
                            App.userPrefs.setCarInfoSelectedTitle(MainActivity.instance.messageData);
                        }
                        // Returns so the valid selection is not wiped by the reset below.
                        return;
                    }
                }
                // Reached when the body has no vehicle list or no titles; clears the selection
                // both in preferences and in memory.
                App.userPrefs.setCarInfoSelectedTitle((MessageData) null);
                myCarInfo = null;
                MainActivity.instance.messageData = null;
            }
        }

        @Override
        public void onError(String message, int code, String tag) {
            // Any failed request drops the pending delete index, so a later success never removes
            // the wrong row.
            selectedPosition = -1;
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onTopRefresh() {
        carListModel.loadUserVehicles(false);
    }

    @Override
    public void onBottomRefresh() {

    }

    /**
     * One handler serves the back icon, the add button and the settings text; the switch uses the
     * clicked view's id.
     */
    @OnClick({R.id.iv_left, R.id.add_car, R.id.right_long_tv})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.right_long_tv:
                intent = new Intent(this, SettingsCarsProtectedActivity.class);
                // myCarInfo goes as a Serializable-type extra; it is null unless the list-failure
                // branch filled it.
                intent.putExtra("MyCarInfoData", myCarInfo);
                destroySubscriptions.add(resultDispatcher.startActivityForResult(this, intent, 100, null)
                        .map(result -> result.getResultCode() == RESULT_OK)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                carListModel.loadUserVehicles(false);
                            }
                        }, Throwable::printStackTrace));
                break;
            case R.id.add_car:
                intent = new Intent(this, AddManagerCarsActivity.class);
                destroySubscriptions.add(resultDispatcher.startActivityForResult(this, intent, 100, null)
                        .map(result -> result.getResultCode() == RESULT_OK)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                carListModel.loadUserVehicles(false);
                            }
                        }, Throwable::printStackTrace));
                break;
        }
    }

    /**
     * The result arrives in onSuccess under "/api/appoint/vehicle", which then opens the edit
     * screen.
     */
    public void fetchVehicle(String vehicleId) {
        carInfoModel.loadVehicleInfo(vehicleId);
    }

    public void deleteCarAt(String vehicleId, int selectedPosition) {
        // Stored before the request is sent so the success branch knows which row to remove.
        this.selectedPosition = selectedPosition;
        vehicleActionModel.deleteUserVehicle(vehicleId);
    }
}
