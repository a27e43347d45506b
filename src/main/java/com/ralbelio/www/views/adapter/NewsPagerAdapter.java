/*
 * Drives the news screen as a fixed-layout recycler list. Position 0 is a banner. Position 1 is a
 * tab strip over a pager of placeholder fragments. Every later position is a pager of news-list
 * fragments, sized to the screen height minus two action bars and the status bar. When the pager
 * rows are created, they are wired to the owning NewsFragment, reached through a weak reference,
 * for its FragmentManager and page listeners. The pagers are stored in public fields, and the
 * banner image comes from the public banner field.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.TabPagerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BannerData;
import com.ralbelio.www.model.request.NewsModel;
import com.ralbelio.www.views.fragments.EmptyFragment;
import com.ralbelio.www.views.fragments.NewsFragment;
import com.ralbelio.www.views.fragments.NewsListFragment;
import com.ralbelio.www.views.widgets.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;

public class NewsPagerAdapter extends BaseRecyclerAdapter<String>{

    public NewsPagerAdapter(Context context, NewsFragment fragment) {
        super(context, new int[]{TYPE_BANNER, TYPE_TABS, TYPE_REAL_NEWS},
                new int[]{R.layout.item_news_top, R.layout.item_news_tab, R.layout.item_news}, false);
        fragmentRef = new WeakReference<>(fragment);
        realNewsFragments = new Fragment[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Fragment i is given NewsModel.typeNames.get(i), so that list needs at least as many
            // entries as titles has.
            realNewsFragments[i] = NewsListFragment.newInstance(fragment, NewsModel.typeNames.get(i));
        }

        // Reads the theme's action bar size. getDimension returns 0 when the attribute is missing,
        // and recycle releases the TypedArray.
        final TypedArray actionbarSizeTypedArray = context.obtainStyledAttributes(new int[] {
                android.R.attr.actionBarSize });
        int actionBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        // The value is two action bar heights plus the status bar. For example, with a 168 px
        // action bar, a 72 px status bar and a 1920 px screen, barsHeight is 408 and contentHeight
        // is 1512.
        int barsHeight = (actionBarHeight << 1) + App.statusBarHeight;
        this.contentHeight  = App.screenHeight - barsHeight;
        bannerHeight = Float.valueOf(App.screenWidth) / 2.5f;
    }

    private static final int TYPE_BANNER = 1;
    private static final int TYPE_TABS = 2;
    private static final int TYPE_REAL_NEWS = 3;

    /**
     * Null until the tabs row's holder has been created.
     */
    public ViewPager newsViewPager;
    private final String[] titles = {"精品内容", "全部内容", "保养资讯", "优惠内容"};
    private WeakReference<NewsFragment> fragmentRef;

    public BannerData banner;
    public final Fragment[] realNewsFragments;
    private int contentHeight;
    /**
     * Null until a news-content row's holder has been created.
     */
    public ViewPager realNewsViewPager;
    private final float bannerHeight;

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        if (viewType == TYPE_BANNER) {
            final View header = holder.findView(R.id.news_banner);
            header.getLayoutParams().height = (int) bannerHeight;
        } else if (viewType == TYPE_TABS) {
            newsViewPager = (ViewPager) holder.findView(R.id.news_viewpager);
            // The limit equals the tab count, so all four placeholder pages stay alive.
            newsViewPager.setOffscreenPageLimit(titles.length);
            PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) holder.findView(R.id.news_tabs);
            Fragment[] fragments = new Fragment[titles.length];
            for (int i = 0; i < titles.length; i++) {
                fragments[i] = EmptyFragment.newInstance();
            }
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentRef.get().getFragmentManager(), fragments, titles);
            newsViewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(newsViewPager);
            // The tab strip only reports page changes to the fragment's scroll listener, because
            // the pages themselves are empty.
            tabStrip.setOnPageChangeListener(fragmentRef.get().createPagerScrollListener());
        } else if (viewType == TYPE_REAL_NEWS) {
            final View content = holder.findView(R.id.real_news_content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The height is fixed when the holder is created, so the value is worked out once, in
            // the constructor.
            params.height = contentHeight;
            content.setLayoutParams(params);

            realNewsViewPager = (ViewPager) holder.findView(R.id.real_news_viewpager);
            // Only pages next to the current one are kept, so the four news-list fragments are not
            // all held at once.
            realNewsViewPager.setOffscreenPageLimit(1);
            PagerSlidingTabStrip pagerTabs = (PagerSlidingTabStrip) holder.findView(R.id.real_news_tabs);
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentRef.get().getFragmentManager(), realNewsFragments, titles);
            realNewsViewPager.setAdapter(pagerAdapter);
            pagerTabs.setViewPager(realNewsViewPager);
            pagerTabs.setOnPageChangeListener(fragmentRef.get().createPageChangeListener());
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String data, int position) {
        // Only the banner row has per-bind content, and nothing is loaded while banner is null.
        if (viewType == TYPE_BANNER) {
            if (null != banner) {
                ImageLoader.loadUrl(context, banner.img)
                        .placeholder(R.drawable.ic_banner_default)
                        .error(R.drawable.ic_banner_default)
                        .crossFade().into((ImageView) holder.findView(R.id.news_banner));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_BANNER;
        else if (position == 1)
            return TYPE_TABS;
        else
            return TYPE_REAL_NEWS;
    }

    @Override
    public int getHeaderCount() {
        // Counts the banner and tabs rows, which come before any data row.
        return 2;
    }

    @Override
    public int getItemCount() {
        // An empty data set still shows the two header rows. Each data entry adds one news-content
        // row.
        return (getDataCount() == 0 ? 2 : getDataCount() + 2);
    }
}
