/*
 * Connects the login layout's views to LoginActivity's fields, routes clicks from six of them to
 * onViewClicked, and undoes all of it in unbind. The constructor looks up each id under a source
 * view, checks its type and assigns it to the activity. For clickable views it also keeps the view
 * in a field of its own so that unbind can remove the listener later. Clicks pass through
 * DebouncingOnClickListener before reaching onViewClicked, which handles them by id.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can clear the listener this binding installed; the other five view fields
   * serve the same purpose.
   */
  private View ivLeftView;

  private View forgetPswView;

  private View loginBtnView;

  private View goRegisterView;

  private View loginByWbView;

  private View loginByWxView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so it only finds the views after
    // setContentView. LoginActivity calls ButterKnife.bind(this) right after setting its layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with a message naming the field and method, if the id is missing
    // under source. A layout that drops an id therefore fails at bind time rather than with a
    // later null.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView before assigning it.
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener ignores further clicks on any debounced view until a posted
    // re-enable runs on the main thread. This keeps a quick double tap from starting a login or
    // platform request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.rightLongTv = Utils.findRequiredViewAsType(source, R.id.right_long_tv, "field 'rightLongTv'", TextView.class);
    target.titleUp = Utils.findRequiredViewAsType(source, R.id.title_up, "field 'titleUp'", RelativeLayout.class);
    // titleLine is held as a plain View, so only its presence is checked, not its type.
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", AutoCheckEditText.class);
    target.widgetPhoneLayout = Utils.findRequiredViewAsType(source, R.id.widget_phone_layout, "field 'widgetPhoneLayout'", TextInputLayout.class);
    target.pswEt = Utils.findRequiredViewAsType(source, R.id.psw_et, "field 'pswEt'", AutoCheckEditText.class);
    target.widgetPswLayout = Utils.findRequiredViewAsType(source, R.id.widget_psw_layout, "field 'widgetPswLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.forget_psw, "field 'forgetPsw' and method 'onViewClicked'");
    target.forgetPsw = Utils.castView(view, R.id.forget_psw, "field 'forgetPsw'", TextView.class);
    forgetPswView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", StateButton.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_register, "field 'goRegister' and method 'onViewClicked'");
    target.goRegister = Utils.castView(view, R.id.go_register, "field 'goRegister'", TextView.class);
    goRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_wx, "field 'loginByWx' and method 'onViewClicked'");
    target.loginByWx = Utils.castView(view, R.id.login_by_wx, "field 'loginByWx'", TextView.class);
    loginByWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_by_wb, "field 'loginByWb' and method 'onViewClicked'");
    target.loginByWb = Utils.castView(view, R.id.login_by_wb, "field 'loginByWb'", TextView.class);
    loginByWbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound without a listener; LoginActivity shows and hides it itself.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the first call has already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the activity holds no views after unbind. Code in
    // LoginActivity that touches them afterwards sees null.
    target.ivLeft = null;
    target.title = null;
    target.rightTv = null;
    target.rightLongTv = null;
    target.titleUp = null;
    target.titleLine = null;
    target.titleBar = null;
    target.phoneEt = null;
    target.widgetPhoneLayout = null;
    target.pswEt = null;
    target.widgetPswLayout = null;
    target.forgetPsw = null;
    target.loginBtn = null;
    target.goRegister = null;
    target.loginByWx = null;
    target.loginByWb = null;
    target.loading = null;

    // Listeners are removed through the stored views, since the activity's fields were just
    // nulled. Removing them also drops each listener's reference to target.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    forgetPswView.setOnClickListener(null);
    forgetPswView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    goRegisterView.setOnClickListener(null);
    goRegisterView = null;
    loginByWxView.setOnClickListener(null);
    loginByWxView = null;
    loginByWbView.setOnClickListener(null);
    loginByWbView = null;
  }
}
