/*
 * Finds the subscription screen's views by id and stores them in the activity's fields, then sets
 * those fields back to null when unbind runs. The one-argument constructor uses the window's decor
 * view as the root and passes it to the two-argument constructor, which does all seven lookups.
 * unbind can run only once: a second call finds the target already cleared and throws.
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
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

public class MySubscriptionsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null after that marks this binding as released.
   */
  private MySubscriptionsActivity target;

  @UiThread
  public MySubscriptionsActivity_ViewBinding(MySubscriptionsActivity target) {
    // The decor view is the top of the window's view tree, so every id from the layout set by
    // setContentView can be found below it; the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySubscriptionsActivity_ViewBinding(MySubscriptionsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the quoted field name only labels that error message.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.addCar = Utils.findRequiredViewAsType(source, R.id.add_car, "field 'addCar'", StateButton.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySubscriptionsActivity target = this.target;
    // The target is copied to a local and this.target is cleared before the fields are reset, so a
    // repeated unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.rightTv = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.addCar = null;
    target.loading = null;
  }
}
