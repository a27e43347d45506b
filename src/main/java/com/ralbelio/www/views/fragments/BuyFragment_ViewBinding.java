/*
 * Binds BuyFragment's three views by id and wires its subscription, left-icon and title views to
 * onViewClicked, which chooses by view id. Each click goes through a DebouncingOnClickListener.
 * The clicked views are kept in fields so that unbind can remove their listeners after nulling the
 * bound fields. Like every unbind here, it can run only once.
 */
package com.ralbelio.www.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.RecyclerViewNestedScrollingParent;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class BuyFragment_ViewBinding implements Unbinder {
  private BuyFragment target;

  /**
   * Kept only so unbind can detach this view's listener.
   */
  private View ivLeftView;

  private View titleView;

  private View subscriptionView;

  @UiThread
  public BuyFragment_ViewBinding(final BuyFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, and saved to its own field before being reassigned.
    View view;
    target.recyclerViewList = Utils.findRequiredViewAsType(source, R.id.recyclerViewList, "field 'recyclerViewList'", RecyclerViewNestedScrollingParent.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    view = Utils.findRequiredView(source, R.id.subscription, "method 'onViewClicked'");
    subscriptionView = view;
    // Butter Knife's debouncing listener drops a click that comes too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.title, "method 'onViewClicked'");
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyFragment target = this.target;
    // A second unbind throws here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewList = null;
    target.swipeRefreshLayout = null;
    target.loading = null;

    // Removing the listeners stops these views from calling back into a fragment whose bindings
    // are gone.
    subscriptionView.setOnClickListener(null);
    subscriptionView = null;
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    titleView.setOnClickListener(null);
    titleView = null;
  }
}
