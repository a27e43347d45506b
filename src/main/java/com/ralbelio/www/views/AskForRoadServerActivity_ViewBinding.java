/*
 * Connects an AskForRoadServerActivity to its layout. The constructor looks up ten views by id,
 * casts them and stores them in the activity's fields. Four of those views (the back icon, the
 * get-code button, the location label and the save button) also get a debounced click listener
 * that forwards to onViewClicked. unbind clears the fields, detaches those four listeners and may
 * run only once.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

public class AskForRoadServerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as cleared.
   */
  private AskForRoadServerActivity target;

  /**
   * These four fields keep the clickable views so unbind can detach their listeners after the
   * activity's fields are nulled.
   */
  private View ivLeftView;

  private View getCodeBtnView;

  private View toLocateView;

  private View saveProtectedSettingsBtnView;

  /**
   * Binds against the decor view, so the content layout must already be set.
   */
  @UiThread
  public AskForRoadServerActivity_ViewBinding(AskForRoadServerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskForRoadServerActivity_ViewBinding(final AskForRoadServerActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or wrong type stops the constructor with an exception quoting this
    // description.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // Repeated rapid clicks are dropped, and every listener forwards to onViewClicked, which
    // switches on view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a listener are only looked up, cast and stored.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.to_locate, "field 'toLocate' and method 'onViewClicked'");
    target.toLocate = Utils.castView(view, R.id.to_locate, "field 'toLocate'", TextView.class);
    toLocateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_protected_settings_btn, "field 'saveProtectedSettingsBtn' and method 'onViewClicked'");
    target.saveProtectedSettingsBtn = Utils.castView(view, R.id.save_protected_settings_btn, "field 'saveProtectedSettingsBtn'", StateButton.class);
    saveProtectedSettingsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskForRoadServerActivity target = this.target;
    // A second unbind fails here before any field changes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field so the activity no longer holds views from this layout.
    target.ivLeft = null;
    target.title = null;
    target.phoneEt = null;
    target.widgetPhoneLayout = null;
    target.getCodeBtn = null;
    target.codeEt = null;
    target.widgetCodeLayout = null;
    target.toLocate = null;
    target.saveProtectedSettingsBtn = null;
    target.loading = null;

    // Detaching the listeners stops late taps from calling into an unbound activity.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    getCodeBtnView.setOnClickListener(null);
    getCodeBtnView = null;
    toLocateView.setOnClickListener(null);
    toLocateView = null;
    saveProtectedSettingsBtnView.setOnClickListener(null);
    saveProtectedSettingsBtnView = null;
  }
}
