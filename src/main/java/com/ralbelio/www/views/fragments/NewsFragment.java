/*
 * Hosts a news screen built from one outer nested-scrolling list, whose adapter holds a banner row
 * and a pager of news list pages, under a pull-to-refresh layout. The banner is loaded through
 * VehicleModel.blockWeb and arrives in newsCallback. On a pull refresh, the callback also turns
 * off bottom refresh on every page and asks the current page to refresh. currentTab is kept up to
 * date by two page listeners and chooses which page answers the nested-scroll and visibility
 * calls. The inherited lock flag marks a refresh that is in flight.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.ParentVisibilityCallback;
import com.ralbelio.www.model.beans.BannerData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.NewsPagerAdapter;
import com.ralbelio.www.views.callbacks.Refreshable;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.RecyclerViewNestedScrollingParent;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class NewsFragment extends BaseFragment implements Refreshable, RecyclerViewNestedScrollingParent.NestedScrollChild,
    SwipeRefreshLayoutLoading.LoadingListener {

  /**
   * The text argument is never stored; the arguments Bundle is empty.
   */
  public static NewsFragment newInstance(String text) {
    Bundle bundle = new Bundle();
    NewsFragment fragment = new NewsFragment();
    fragment.setArguments(bundle);
    return fragment;
  }


  public VehicleModel newsModel;
  private NewsPagerAdapter pagerAdapter;
  /**
   * Index into pagerAdapter.realNewsFragments. It must stay within that array, because the
   * delegating methods below use it as an index directly.
   */
  public int currentTab = 0;

  @BindView(R.id.recyclerViewList) RecyclerViewNestedScrollingParent recyclerViewList;
  @BindView(R.id.loading) LoadingDialog loading;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayoutLoading swipeRefreshLayout;


  @Override protected int getLayoutId() {
    return R.layout.fragment_news;
  }



  @Override protected void initViews(View rootView) {
    if (newsModel == null) {
      newsModel = new VehicleModel(context, destroySubscriptions, pauseSubscriptions);
      newsModel.setCallback(newsCallback);
    }
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    recyclerViewList.addItemDecoration(decoration);
    recyclerViewList.setLayoutManager(layoutManager);
    pagerAdapter = new NewsPagerAdapter(context, this);
    recyclerViewList.setAdapter(pagerAdapter);
    // Lets the nested-scrolling parent ask this fragment, and through it the current page, for the
    // adapter and the scroll offset.
    recyclerViewList.nestedScrollChild = this;
    swipeRefreshLayout.setOnRefreshLoadingListener(this);
  }

  @Override protected ParentVisibilityCallback getParentCallback() {
    // Visibility is passed on to the current page, so that page must implement
    // ParentVisibilityCallback or the cast throws.
    return ((ParentVisibilityCallback) pagerAdapter.realNewsFragments[currentTab]);
  }

  @Override protected void onVisible() {
    swipeRefreshLayout.setRefreshing(lock);
  }

  private LoadCallback<ResponseData<BannerData[]>> newsCallback = new LoadCallback<ResponseData<BannerData[]>>() {
    @Override public void onLoadStart() {
      // During a pull refresh the swipe spinner already shows progress, so the loading dialog is
      // skipped.
      if (!lock) {
        loading.showLoading();
      }
    }

    @Override public void onLoadEnd() {
      loading.hideLoading();
    }

    @Override public void onSuccess(ResponseData<BannerData[]> data, String message) {
      // Only the first banner in the response is used, and then adapter row 0 is redrawn. An empty
      // array throws at this line.
      pagerAdapter.banner = data.data[0];
      pagerAdapter.notifyItemChanged(0);
      // On a pull refresh, bottom loading is turned off on every page before the current page
      // refreshes; setRefreshing(false) turns it back on.
      if (lock) {
        for (int i = 0; i < pagerAdapter.realNewsFragments.length; i++) {
          ((NewsListFragment) pagerAdapter.realNewsFragments[i]).setBottomRefreshDisabled(true);
        }
        ((NewsListFragment) pagerAdapter.realNewsFragments[currentTab]).onTopRefresh();
      }
    }

    @Override public void onFailure(ResponseData<BannerData[]> data, String message) {

    }

    @Override public void onError(String errorMessage, int errorId, String code) {
      // Stops any refresh, clears lock, and shows the error text as a short toast.
      setRefreshing(false);
      AppUtils.showToast(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
    }
  };
  @Override public void onFirstShow() {
    newsModel.blockWeb("5");
    pagerAdapter.getItems().add("");
    pagerAdapter.notifyItemChanged(2);
  }

  public void onEmptyHook() {

  }

  @Override public BaseRecyclerAdapter getAdapter() {
    return ((RecyclerViewNestedScrollingParent.NestedScrollChild) pagerAdapter.realNewsFragments[currentTab]).getAdapter();
  }

  @Override public int getScrollOffset() {
    return ((RecyclerViewNestedScrollingParent.NestedScrollChild) pagerAdapter.realNewsFragments[currentTab]).getScrollOffset();
  }

  /**
   * Setting lock first makes onLoadStart skip the dialog and makes onSuccess refresh the current
   * page as well.
   */
  @Override public void onTopRefresh() {
    lock = true;
    newsModel.blockWeb("5");
  }

  @Override public void onBottomRefresh() {

  }

  @Override public boolean isRefreshing() {
    return swipeRefreshLayout.isRefreshing();
  }

  @Override public void setRefreshing(boolean refresh) {
    // Keeps lock and the spinner together, and turns bottom refresh back on for every page,
    // undoing what onSuccess turned off.
    lock = refresh;
    swipeRefreshLayout.setRefreshing(refresh);
    for (int i = 0; i < pagerAdapter.realNewsFragments.length; i++) {
      ((NewsListFragment) pagerAdapter.realNewsFragments[i]).setBottomRefreshDisabled(false);
    }
  }

  public ViewPager.OnPageChangeListener createPageChangeListener() {
    return new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // Only records the tab here; moving newsViewPager to match waits until the idle state below.
      @Override public void onPageSelected(int position) {
        currentTab = position;
      }

      // Once scrolling settles, newsViewPager is moved to currentTab, if it exists.
      @Override public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          if (pagerAdapter.newsViewPager != null) {
            pagerAdapter.newsViewPager.setCurrentItem(currentTab, true);
          }
        }
      }
    };
  }

  public ViewPager.OnPageChangeListener createPagerScrollListener() {
    return new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // This listener moves realNewsViewPager at once on each selection. Both listeners write
        // the same currentTab.
        currentTab = position;
        if (pagerAdapter.realNewsViewPager != null) {
          pagerAdapter.realNewsViewPager.setCurrentItem(position);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    };
  }
}
