/*
 * Links OrderDetailActivity's annotated view fields to views found under a given root, and clears
 * them again. The one-argument constructor uses the activity window's decor view as that root.
 * unbind sets every field to null and can run only once per binding.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.TagListView;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  private OrderDetailActivity target;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the string names the
    // field in that message.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.orderDealState = Utils.findRequiredViewAsType(source, R.id.order_deal_state, "field 'orderDealState'", TextView.class);
    target.orderDealNum = Utils.findRequiredViewAsType(source, R.id.order_deal_num, "field 'orderDealNum'", TextView.class);
    target.serverDealNum = Utils.findRequiredViewAsType(source, R.id.server_deal_num, "field 'serverDealNum'", TextView.class);
    target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags_view, "field 'tagsView'", TagListView.class);
    target.yuyueTime = Utils.findRequiredViewAsType(source, R.id.yuyue_time, "field 'yuyueTime'", TextView.class);
    target.yuyueDaodianTime = Utils.findRequiredViewAsType(source, R.id.yuyue_daodian_time, "field 'yuyueDaodianTime'", TextView.class);
    target.daodianTime = Utils.findRequiredViewAsType(source, R.id.daodian_time, "field 'daodianTime'", TextView.class);
    target.compeleDealTime = Utils.findRequiredViewAsType(source, R.id.compele_deal_time, "field 'compeleDealTime'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailActivity target = this.target;
    // A second unbind reaches this check and throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call fails at the check above instead of nulling
    // them again.
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.orderDealState = null;
    target.orderDealNum = null;
    target.serverDealNum = null;
    target.tagsView = null;
    target.yuyueTime = null;
    target.yuyueDaodianTime = null;
    target.daodianTime = null;
    target.compeleDealTime = null;
    target.loading = null;
  }
}
