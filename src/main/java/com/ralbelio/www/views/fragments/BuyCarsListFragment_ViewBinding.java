/*
 * Binds BuyCarsListFragment's three views by id when constructed and nulls them in unbind. Unbind
 * clears the stored target, so it can run only once per binding.
 */
package com.ralbelio.www.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class BuyCarsListFragment_ViewBinding implements Unbinder {
  private BuyCarsListFragment target;

  @UiThread
  public BuyCarsListFragment_ViewBinding(BuyCarsListFragment target, View source) {
    this.target = target;

    // Butter Knife throws if the id is missing from the layout or the view has another type.
    target.recyclerViewList = Utils.findRequiredViewAsType(source, R.id.recyclerViewList, "field 'recyclerViewList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyCarsListFragment target = this.target;
    // A second unbind fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewList = null;
    target.swipeRefreshLayout = null;
    target.loading = null;
  }
}
