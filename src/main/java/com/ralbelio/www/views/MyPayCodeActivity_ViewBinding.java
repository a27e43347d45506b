/*
 * Binds eight views of MyPayCodeActivity's layout to the activity's fields by resource id, and
 * sets them back to null on unbind. The one-argument constructor looks up views from the window's
 * decor view. The other constructor accepts any root view, so the lookups can be limited to a
 * subtree.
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

public class MyPayCodeActivity_ViewBinding implements Unbinder {
  private MyPayCodeActivity target;

  @UiThread
  public MyPayCodeActivity_ViewBinding(MyPayCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyPayCodeActivity_ViewBinding(MyPayCodeActivity target, View source) {
    this.target = target;

    // Each required lookup throws with the field name in its message when the id is missing or the
    // view has the wrong type. Fields after the failing one are then left unassigned.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.nameTagTv = Utils.findRequiredViewAsType(source, R.id.name_tag_tv, "field 'nameTagTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.barcodeImg = Utils.findRequiredViewAsType(source, R.id.barcode_img, "field 'barcodeImg'", ImageView.class);
    target.payTip = Utils.findRequiredViewAsType(source, R.id.pay_tip, "field 'payTip'", TextView.class);
    target.clickToRefresh = Utils.findRequiredViewAsType(source, R.id.click_to_refresh, "field 'clickToRefresh'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPayCodeActivity target = this.target;
    // Calling unbind twice throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any later unbind fail immediately, instead of clearing
    // fields on an activity that may already be gone.
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.nameTagTv = null;
    target.nameTv = null;
    target.barcodeImg = null;
    target.payTip = null;
    target.clickToRefresh = null;
    target.loading = null;
  }
}
