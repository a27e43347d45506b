/*
 * Fills the six @BindView fields of MyBarcodeActivity by view id, failing with the field's name
 * when a view is missing or has the wrong type. unbind clears the same fields and rejects a second
 * call.
 */
package com.ralbelio.www.views;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;

public class MyBarcodeActivity_ViewBinding implements Unbinder {
  private MyBarcodeActivity target;

  @UiThread
  public MyBarcodeActivity_ViewBinding(MyBarcodeActivity target) {
    // With no source given, views are looked up from the window's decor view, covering the whole
    // screen.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBarcodeActivity_ViewBinding(MyBarcodeActivity target, View source) {
    this.target = target;

    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.upHeadImg = Utils.findRequiredViewAsType(source, R.id.up_head_img, "field 'upHeadImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.barcodeImg = Utils.findRequiredViewAsType(source, R.id.barcode_img, "field 'barcodeImg'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBarcodeActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.upHeadImg = null;
    target.nameTv = null;
    target.barcodeImg = null;
    target.loading = null;
  }
}
