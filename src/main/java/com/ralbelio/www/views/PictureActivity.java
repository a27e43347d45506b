/*
 * Shows a car's pictures in four categories and lets the user move between categories and
 * pictures. A tab strip is tied to a title ViewPager of empty fragments, and that pager picks the
 * category. A picture ViewPager shows the full images of that category, and a horizontal
 * RecyclerView of thumbnails follows it. onCreate fills the four URL lists from the CarDetailData
 * extra, finds the page that holds the requested image, and sets up both pagers, the thumbnails
 * and the counters. When the tab pager comes to rest, every view resets to image 0 of the new
 * category, and each picture selection moves the counter and the thumbnail highlight.
 */
package com.ralbelio.www.views;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.TabPagerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.CarDetailData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.adapter.PictureAdapter;
import com.ralbelio.www.views.fragments.EmptyFragment;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.PagerSlidingTabStrip;
import com.ralbelio.www.views.widgets.PicDividerDecoration;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.photoview.PhotoTapListeners;
import com.ralbelio.www.views.widgets.photoview.PhotoView;
import com.bumptech.glide.Priority;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity
        implements SwipeBackLayout.TouchInterceptor, PhotoTapListeners.OnPhotoTapListener {


    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.picture_tab)
    PagerSlidingTabStrip pictureTab;

    @BindView(R.id.picture_viewpager)
    ViewPager pictureViewpager;

    @BindView(R.id.nodata_viewpager)
    ViewPager titleViewPager;

    @BindView(R.id.picture_index)
    TextView pictureIndex;

    @BindView(R.id.picture_sum)
    TextView pictureSum;

    @BindView(R.id.picture_num)
    LinearLayout pictureNum;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.loading)
    LoadingDialog loading;

    /**
     * Intent key for the URL of the image to open on; when it is absent or matches no list, the
     * screen opens on category 0, image 0.
     */
    public static final String EXTRA_CURRENT_IMG = "current_img";
    /**
     * Intent key for the serializable CarDetailData; with no extras bundle at all, onCreate goes
     * straight back.
     */
    public static final String EXTRA_CAR_DETAIL = "cardeatail_data";

    private LinearLayoutManager thumbLayoutManager;
    private PictureAdapter thumbAdapter;
    private PicturePagerAdapter photoAdapter;


    /**
     * Index i names tab page i and the URL list imageLists[i], so this array and imageLists must
     * stay the same length and order.
     */
    private String[] tabTitles = new String[]{"外观", "内饰", "结构及发动机", "其他细节"};
    /**
     * One URL list per tab; after onCreate each holds at least one entry, since an empty category
     * gets a single "" placeholder.
     */
    private List<String>[] imageLists = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures);
        ButterKnife.bind(this);
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            CarDetailData carDetailData = (CarDetailData) bundle.getSerializable(EXTRA_CAR_DETAIL);
            imageLists[0].addAll(carDetailData.imgs1);
            // The "" placeholder keeps every list non-empty: the photo adapter shows bg_no_data
            // for it, and the tab listener reads it as "no pictures" and shows a toast.
            if (imageLists[0] == null || imageLists[0].isEmpty()) imageLists[0].add("");
            imageLists[1].addAll(carDetailData.imgs2);
            if (imageLists[1] == null || imageLists[1].isEmpty()) imageLists[1].add("");
            imageLists[2].addAll(carDetailData.imgs3);
            if (imageLists[2] == null || imageLists[2].isEmpty()) imageLists[2].add("");
            imageLists[3].addAll(carDetailData.imgs4);
            if (imageLists[3] == null || imageLists[3].isEmpty()) imageLists[3].add("");

            int titlePosition = 0;
            int imgIndex = 0;
            //找到指定图片的位置索引
            String curImgUrl = bundle.getString(EXTRA_CURRENT_IMG);
            // Lists are searched in tab order and the first match wins; e.g. a URL that is the
            // third entry of imgs2 gives titlePosition 1 and imgIndex 2, and the counter reads
            // "3".
            if (!TextUtils.isEmpty(curImgUrl))
                for (int i = 0; i < imageLists.length; i++) {
                    int index = imageLists[i].indexOf(curImgUrl);
                    if (index >= 0) {
                        titlePosition = i;
                        imgIndex = index;
                        break;
                    }
                }
            // The tab pager's fragments are all empty; only its position and titles are used, and
            // they drive the tab strip and the listener.
            Fragment[] tabFragments = new Fragment[tabTitles.length];
            for (int i = 0; i < tabTitles.length; i++) {
                tabFragments[i] = EmptyFragment.newInstance();
            }
            //设置tab滑动
            TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabFragments, tabTitles);
            titleViewPager.setAdapter(tabAdapter);
            pictureTab.setViewPager(titleViewPager);
            titleViewPager.addOnPageChangeListener(titlePageListener);
            //图片滑动
            photoAdapter = new PicturePagerAdapter(PictureActivity.this);
            pictureViewpager.setAdapter(photoAdapter);
            pictureViewpager.addOnPageChangeListener(photoPageListener);
            //缩略图列表
            thumbLayoutManager = new LinearLayoutManager(PictureActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(thumbLayoutManager);
            PicDividerDecoration divider = new PicDividerDecoration(PictureActivity.this);
            recyclerView.addItemDecoration(divider);
            thumbAdapter = new PictureAdapter(PictureActivity.this);
            recyclerView.setAdapter(thumbAdapter);
            // Images go in before setCurrentItem, because a ViewPager whose adapter has no pages
            // ignores the requested index.
            photoAdapter.setImages(imageLists[titlePosition]);
            pictureViewpager.setCurrentItem(imgIndex);
            titleViewPager.setCurrentItem(titlePosition);
            thumbAdapter.setData(imageLists[titlePosition], true);
            thumbLayoutManager.scrollToPosition(imgIndex);
            title.setText(tabTitles[titlePosition]);
            pictureIndex.setText(String.valueOf(imgIndex + 1));
            pictureSum.setText(String.valueOf(imageLists[titlePosition].size()));
        } else {
            // With no extras there is nothing to show, so the screen closes at once.
            onBackPressed();
        }

    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * 切换tab
     */
    ViewPager.OnPageChangeListener titlePageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acts only once the tab pager is at rest, reading getCurrentItem(); this also resets
            // to the first picture when a drag settles back on the same tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {//滑动结束
                List<String> images = imageLists[titleViewPager.getCurrentItem()];
                // A "" first entry is the placeholder for an empty category; the toast appends its
                // text to that tab's title.
                if (TextUtils.isEmpty(images.get(0))) {
                    AppUtils.showToast(PictureActivity.this, tabTitles[titleViewPager.getCurrentItem()] + "图片暂缺", Toast.LENGTH_SHORT);
                }
                // The highlight is reset to 0 to match the picture pager, which is sent to item 0
                // below.
                thumbAdapter.selectedPosition = 0;
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so no
                // image from the old category stays on screen.
                photoAdapter.setImages(images);
                pictureViewpager.setCurrentItem(0);
                thumbAdapter.setData(images, true);
                pictureSum.setText(String.valueOf(images.size()));
                title.setText(tabTitles[titleViewPager.getCurrentItem()]);
                pictureIndex.setText("1");
            }
        }
    };

    /**
     * 切换图片
     */
    ViewPager.OnPageChangeListener photoPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Position is 0-based and the counter is 1-based; page 0 shows "1".
            pictureIndex.setText(String.valueOf(position + 1));
            // The highlight index is set, the list scrolled, and then every thumbnail rebound, so
            // both the old and the new highlighted cells redraw.
            thumbAdapter.selectedPosition = position;
            recyclerView.scrollToPosition(position);
            thumbAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onPhotoTap(View view, float x, float y) {
    }

    /**
     * Returns true when the touch lies in the picture pager past its first page, in the thumbnail
     * list while its first fully visible item is past 0, or in the tab strip while it is scrolled
     * sideways. Otherwise it returns false; e.g. on image 1 with unscrolled thumbnails and tabs,
     * every check fails.
     */
    @Override
    public boolean intercept(MotionEvent ev) {
        if (pictureViewpager != null && pictureViewpager.getCurrentItem() > 0) {
            Rect rect = new Rect();
            // getHitRect gives bounds in the parent's coordinates, which are compared with the
            // event's x and y cut to ints.
            pictureViewpager.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        if (thumbAdapter != null && thumbAdapter.getItemCount() > 0 && thumbLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            Rect rect = new Rect();
            recyclerView.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        if (pictureTab != null) {
            Rect rect = new Rect();
            // Unlike the two checks above, the tab strip is tested against its on-screen visible
            // rect.
            pictureTab.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY()) && pictureTab.getScrollX() != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Scrolls the picture pager smoothly; photoPageListener then updates the counter and the
     * thumbnail highlight.
     */
    public void showPhoto(int position) {
        pictureViewpager.setCurrentItem(position, true);
    }


    /**
     * Builds one page view per URL when the pager asks for it and removes it when the pager drops
     * it; no pages are reused.
     */
    static class PicturePagerAdapter extends PagerAdapter {
        private Activity activity;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        PicturePagerAdapter(Activity activity) {
            this.activity = activity;
            // Pictures fit a 3:2 box as wide as the screen; e.g. a width of 1080 gives maxHeight
            // 720.
            maxHeight = (int) ((Float.valueOf(App.screenWidth)) / 1.5f);
        }

        private List<String> imageUrls = new ArrayList<>();
        private final int maxHeight;

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public View createItemView(ViewGroup container, int position) {
            ImageViewHolder holder = new ImageViewHolder();
            // Inflated without a parent, then added to the container by hand; the same view is
            // returned as the page key.
            View v = LayoutInflater.from(activity).inflate(R.layout.item_picture_content, null);
            holder.viewRef = new WeakReference<>(v);
            holder.photoViewRef = new WeakReference<PhotoView>(v.findViewById(R.id.picture));
            holder.photoView = holder.photoViewRef.get();
            holder.originalScaleType = holder.photoView.getScaleType();
            container.addView(holder.viewRef.get());
            holder.photoView.setAdjustViewBounds(true);
            holder.photoView.setMaxWidth(App.screenWidth);
            // The activity passed in must implement OnPhotoTapListener, or this cast throws
            // ClassCastException.
            holder.photoView.getIPhotoViewImplementation().setOnPhotoTapListener((PhotoTapListeners.OnPhotoTapListener) activity);
            String url = imageUrls.get(position);
            // The "" placeholder loads the bg_no_data drawable instead of a URL. Both branches fit
            // the image into screenWidth by maxHeight, show ic_car_default while loading and on
            // error, and show a 10% thumbnail first.
            if (TextUtils.isEmpty(url)) {
                ImageLoader.loadResource(activity, R.drawable.bg_no_data)
                        .fitCenter()
                        .override(App.screenWidth, maxHeight)
                        .placeholder(R.drawable.ic_car_default)
                        .error(R.drawable.ic_car_default)
                        .priority(Priority.HIGH)
                        .thumbnail(0.1f)
                        .crossFade()
                        .into(holder.photoView);
            } else {
                ImageLoader.loadUrl(activity, url)
                        .fitCenter()
                        .override(App.screenWidth, maxHeight)
                        .placeholder(R.drawable.ic_car_default)
                        .error(R.drawable.ic_car_default)
                        .priority(Priority.HIGH)
                        .thumbnail(0.1f)
                        .crossFade()
                        .into(holder.photoView);
            }
            return holder.viewRef.get();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by identity with the view that createItemView returned.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone on notifyDataSetChanged, so the pager recreates them
            // all after setImages.
            return POSITION_NONE;
        }

        /**
         * 设置图片
         */
        public void setImages(List<String> list) {
            // The list is copied, so later changes to the caller's list do not affect the pager
            // until setImages is called again.
            imageUrls.clear();
            imageUrls.addAll(list);
            notifyDataSetChanged();
        }

        static class ImageViewHolder {
            private WeakReference<View> viewRef;
            private WeakReference<PhotoView> photoViewRef;
            private PhotoView photoView;
            private ImageView.ScaleType originalScaleType;
        }
    }
}
