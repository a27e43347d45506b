/*
 * Runs a picker with up to three levels: brand, then series, then model. Brands are shown in the
 * main list, and series or models in the list inside the right-hand drawer. Four request models
 * report through one callback that branches on request path: onFailure copies each reply into
 * brands, vehicles, models or the hot brands, and onSuccess draws those lists. When a preselected
 * item from the extras is found, onSuccess also starts the next level's request, and the
 * selectionLoaded flag tells onLoadEnd that such a follow-up is running. finish returns the chosen
 * brand, the series and, with step 3 on, the model under RESULT_CODE_SELECT.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.ModelData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.model.request.AllBrandListModel;
import com.ralbelio.www.model.request.CarModelListModel;
import com.ralbelio.www.model.request.HotBrandModel;
import com.ralbelio.www.model.request.VehicleModelListModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.BrandListAdapter;
import com.ralbelio.www.views.adapter.VehicleListAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StickyHeaderDecoration;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the swipe-back layout's touch interceptor and as the listener for the brand list's
 * pull-to-refresh.
 */
public class SelectBrandDetailActivity extends BaseActivity implements SwipeBackLayout.TouchInterceptor, SwipeRefreshLayoutLoading.LoadingListener {
    /**
     * The result code that finish sets on every exit, whatever was chosen.
     */
    public static final int RESULT_CODE_SELECT = 400;

    /**
     * Extra keys: the first three are read as flags in onCreate, and the last three carry the
     * preselected brand, series and model in and the chosen ones back out in finish.
     */
    public static String EXTRA_SHOW_HEADER = "SHOW_HEADER";
    public static String EXTRA_SHOW_STEP_3 = "SHOW_STEP_3";
    public static String EXTRA_OPTION_SELECTING = "optionSelecting";
    public static String EXTRA_RES_BRAND = "res_brand";
    public static String EXTRA_RES_VEHICLE = "res_vechicle";
    public static String EXTRA_RES_MODEL = "res_model";


    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.brand_list)
    RecyclerView brandList;
    @BindView(R.id.list_title)
    TextView listTitle;
    @BindView(R.id.series_list)
    RecyclerView seriesList;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_drawer)
    RelativeLayout rightDrawer;

    private BrandListAdapter brandAdapter;
    private VehicleListAdapter vehicleAdapter;
    private boolean showHeader;
    private boolean showStep3;
    private AllBrandListModel brandListPresenter;
    private HotBrandModel hotBrandPresenter;
    private VehicleModelListModel vehiclePresenter;
    private CarModelListModel modelPresenter;
    private ArrayList<BrandListData.Res> brands;
    /**
     * Left as raw lists because the drawer's adapter shows either series or models, whichever is
     * current.
     */
    private ArrayList vehicles;
    private ArrayList models;

    /**
     * The current choice at each level. onCreate seeds them from the extras, picking a level
     * clears the levels below it, and finish returns them.
     */
    private BrandListData.Res selectedBrand;
    private VehicleData.Res selectedVehicle;
    private ModelData.Res selectedModel;

    /**
     * Moved to 1 and 2 by the series and model replies, and moved back down by tapping listTitle.
     */
    private int stepLevel = 0;//0 品牌，1 车系，2 车型

    private boolean selectionLoaded; // 是否继续加载下一级
    private boolean showAllOption; // 是否显示“不限”选项


    /**
     * Shared by all four request models; every branch compares path against a request's endpoint.
     */
    private LoadCallback<ResponseData<Object>> responseListener = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            // A pull-to-refresh already shows progress, so the loading dialog appears only when
            // none is running.
            if (!swipeRefreshLayout.isRefreshActive()) {
                loading.show();
            }
        }

        @Override
        public void onLoadEnd() {
            // While a follow-up level request has just been started, the indicators stay up; a
            // failed request clears the flag in onError first.
            if (!selectionLoaded) {
                // Only one indicator is stopped, checked in this order: the dialog, then a top
                // refresh marked by skipResume from onTopRefresh, then a bottom refresh.
                if (loading.isShown()) {
                    loading.dismiss();
                } else if (skipResume) {
                    skipResume = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    swipeRefreshLayout.setRefreshingFromBottom(false);
                }
            }
        }

        @Override
        public void onSuccess(ResponseData<Object> result, String path) {
            // Hot brands always lead on to the full brand list. Item 0 is the header row that
            // shows them, and selectionLoaded keeps the indicators up for the second request.
            if (path.equals("/api/web/hot-brand")) {
                brandAdapter.notifyItemChanged(0);
                brandListPresenter.getBrandList();
                selectionLoaded = true;
            } else if (path.equals("/api/web/brand-list-all")) {
                brandAdapter.setData(brands, true);
                if (selectedBrand != null) {
                    // With the header on, every brand sits one row lower. A brand at index 4
                    // scrolls to row 5, while a brand that is not found gives -1 + 1 = 0, which
                    // fails the check against 1, so no series request is made.
                    int index = brands.indexOf(selectedBrand);
                    index = index + (showHeader ? 1 : 0);
                    if (index >= (showHeader ? 1 : 0)) {
                        brandList.scrollToPosition(index);
                        vehiclePresenter.getVehicleModels(selectedBrand.id);
                        selectionLoaded = true;
                    } else {
                        selectionLoaded = false;
                    }
                } else {
                    selectionLoaded = false;
                }
            } else if (path.equals("/api/config/vehicle-model-list")) {
                // The drawer is opened and unlocked only once the series have arrived.
                drawerLayout.openDrawer(Gravity.END);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                listTitle.setText(selectedBrand.brand_name);
                stepLevel = 1;
                vehicleAdapter.modelMode = false;
                vehicleAdapter.setData(vehicles, true);
                if (selectedVehicle != null) {
                    int index = vehicles.indexOf(selectedVehicle);
                    if (index >= 0) {
                        seriesList.scrollToPosition(index);
                        // For a preselected series, the model level is loaded only when step 3 is
                        // on; otherwise the chain stops at series.
                        if (showStep3) {
                            modelPresenter.loadModelList(selectedVehicle.id);
                            selectionLoaded = true;
                        } else {
                            selectionLoaded = false;
                        }
                    } else {
                        selectionLoaded = false;
                    }
                } else {
                    selectionLoaded = false;
                }
            } else if (path.equals("/api/config/model-list")) {
                // The title joins the brand and series names with no separator.
                listTitle.setText(selectedBrand.brand_name + selectedVehicle.vehicle_name);
                stepLevel = 2;
                vehicleAdapter.modelMode = true;
                vehicleAdapter.setData(models, true);
                if (selectedModel != null) {
                    int index = models.indexOf(selectedModel);
                    if (index >= 0) {
                        seriesList.scrollToPosition(index);
                    }
                }
                // Models are the last level, so the chain ends here whether or not the preselected
                // model was found.
                selectionLoaded = false;
            }
        }

        @Override
        public void onFailure(ResponseData<Object> result, String path) {
            if (path.equals("/api/web/hot-brand")) {
                // A reply without data still leaves hotBrands as an empty list rather than null.
                if (result.data != null) {
                    brandAdapter.hotBrands = Arrays.asList((BrandListData.Res[])result.data);
                } else {
                    brandAdapter.hotBrands = new ArrayList<>();
                }
            } else if (path.equals("/api/web/brand-list-all")) {
                // The brands list is reused across refreshes: it is created once, then emptied
                // before each fill, so a refresh does not add a second copy.
                if (brands == null) {
                    brands = new ArrayList<>();
                } else if (!brands.isEmpty()) {
                    brands.clear();
                }
                // The catch-all entry with id "0" goes first when showAllOption is set; choosing
                // it in onBrandSelected ends the picker at once.
                if (showAllOption) {
                    brands.add(new BrandListData.Res("0", "不限", ""));
                }
                brands.addAll(((BrandListData) result.data).res);
            } else if (path.equals("/api/config/vehicle-model-list")) {
                // Series and models get a new list on each reply. Series also take the id "0"
                // catch-all entry when showAllOption is set, and models never do.
                vehicles = new ArrayList<>();
                if (showAllOption) {
                    vehicles.add(new VehicleData.Res("0", "不限"));
                }
                vehicles.addAll(((VehicleData) result.data).res);
            } else if (path.equals("/api/config/model-list")) {
                models = new ArrayList<>();
                models.addAll(((ModelData) result.data).res);
            }

        }

        @Override
        public void onError(String info, int code, String path) {
            // Any failed request ends the chain of automatic level requests.
            selectionLoaded = false;
            AppUtils.showToast(SelectBrandDetailActivity.this.getApplicationContext(), info, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_brand);
        ButterKnife.bind(this);
        // All four models share the activity's subscription collections and responseListener.
        brandListPresenter = new AllBrandListModel(this, destroySubscriptions, pauseSubscriptions);
        hotBrandPresenter = new HotBrandModel(this, destroySubscriptions, pauseSubscriptions);
        vehiclePresenter = new VehicleModelListModel(this, destroySubscriptions, pauseSubscriptions);
        modelPresenter = new CarModelListModel(this, destroySubscriptions, pauseSubscriptions);

        brandListPresenter.setCallback(responseListener);
        hotBrandPresenter.setCallback(responseListener);
        vehiclePresenter.setCallback(responseListener);
        modelPresenter.setCallback(responseListener);

        Bundle bundle = getIntent().getExtras();
        // Without extras every flag stays false and nothing is preselected, so the list opens on
        // all brands with no header.
        if (bundle != null) {
            showHeader = bundle.getBoolean(EXTRA_SHOW_HEADER, false);
            showStep3 = bundle.getBoolean(EXTRA_SHOW_STEP_3, false);
            showAllOption = bundle.getBoolean(EXTRA_OPTION_SELECTING, false);
            selectedBrand = (BrandListData.Res) bundle.getSerializable(EXTRA_RES_BRAND);
            selectedVehicle = (VehicleData.Res) bundle.getSerializable(EXTRA_RES_VEHICLE);
            selectedModel = (ModelData.Res) bundle.getSerializable(EXTRA_RES_MODEL);
        }
        title.setText("选择品牌");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        brandAdapter = new BrandListAdapter(this, showHeader);
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(this, brandAdapter, R.dimen.brand_padding);
        brandList.addItemDecoration(decoration);
        brandList.setLayoutManager(llm);
        brandList.setAdapter(brandAdapter);

        swipeRefreshLayout.setOnRefreshLoadingListener(this);


        listTitle.setText("车系");
        // The drawer starts locked shut with a clear scrim; it is unlocked only by a series reply
        // or by the listener below.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // If the drawer opens with no brand chosen, it is unlocked here; onDrawerClosed
                // locks it again in that same case.
                if (selectedBrand == null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing drops the chosen series and the cached models, while the brand and the
                // cached series stay.
                selectedVehicle = null;
                models = null;
                if (selectedBrand == null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        seriesList.setLayoutManager(llm2);
        StickyHeaderDecoration decoration2 = new StickyHeaderDecoration(this, R.dimen.brand_padding);
        seriesList.addItemDecoration(decoration2);
        vehicleAdapter = new VehicleListAdapter(this);
        seriesList.setAdapter(vehicleAdapter);

        // With the header on, the hot-brand request starts the chain and its success then asks for
        // all brands; without it, all brands are requested directly.
        if (showHeader) {
            hotBrandPresenter.loadHotBrands();
        } else {
            brandListPresenter.getBrandList();
        }
    }

    @OnClick({R.id.iv_left, R.id.list_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // With the drawer closed, the brand is cleared before finish, so no brand is
                // returned; with the drawer open, the brand shown in it is returned.
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    selectedBrand = null;
                }
                finish();
                break;
            case R.id.list_title:
                // The drawer title steps back one level. From series it closes the drawer to the
                // brand list, and from models it redraws the cached series without a new request.
                if (stepLevel != 0) {
                    if (stepLevel == 1) {
                        stepLevel = 0;
                        selectedVehicle = null;
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        stepLevel = 1;
                        selectedModel = null;
                        vehicleAdapter.modelMode = false;
                        vehicleAdapter.setData(vehicles, true);
                        listTitle.setText(selectedBrand.brand_name);
                        seriesList.scrollToPosition(0);
                    }
                }
                break;
        }
    }

    public void onBrandSelected(BrandListData.Res res) {
        selectedBrand = res;
        // A new brand drops the series and model picked under another one.
        selectedVehicle = null;
        selectedModel = null;
        // The id "0" entry exists only when showAllOption is set; choosing it returns at once with
        // that entry as the brand.
        if (res.id.equals("0")) {
            finish();
        } else {
            vehiclePresenter.getVehicleModels(res.id);
        }
    }

    public void onVehicleSelected(VehicleData.Res res) {
        selectedVehicle = res;
        // A new series drops the model picked under another one.
        selectedModel = null;
        // Without step 3 the series is the last level, so choosing one returns the result.
        if (!showStep3) {
            finish();
        } else {
            modelPresenter.loadModelList(res.id);
        }
    }

    public void onModelSelected(ModelData.Res res) {
        selectedModel = res;
        finish();
    }

    @Override
    public void finishWithoutAnimation() {
        // Same rule as the back arrow: the brand is kept only while the drawer is open.
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            selectedBrand = null;
        }
        super.finishWithoutAnimation();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();

        // Both branches put the brand and the series. The model key is added only with step 3 on,
        // so without it the caller reads no model.
        if (showStep3) {
            bundle.putSerializable(EXTRA_RES_BRAND, selectedBrand);
            bundle.putSerializable(EXTRA_RES_VEHICLE, selectedVehicle);
            bundle.putSerializable(EXTRA_RES_MODEL, selectedModel);
        } else {
            bundle.putSerializable(EXTRA_RES_BRAND, selectedBrand);
            bundle.putSerializable(EXTRA_RES_VEHICLE, selectedVehicle);
        }
        data.putExtras(bundle);
        setResult(RESULT_CODE_SELECT, data);
        super.finish();
    }

    @Override
    public void onTopRefresh() {
        // skipResume marks this as a top refresh, so onLoadEnd stops the top spinner. The reload
        // starts from the same request that onCreate used.
        skipResume = true;
        if (showHeader) {
            hotBrandPresenter.loadHotBrands();
        } else {
            brandListPresenter.getBrandList();
        }
    }

    @Override
    public void onBottomRefresh() {

    }

    @Override
    public boolean intercept(MotionEvent event) {
        // While the drawer is open, a touch inside its second child's bounds, with the left edge
        // moved to SwipeBackLayout.getStartLeft(), returns true. Every other touch returns false,
        // as does any touch while the drawer is closed or not yet bound.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            Rect rect = new Rect();
            drawerLayout.getChildAt(1).getHitRect(rect);
            rect.left = SwipeBackLayout.getStartLeft();
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
