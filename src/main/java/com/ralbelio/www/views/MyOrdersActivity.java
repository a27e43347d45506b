/*
 * Shows the user's orders as five tabs, one OrderListFragment per title, in a ViewPager linked to
 * a sliding tab strip. onCreate builds the fragments, attaches them through a TabPagerAdapter and
 * then opens the tab whose index was passed in the launching intent. The back icon closes the
 * screen. As a swipe-back touch interceptor, the activity reports whether a touch lands on the
 * pager while a tab other than the first is shown.
 */
package com.ralbelio.www.views;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.TabPagerAdapter;
import com.ralbelio.www.views.fragments.OrderListFragment;
import com.ralbelio.www.views.widgets.PagerSlidingTabStrip;
import com.ralbelio.www.views.widgets.SwipeBackLayout;

public class MyOrdersActivity extends BaseActivity implements View.OnClickListener, SwipeBackLayout.TouchInterceptor {
    /**
     * Extra key for the starting tab index. The launching intent must carry extras, because
     * onCreate reads them without a null check.
     */
    public static String indexExtra = "index";
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * The order of these titles fixes the tab order, and each position is also the index handed to
     * its fragment.
     */
    private String[] titles = new String[]{"全部", "预约", "未完成", "到店", "已完成"};
    private Fragment[] fragments;
    private PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的订单");
        title.setVisibility(View.VISIBLE);

        ImageView backIv = (ImageView) findViewById(R.id.iv_left);
        backIv.setImageResource(R.drawable.ic_back_btn);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.orders_viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.orders_tab);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // One fragment per title, so both arrays passed to the adapter have the same length. For
        // example, position 2 gets OrderListFragment.newInstance(2).
        fragments = new Fragment[titles.length];
        for (int i = 0; i < titles.length; i++) {
            fragments[i] = OrderListFragment.newInstance(i);
        }

        // This adapter, built with the fragment and title arrays, replaces the empty one set
        // above, and the tab strip is re-linked so it reads the new titles.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        // With no index extra the first tab (0) is shown. The index should lie within 0 to 4.
        viewPager.setCurrentItem(getIntent().getExtras().getInt(indexExtra, 0));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }


    @Override
    public boolean intercept(MotionEvent event) {
        // On the first tab (item 0) this always returns false. From the second tab on, it returns
        // true only for touches inside the pager's hit rectangle.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            Rect rect = new Rect();
            viewPager.getHitRect(rect);
            // The event's coordinates are cast to int and compared with the pager's hit rectangle,
            // which is in the parent's coordinate space.
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
