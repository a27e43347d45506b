/*
 * Hosts a list whose pager adapter shows a banner and a pager of BuyCarsListFragment lists, and
 * acts as their Refreshable parent. A pull from the top sets lock and reloads the banner. On
 * success, bannerCallback disables bottom loading on every list and starts the current list's top
 * refresh. That list's onLoadEnd calls setRefreshing(false), which clears lock and re-enables
 * bottom loading. currentPage is kept by two page-change listeners and chooses which list answers
 * nested-scroll queries and which list is refreshed.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.BannerData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.AddSubscribtionActivity;
import com.ralbelio.www.views.SearchActivity;
import com.ralbelio.www.views.adapter.BuyPagerAdapter;
import com.ralbelio.www.views.callbacks.Refreshable;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.RecyclerViewNestedScrollingParent;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class BuyFragment extends BaseFragment implements Refreshable,
        RecyclerViewNestedScrollingParent.NestedScrollChild,
        SwipeRefreshLayoutLoading.LoadingListener {
    @BindView(R.id.recyclerViewList)
    RecyclerViewNestedScrollingParent recyclerViewList;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutLoading swipeRefreshLayout;
    @BindView(R.id.loading)
    LoadingDialog loading;

    /**
     * Created once per instance and reused if the view is rebuilt.
     */
    public VehicleModel bannerRepository;
    private BuyPagerAdapter pagerAdapter;
    /**
     * Index into realCarsFragments, updated by both page-change listeners.
     */
    public int currentPage = 0;

    public LoadCallback<ResponseData<BannerData[]>> bannerCallback = new LoadCallback<ResponseData<BannerData[]>>() {
        @Override
        public void onLoadStart() {
            // While lock is set a pull refresh is running and its spinner is already visible, so
            // the dialog is skipped.
            if (!lock) {
                loading.showLoading();
            }
        }

        @Override
        public void onLoadEnd() {
            loading.hideLoading();
        }

        @Override
        public void onSuccess(ResponseData<BannerData[]> response, String msg) {
            // Only the first banner of the array is used, shown in adapter row 0.
            pagerAdapter.banner = response.data[0];
            pagerAdapter.notifyItemChanged(0);
            // A top refresh disables bottom loading on every list and reloads page 1 of the
            // visible one. That list's onLoadEnd calls setRefreshing(false), which clears lock and
            // re-enables bottom loading.
            if (lock) {
                for (int i = 0; i < pagerAdapter.realCarsFragments.length; i++) {
                    ((BuyCarsListFragment) pagerAdapter.realCarsFragments[i]).setBottomRefreshDisabled(true);
                }
                ((BuyCarsListFragment) pagerAdapter.realCarsFragments[currentPage]).onTopRefresh();
            }
        }

        @Override
        public void onFailure(ResponseData<BannerData[]> response, String msg) {
        }

        @Override
        public void onError(String code, int status, String msg) {
            // Ends the pull refresh and re-enables bottom loading on every list.
            setRefreshing(false);
            AppUtils.showToast(context.getApplicationContext(), code, Toast.LENGTH_SHORT);
        }
    };

    public static BuyFragment newInstance(String key) {
        Bundle args = new Bundle();
        BuyFragment buyFragment = new BuyFragment();
        buyFragment.setArguments(args);
        return buyFragment;
    }

    @Override
    protected void initViews(View root) {
        if (bannerRepository == null) {
            bannerRepository = new VehicleModel(context, destroySubscriptions, pauseSubscriptions);
            bannerRepository.setCallback(bannerCallback);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerViewList.addItemDecoration(decoration);
        recyclerViewList.setLayoutManager(layoutManager);
        // The spinner stops at twice the refresh height, so with 60 pixels the shift gives 120.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.refresh_height) << 1);
        pagerAdapter = new BuyPagerAdapter(context, this);
        recyclerViewList.setAdapter(pagerAdapter);
        // The scrolling parent queries this fragment, which forwards each query to the list at
        // currentPage.
        recyclerViewList.nestedScrollChild = this;
        swipeRefreshLayout.setOnRefreshLoadingListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    protected void onVisible() {
        // Restores the top spinner to match lock when the fragment becomes visible again.
        swipeRefreshLayout.setRefreshing(lock);
    }

    @Override
    public void onFirstShow() {
        // The banner arrives later through bannerCallback.onSuccess, which updates row 0.
        bannerRepository.blockWeb("6");
        pagerAdapter.getItems().add("");
        pagerAdapter.notifyItemChanged(2);
    }

    @OnClick({R.id.subscription, R.id.iv_left, R.id.title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both the left icon and the title open the search screen.
            case R.id.iv_left:
            case R.id.title:
                AppUtils.openActivity(context, SearchActivity.class, true);
                break;
            case R.id.subscription:
                AppUtils.openActivity(context, AddSubscribtionActivity.class, true);
                break;
        }
    }

    /**
     * Once scrolling settles, currentPage is copied onto buyViewPager with animation.
     */
    public ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles, buyViewPager moves to the same page with animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pagerAdapter.buyViewPager != null) {
                        pagerAdapter.buyViewPager.setCurrentItem(currentPage, true);
                    }
                }
            }
        };
    }

    /**
     * Copies each selected page onto realCarsViewPager right away, so the list pager follows.
     */
    public ViewPager.OnPageChangeListener createPagerSyncListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (pagerAdapter.realCarsViewPager != null) {
                    pagerAdapter.realCarsViewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        // The list at currentPage must implement NestedScrollChild, or this cast throws.
        return ((RecyclerViewNestedScrollingParent.NestedScrollChild) pagerAdapter.realCarsFragments[currentPage]).getAdapter();
    }

    @Override
    public int getScrollOffset() {
        return ((RecyclerViewNestedScrollingParent.NestedScrollChild) pagerAdapter.realCarsFragments[currentPage]).getScrollOffset();
    }

    @Override
    public void onTopRefresh() {
        // lock is set before the request so that onLoadStart skips the dialog and onSuccess takes
        // the refresh path.
        lock = true;
        bannerRepository.blockWeb("6");
    }

    /**
     * Bottom loading is handled inside each BuyCarsListFragment.
     */
    @Override
    public void onBottomRefresh() {

    }

    @Override
    public boolean isRefreshing() {
        // Reports this fragment's own top spinner, which the lists check before showing their
        // dialog.
        return swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean val) {
        // Updates lock and the spinner together. Bottom loading is re-enabled on every list
        // whatever val is; onSuccess disables it only while lock is set.
        lock = val;
        swipeRefreshLayout.setRefreshing(val);
        for (int i = 0; i < pagerAdapter.realCarsFragments.length; i++) {
            ((BuyCarsListFragment) pagerAdapter.realCarsFragments[i]).setBottomRefreshDisabled(false);
        }
    }
}
