/*
 * Shows one vehicle's detail page: a picture pager, a summary header, tag chips, a feature grid
 * and a long specification table, with favourite, consult and share actions. onCreate reads the
 * car id, the first picture URL and the new/used flag from the intent extras, sizes the header,
 * installs a scroll listener that fades in the title bar, and asks the detail model for the car.
 * Both request models report to one shared callback that branches on the request path. For the
 * detail path, onFailure stores and normalises the response data in carDetailData, and onSuccess
 * renders that field into the views; the collect paths only flip the favourite state.
 * carDetailData, isCollected and isTitleDark are shared by the scroll listener, the callback and
 * the click handler, which together keep the favourite icon in line with both the bar colour and
 * the collected state.
 */
package com.ralbelio.www.views;

import android.Manifest;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.CarDetailData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.BaseModel;
import com.ralbelio.www.model.request.CarDetailModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.share.SharePopupWindow;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.ConsultDialog;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.bumptech.glide.Priority;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import rx.Subscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity also acts as the SwipeBackLayout.TouchInterceptor; intercept decides when it claims
 * a touch.
 */
public class NewCarDetailActivity extends BaseActivity implements SwipeBackLayout.TouchInterceptor {

    /**
     * Intent extra keys read in onCreate. IMG_KEY gives the picture shown before the detail loads,
     * and IS_OLD_CAR_KEY picks the used-car header (default false). CAR_ID_KEY is required:
     * without it the screen closes at once.
     */
    public static final String IMG_KEY = "img";
    public static final String IS_OLD_CAR_KEY = "isOldCar";
    public static final String CAR_ID_KEY = "carId";
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.picture_index)
    TextView pictureIndex;
    @BindView(R.id.picture_sum)
    TextView pictureSum;
    @BindView(R.id.car_num)
    TextView carNum;
    @BindView(R.id.car_state)
    TextView carState;
    @BindView(R.id.car_name)
    TextView carName;
    @BindView(R.id.car_time)
    TextView carTime;
    @BindView(R.id.car_roadway)
    TextView carRoadway;
    @BindView(R.id.car_up_time)
    TextView carUpTime;
    @BindView(R.id.car_paifang)
    TextView carPaifang;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.mali)
    TextView mali;
    @BindView(R.id.biansuxiang)
    TextView biansuxiang;
    @BindView(R.id.pailiang)
    TextView pailiang;
    @BindView(R.id.head_view_page)
    ViewPager headViewPage;
    @BindView(R.id.fav)
    ImageView fav;
    @BindView(R.id.content_scroll)
    NestedScrollView contentScroll;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.title_line)
    View titleLine;
    @BindView(R.id.tag_layout)
    LinearLayout tagLayout;
    @BindView(R.id.funcations_layout)
    LinearLayout funcationsLayout;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.old_price)
    TextView oldPrice;
    @BindView(R.id.go_to_recharge)
    StateButton goToRecharge;
    @BindView(R.id.manufacturer)
    TextView manufacturer;
    @BindView(R.id.color)
    TextView color;
    @BindView(R.id.engine)
    TextView engine;
    @BindView(R.id.gearbox)
    TextView gearbox;
    @BindView(R.id.structure)
    TextView structure;
    @BindView(R.id.size)
    TextView size;
    @BindView(R.id.wheel_base)
    TextView wheelBase;
    @BindView(R.id.trunk_volume)
    TextView trunkVolume;
    @BindView(R.id.weight)
    TextView weight;
    @BindView(R.id.displacement)
    TextView displacement;
    @BindView(R.id.breathe)
    TextView breathe;
    @BindView(R.id.cylinder)
    TextView cylinder;
    @BindView(R.id.max_horsepower)
    TextView maxHorsepower;
    @BindView(R.id.max_torque)
    TextView maxTorque;
    @BindView(R.id.fuel_type)
    TextView fuelType;
    @BindView(R.id.fuel_sign)
    TextView fuelSign;
    @BindView(R.id.oil_drive)
    TextView oilDrive;
    @BindView(R.id.emission_standard)
    TextView emissionStandard;
    @BindView(R.id.drive_mode)
    TextView driveMode;
    @BindView(R.id.power_type)
    TextView powerType;
    @BindView(R.id.front_suspension_type)
    TextView frontSuspensionType;
    @BindView(R.id.behind_suspension_type)
    TextView behindSuspensionType;
    @BindView(R.id.front_braking_type)
    TextView frontBrakingType;
    @BindView(R.id.behind_front_braking_type)
    TextView behindFrontBrakingType;
    @BindView(R.id.parking_braking_type)
    TextView parkingBrakingType;
    @BindView(R.id.front_tyre_model)
    TextView frontTyreModel;
    @BindView(R.id.parking_tyre_model)
    TextView parkingTyreModel;
    @BindView(R.id.main_srs)
    TextView mainSrs;
    @BindView(R.id.front_back_srs)
    TextView frontBackSrs;
    @BindView(R.id.front_back_head_sts)
    TextView frontBackHeadSts;
    @BindView(R.id.tire_pressure_check)
    TextView tirePressureCheck;
    @BindView(R.id.central_locking)
    TextView centralLocking;
    @BindView(R.id.remote_boot)
    TextView remoteBoot;
    @BindView(R.id.abs)
    TextView abs;
    @BindView(R.id.esp)
    TextView esp;
    @BindView(R.id.child_seat)
    TextView childSeat;
    @BindView(R.id.auto_skylight)
    TextView autoSkylight;
    @BindView(R.id.panorama_skylight)
    TextView panoramaSkylight;
    @BindView(R.id.auto_door)
    TextView autoDoor;
    @BindView(R.id.auto_trunk)
    TextView autoTrunk;
    @BindView(R.id.auto_windshield_wiper)
    TextView autoWindshieldWiper;
    @BindView(R.id.back_windshield)
    TextView backWindshield;
    @BindView(R.id.front_back_auto_window)
    TextView frontBackAutoWindow;
    @BindView(R.id.auto_rearview_mirror)
    TextView autoRearviewMirror;
    @BindView(R.id.rearview_mirror_warm)
    TextView rearviewMirrorWarm;
    @BindView(R.id.multifunction_steering_wheel)
    TextView multifunctionSteeringWheel;
    @BindView(R.id.cruise_control)
    TextView cruiseControl;
    @BindView(R.id.air_condition)
    TextView airCondition;
    @BindView(R.id.auto_air_condition)
    TextView autoAirCondition;
    @BindView(R.id.gps)
    TextView gps;
    @BindView(R.id.car_backing_radar)
    TextView carBackingRadar;
    @BindView(R.id.back_eye_camera)
    TextView backEyeCamera;
    @BindView(R.id.leather_seat)
    TextView leatherSeat;
    @BindView(R.id.back_seat_heater)
    TextView backSeatHeater;
    @BindView(R.id.funcations_up_line)
    View funcationsUpLine;
    @BindView(R.id.loading)
    LoadingDialog loading;
    @BindView(R.id.mali_old)
    TextView maliOld;
    @BindView(R.id.biansuxiang_old)
    TextView biansuxiangOld;
    @BindView(R.id.new_header)
    LinearLayout newHeader;
    @BindView(R.id.old_header)
    LinearLayout oldHeader;
    private CarHeadAdapter headAdapter;
    /**
     * A share tap before the detail arrives uses this non-empty default with a null title.
     * onFailure replaces it with the response's share_url, and if that is empty the share tap does
     * nothing.
     */
    private String shareUrl = "http://www.dealer.example";
    private ShareAction shareAction;
    private SharePopupWindow shareHelper;
    private String shareTitle;
    private View rootView;
    /**
     * Scroll distance over which the title bar fades in: the header height minus the action bar
     * height. It stays 0 until the first scroll event computes it.
     */
    private int imageOffset;

    /*
    Activity传递的字段
     */
    private boolean isOldCar;
    private String carId = null;
    private String headImageUrl;
    private CarDetailModel carDetailPresenter;
    private VehicleModel collectPresenter;
    /**
     * Action bar height in pixels, taken from the theme's actionBarSize. It is 0 if the theme does
     * not define that attribute.
     */
    private float actionBarHeight;
    /**
     * True while the bar shows dark icons on a mostly opaque white background. The scroll listener
     * flips it so the icons are swapped only when the state changes.
     */
    private boolean isTitleDark;
    /**
     * Null until the detail response is stored in onFailure. The favourite click and the pager
     * image click both check it before use.
     */
    private CarDetailData carDetailData;
    /**
     * Mirrors carDetailData.isCollect. While it is true, the scroll listener leaves the yellow
     * favourite icon alone.
     */
    private boolean isCollected;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources held for this activity, after the base class has torn
        // down.
        UMShareAPI.get(this).release();
    }

    /**
     * Order matters here. The models need the callback before the request at the end. The extras
     * must be checked before any request is made. The scroll listener is installed before the data
     * arrives so the bar responds from the first scroll.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Fade enter transition of 800 ms, applied only on API 21+, where window transitions
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(800));
        }

        rootView = View.inflate(this, R.layout.activity_car_detail, null);
        setContentView(rootView);
        ButterKnife.bind(this);

        // Both models get the base activity's subscription lists, so their requests follow the
        // activity's pause and destroy handling. Both report to the same requestCallback, which
        // tells them apart by URL.
        carDetailPresenter = new CarDetailModel(this, destroySubscriptions, pauseSubscriptions);
        collectPresenter = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        carDetailPresenter.setCallback(requestCallback);
        collectPresenter.setCallback(requestCallback);

        // 初始化布局
        ViewGroup.LayoutParams layoutParams = ivHead.getLayoutParams();
        layoutParams.width = App.screenWidth;
        // The header keeps a 3:2 ratio: on a 1080 px wide screen it is 1080 / 1.5 = 720 px high.
        // The pager gets the same height so both occupy the same area.
        layoutParams.height = (int) (Float.valueOf(App.screenWidth) / 1.5f);
        headViewPage.getLayoutParams().height = layoutParams.height;

        //设置背景图片
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isOldCar = extras.getBoolean(IS_OLD_CAR_KEY, false);
            carId = extras.getString(CAR_ID_KEY, null);
            // headImageUrl falls back to "" when the key is missing. So once the request has been
            // sent, the equals call in onSuccess always has a receiver.
            headImageUrl = extras.getString(IMG_KEY, "");
            ImageLoader.loadUrl(this, headImageUrl).into(ivHead);
        }

        // A bundle without CAR_ID_KEY also ends here. The return keeps the detail request and the
        // scroll listener from being set up for a screen that is closing.
        if (extras == null || carId == null) {
            AppUtils.showToast(getApplicationContext(), "id为空", Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }

        // Used cars show the header with trip distance, registration time and location; new cars
        // show the one with production time. The text for both is filled in onSuccess.
        if (isOldCar) {
            newHeader.setVisibility(View.GONE);
            oldHeader.setVisibility(View.VISIBLE);
        } else {
            newHeader.setVisibility(View.VISIBLE);
            oldHeader.setVisibility(View.GONE);
        }

        // 设置头部
        ivLeft.setVisibility(View.VISIBLE);
        // The theme attribute must be read through a TypedArray, which is recycled right after its
        // single value is taken.
        TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        actionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        contentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // imageOffset is computed lazily on the first event, once the header has been laid
                // out. While it stays zero or negative it is recomputed on every event. For
                // example, a 720 px header and a 168 px action bar give 552.
                if (imageOffset <= 0) {
                    imageOffset = (int) (ivHead.getHeight() - actionBarHeight);
                } else if (scrollY > imageOffset && oldScrollY > imageOffset) {
                    // 避免重复计算 (the bar was already past the offset before this event)
                    return;
                }

                if (scrollY <= 0) {
                    //顶部图片在屏幕内
                    titleLayout.setBackgroundColor(Color.TRANSPARENT);
                } else if (scrollY > 0 && (scrollY < imageOffset || !isTitleDark)) {
                    //滑动中
                    // A jump past the offset while the icons are still light ends here at full
                    // alpha, so the bar turns white with dark icons.
                    float alpha = (float) Math.min(scrollY, imageOffset) / imageOffset * 255;
                    // Alpha grows linearly with scroll up to imageOffset. With imageOffset 552,
                    // scrollY 276 gives 127.5, so the icons stay light. scrollY 300 gives about
                    // 138.6, which is above 128, so the icons switch to dark and the divider
                    // appears.
                    titleLayout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));

                    // Checking isTitleDark makes the icon swap run once per crossing of the
                    // halfway point, not on every scroll event.
                    if (alpha > 128) {
                        if (!isTitleDark) {
                            isTitleDark = true;

                            // A collected car keeps its yellow favourite icon in both bar states;
                            // only the uncollected icon follows the bar colour.
                            if (!isCollected) {
                                fav.setImageResource(R.drawable.ic_to_fav_black);
                            }
                            share.setImageResource(R.drawable.ic_share_black);
                            ivLeft.setImageResource(R.drawable.ic_back_btn);
                            titleLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isTitleDark) {
                            isTitleDark = false;

                            if (!isCollected) {
                                fav.setImageResource(R.drawable.ic_to_fav_white);
                            }
                            share.setImageResource(R.drawable.ic_share_white);
                            ivLeft.setImageResource(R.drawable.ic_back_btn_white);
                            titleLine.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //不在屏幕内
                    titleLayout.setBackgroundColor(Color.WHITE);
                }

                System.out.println("scrollX = [" + scrollX + "], scrollY = [" + scrollY + "], oldScrollX = [" + oldScrollX + "], oldScrollY = [" + oldScrollY + "]" + ",imageOffset = " + imageOffset);
            }
        });

        // 请求数据
        carDetailPresenter.getCarDetail(carId);
    }

    /**
     * One callback serves both models. onLoadStart and onLoadEnd show and hide the loading overlay
     * around every request. The other methods branch on the request path, and paths not listed are
     * ignored.
     */
    private LoadCallback<ResponseData<Object>> requestCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onSuccess(ResponseData<Object> value, String url) {
            // Renders the detail from carDetailData, the field that onFailure fills and normalises
            // for this same path. By then the flags there have been turned into display text.
            if (url.equals("/api/vehicle/vehicle-info")) {
                // 初始化头部
                ArrayList<String> headImageUrls = new ArrayList<>();
                // The pager's first picture is the one passed in the intent, unless the detail
                // names a different main picture. In that case the detail's picture replaces it,
                // both in the placeholder view and as page one.
                if (!headImageUrl.equals(carDetailData.img)) {
                    ImageLoader.loadUrl(NewCarDetailActivity.this, carDetailData.img).crossFade().into(ivHead);
                    headImageUrls.add(carDetailData.img);
                } else {
                    headImageUrls.add(headImageUrl);
                }
                // The four picture groups follow in order. For example, 1 main + 3 + 2 + 0 + 1
                // gives seven pages, so the counter reads 1 of 7.
                headImageUrls.addAll(carDetailData.imgs1);
                headImageUrls.addAll(carDetailData.imgs2);
                headImageUrls.addAll(carDetailData.imgs3);
                headImageUrls.addAll(carDetailData.imgs4);
                // A new adapter is made for each detail response. It holds the activity so page
                // clicks can reach carDetailData.
                headAdapter = new CarHeadAdapter(NewCarDetailActivity.this, headImageUrls);
                headViewPage.setAdapter(headAdapter);
                pictureIndex.setText("1");
                pictureSum.setText(String.valueOf(headImageUrls.size()));
                headViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // The index label is updated only when the pager comes to rest, and shows
                        // the 1-based position. Page 0 shows "1".
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            pictureIndex.setText(String.valueOf(headViewPage.getCurrentItem() + 1));
                        }
                    }
                });
                // The single placeholder image is hidden once the pager holds the pictures,
                // leaving only the pager in the header.
                ivHead.setVisibility(View.GONE);

                // 标题、编号、标签
                title.setText(carDetailData.title);
                carNum.setText("车源编号：" + carDetailData.vehicleId);
                carName.setText(carDetailData.title);
                // Any value other than "0" counts as collected. The uncollected icon matches the
                // current bar colour so it stays visible against it.
                if (carDetailData.isCollect.equals("0")) {
                    isCollected = false;
                    if (isTitleDark) {
                        fav.setImageResource(R.drawable.ic_to_fav_black);
                    } else {
                        fav.setImageResource(R.drawable.ic_to_fav_white);
                    }
                } else {
                    isCollected = true;
                    fav.setImageResource(R.drawable.ic_to_fav_yellow);
                }

                if (isOldCar) {
                    carState.setText("二手");
                    carRoadway.setText(carDetailData.tripDistance);
                    carUpTime.setText(carDetailData.registerTime);
                    location.setText(carDetailData.location);
                    carPaifang.setText(carDetailData.displacement);
                    maliOld.setText(carDetailData.maxHorsepower);
                    biansuxiangOld.setText(carDetailData.gearbox);
                } else {
                    carState.setText("新车");
                    carTime.setText(carDetailData.productionTime);
                    mali.setText(carDetailData.maxHorsepower);
                    pailiang.setText(carDetailData.displacement);
                    biansuxiang.setText(carDetailData.gearbox);
                }

                if (carDetailData.tagText != null) {
                    for (int i = 0; i < carDetailData.tagText.size(); i++) {
                        // Passing tagLayout as the root attaches each inflated tag to it, so one
                        // chip is appended per tag text. Chips from earlier calls are not removed.
                        LayoutInflater.from(NewCarDetailActivity.this).inflate(R.layout.layout_car_detail_tag, tagLayout);
                        // the tag just inflated is the last child of the tag layout
                        TextView carTag = (TextView) tagLayout.getChildAt(tagLayout.getChildCount() - 1).findViewById(R.id.car_tag_ex);
                        carTag.setText(carDetailData.tagText.get(i));
                    }
                }

                // 车辆功能
                if (carDetailData.advantages != null) {
                    // Copied into a LinkedList so a placeholder can be inserted without changing
                    // the data object's own list.
                    LinkedList<CarDetailData.Advantage> advantages = new LinkedList<>(carDetailData.advantages);
                    int funs = advantages.size();
                    int rowCount = 0;

                    // 大于4时添加收起按钮
                    if (funs > 4) {
                        // More than four features take an extra slot for the expand button, so the
                        // row count is ceil((funs + 1) / 4). For example, 7 features give ceil(8 /
                        // 4) = 2 rows and 9 give ceil(10 / 4) = 3. Exactly 4 give one row with no
                        // button, and 0 give no rows.
                        rowCount = (int) Math.ceil(Float.valueOf(funs + 1) / 4);
                        // The empty Advantage at index 3 reserves the last cell of the first row
                        // for the button. Later features shift one place, so with 7 features,
                        // positions 4 to 7 hold the original items 3 to 6.
                        advantages.add(3, new CarDetailData.Advantage());
                        funs++;
                    } else if (funs > 0) {
                        rowCount = 1;
                    }

                    // Each row is a newly inflated view with up to four cells, filled from
                    // positions rowPos*4 to rowPos*4+3. Cells without an item keep the visibility
                    // the layout gives them.
                    for (int rowPos = 0; rowPos < rowCount; rowPos++) {
                        View funcations = LayoutInflater.from(NewCarDetailActivity.this).inflate(R.layout.layout_car_detail_funcations, null);

                        // Only the first row is made visible here. In later rows, the inner
                        // funcations view is shown or hidden by the expand button.
                        if (rowPos == 0) {
                            funcations.setVisibility(View.VISIBLE);
                        }

                        // 一行4项
                        for (int pos = rowPos * 4; pos < (rowPos + 1) * 4 && pos < funs; pos++) {
                            // Cells are chosen by pos % 4, so position 5 lands in the second cell
                            // of row 1.
                            CarDetailData.Advantage advantage = advantages.get(pos);
                            // 将单项添加到布局中
                            if (pos % 4 == 0) {
                                funcations.findViewById(R.id.fun1).setVisibility(View.VISIBLE);
                                ImageLoader.loadUrl(NewCarDetailActivity.this, advantage.img)
                                        .crossFade()
                                        .into((ImageView) funcations.findViewById(R.id.img1));
                                ((TextView) funcations.findViewById(R.id.tv1)).setText(advantage.name);
                            } else if (pos % 4 == 1) {
                                funcations.findViewById(R.id.fun2).setVisibility(View.VISIBLE);
                                ImageLoader.loadUrl(NewCarDetailActivity.this, advantage.img)
                                        .crossFade()
                                        .into((ImageView) funcations.findViewById(R.id.img2));
                                ((TextView) funcations.findViewById(R.id.tv2)).setText(advantage.name);
                            } else if (pos % 4 == 2) {
                                funcations.findViewById(R.id.fun3).setVisibility(View.VISIBLE);
                                ImageLoader.loadUrl(NewCarDetailActivity.this, advantage.img)
                                        .crossFade()
                                        .into((ImageView) funcations.findViewById(R.id.img3));
                                ((TextView) funcations.findViewById(R.id.tv3)).setText(advantage.name);
                            } else if (pos % 4 == 3) {
                                funcations.findViewById(R.id.fun4).setVisibility(View.VISIBLE);
                                // Only position 3 in a list longer than four is the expand button.
                                // With exactly four features, the fourth cell shows a normal item.
                                if (funs > 4 && pos == 3) {
                                    ImageLoader.loadResource(NewCarDetailActivity.this, R.drawable.ic_expand)
                                            .crossFade()
                                            .into((ImageView) funcations.findViewById(R.id.img4));
                                    TextView tv4 = ((TextView) funcations.findViewById(R.id.tv4));
                                    tv4.setText("更多");
                                    // Copied into a local so the lambda can capture the row count.
                                    int finalRowCount = rowCount;
                                    funcations.findViewById(R.id.fun4).setOnClickListener(v -> {
                                        // The label doubles as the toggle state: "更多" shows rows 1
                                        // to finalRowCount - 1, and "收起" hides them again. The
                                        // loops rely on funcationsLayout holding only these rows,
                                        // in order from child 0.
                                        if (tv4.getText().equals("更多")) {
                                            for (int row = 1; row < finalRowCount; row++) {
                                                funcationsLayout.getChildAt(row).findViewById(R.id.funcations).setVisibility(View.VISIBLE);
                                            }
                                            tv4.setText("收起");
                                        } else {
                                            for (int row = finalRowCount - 1; row > 0; row--) {
                                                funcationsLayout.getChildAt(row).findViewById(R.id.funcations).setVisibility(View.GONE);
                                            }
                                            tv4.setText("更多");
                                        }
                                    });
                                } else {
                                    ImageLoader.loadUrl(NewCarDetailActivity.this, advantage.img)
                                            .crossFade()
                                            .into((ImageView) funcations.findViewById(R.id.img4));
                                    ((TextView) funcations.findViewById(R.id.tv4)).setText(advantage.name);
                                }
                            }
                        }
                        // Rows are added in order, so each child index matches its rowPos, which
                        // the expand button's loops depend on.
                        funcationsLayout.addView(funcations);
                    }
                }

                // With no feature rows, the divider above the feature area is hidden as well.
                if (funcationsLayout.getChildCount() <= 0) {
                    funcationsUpLine.setVisibility(View.GONE);
                }

                // 价格
                carPrice.setText(carDetailData.currentPrice + "万");
                // Both prices are shown as received with the unit 万 appended; for example, 12.5
                // becomes "12.5万".
                oldPrice.setText(carDetailData.originalPrice + "万");

                // 车辆信息
                manufacturer.setText(carDetailData.manufacturer);
                // colorStr is used rather than color because onFailure has already turned the
                // numeric code into a name.
                color.setText(carDetailData.colorStr);
                engine.setText(carDetailData.engine);
                gearbox.setText(carDetailData.gearbox);
                structure.setText(carDetailData.structure);
                size.setText(carDetailData.size);
                wheelBase.setText(carDetailData.wheelBase);
                trunkVolume.setText(carDetailData.trunkVolume);
                weight.setText(carDetailData.weight);
                displacement.setText(carDetailData.displacement);
                breathe.setText(carDetailData.breathe);
                cylinder.setText(carDetailData.cylinder);
                maxHorsepower.setText(carDetailData.maxHorsepower);
                maxTorque.setText(carDetailData.maxTorque);
                fuelType.setText(carDetailData.fuelType);
                fuelSign.setText(carDetailData.fuelSign);
                oilDrive.setText(carDetailData.oilDrive);
                emissionStandard.setText(carDetailData.emissionStandard);
                driveMode.setText(carDetailData.driveMode);
                powerType.setText(carDetailData.powerType);
                frontSuspensionType.setText(carDetailData.frontSuspensionType);
                behindSuspensionType.setText(carDetailData.behindSuspensionType);
                frontBrakingType.setText(carDetailData.frontBrakingType);
                behindFrontBrakingType.setText(carDetailData.behindFrontBrakingType);
                parkingBrakingType.setText(carDetailData.parkingBrakingType);
                frontTyreModel.setText(carDetailData.frontTyreModel);
                parkingTyreModel.setText(carDetailData.parkingTyreModel);
                mainSrs.setText(carDetailData.mainSrs);
                frontBackSrs.setText(carDetailData.frontBackSrs);
                frontBackHeadSts.setText(carDetailData.frontBackHeadSts);
                tirePressureCheck.setText(carDetailData.tirePressureCheck);
                centralLocking.setText(carDetailData.centralLocking);
                remoteBoot.setText(carDetailData.remoteBoot);
                abs.setText(carDetailData.abs);
                esp.setText(carDetailData.esp);
                childSeat.setText(carDetailData.childSeat);
                autoSkylight.setText(carDetailData.autoSkylight);
                panoramaSkylight.setText(carDetailData.panoramaSkylight);
                autoDoor.setText(carDetailData.autoDoor);
                autoTrunk.setText(carDetailData.autoTrunk);
                autoWindshieldWiper.setText(carDetailData.autoWindshieldWiper);
                backWindshield.setText(carDetailData.backWindshield);
                frontBackAutoWindow.setText(carDetailData.frontBackAutoWindow);
                autoRearviewMirror.setText(carDetailData.autoRearviewMirror);
                rearviewMirrorWarm.setText(carDetailData.rearviewMirrorWarm);
                multifunctionSteeringWheel.setText(carDetailData.multifunctionSteeringWheel);
                cruiseControl.setText(carDetailData.cruiseControl);
                airCondition.setText(carDetailData.airCondition);
                autoAirCondition.setText(carDetailData.autoAirCondition);
                gps.setText(carDetailData.gps);
                carBackingRadar.setText(carDetailData.carBackingRadar);
                backEyeCamera.setText(carDetailData.backEyeCamera);
                leatherSeat.setText(carDetailData.leatherSeat);
                backSeatHeater.setText(carDetailData.backSeatHeater);
            } else if (url.equals("/api/appuser/collect-vehicle")) {
                // Shows the server's message, then records the new state in carDetailData so the
                // next favourite tap sends the opposite request.
                AppUtils.showToast(getApplicationContext(), value.msg, Toast.LENGTH_SHORT);
                carDetailData.isCollect = "1";
                fav.setImageResource(R.drawable.ic_to_fav_yellow);
                isCollected = true;

                // RESULT_OK is set on each successful collect or uncollect, so the calling screen
                // can tell the favourite state changed.
                setResult(RESULT_OK);
            } else if (url.equals("/api/appuser/un-collect-vehicle")) {
                AppUtils.showToast(getApplicationContext(), value.msg, Toast.LENGTH_SHORT);
                carDetailData.isCollect = "0";
                // The uncollected icon is picked to match the bar colour, as in the scroll
                // listener.
                if (isTitleDark) {
                    fav.setImageResource(R.drawable.ic_to_fav_black);
                } else {
                    fav.setImageResource(R.drawable.ic_to_fav_white);
                }
                isCollected = false;

                setResult(RESULT_OK);
            }
        }

        // For the detail path, this is where the response data is stored. It is cast to
        // CarDetailData, its colour code is given a name, the share fields are kept, and every
        // flag is rewritten as display text for onSuccess to show. Other paths are ignored here.
        @Override
        public void onFailure(ResponseData<Object> value, String url) {
            if (url.equals("/api/vehicle/vehicle-info")) {
                carDetailData = (CarDetailData) value.data;

                // Colour code 0 shows "--". Code n uses the first column of row n - 1 of
                // BaseModel.COLOR_NAMES, so code 3 reads COLOR_NAMES[2][0].
                if (carDetailData.color == 0) {
                    carDetailData.colorStr = "--";
                } else {
                    carDetailData.colorStr = BaseModel.COLOR_NAMES[carDetailData.color - 1][0];
                }

                // Kept for the share popup. shareUrl is replaced even when the new value is empty,
                // which makes the share button do nothing.
                shareTitle = carDetailData.title;
                shareUrl = carDetailData.share_url;
                //车辆属性
                carDetailData.mainSrs = carDetailData.mainSrs.equals("1") ? "有" : "无";
                // Each flag field becomes "有" only when it is exactly "1"; "0", an empty string or
                // any other value becomes "无". The fields are overwritten in place, so running
                // this twice would turn "有" into "无".
                carDetailData.frontBackSrs = carDetailData.frontBackSrs.equals("1") ? "有" : "无";
                carDetailData.frontBackHeadSts = carDetailData.frontBackHeadSts.equals("1") ? "有" : "无";
                carDetailData.tirePressureCheck = carDetailData.tirePressureCheck.equals("1") ? "有" : "无";

                //车辆功能
                carDetailData.centralLocking = carDetailData.centralLocking.equals("1") ? "有" : "无";
                carDetailData.remoteBoot = carDetailData.remoteBoot.equals("1") ? "有" : "无";
                carDetailData.abs = carDetailData.abs.equals("1") ? "有" : "无";
                carDetailData.esp = carDetailData.esp.equals("1") ? "有" : "无";
                carDetailData.childSeat = carDetailData.childSeat.equals("1") ? "有" : "无";
                carDetailData.autoSkylight = carDetailData.autoSkylight.equals("1") ? "有" : "无";
                carDetailData.panoramaSkylight = carDetailData.panoramaSkylight.equals("1") ? "有" : "无";
                carDetailData.autoDoor = carDetailData.autoDoor.equals("1") ? "有" : "无";
                carDetailData.autoTrunk = carDetailData.autoTrunk.equals("1") ? "有" : "无";
                carDetailData.autoWindshieldWiper = carDetailData.autoWindshieldWiper.equals("1") ? "有" : "无";
                carDetailData.backWindshield = carDetailData.backWindshield.equals("1") ? "有" : "无";
                carDetailData.frontBackAutoWindow = carDetailData.frontBackAutoWindow.equals("1") ? "有" : "无";
                carDetailData.autoRearviewMirror = carDetailData.autoRearviewMirror.equals("1") ? "有" : "无";
                carDetailData.rearviewMirrorWarm = carDetailData.rearviewMirrorWarm.equals("1") ? "有" : "无";
                carDetailData.multifunctionSteeringWheel = carDetailData.multifunctionSteeringWheel.equals("1") ? "有" : "无";
                carDetailData.cruiseControl = carDetailData.cruiseControl.equals("1") ? "有" : "无";
                carDetailData.airCondition = carDetailData.airCondition.equals("1") ? "有" : "无";
                carDetailData.autoAirCondition = carDetailData.autoAirCondition.equals("1") ? "有" : "无";
                carDetailData.gps = carDetailData.gps.equals("1") ? "有" : "无";
                carDetailData.carBackingRadar = carDetailData.carBackingRadar.equals("1") ? "有" : "无";
                carDetailData.backEyeCamera = carDetailData.backEyeCamera.equals("1") ? "有" : "无";
                carDetailData.leatherSeat = carDetailData.leatherSeat.equals("1") ? "有" : "无";
                carDetailData.backSeatHeater = carDetailData.backSeatHeater.equals("1") ? "有" : "无";
            }
        }

        // Errors only show the message; the views and carDetailData are left as they were.
        @Override
        public void onError(String message, int errorCode, String url) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    };

    /**
     * One handler serves the four bound views, dispatched on the view id.
     */
    @OnClick({R.id.fav, R.id.iv_left, R.id.go_to_recharge, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fav:
                // The request is chosen from the last confirmed server state, not from the icon
                // currently shown. Before the detail has come there is none, and the tap does nothing.
                if (carDetailData == null) {
                    break;
                }
                // "0" sends collect and any other value sends uncollect. The response for that
                // path then updates isCollect.
                if (carDetailData.isCollect.equals("0")) {
                    collectPresenter.collectVehicle(carId);
                } else {
                    collectPresenter.uncollectVehicle(carId);
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.go_to_recharge:
                // Opens the consult dialog for this car id, using the app's Dialog style.
                new ConsultDialog(this, R.style.Dialog, null, carId).show();
                break;
            case R.id.share:

                // Sharing first requests external storage read and write permissions with request
                // code 100. The result is observed on the main thread because the popup works with
                // views.
                if (!TextUtils.isEmpty(shareUrl)) {
                    Subscription subscribe = AppUtils.requestPermissions(this, resultDispatcher, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 100)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(resultCode -> {
                                // The popup opens only for RESULT_SKIPPED; any other result code
                                // leaves the tap without effect.
                                if (resultCode == AppUtils.RESULT_SKIPPED) {
                                    // The share action and popup are built on the first share and
                                    // reused afterwards, so later taps open the same popup
                                    // instance.
                                    if (shareAction == null) {
                                        shareAction = new ShareAction(this);
                                    }
                                    if (shareHelper == null) {
                                        shareHelper = new SharePopupWindow(this, shareAction, rootView);
                                    }

                                    // Shares as a link: only the URL and title are passed, and the
                                    // remaining optional fields are null.
                                    shareHelper.showShareDetailed(rootView, shareUrl, null, null, null, null, null, null, shareTitle, SharePopupWindow.MODE_LINK);
                                }
                            }, Throwable::printStackTrace);
                    // Added to destroySubscriptions, the same list the models receive, so it
                    // follows the activity's destroy-time cleanup like their requests.
                    destroySubscriptions.add(subscribe);
                }
                break;
        }
    }

    /**
     * Claims the touch only when the pager shows a picture after the first and the touch lies
     * inside the pager's hit rectangle. On the first picture, or anywhere else, it returns false.
     */
    @Override
    public boolean intercept(MotionEvent ev) {
        // The null check covers calls made before ButterKnife has bound the views.
        if (headViewPage != null && headViewPage.getCurrentItem() > 0) {
            Rect rect = new Rect();
            headViewPage.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }


    /**
     * A pager adapter that builds a new header page on demand for each position, from a fixed list
     * of picture URLs. Pages are not reused.
     */
    static class CarHeadAdapter extends PagerAdapter {

        /**
         * Replaced by the constructor's list without copying it, so later changes to that list
         * change the page count.
         */
        private List<String> imageUrls = new ArrayList<>();
        private Activity activity;

        /**
         * Returns the page view itself as the key object, which is why isViewFromObject can
         * compare by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createHeadView(container, position);
        }


        /**
         * The activity must be a NewCarDetailActivity, because page clicks cast it to read
         * carDetailData.
         */
        CarHeadAdapter(Activity activity, ArrayList<String> imageUrls) {
            this.activity = activity;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Inflates a page and adds it to the container. It then wires the click that opens the
         * picture viewer and starts the image load.
         */
        public View createHeadView(ViewGroup container, int position) {
            HeadViewHolder holder = new HeadViewHolder();
            holder.itemView = new WeakReference<>(LayoutInflater.from(activity).inflate(R.layout.item_car_detail_head, null));
            holder.imageRef = new WeakReference<>((ImageView) holder.itemView.get().findViewById(R.id.iv_head));
            holder.image = holder.imageRef.get();
            // The same 3:2 size as the header, e.g. 1080 x 720 px. It is passed explicitly because
            // the page is inflated without a parent.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(App.screenWidth, (int) (Float.valueOf(App.screenWidth) / 1.5f));
            container.addView(holder.itemView.get(), layoutParams);

            holder.image.setOnClickListener(v -> {
                // The viewer opens only once the detail has arrived and its first picture group is
                // present; earlier taps do nothing.
                if (((NewCarDetailActivity) activity).carDetailData != null && ((NewCarDetailActivity) activity).carDetailData.imgs1 != null) {
                    Bundle bundle = new Bundle();
                    // Passes the whole detail object and the tapped page's URL so the viewer can
                    // start at that picture. The shared element name links the transition to the
                    // tapped image.
                    bundle.putSerializable("cardeatail_data", ((NewCarDetailActivity) activity).carDetailData);
                    bundle.putString("current_img", imageUrls.get(position));
                    AppUtils.openActivityWithTransition(activity, PictureActivity.class, bundle, true, holder.image, "buy_car_img_inside");
                }
            });

            // Loads at high priority, showing the default car drawable while loading and on
            // failure.
            ImageLoader.loadUrl(activity, imageUrls.get(position))
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.ic_car_default)
                    .error(R.drawable.ic_car_default)
                    .crossFade()
                    .into(holder.image);

            return holder.itemView.get();
        }

        /**
         * Pages are removed and not cached, so a page scrolled back into range is inflated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * An identity check, matching instantiateItem, which returns the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Holds the page view and image while createHeadView runs. image is a strong reference,
         * while the other two are weak.
         */
        static class HeadViewHolder {
            private WeakReference<View> itemView;
            private WeakReference<ImageView> imageRef;
            private ImageView image;
        }
    }

}
