/*
 * Fills PictureActivity's @BindView fields from a root view by resource ID, and each view must be
 * found and be of the declared type. The back arrow's click is sent to onViewClicked through a
 * debouncing listener. unbind nulls every field and takes the listener off again. The one-argument
 * constructor uses the window's decor view as the root.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.PagerSlidingTabStrip;

public class PictureActivity_ViewBinding implements Unbinder {
  private PictureActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View viewIvLeft;

  @UiThread
  public PictureActivity_ViewBinding(PictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PictureActivity_ViewBinding(final PictureActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both uses of this view, for the error thrown when the ID is
    // missing.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    viewIvLeft = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap goes back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.pictureTab = Utils.findRequiredViewAsType(source, R.id.picture_tab, "field 'pictureTab'", PagerSlidingTabStrip.class);
    target.pictureViewpager = Utils.findRequiredViewAsType(source, R.id.picture_viewpager, "field 'pictureViewpager'", ViewPager.class);
    target.titleViewPager = Utils.findRequiredViewAsType(source, R.id.nodata_viewpager, "field 'titleViewPager'", ViewPager.class);
    target.pictureIndex = Utils.findRequiredViewAsType(source, R.id.picture_index, "field 'pictureIndex'", TextView.class);
    target.pictureSum = Utils.findRequiredViewAsType(source, R.id.picture_sum, "field 'pictureSum'", TextView.class);
    target.pictureNum = Utils.findRequiredViewAsType(source, R.id.picture_num, "field 'pictureNum'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureActivity target = this.target;
    // Unbinding works only once; target is nulled here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.pictureTab = null;
    target.pictureViewpager = null;
    target.titleViewPager = null;
    target.pictureIndex = null;
    target.pictureSum = null;
    target.pictureNum = null;
    target.recyclerView = null;
    target.loading = null;

    viewIvLeft.setOnClickListener(null);
    viewIvLeft = null;
  }
}
