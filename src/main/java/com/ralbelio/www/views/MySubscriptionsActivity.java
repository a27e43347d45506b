/*
 * Lists cars that match the user's saved subscription filter, and lets the user drop single filter
 * tags, edit the subscription or open push settings. One LoadCallback serves three request models
 * and routes each result by its request path. Fetching subscription info leads to loadFilterTags,
 * which rebuilds params and filterKeys, and that in turn triggers a first-page list load.
 * removeFilter edits params and saves them as the new subscription; a successful save reloads page
 * 1. Paging state lives in page and is rolled back when a load fails or overshoots the last page.
 */
package com.ralbelio.www.views;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.model.request.CarFilterOptions;
import com.ralbelio.www.model.request.UserInfoModel;
import com.ralbelio.www.model.request.VehicleListModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.FavCarsAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MySubscriptionsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayoutLoading.LoadingListener {
    /**
     * Both extras are optional. Without carInfo, onCreate fetches the subscription first. Without
     * userData, the settings button fetches the user first.
     */
    public static final String userDataExtra = "userdata";
    public static final String carInfoExtra = "data";
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_tv)
    TextView rightTv;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.add_car)
    StateButton addCar;
    @BindView(R.id.loading)
    LoadingDialog loading;
    private UserInfoModel userInfoPresenter;
    private UserData userData;
    private VehicleModel subscriptionInfoPresenter;
    private MyCarInfoData.CarInfo carInfo;
    /**
     * Request parameters shared by the tag builder, removeFilter and both refresh paths. They
     * carry the subscription id, the active filters and the current page.
     */
    private ParamMap params = new ParamMap();
    private VehicleListModel vehicleListPresenter;
    /**
     * Maps each displayed tag label to the filter key it came from, so removeFilter can tell which
     * params to drop. Range filters are stored under their min_ key only.
     */
    private Map<String, String> filterKeys = new HashMap<>();
    /**
     * One-based page number. It is raised by bottom refresh, reset to 1 by top refresh and filter
     * changes, and lowered when a load fails or goes past the last page.
     */
    private int page = 1;
    private LinearLayoutManager layoutManager;
    private FavCarsAdapter adapter;
    /**
     * When set, the next onLoadEnd keeps the loading views up and only clears the flag. This lets
     * the list reload started after a save keep the same spinner.
     */
    private boolean skipLoading;
    /**
     * True from a filter removal until the subscription info is fetched again. While it is set,
     * the add screen opens without the old carInfo.
     */
    private boolean removingFilter;
    private LoadCallback<ResponseData<Object>> callback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            // The dialog is skipped during a pull-to-refresh, because the swipe layout already
            // shows its own indicator.
            if (!swipeRefreshLayout.isRefreshActive())
                loading.show();
        }

        @Override
        public void onLoadEnd() {
            if (skipLoading) {
                skipLoading = false;
            } else {
                loading.hide();
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setRefreshingFromBottom(false);
            }
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String tag) {
            // After a save, the list reloads from page 1. skipLoading is set only after
            // onTopRefresh has started the reload.
            if (tag.equals("/api/appuser/sub-vehicle")) {
                AppUtils.showToast(getApplication(), "修改成功", Toast.LENGTH_SHORT);
                onTopRefresh();
                skipLoading = true;
            } else if (tag.equals("/api/appuser/sub-vehicle-info")) {
                // Fresh subscription info rebuilds the tags and params, which in turn reloads the
                // list, and removingFilter is cleared.
                removingFilter = false;
                loadFilterTags();
            } else if (tag.equals("/api/vehicle/vehicle-list")) {
                BuyCarsData buyCarsData = (BuyCarsData) data.data;
                // Ten items per page are assumed. For example, with count 25 there are ceil(2.5) =
                // 3 pages, so a request for page 4 sets page back to 3 and leaves the items as
                // they are.
                if (page > 1 && Math.ceil(buyCarsData.count / 10.0F) < page) {
                    page--;
                    adapter.notifyDataSetChanged();
                } else {
                    // Page 1 replaces the list, while later pages are appended through
                    // updateItems.
                    if (page == 1)
                        adapter.getItems().clear();
                    if (buyCarsData.res.size() == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.updateItems(buyCarsData.res, true);
                    }
                }
                skipLoading = false;
            } else if (tag.equals("/api/appuser/user-info")) {
                userData = (UserData) data.data;
                openSettings();
            }
        }

        @Override
        public void onFailure(ResponseData<Object> data, String tag) {
            if (tag.equals("/api/appuser/sub-vehicle")) {

            } else if (tag.equals("/api/appuser/sub-vehicle-info")) {
                carInfo = (MyCarInfoData.CarInfo) data.data;
            }
        }

        @Override
        public void onError(String message, int code, String tag) {
            if (tag.equals("/api/vehicle/vehicle-list")) {
                // A failed list load undoes the increment or reset made before the request. After
                // a failed first-page load, page can therefore reach 0.
                page--;
                skipLoading = false;
            }
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscription);
        ButterKnife.bind(this);

        // The three models share the activity's subscription holders and one callback, so every
        // response comes back through the tag routing above.
        subscriptionInfoPresenter = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        vehicleListPresenter = new VehicleListModel(this, destroySubscriptions, pauseSubscriptions);
        userInfoPresenter = new UserInfoModel(this, destroySubscriptions, pauseSubscriptions);
        subscriptionInfoPresenter.setCallback(callback);
        vehicleListPresenter.setCallback(callback);
        userInfoPresenter.setCallback(callback);

        title.setText("我的订阅");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);

        rightTv.setText("设置");
        rightTv.setOnClickListener(this);

        addCar.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new FavCarsAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            carInfo = (MyCarInfoData.CarInfo) bundle.getSerializable(carInfoExtra);
            userData = (UserData) bundle.getSerializable(userDataExtra);
        }
        // With carInfo already passed in, the tags can be built straight away; otherwise they are
        // built after getSubVehicleInfo succeeds.
        if (carInfo == null)
            subscriptionInfoPresenter.getSubVehicleInfo();
        else
            loadFilterTags();
    }

    /**
     * Runs on an io thread and turns carInfo into tag labels, request params and filterKeys
     * entries. The labels go to the adapter on the main thread, and onCompleted starts a
     * first-page load. carInfo must be non-null before this is called.
     */
    private void loadFilterTags() {
        destroySubscriptions.add(Observable.create((Observable.OnSubscribe<String[]>) emitter -> {
            try {
                //初始化参数
                params.clear();
                filterKeys.clear();
                params.putValue("id", carInfo.id);
                ArrayList<String> tagList = new ArrayList<>();

                String brand = carInfo.brand_text;
                // A brand or model text containing 不限 counts as no filter and adds no tag.
                if (!TextUtils.isEmpty(brand) && !brand.contains("不限")) {
                    tagList.add(brand);
                    params.putValue("brand", carInfo.brand);
                    filterKeys.put(brand, "brand");
                }

                String brandModel = carInfo.vehicle_model_text;
                if (!TextUtils.isEmpty(brandModel) && !brandModel.contains("不限")) {
                    tagList.add(brandModel);
                    params.putValue("vehicle_model", carInfo.vehicle_model);
                    filterKeys.put(brandModel, "vehicle_model");
                }

                if (!TextUtils.isEmpty(carInfo.color)) {
                    // Colors are 1-based: "3" selects COLORS[2]; 0 adds nothing. A non-numeric
                    // value throws and goes to emitter.onError.
                    int color = Integer.valueOf(carInfo.color);
                    if (color > 0) {
                        String colorName = CarFilterOptions.COLORS[color - 1][0];
                        tagList.add(colorName);
                        params.putValue("color", String.valueOf(carInfo.color));
                        filterKeys.put(colorName, "color");
                    }
                }

                //车型
                String vehicleType = carInfo.vehicle_type_text;
                if (!TextUtils.isEmpty(vehicleType) && !vehicleType.contains("不限")) {
                    tagList.add(vehicleType);
                    params.putValue("vehicle_type", carInfo.vehicleType);
                    filterKeys.put(vehicleType, "vehicle_type");
                }


                String maxPriceStr = carInfo.max_price;
                int maxPrice = 0;
                int minPrice = 0;
                if (!TextUtils.isEmpty(maxPriceStr)) {
                    maxPrice = Double.valueOf(maxPriceStr).intValue();
                    String minPriceStr = carInfo.min_price;
                    if (maxPrice > 0 && !TextUtils.isEmpty(minPriceStr)) {
                        minPrice = Double.valueOf(minPriceStr).intValue();
                        // For example, min 5 and max 20 give the tag "5-20万" and send both values
                        // as given. A max above 40 with min 30 gives "30万以上" and sends max_price
                        // 99999. A min of 0 in that case adds nothing.
                        if (maxPrice <= 40) {
                            String priceRange = minPrice + "-" + maxPrice + "万";
                            tagList.add(priceRange);
                            params.putValue("min_price", minPriceStr);
                            params.putValue("max_price", maxPriceStr);
                            filterKeys.put(priceRange, "min_price");
                        } else {
                            if (minPrice > 0) {
                                String priceRange = minPrice + "万以上";
                                tagList.add(priceRange);
                                params.putValue("min_price", minPriceStr);
                                params.putValue("max_price", "99999");
                                filterKeys.put(priceRange, "min_price");
                            }
                        }
                    }
                }

                int maxAge = 0;
                int minAge = 0;
                String maxAgeStr = carInfo.max_age;
                if (!TextUtils.isEmpty(maxAgeStr)) {
                    maxAge = Integer.valueOf(maxAgeStr);
                    String minAgeStr = carInfo.min_age;
                    if (maxAge > 0 && !TextUtils.isEmpty(minAgeStr)) {
                        minAge = Integer.valueOf(minAgeStr);
                        // Ages work the same way with a cutoff of 9. For example, 2 and 5 give
                        // "2-5年", while max 10 with min 3 gives "3年以上" and sends max_age 1000.
                        if (maxAge <= 9) {
                            String yearRange = minAgeStr + "-" + maxAgeStr + "年";
                            tagList.add(yearRange);
                            params.putValue("min_age", minAgeStr);
                            params.putValue("max_age", maxAgeStr);
                            filterKeys.put(yearRange, "min_age");
                        } else {
                            if (minAge > 0) {
                                String yearRange = minAgeStr + "年以上";
                                tagList.add(yearRange);
                                params.putValue("min_age", minAgeStr);
                                params.putValue("max_age", "1000");
                                filterKeys.put(yearRange, "min_age");
                            }
                        }
                    }
                }

                int maxMile = 0, minMile = 0;
                String maxMileStr = carInfo.max_mileage;
                if (!TextUtils.isEmpty(maxMileStr)) {
                    maxMile = Integer.valueOf(maxMileStr);
                    String minMileStr = carInfo.min_mileage;
                    // Unlike price and age, min mileage is parsed whenever max is present, so an
                    // empty min throws here and goes to emitter.onError.
                    minMile = Integer.valueOf(minMileStr);
                    // Only a max between 1 and 15 makes a tag. The full span 0-15 is treated as
                    // unfiltered, so for example "3-8万公里" appears but 0 to 15 adds no tag.
                    if (maxMile > 0 && minMile >= 0 && maxMile <= 15) {
                        if (!(maxMile == 15 && minMile == 0)) {
                            String mileRange = minMileStr + "-" + maxMileStr + "万公里";
                            tagList.add(mileRange);
                            params.putValue("min_mileage", minMileStr);
                            params.putValue("max_mileage", maxMileStr);
                            filterKeys.put(mileRange, "min_mileage");
                        }
                    }
                }

                String gearbox = carInfo.gearbox;
                // The gearbox text is used directly as the tag label, the param value and the
                // filterKeys key.
                if (!TextUtils.isEmpty(gearbox)) {
                    tagList.add(gearbox);
                    params.putValue("gearbox", gearbox);
                    filterKeys.put(gearbox, "gearbox");
                }

                // With no tag the names are empty, and the adapter drops its tag row.
                String[] tags = new String[tagList.size()];
                tagList.toArray(tags);
                emitter.onNext(tags);
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                emitter.onCompleted();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String[]>() {
            @Override
            public void onNext(String[] result) {
                setTagNames(result);
            }

            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onCompleted() {
                onTopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
                loading.hide();
            }

            public void setTagNames(String[] result) {
                adapter.tagNames = result;
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                // The settings screen needs userData. If it is not known yet, the user is fetched
                // first, and success in the callback opens settings.
                if (userData != null)
                    openSettings();
                else
                    userInfoPresenter.getUserInfo();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.add_car: {
                Intent intent = new Intent(this, AddSubscribtionActivity.class);
                Bundle bundle = new Bundle();
                // After a tag was removed, carInfo is not passed, because it still holds the
                // filters from before the removal.
                if (!removingFilter)
                    bundle.putSerializable(AddSubscribtionActivity.EXTRA_DATA, carInfo);
                intent.putExtras(bundle);
                Observable<Instrumentation.ActivityResult> resultObservable = resultDispatcher.startActivityForResult(this, intent, 100, null);
                destroySubscriptions.add(resultObservable.map(result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        return true;
                    } else
                        return false;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                    // Only RESULT_OK re-fetches the subscription, and that rebuilds the tags and
                    // reloads the list.
                    if (success) {
                        subscriptionInfoPresenter.getSubVehicleInfo();
                    }
                }));
                break;
            }
        }
    }

    /**
     * Opens push settings with the current user. On RESULT_OK, the updated user returned by that
     * screen replaces userData, and MainActivity's state subject is told about the ME fragment
     * tag. Errors are only printed.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsPushMainActvity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SettingsPushMainActvity.EXTRA_DATA, userData);
        intent.putExtras(bundle);
        Observable<Instrumentation.ActivityResult> resultObservable = resultDispatcher.startActivityForResult(this, intent, 100, null);
        destroySubscriptions.add(resultObservable.map(result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Bundle extras = result.getResultData().getExtras();
                userData = (UserData) extras.getSerializable(SettingsPushMainActvity.EXTRA_DATA);
                MainActivity.instance.stateSubject.onNext(MainActivity.ME_FRAGMENT_TAG);
                return true;
            } else
                return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {

        }, Throwable::printStackTrace));
    }

    @Override
    public void onTopRefresh() {
        // Resets to page 1 and keeps all current filter params, so a reload after a filter change
        // shows the new filter.
        page = 1;
        params.putValue("page", String.valueOf(page));
        vehicleListPresenter.getVehicleList(params, false, null);
    }

    @Override
    public void onBottomRefresh() {
        page++;
        // Keeps the requested page at 1 or above, whatever value earlier rollbacks left behind.
        if (page < 1)
            page = 1;
        params.putValue("page", String.valueOf(page));
        vehicleListPresenter.getVehicleList(params, false, null);
    }

    public void removeFilter(String tag) {
        // The flag is set before the async work, so a tap on add during the save already leaves
        // carInfo out.
        removingFilter = true;
        destroySubscriptions.add((Observable.create((Observable.OnSubscribe<ParamMap>) emitter -> {
            try {
                // An unknown tag gives a null key; the equals call then throws and goes to
                // emitter.onError.
                String key = filterKeys.get(tag);
                filterKeys.remove(tag);
                // Range keys drop both ends. For example, removing the "5-20万" tag removes
                // min_price and max_price together.
                if (key.equals("min_price")) {
                    params.remove("min_price");
                    params.remove("max_price");
                } else if (key.equals("min_age")) {
                    params.remove("min_age");
                    params.remove("max_age");
                } else if (key.equals("min_mileage")) {
                    params.remove("min_mileage");
                    params.remove("max_mileage");
                } else if (key.equals("brand")) {
                    params.remove("brand");
                } else if (key.equals("vehicle_model")) {
                    params.remove("vehicle_model");
                } else if (key.equals("color")) {
                    params.remove("color");
                } else if (key.equals("vehicle_type")) {
                    params.remove("vehicle_type");
                } else if (key.equals("gearbox")) {
                    params.remove("gearbox");
                }
                // Changing the filter always restarts paging, so once the save succeeds the list
                // reloads from page 1.
                page = 1;
                params.putValue("page", String.valueOf(page));
                emitter.onNext(params);
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                emitter.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ParamMap>() {
            @Override
            public void onNext(ParamMap p) {
                subscribeParams(p);
            }

            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure only hides the dialog: params and filterKeys keep whatever changes
                // were made before the error, and removingFilter stays true.
                loading.hide();
            }

            public void subscribeParams(ParamMap p) {
                // Saves the edited params as the subscription. Success comes back through the
                // sub-vehicle route, which reloads the list.
                subscriptionInfoPresenter.subscribeVehicle(p);
            }
        })));
    }
}
