/*
 * Binds each annotated view field of ScheduledProtectedeFirstActivity to the view with the
 * matching id, and clears the fields again on unbind. The one-argument constructor searches the
 * activity's decor view. The two-argument constructor does the lookups, each through
 * Utils.findRequiredViewAsType, which fails when a view is missing or has a different type. unbind
 * may be called only once.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.TagListView;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

public class ScheduledProtectedeFirstActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. unbind sets it to null, which is how a second unbind is detected.
     */
    private ScheduledProtectedeFirstActivity target;

    @UiThread
    public ScheduledProtectedeFirstActivity_ViewBinding(ScheduledProtectedeFirstActivity target) {
        // Uses the whole window as the search root, so every bound id must already be in the
        // layout set by setContentView; onCreate sets that layout before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScheduledProtectedeFirstActivity_ViewBinding(ScheduledProtectedeFirstActivity target, View source) {
        this.target = target;

        // The text argument names the field in the error raised when the view is absent, and the
        // class argument is the type the view is cast to.
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.selectionTitle = Utils.findRequiredViewAsType(source, R.id.selection_title, "field 'selectionTitle'", TextView.class);
        target.carTitle = Utils.findRequiredViewAsType(source, R.id.car_title, "field 'carTitle'", TextView.class);
        target.carsDriverNumEt = Utils.findRequiredViewAsType(source, R.id.cars_driver_num_et, "field 'carsDriverNumEt'", AutoCheckEditText.class);
        target.carsDriverLayout = Utils.findRequiredViewAsType(source, R.id.cars_driver_layout, "field 'carsDriverLayout'", TextInputLayout.class);
        target.daodianTime = Utils.findRequiredViewAsType(source, R.id.daodian_time, "field 'daodianTime'", TextView.class);
        target.nextTimeOverdue = Utils.findRequiredViewAsType(source, R.id.next_time_overdue, "field 'nextTimeOverdue'", LinearLayout.class);
        target.compeleDealTime = Utils.findRequiredViewAsType(source, R.id.compele_deal_time, "field 'compeleDealTime'", TextView.class);
        target.nextYearOverdue = Utils.findRequiredViewAsType(source, R.id.next_year_overdue, "field 'nextYearOverdue'", LinearLayout.class);
        target.proTime2 = Utils.findRequiredViewAsType(source, R.id.pro_time_2, "field 'proTime2'", LinearLayout.class);
        target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags_view, "field 'tagsView'", TagListView.class);
        target.extrContentEt = Utils.findRequiredViewAsType(source, R.id.extr_content_et, "field 'extrContentEt'", AutoCheckEditText.class);
        target.extrContentLayout = Utils.findRequiredViewAsType(source, R.id.extr_content_layout, "field 'extrContentLayout'", TextInputLayout.class);
        target.nextBtn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextBtn'", StateButton.class);
        target.scrollviewPro = Utils.findRequiredViewAsType(source, R.id.scrollview_pro, "field 'scrollviewPro'", ScrollView.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduledProtectedeFirstActivity target = this.target;
        // A second call throws IllegalStateException instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the views be released with the activity; any later use of these
        // fields in the activity throws NullPointerException.
        target.ivLeft = null;
        target.title = null;
        target.selectionTitle = null;
        target.carTitle = null;
        target.carsDriverNumEt = null;
        target.carsDriverLayout = null;
        target.daodianTime = null;
        target.nextTimeOverdue = null;
        target.compeleDealTime = null;
        target.nextYearOverdue = null;
        target.proTime2 = null;
        target.tagsView = null;
        target.extrContentEt = null;
        target.extrContentLayout = null;
        target.nextBtn = null;
        target.scrollviewPro = null;
        target.loading = null;
    }
}
