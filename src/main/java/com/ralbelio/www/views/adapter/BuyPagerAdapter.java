/*
 * Drives the buy screen as a fixed-layout recycler list. Position 0 is a banner with car-type and
 * price shortcuts that open FavCarsListActivity. Position 1 is a tab strip over a pager of
 * placeholder fragments. Every later position is a pager of car-list fragments. When the pager
 * rows are created, they are wired to the owning BuyFragment, which is reached through a weak
 * reference. That wiring gives them the fragment's FragmentManager and its page listeners. The
 * created pagers are kept in public fields so other code can drive them. The banner image comes
 * from the public banner field, which must be set before the row is bound.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.TabPagerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BannerData;
import com.ralbelio.www.model.request.NewsModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.fragments.BuyCarsListFragment;
import com.ralbelio.www.views.fragments.BuyFragment;
import com.ralbelio.www.views.fragments.EmptyFragment;
import com.ralbelio.www.views.widgets.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;

public class BuyPagerAdapter extends BaseRecyclerAdapter<String> {

    public BuyPagerAdapter(Context context, BuyFragment fragment) {
        super(context, new int[]{TYPE_BANNER, TYPE_TABS, TYPE_REAL_CARS},
                new int[]{R.layout.item_buy_top, R.layout.item_buy_ptab, R.layout.item_cars}, true);
        fragmentRef = new WeakReference<>(fragment);
        // One list fragment per title; title i lists the cars of type i + 1 ("1" 新车上架, "2"
        // 示例推荐, "3" 降价急售). They are built once and reused whenever
        // the real-cars holder is created.
        realCarsFragments = new Fragment[titles.length];
        for (int i = 0; i < titles.length; i++) {
            realCarsFragments[i] = BuyCarsListFragment.newInstance(fragment, String.valueOf(i + 1));
        }
        // The banner height is the screen width divided by 2.5, so a 1080 px wide screen gives a
        // 432 px banner.
        bannerHeight = Float.valueOf(App.screenWidth) / 2.5f;
    }

    /**
     * Applied to the banner view once, when its holder is created, not on every bind.
     */
    private final float bannerHeight;

    private static final int TYPE_BANNER = 1;
    private static final int TYPE_TABS = 2;
    private static final int TYPE_REAL_CARS = 3;

    /**
     * Null until the tabs row's holder has been created.
     */
    public ViewPager buyViewPager;

    private String[] titles = {"新车上架", "示例推荐", "降价急售"};
    /**
     * Built in the constructor and handed to every pager adapter made for a real-cars row, so the
     * same fragment instances are reused.
     */
    public final Fragment[] realCarsFragments;
    private WeakReference<BuyFragment> fragmentRef;

    /**
     * When null, the banner row is bound without loading any image.
     */
    public BannerData banner;

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        if (viewType == TYPE_BANNER) {
            holder.findView(R.id.banner).getLayoutParams().height = (int)bannerHeight;
            // A single listener serves all nine shortcut buttons and switches on the clicked
            // view's id. Kind buttons send searchKind 2 with searchType "1" to "5". Price buttons
            // send searchKind 1 with their own type codes. The chosen label goes under
            // searchContent.
            View.OnClickListener clickListener = view -> {
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.kind_1:
                        bundle.putString("searchContent", "两厢车");
                        bundle.putInt("searchKind", 2);
                        bundle.putString("searchType","1");
                        break;
                    case R.id.kind_2:
                        bundle.putString("searchContent", "三厢车");
                        bundle.putInt("searchKind", 2);
                        bundle.putString("searchType","2");
                        break;
                    case R.id.kind_3:
                        bundle.putString("searchContent", "超跑");
                        bundle.putInt("searchKind", 2);
                        bundle.putString("searchType","3");
                        break;
                    case R.id.kind_4:
                        bundle.putString("searchContent", "SUV");
                        bundle.putInt("searchKind", 2);
                        bundle.putString("searchType","4");
                        break;
                    case R.id.kind_5:
                        bundle.putString("searchContent", "MPV");
                        bundle.putInt("searchKind", 2);
                        bundle.putString("searchType","5");
                        break;
                    case R.id.price_1:
                        bundle.putString("searchContent", "50万以下");
                        bundle.putInt("searchKind", 1);
                        bundle.putString("searchType","20");
                        break;
                    case R.id.price_2:
                        bundle.putString("searchContent", "50万-100万");
                        bundle.putInt("searchKind", 1);
                        bundle.putString("searchType","30");
                        break;
                    case R.id.price_3:
                        bundle.putString("searchContent", "100万-200万");
                        bundle.putInt("searchKind", 1);
                        bundle.putString("searchType","40");
                        break;
                    case R.id.price_4:
                        bundle.putString("searchContent", "200万以上");
                        bundle.putInt("searchKind", 1);
                        bundle.putString("searchType","41");
                        break;
                }
                // Runs after the switch for any id. An id not listed in the switch would open the
                // activity with an empty bundle.
                AppUtils.openActivityWithBundle(context, FavCarsListActivity.class, bundle, true);
            };

            holder.findView(R.id.price_1).setOnClickListener(clickListener);
            holder.findView(R.id.price_2).setOnClickListener(clickListener);
            holder.findView(R.id.price_3).setOnClickListener(clickListener);
            holder.findView(R.id.price_4).setOnClickListener(clickListener);
            holder.findView(R.id.kind_1).setOnClickListener(clickListener);
            holder.findView(R.id.kind_2).setOnClickListener(clickListener);
            holder.findView(R.id.kind_3).setOnClickListener(clickListener);
            holder.findView(R.id.kind_4).setOnClickListener(clickListener);
            holder.findView(R.id.kind_5).setOnClickListener(clickListener);
        } else if (viewType == TYPE_TABS) {
            buyViewPager = (ViewPager) holder.findView(R.id.buy_viewpager);
            // The limit equals the tab count, so with three titles every page stays alive on
            // either side of the current one.
            buyViewPager.setOffscreenPageLimit(titles.length);
            PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) holder.findView(R.id.buy_tabs);
            // This pager only hosts empty fragments, so it exists for its tab strip. Page changes
            // are forwarded to the listener that the fragment builds.
            Fragment[] fragments = new Fragment[titles.length];
            for (int i = 0; i < titles.length; i++) {
                fragments[i] = EmptyFragment.newInstance();
            }
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentRef.get().getFragmentManager(), fragments, titles);
            buyViewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(buyViewPager);
            tabStrip.setOnPageChangeListener(fragmentRef.get().createPagerSyncListener());
        } else if (viewType == TYPE_REAL_CARS) {
            // If this row type is created again, a new TabPagerAdapter is made over the same
            // realCarsFragments instances, and this field is overwritten.
            realCarsViewPager = (ViewPager) holder.findView(R.id.real_cars_viewpager);
            // Only the pages next to the current one are kept alive, unlike the tabs pager, which
            // keeps all of them.
            realCarsViewPager.setOffscreenPageLimit(1);
            PagerSlidingTabStrip pagerTabs = (PagerSlidingTabStrip) holder.findView(R.id.real_cars_tabs);
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentRef.get().getFragmentManager(), realCarsFragments, titles);
            realCarsViewPager.setAdapter(pagerAdapter);
            pagerTabs.setViewPager(realCarsViewPager);
            pagerTabs.setOnPageChangeListener(fragmentRef.get().createPageChangeListener());
        }
    }

    /**
     * Null until a real-cars row's holder has been created.
     */
    public ViewPager realCarsViewPager;

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String data, int position) {
        // Only the banner row has per-bind content. The tabs and real-cars rows are fully set up
        // when their holders are created.
        if (viewType == TYPE_BANNER) {
            if (banner != null) {
                ImageLoader.loadUrl(context, banner.img)
                        .error(R.drawable.ic_banner_default)
                        .placeholder(R.drawable.ic_banner_default)
                        .crossFade().into((ImageView) holder.findView(R.id.banner));
            }
        }
    }

    @Override
    public int getHeaderCount() {
        // Counts the banner and tabs rows, which come before any data row.
        return 2;
    }

    @Override
    public int getItemCount() {
        // With no data the list shows only the two header rows. With three data strings it shows 5
        // rows, and positions 2 to 4 are real-cars rows.
        return (getDataCount() == 0 ? 2 : getDataCount() + 2);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position. It does not depend on the data, so every position
        // past 1 is a real-cars row.
        if (position == 0) {
            return TYPE_BANNER;
        } else if (position == 1) {
            return TYPE_TABS;
        } else {
            return TYPE_REAL_CARS;
        }
    }
}
