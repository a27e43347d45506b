/*
 * Binds the views of SelectBrandDetailActivity into its fields and wires the back arrow and the
 * list title to its onViewClicked. Each lookup throws when the id is missing or the view has
 * another type, so the layout must hold all nine views. Unbind clears the fields and also removes
 * the two click listeners, which is why the binding keeps a reference to those two views.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class SelectBrandDetailActivity_ViewBinding implements Unbinder {
  private SelectBrandDetailActivity target;

  private View ivLeftView;

  private View listTitleView;

  @UiThread
  public SelectBrandDetailActivity_ViewBinding(SelectBrandDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBrandDetailActivity_ViewBinding(final SelectBrandDetailActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // Uses findRequiredView and then castView, instead of one typed lookup, because the same view
    // also gets a listener; the error message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // DebouncingOnClickListener drops further clicks until its posted re-enable has run, so a
    // quick double tap calls onViewClicked once. The clicked view is passed on, so the activity
    // tells the two views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.brandList = Utils.findRequiredViewAsType(source, R.id.brand_list, "field 'brandList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.list_title, "field 'listTitle' and method 'onViewClicked'");
    target.listTitle = Utils.castView(view, R.id.list_title, "field 'listTitle'", TextView.class);
    listTitleView = view;
    // Same handler as the back arrow; here onViewClicked receives the title view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.seriesList = Utils.findRequiredViewAsType(source, R.id.series_list, "field 'seriesList'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBrandDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of running again.
    this.target = null;

    target.drawerLayout = null;
    target.ivLeft = null;
    target.swipeRefreshLayout = null;
    target.brandList = null;
    target.listTitle = null;
    target.seriesList = null;
    target.loading = null;
    target.title = null;
    target.rightDrawer = null;

    // The listeners are removed so these views no longer call into the activity after unbind.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    listTitleView.setOnClickListener(null);
    listTitleView = null;
  }
}
