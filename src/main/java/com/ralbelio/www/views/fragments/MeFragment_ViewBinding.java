/*
 * Connects MeFragment's view fields to the views under a given root, and clears them again. The
 * constructor looks up each id in source with Utils.findRequiredViewAsType, which throws if the
 * view is missing or has a different type, and writes the result straight into the fragment's
 * fields. unbind sets the same fields to null so the fragment no longer holds the old view, and it
 * may run only once for each binding.
 */
package com.ralbelio.www.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. A null value marks a binding that has already been cleared.
   */
  private MeFragment target;

  @UiThread
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    // Each description string names the field in the exception raised when a lookup fails, so a
    // layout id that is renamed or retyped shows up here when the fragment is created.
    target.topSpace = Utils.findRequiredViewAsType(source, R.id.top_space, "field 'topSpace'", TitleBarWithStatebar.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", TextView.class);
    target.headImage = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'headImage'", ImageView.class);
    target.goToUserInfo = Utils.findRequiredViewAsType(source, R.id.go_to_user_info, "field 'goToUserInfo'", RelativeLayout.class);
    target.myOrder = Utils.findRequiredViewAsType(source, R.id.my_order, "field 'myOrder'", TextView.class);
    target.arrive = Utils.findRequiredViewAsType(source, R.id.arrive, "field 'arrive'", TextView.class);
    target.arriveNum = Utils.findRequiredViewAsType(source, R.id.arrive_num, "field 'arriveNum'", TextView.class);
    target.arriveRl = Utils.findRequiredViewAsType(source, R.id.arrive_rl, "field 'arriveRl'", RelativeLayout.class);
    target.compeleting = Utils.findRequiredViewAsType(source, R.id.compeleting, "field 'compeleting'", TextView.class);
    target.compeletingNum = Utils.findRequiredViewAsType(source, R.id.compeleting_num, "field 'compeletingNum'", TextView.class);
    target.compeletingRl = Utils.findRequiredViewAsType(source, R.id.compeleting_rl, "field 'compeletingRl'", RelativeLayout.class);
    target.completed = Utils.findRequiredViewAsType(source, R.id.completed, "field 'completed'", TextView.class);
    target.completedNum = Utils.findRequiredViewAsType(source, R.id.completed_num, "field 'completedNum'", TextView.class);
    target.compeletedRl = Utils.findRequiredViewAsType(source, R.id.compeleted_rl, "field 'compeletedRl'", RelativeLayout.class);
    target.msgNum = Utils.findRequiredViewAsType(source, R.id.msg_num, "field 'msgNum'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", RelativeLayout.class);
    target.sphone_rl = Utils.findRequiredViewAsType(source, R.id.sphone_rl, "field 'sphone_rl'", RelativeLayout.class);
    target.fav = Utils.findRequiredViewAsType(source, R.id.fav, "field 'fav'", RelativeLayout.class);
    target.manage = Utils.findRequiredViewAsType(source, R.id.manage, "field 'manage'", RelativeLayout.class);
    target.walletRl = Utils.findRequiredViewAsType(source, R.id.wallet_rl, "field 'walletRl'", RelativeLayout.class);
    target.mySubscription = Utils.findRequiredViewAsType(source, R.id.my_subscription, "field 'mySubscription'", RelativeLayout.class);
    target.meScroll = Utils.findRequiredViewAsType(source, R.id.me_scroll, "field 'meScroll'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a call during the clearing also sees the
    // binding as cleared.
    this.target = null;

    // Each field the constructor assigns is set to null here as well; a binding added there must
    // also be cleared here.
    target.topSpace = null;
    target.username = null;
    target.editName = null;
    target.headImage = null;
    target.goToUserInfo = null;
    target.myOrder = null;
    target.arrive = null;
    target.arriveNum = null;
    target.arriveRl = null;
    target.compeleting = null;
    target.compeletingNum = null;
    target.compeletingRl = null;
    target.completed = null;
    target.completedNum = null;
    target.compeletedRl = null;
    target.msgNum = null;
    target.msg = null;
    target.sphone_rl = null;
    target.fav = null;
    target.manage = null;
    target.walletRl = null;
    target.mySubscription = null;
    target.meScroll = null;
    target.loading = null;
  }
}
