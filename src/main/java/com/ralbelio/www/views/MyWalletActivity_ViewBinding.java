/*
 * Finds the wallet screen's views by id and stores them in the activity's eleven @BindView fields,
 * then sets those fields back to null on unbind. The one-argument constructor uses the window's
 * decor view as the root and passes it to the constructor that does the lookups. unbind throws if
 * it is called again after the bindings are cleared.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;

public class MyWalletActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards shows the bindings have been released.
   */
  private MyWalletActivity target;

  @UiThread
  public MyWalletActivity_ViewBinding(MyWalletActivity target) {
    // The layout must already be set when this runs, so that the decor view contains the ids
    // looked up below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWalletActivity_ViewBinding(MyWalletActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different class; the quoted field
    // name only labels that error.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.chargeTag = Utils.findRequiredViewAsType(source, R.id.charge_tag, "field 'chargeTag'", TextView.class);
    target.chargeValue = Utils.findRequiredViewAsType(source, R.id.charge_value, "field 'chargeValue'", TextView.class);
    target.chargeInfo = Utils.findRequiredViewAsType(source, R.id.charge_info, "field 'chargeInfo'", LinearLayout.class);
    target.gotToRecharge = Utils.findRequiredViewAsType(source, R.id.got_to_recharge, "field 'gotToRecharge'", RelativeLayout.class);
    target.goToPay = Utils.findRequiredViewAsType(source, R.id.go_to_pay, "field 'goToPay'", RelativeLayout.class);
    target.myVipCard = Utils.findRequiredViewAsType(source, R.id.my_vip_card, "field 'myVipCard'", RelativeLayout.class);
    target.goToRechargeList = Utils.findRequiredViewAsType(source, R.id.go_to_recharge_list, "field 'goToRechargeList'", RelativeLayout.class);
    // The scroll view is looked up as a SwipeRefreshLayout, and the activity attaches its refresh
    // listener to it.
    target.myWalletScroll = Utils.findRequiredViewAsType(source, R.id.my_wallet_scroll, "field 'myWalletScroll'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWalletActivity target = this.target;
    // The target is read into a local and this.target is cleared before the fields, so a second
    // unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to these views once the binding
    // is released.
    target.ivLeft = null;
    target.title = null;
    target.chargeTag = null;
    target.chargeValue = null;
    target.chargeInfo = null;
    target.gotToRecharge = null;
    target.goToPay = null;
    target.myVipCard = null;
    target.goToRechargeList = null;
    target.myWalletScroll = null;
    target.loading = null;
  }
}
