/*
 * Binds the views of a LoginRegisterActivity layout into the activity's fields and sends clicks on
 * four of them to the activity's onViewClicked, then undoes all of it in unbind. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches any root view it
 * is given. Each lookup through ButterKnife's Utils is required, so a missing id or a view of the
 * wrong type throws, and the quoted description names the field. unbind can run only once per
 * binding: it nulls the activity's fields, then detaches the four click listeners.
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

public class LoginRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind clears the same activity's fields; null afterwards marks the bindings as
   * cleared.
   */
  private LoginRegisterActivity target;

  /**
   * This view and the three below keep the clickable views so unbind can still remove their
   * listeners after the activity's own fields are nulled.
   */
  private View ivLeftView;

  private View getCodeBtnView;

  private View completeBtnView;

  private View goLoginView;

  @UiThread
  public LoginRegisterActivity_ViewBinding(LoginRegisterActivity target) {
    // The decor view is the window's root, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
    this.target = target;

    View view;
    // The same view serves both as the field and as the click source, so it is looked up once and
    // then cast; the cast throws if it is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener ignores a click that comes right after another and forwards the rest
    // through doClick.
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
    // titleLine, like firstDiv below, is bound as a plain View with no cast.
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", AutoCheckEditText.class);
    target.widgetNameLayout = Utils.findRequiredViewAsType(source, R.id.widget_name_layout, "field 'widgetNameLayout'", TextInputLayout.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", AutoCheckEditText.class);
    target.widgetPhoneLayout = Utils.findRequiredViewAsType(source, R.id.widget_phone_layout, "field 'widgetPhoneLayout'", TextInputLayout.class);
    // All four click handlers call the same onViewClicked with the clicked view, so the activity
    // must tell them apart by the view's id.
    view = Utils.findRequiredView(source, R.id.get_code_btn, "field 'getCodeBtn' and method 'onViewClicked'");
    target.getCodeBtn = Utils.castView(view, R.id.get_code_btn, "field 'getCodeBtn'", StateButton.class);
    getCodeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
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
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_login, "field 'goLogin' and method 'onViewClicked'");
    target.goLogin = Utils.castView(view, R.id.go_login, "field 'goLogin'", TextView.class);
    goLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.firstDiv = Utils.findRequiredView(source, R.id.first_div, "field 'firstDiv'");
    target.firstView = Utils.findRequiredViewAsType(source, R.id.first_view, "field 'firstView'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginRegisterActivity target = this.target;
    // A second call, or a call after the target is gone, fails here before anything is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeft = null;
    target.title = null;
    target.rightTv = null;
    target.rightLongTv = null;
    target.titleUp = null;
    target.titleLine = null;
    target.titleBar = null;
    target.nameEt = null;
    target.widgetNameLayout = null;
    target.phoneEt = null;
    target.widgetPhoneLayout = null;
    target.getCodeBtn = null;
    target.codeEt = null;
    target.widgetCodeLayout = null;
    target.pswEt = null;
    target.widgetPswLayout = null;
    target.completeBtn = null;
    target.goLogin = null;
    target.firstDiv = null;
    target.firstView = null;
    target.loading = null;

    // The listeners are removed through the kept views because the activity's fields were just
    // nulled.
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
