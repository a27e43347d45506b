/*
 * Wires the activity's fields to the views of its layout and routes clicks from seven views to its
 * onViewClicked. Binding must run after the content view is set, because each required lookup
 * throws when the id is absent or the view has the wrong type. unbind reverses all of this: it
 * clears every field and removes each click listener, and it may be called only once.
 */
package com.ralbelio.www.views;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

public class EStimatePriceActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which makes a second unbind throw.
     */
    private EStimatePriceActivity target;

    /**
     * The clickable views are kept so that unbind can remove their listeners.
     */
    private View pinpaiView;
    private View chexiView;
    private View shangpaiView;
    private View getCodeBtnView;
    private View okBtnView;
    private View yanseView;
    private View ivLeftView;

    @UiThread
    public EStimatePriceActivity_ViewBinding(EStimatePriceActivity target) {
        // Binds against the window's decor view, which contains the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EStimatePriceActivity_ViewBinding(final EStimatePriceActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and the handler method, so a broken layout
        // produces a clear error.
        view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
        target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        ivLeftView = view;
        // Each clickable view gets a debouncing listener that passes the clicked view to
        // onViewClicked, which switches on its id; a rapid repeat click is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views without a click handler are looked up and cast in one call.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.pinpaiSel = Utils.findRequiredViewAsType(source, R.id.pinpai_sel, "field 'pinpaiSel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.pinpai, "field 'pinpai' and method 'onViewClicked'");
        target.pinpai = Utils.castView(view, R.id.pinpai, "field 'pinpai'", RelativeLayout.class);
        pinpaiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.chexiSel = Utils.findRequiredViewAsType(source, R.id.chexi_sel, "field 'chexiSel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.chexi, "field 'chexi' and method 'onViewClicked'");
        target.chexi = Utils.castView(view, R.id.chexi, "field 'chexi'", RelativeLayout.class);
        chexiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.shangpaiSel = Utils.findRequiredViewAsType(source, R.id.shangpai_sel, "field 'shangpaiSel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.shangpai, "field 'shangpai' and method 'onViewClicked'");
        target.shangpai = Utils.castView(view, R.id.shangpai, "field 'shangpai'", RelativeLayout.class);
        shangpaiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.yanseSel = Utils.findRequiredViewAsType(source, R.id.yanse_sel, "field 'yanseSel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.yanse, "field 'yanse' and method 'onViewClicked'");
        target.yanse = Utils.castView(view, R.id.yanse, "field 'yanse'", RelativeLayout.class);
        yanseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The price and mileage inputs are bound here; the activity reads their text only when the
        // form is submitted.
        target.buyTimeEt = Utils.findRequiredViewAsType(source, R.id.buy_time_et, "field 'buyTimeEt'", AutoCheckEditText.class);
        target.buyTimeLayout = Utils.findRequiredViewAsType(source, R.id.buy_time_layout, "field 'buyTimeLayout'", TextInputLayout.class);
        target.yuan1 = Utils.findRequiredViewAsType(source, R.id.yuan_1, "field 'yuan1'", TextView.class);
        target.tishiEt = Utils.findRequiredViewAsType(source, R.id.tishi_et, "field 'tishiEt'", AutoCheckEditText.class);
        target.xingshiLayout = Utils.findRequiredViewAsType(source, R.id.xingshi_layout, "field 'xingshiLayout'", TextInputLayout.class);
        target.gongli = Utils.findRequiredViewAsType(source, R.id.gongli, "field 'gongli'", TextView.class);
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
        target.codeTag = Utils.findRequiredViewAsType(source, R.id.code_tag, "field 'codeTag'", TextView.class);
        target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", AutoCheckEditText.class);
        target.widgetCodeLayout = Utils.findRequiredViewAsType(source, R.id.widget_code_layout, "field 'widgetCodeLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = Utils.castView(view, R.id.ok_btn, "field 'okBtn'", StateButton.class);
        okBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The last four views are display and container views, bound without listeners.
        target.seriesList = Utils.findRequiredViewAsType(source, R.id.series_list, "field 'seriesList'", RecyclerView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_price, "field 'scrollView'", ScrollView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied into a local and the field cleared before any other work, so a
        // second call fails at once.
        EStimatePriceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field drops the activity's references to the views of its layout.
        target.ivLeft = null;
        target.title = null;
        target.pinpaiSel = null;
        target.pinpai = null;
        target.chexiSel = null;
        target.chexi = null;
        target.shangpaiSel = null;
        target.shangpai = null;
        target.yanseSel = null;
        target.yanse = null;
        target.buyTimeEt = null;
        target.buyTimeLayout = null;
        target.yuan1 = null;
        target.tishiEt = null;
        target.xingshiLayout = null;
        target.gongli = null;
        target.phoneEt = null;
        target.widgetPhoneLayout = null;
        target.getCodeBtn = null;
        target.codeTag = null;
        target.codeEt = null;
        target.widgetCodeLayout = null;
        target.okBtn = null;
        target.seriesList = null;
        target.drawerLayout = null;
        target.loading = null;
        target.scrollView = null;

        // Removing the listeners stops the views from calling back into the activity; none of
        // these fields can be null here because the constructor sets all seven.
        pinpaiView.setOnClickListener(null);
        pinpaiView = null;
        chexiView.setOnClickListener(null);
        chexiView = null;
        shangpaiView.setOnClickListener(null);
        shangpaiView = null;
        yanseView.setOnClickListener(null);
        yanseView = null;
        getCodeBtnView.setOnClickListener(null);
        getCodeBtnView = null;
        okBtnView.setOnClickListener(null);
        okBtnView = null;
        ivLeftView.setOnClickListener(null);
        ivLeftView = null;
    }
}
