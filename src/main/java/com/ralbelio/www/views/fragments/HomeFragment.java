/*
 * Shows a home list of news items under a top item drawn from the selected vehicle, with a title
 * bar whose text, arrow and manager link follow the login state, the selected vehicle and the
 * scroll position. One LoadCallback serves both the vehicle request and the news request and tells
 * them apart by URL. A vehicle-list result is first resolved into a selection in onFailure;
 * onSuccess then updates the title and either chains a news load or, when needReload is set, only
 * redraws. Top refresh resets paging and reruns onFirstShow, bottom refresh asks for the next news
 * page, and pageNo is rolled back when a page lies past the end or the request errors. The chosen
 * vehicle lives in MainActivity.instance.messageData and is also written to user preferences,
 * which are read back when that field is null.
 */
package com.ralbelio.www.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.model.request.NewsModel;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.views.AddManagerCarsActivity;
import com.ralbelio.www.views.CarsManagerActivity;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.ScheduledProtectedeFirstActivity;
import com.ralbelio.www.views.adapter.HomeNewsAdapter;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.MessagePopupWindow;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class HomeFragment extends BaseFragment implements PopupWindow.OnDismissListener, SwipeRefreshLayoutLoading.LoadingListener, MessagePopupWindow.OnMessageSelectedListener {
    private static final String KEY = "key";
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.title_bg) View titleBg;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.arr) ImageView arr;
    @BindView(R.id.car_manager) TextView carManager;
    @BindView(R.id.title_layout) TitleBarWithStatebar titleLayout;
    @BindView(R.id.loading) LoadingDialog loading;
    private HomeNewsAdapter adapter;//新闻适配器
    private MessagePopupWindow carPopup;//车辆信息弹框
    private List<MessageData> carTitles;//车辆信息数据集合
    private MyCarInfoData carInfo;//车辆信息集合
    private CarAssessModel vehicleRequest;//请求车辆信息数据
    private NewsModel newsRequest;//请求新闻数据
    private int alphaThreshold;//toolbar开始透明的滑动阈值
    private int titleBgThreshold;//toolbar背景开始透明的滑动阈值
    private int selectedIndex = 0;//选择车辆的下标，默认位第一个
    private int pageNo = 1;//下拉加载请求的页面
    private boolean loggedIn;//是否已经登录
    private boolean needReload = false;//车辆列表刷新后是否跳过新闻请求
    /**
     * Set as the callback of both vehicleRequest and newsRequest in initViews; every method
     * branches on the request URL, so a new endpoint needs its own branch in each.
     */
    private LoadCallback<ResponseData<Object>> listener = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            //顶部加载刷新等待框
            if (!swipeRefreshLayout.isRefreshing()) {
                // The blocking dialog is shown only when the swipe spinner is not already running,
                // so a pull refresh does not show two indicators at once.
                loading.showLoading();
            }
        }

        @Override
        public void onLoadEnd() {
            loading.hideLoading();
            // Clears the flag set by onTopRefresh; onVisible passes this flag to setRefreshing, so
            // a finished load stops the spinner from being restored.
            lock = false;
            // Both the top and bottom indicators are cleared because the callback does not know
            // which gesture started the load.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setRefreshingFromBottom(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(ResponseData<Object> response, String url) {
            if (url.equals("/api/vehicle/user-vehicle-list")) {
                // Position 0 is the top item, which the adapter draws from carInfo, so it is
                // rebound after onFailure has changed the selection.
                adapter.notifyItemChanged(0);
                if (carPopup != null) {
                    // The popup exists only after the first title click; it then gets the new
                    // titles list, which is null when the user has no vehicles.
                    carPopup.setMessages(carTitles);
                }
                //判断是否有默认车辆
                if (adapter.carInfo == null) {
                    // With no selected vehicle the title becomes the add-car prompt, which
                    // onViewClicked matches by text to open the add screen.
                    title.setText("添加您的爱车");
                    arr.setVisibility(View.GONE);
                    carManager.setVisibility(View.GONE);
                } else {
                    // Relies on onFailure having set messageData whenever adapter.carInfo is
                    // non-null.
                    title.setText(MainActivity.instance.messageData.title);
                    arr.setVisibility(View.VISIBLE);
                    carManager.setVisibility(View.VISIBLE);
                }
                // On a plain load the news request is chained after the vehicle list, so both
                // arrive in order; after onDataRefresh, adding a car or a booking result,
                // needReload skips the news, is cleared, and the list is redrawn and scrolled to
                // the top.
                if (!needReload) {
                    newsRequest.loadNews("0", pageNo, "HomeFragment");
                } else {
                    needReload = false;
                    adapter.notifyDataSetChanged();
                    title.setAlpha(1);
                    recyclerView.scrollToPosition(0);
                }
            } else if (url.equals("/api/web/app-news-list")) {
                // Pages hold 10 items: with count 25 there are ceil(2.5) = 3 pages, so a request
                // for page 4 sets pageNo back to 3 and adds nothing; page 1 is never rolled back.
                MainNewsData data = (MainNewsData) response.data;
                if (pageNo > 1 && Math.ceil(data.count / (float) 10) < pageNo) {
                    pageNo--;
                    adapter.notifyDataSetChanged();
                } else {
                    // Page 1 replaces the list, later pages append; an empty result still notifies
                    // so a cleared list is redrawn.
                    if (pageNo == 1) adapter.getItems().clear();
                    if (data.res.size() == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.updateItems(data.res, true);
                    }
                }
            }
        }

        // The vehicle branch of onSuccess reads the adapter's carInfo, carTitles and messageData set
        // here.
        @SuppressWarnings("unchecked")
        @Override
        public void onFailure(ResponseData data, String url) {
            // The vehicle list is resolved here, before onSuccess runs, into carTitles, carInfo,
            // adapter.carInfo and the shared selection.
            if (url.equals("/api/vehicle/user-vehicle-list")) {
                carInfo = (MyCarInfoData) data.data;
                if (carInfo.carInfoList != null) {
                    carTitles = carInfo.titles;
                    // No titles means no usable vehicle: the stored selection and all vehicle
                    // state are cleared and the method returns early.
                    if (carTitles == null || carTitles.isEmpty()) {
                        App.userPrefs.setCarInfoSelectedTitle((MessageData) null);
                        adapter.carInfo = null;
                        carTitles = null;
                        carInfo = null;
                        MainActivity.instance.messageData = null;
                        return;
                    }
                    // The in-memory selection wins; otherwise the one saved in preferences is
                    // tried.
                    MainActivity.instance.messageData = MainActivity.instance.messageData == null ? App.userPrefs.getCarInfoSelectedTitle() : MainActivity.instance.messageData;
                    // contains and indexOf use MessageData.equals, so a saved selection is kept
                    // only if an equal entry is still in the new list.
                    if (MainActivity.instance.messageData != null && carTitles.contains(MainActivity.instance.messageData)) {
                        adapter.carInfo = carInfo.getSelectedData(MainActivity.instance.messageData.id);
                        selectedIndex = carTitles.indexOf(MainActivity.instance.messageData);
                    } else {
                        // Otherwise the first vehicle is selected and saved; carTitles and
                        // carInfo.carInfoList are read with the same index throughout this class.
                        MainActivity.instance.messageData = carTitles.get(0);
                        App.userPrefs.setCarInfoSelectedTitle(MainActivity.instance.messageData);
                        adapter.carInfo = carInfo.carInfoList.get(0);
                        selectedIndex = 0;
                    }
                } else {
                    // A null vehicle list clears state the same way as an empty titles list.
                    App.userPrefs.setCarInfoSelectedTitle((MessageData) null);
                    adapter.carInfo = null;
                    carTitles = null;
                    carInfo = null;
                    MainActivity.instance.messageData = null;
                }
            } else if (url.equals("/api/web/app-news-list")) {

            }
        }

        @Override
        public void onError(String description, int code, String url) {
            // Undoes the increment from onBottomRefresh: a failed page 3 leaves pageNo at 2. A
            // failed page 1 leaves 0, which the next bottom refresh turns back into 1.
            if (url.equals("/api/web/app-news-list")) pageNo--;
            AppUtils.showToast(context.getApplicationContext(), description, Toast.LENGTH_SHORT);
        }
    };

    /**
     * 初始化
     */
    public static HomeFragment newInstance(String param1) {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews(View view) {
        // The request models and their callback are made once per fragment instance and kept when
        // initViews runs again for a new view.
        if (vehicleRequest == null) {
            vehicleRequest = new CarAssessModel(context, destroySubscriptions, pauseSubscriptions);
            newsRequest = new NewsModel(context, destroySubscriptions, pauseSubscriptions);
            vehicleRequest.setCallback(listener);
            newsRequest.setCallback(listener);
        }
        LinearLayoutManager manager = new LinearLayoutManager(context);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        adapter = new HomeNewsAdapter(context, this);
        recyclerView.setAdapter(adapter);
        arr.setVisibility(View.GONE);
        carManager.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
        // The spinner's end position is twice refresh_height (shift left by one).
        int refreshHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_height) << 1;
        swipeRefreshLayout.setProgressViewEndTarget(true, refreshHeight);
        //计算toolbar和背景开始透明的滑动阈值
        TypedArray actionbarSizeTypedArray = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float toolbarHeight = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.home_login_tv_height);
        int topHeight = getResources().getDimensionPixelSize(R.dimen.home_top_height);
        // Half of what is left of the top area after the title and toolbar heights: top 600 px,
        // title 100 px, toolbar 168 px gives (332) >> 1 = 166 px.
        alphaThreshold = (topHeight - titleHeight - (int) toolbarHeight) >> 1;
        int infoMargin = getResources().getDimensionPixelSize(R.dimen.home_info_margin_bottom);
        int infoHeight = getResources().getDimensionPixelSize(R.dimen.home_info_btn_height);
        // Scroll distance at which the title background becomes fully opaque: top 600 px minus a
        // 40 px margin and a 120 px button gives 440 px.
        titleBgThreshold = topHeight - infoMargin - infoHeight;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Title and background alpha are recomputed on every scroll step.
                updateTitleAlpha();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onDataRefresh() {
        // The login flag is read on an io thread and applied on the main thread; the subscription
        // is tied to destroySubscriptions.
        destroySubscriptions.add(Observable.just(0)
                .map(ignored -> App.userPrefs.isLogin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoggedIn -> {
                    if (isLoggedIn) {
                        // The title is reset only when the login state changes; needReload makes
                        // the vehicle reload skip the news request.
                        if (isLoggedIn != loggedIn) {
                            loggedIn = isLoggedIn;
                            title.setText("添加您的爱车");
                        }
                        needReload = true;
                        vehicleRequest.loadUserVehicles(false);
                    } else {
                        // On logout the vehicle state is cleared once, at the moment the state
                        // changes.
                        if (isLoggedIn != loggedIn) {
                            loggedIn = isLoggedIn;
                            title.setText("登陆/注册");
                            arr.setVisibility(View.GONE);
                            carManager.setVisibility(View.GONE);
                            adapter.carInfo = null;
                            carTitles = null;
                            carInfo = null;
                        }
                    }
                    // Copies the fragment's loggedIn, which now equals isLoggedIn, into the
                    // adapter and redraws the top item only when they differ.
                    if (adapter != null && adapter.loggedIn != isLoggedIn) {
                        adapter.loggedIn = loggedIn;
                        adapter.notifyItemChanged(0);
                    }
                    recyclerView.scrollToPosition(0);
                }, Throwable::printStackTrace)
        );
    }

    @Override
    protected void onVisible() {
        // Brings the top spinner back if a top refresh is still pending when the fragment is shown
        // again.
        swipeRefreshLayout.setRefreshing(lock);
    }

    @Override
    public void onFirstShow() {
        // Logged-in users get the vehicle list first, and its onSuccess chains the news;
        // logged-out users get the news directly.
        if (loggedIn) {
            vehicleRequest.loadUserVehicles(false);
        } else {
            newsRequest.loadNews("0", pageNo, "HomeFragment");
        }
    }

    /**
     * 页面第一项是否可见
     */
    public boolean isTopVisible() {
        // Only the first attached child is checked: true while the top layout is still that child,
        // i.e. the list has not scrolled past it.
        if (recyclerView.getChildAt(0).getId() == R.id.home_top_ll) {
            return true;
        }
        return false;
    }

    /**
     * 滑动时更改标题和标题背景的透明度
     */
    private void updateTitleAlpha() {
        if (isTopVisible()) {
            View firstView = recyclerView.getChildAt(0);
            //获取第一项可见的条目顶端距离父视图的y坐标
            float absY = Math.abs(firstView.getTop());
            if (adapter.carInfo == null) {
                // Without a vehicle the title fades in late: with alphaThreshold 166 it stays at 0
                // until about 232 px of scroll (1.4 × 166) and reaches 1 at about 398 px, with
                // negatives clamped to 0.
                float alpha = (absY / alphaThreshold) - 1.4f;
                // Once the title is already opaque, further scrolling past 1 changes nothing.
                if (alpha > 1 && title.getAlpha() == 1) {
                } else {
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    title.setAlpha(alpha);
                    // In this case the background is either hidden or fully shown, and turns on
                    // only when the title alpha reaches 1 or more.
                    if (title.getAlpha() >= 1) {
                        titleBg.setAlpha(1);
                    } else {
                        titleBg.setAlpha(0);
                    }
                }
            } else {
                // With a vehicle the background fades linearly: absY 220 over a 440 px threshold
                // gives 0.5, capped at 1 beyond it.
                if (absY > titleBgThreshold) {
                    titleBg.setAlpha(1);
                } else {
                    float bgAlpha = absY / titleBgThreshold;
                    titleBg.setAlpha(bgAlpha);
                }
                // When the background becomes opaque, the title switches to the booking prompt and
                // the arrow and manager link are hidden; arr.isShown makes each switch happen once
                // per crossing, and scrolling back restores the vehicle title.
                if (loggedIn) {
                    if (titleBg.getAlpha() >= 1) {
                        if (arr.isShown()) {
                            title.setText("立即预约保养");
                            title.setAlpha(1);
                            arr.setVisibility(View.GONE);
                            carManager.setVisibility(View.GONE);
                        }
                    } else {
                        if (!arr.isShown()) {
                            title.setText(MainActivity.instance.messageData.title);
                            arr.setVisibility(View.VISIBLE);
                            carManager.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTopRefresh() {
        // Marks a top refresh as in progress until onLoadEnd.
        lock = true;
        // A top refresh restarts paging at page 1 and then follows the same load path as the first
        // show.
        pageNo = 1;
        onFirstShow();
    }

    @Override
    public void onBottomRefresh() {
        pageNo++;
        // Keeps the requested page at least 1.
        if (pageNo < 1) pageNo = 1;
        newsRequest.loadNews("0", pageNo, "HomeFragment");
    }

    @OnClick({R.id.title, R.id.arr, R.id.car_manager})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title:
            case R.id.arr:
                // The action is chosen by the title text, so these strings must match those set
                // elsewhere in this class; any other text is a vehicle name and opens the picker.
                CharSequence sequence = title.getText();
                if (sequence.equals("登陆/注册")) {
                    AppUtils.startActivityNoStack(context, new Intent(context, LoginActivity.class), true);
                } else if (sequence.equals("立即预约保养")) {
                    openScheduledProtection();
                } else if (sequence.equals("添加您的爱车")) {
                    openAddCar();
                } else {
                    // The popup is built once and reused; it is filled from carTitles if it has no
                    // items yet.
                    if (carPopup == null) {
                        carPopup = new MessagePopupWindow(context, titleLayout, this, this, carTitles, false);
                    }
                    if (carPopup.adapter.getDataCount() == 0) {
                        carPopup.adapter.addAllItems(carTitles);
                    }
                    // Opens the picker anchored to the title bar, marking the current selection.
                    carPopup.showAt(titleLayout, MainActivity.instance.messageData);
                }
                break;
            case R.id.car_manager:
                AppUtils.openActivity(context, CarsManagerActivity.class, true);
                break;
        }
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Puts the current carInfo into the intent on an io thread, then starts the booking screen for
     * a result with request code 100; RESULT_OK sets needReload and reloads the vehicle list
     * without the news.
     */
    private void openScheduledProtection() {
        destroySubscriptions.add(Observable.just(new Intent(context, ScheduledProtectedeFirstActivity.class))
                .map(intent -> intent.putExtra("MyCarInfoData", carInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    destroySubscriptions.add(resultDispatcher.startFragmentForResult(HomeFragment.this, intent, 100, null)
                            .map(rxActivityResult -> rxActivityResult.getResultCode() == Activity.RESULT_OK ? true : false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(loged -> {
                                if (loged) {
                                    needReload = true;
                                    vehicleRequest.loadUserVehicles(false);
                                }
                            })
                    );
                })
        );
    }

    /**
     * Opens the add-car screen for a result; with FLAG_ACTIVITY_REORDER_TO_FRONT an existing
     * instance is brought forward rather than stacked again. RESULT_OK reloads the vehicle list
     * without the news.
     */
    public void openAddCar() {
        Intent intent = new Intent(context, AddManagerCarsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        destroySubscriptions.add(
                resultDispatcher.startFragmentForResult(HomeFragment.this, intent, 100, null)
                        .map(rxActivityResult -> rxActivityResult.getResultCode() == Activity.RESULT_OK ? true : false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loged -> {
                            if (loged) {
                                needReload = true;
                                vehicleRequest.loadUserVehicles(false);
                            }
                        }, Throwable::printStackTrace));

    }

    @Override
    public void onMessageSelected(MessageData data) {
        // Picking the vehicle that is already selected, or a pick arriving before the popup
        // exists, does nothing.
        if (carPopup != null && !data.equals(MainActivity.instance.messageData)) {
            destroySubscriptions.add(Observable.just(0)
                    .map(ignored -> {
                        // Looks up the index in carTitles and takes the vehicle at that index; if
                        // the entry is absent, indexOf gives -1, the get throws, the error is
                        // printed and the selection stays as it was.
                        selectedIndex = carTitles.indexOf(data);
                        adapter.carInfo = carInfo.carInfoList.get(selectedIndex);
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        if (success) {
                            MainActivity.instance.messageData = data;
                            title.setText(data.title);
                            carPopup.setMessages(carTitles);
                            adapter.notifyItemChanged(0);
                        }
                    }, Throwable::printStackTrace));
        }
    }
}
