/*
 * Fills the five view fields of FavCarsListActivity from its layout and sets them back to null on
 * unbind. Each lookup throws an exception naming the field when the id is missing or the view has
 * another type, so the layout must hold all five views.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

/**
 * Binds the views of FavCarsListActivity's layout into its fields and clears them again on unbind.
 */
public class FavCarsListActivity_ViewBinding implements Unbinder {
  private FavCarsListActivity target;

  @UiThread
  public FavCarsListActivity_ViewBinding(FavCarsListActivity target) {
    // Searches the window's decor view, so the activity's content view must be set before binding,
    // as FavCarsListActivity does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavCarsListActivity_ViewBinding(FavCarsListActivity target, View source) {
    this.target = target;

    // Every field is assigned here in the constructor, so the activity can use them right after
    // binding.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavCarsListActivity target = this.target;
    // A second unbind throws, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.loading = null;
  }
}
