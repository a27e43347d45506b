/*
 * Binds six views of MyMessageActivity's layout to the activity's fields by resource id, and sets
 * those fields back to null on unbind. The one-argument constructor searches the window's decor
 * view. The two-argument constructor takes any root view, so the same lookups can run against a
 * given subtree instead.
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

public class MyMessageActivity_ViewBinding implements Unbinder {
  private MyMessageActivity target;

  @UiThread
  public MyMessageActivity_ViewBinding(MyMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyMessageActivity_ViewBinding(MyMessageActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the id is absent from the source view or
    // the view found has another type. Binding therefore stops at the first missing view, and
    // fields after it stay unassigned.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
    target.addCar = Utils.findRequiredViewAsType(source, R.id.add_car, "field 'addCar'", StateButton.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyMessageActivity target = this.target;
    // A second unbind on the same binding throws, because the first call has already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means even a repeated call fails fast, instead of touching
    // an activity whose views were already released.
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.addCar = null;
    target.loading = null;
  }
}
