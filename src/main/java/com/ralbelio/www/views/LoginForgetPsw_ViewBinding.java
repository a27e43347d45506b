/*
 * Connects LoginForgetPsw's view fields to the views in its layout, routes its four clickable
 * views to onViewClicked, and undoes both in unbind(). Each lookup requires the view to exist and
 * to have the field's type. The binding keeps its own references to the clickable views so their
 * listeners can be removed later.
 */
package com.ralbelio.www.views;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

public class LoginForgetPsw_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is null after unbind(), which is how a second unbind is detected.
   */
  private LoginForgetPsw target;

  /**
   * Kept only so unbind() can detach the click listener after the target's fields are cleared.
   */
  private View ivLeftView;
  private View getCodeBtnView;
  private View completeBtnView;
  private View goLoginView;

  @UiThread
  public LoginForgetPsw_ViewBinding(LoginForgetPsw target) {
    // The window's decor view is the search root, so the content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginForgetPsw_ViewBinding(final LoginForgetPsw target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, and ButterKnife uses it in the error it
    // raises when the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // ButterKnife's debouncing listener drops rapid repeat taps, so a fast double tap does not
    // call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that take no clicks are found and type-checked in one call and need no stored
    // reference.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.rightLongTv = Utils.findRequiredViewAsType(source, R.id.right_long_tv, "field 'rightLongTv'", TextView.class);
    target.titleUp = Utils.findRequiredViewAsType(source, R.id.title_up, "field 'titleUp'", RelativeLayout.class);
    // titleLine is declared as a plain View, so no cast is needed.
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", AutoCheckEditText.class);
    target.widgetPhoneLayout = Utils.findRequiredViewAsType(source, R.id.widget_phone_layout, "field 'widgetPhoneLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.get_code_btn, "field 'getCodeBtn' and method 'onViewClicked'");
    target.getCodeBtn = Utils.castView(view, R.id.get_code_btn, "field 'getCodeBtn'", StateButton.class);
    getCodeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", AutoCheckEditText.class);
    target.widgetCodeLayout = Utils.findRequiredViewAsType(source, R.id.widget_code_layout, "field 'widgetCodeLayout'", TextInputLayout.class);
    target.pswEt = Utils.findRequiredViewAsType(source, R.id.psw_et, "field 'pswEt'", AutoCheckEditText.class);
    target.widgetPswLayout = Utils.findRequiredViewAsType(source, R.id.widget_psw_layout, "field 'widgetPswLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.complete_btn, "field 'completeBtn' and method 'onViewClicked'");
    target.completeBtn = Utils.castView(view, R.id.complete_btn, "field 'completeBtn'", StateButton.class);
    completeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_login, "field 'goLogin' and method 'onViewClicked'");
    target.goLogin = Utils.castView(view, R.id.go_login, "field 'goLogin'", TextView.class);
    goLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The activity's load callbacks use loading to show and hide progress.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginForgetPsw target = this.target;
    // A second unbind() is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views.
    target.ivLeft = null;
    target.title = null;
    target.rightTv = null;
    target.rightLongTv = null;
    target.titleUp = null;
    target.titleLine = null;
    target.titleBar = null;
    target.phoneEt = null;
    target.widgetPhoneLayout = null;
    target.getCodeBtn = null;
    target.codeEt = null;
    target.widgetCodeLayout = null;
    target.pswEt = null;
    target.widgetPswLayout = null;
    target.completeBtn = null;
    target.goLogin = null;
    target.loading = null;

    // Listeners are removed through the stored references, because the target fields are already
    // null.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    getCodeBtnView.setOnClickListener(null);
    getCodeBtnView = null;
    completeBtnView.setOnClickListener(null);
    completeBtnView = null;
    goLoginView.setOnClickListener(null);
    goLoginView = null;
  }
}
