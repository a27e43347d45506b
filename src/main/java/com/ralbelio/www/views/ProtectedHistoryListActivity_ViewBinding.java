/*
 * Fills ProtectedHistoryListActivity's @BindView fields from a root view by resource ID, and each
 * view must be found and be of the declared type. unbind nulls them again. No click listeners are
 * set here, because the activity wires the back arrow itself in onCreate. The one-argument
 * constructor uses the window's decor view as the root.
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

public class ProtectedHistoryListActivity_ViewBinding implements Unbinder {
  private ProtectedHistoryListActivity target;

  @UiThread
  public ProtectedHistoryListActivity_ViewBinding(ProtectedHistoryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProtectedHistoryListActivity_ViewBinding(ProtectedHistoryListActivity target,
      View source) {
    this.target = target;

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
    ProtectedHistoryListActivity target = this.target;
    // Unbinding works only once; target is nulled next, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.addCar = null;
    target.loading = null;
  }
}
