/*
 * Connects each view field of ScheduledSheetMetalActivity to its view by id and later clears them,
 * which ButterKnife.bind in onCreate relies on. The constructor looks up every field once and
 * unbind nulls the same set, so both lists must stay in step with the activity's @BindView fields.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.TagListView;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

public class ScheduledSheetMetalActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks the bindings as already released.
     */
    private ScheduledSheetMetalActivity target;

    @UiThread
    public ScheduledSheetMetalActivity_ViewBinding(ScheduledSheetMetalActivity target) {
        // Searches the whole window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScheduledSheetMetalActivity_ViewBinding(ScheduledSheetMetalActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type makes ButterKnife
        // throw, with the quoted field name in the message.
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.selectionTitle = Utils.findRequiredViewAsType(source, R.id.selection_title, "field 'selectionTitle'", TextView.class);
        target.carTitle = Utils.findRequiredViewAsType(source, R.id.car_title, "field 'carTitle'", TextView.class);
        target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags_view, "field 'tagsView'", TagListView.class);
        // tagBottom is a plain View, so its lookup needs no type check.
        target.tagBottom = Utils.findRequiredView(source, R.id.tag_bottom, "field 'tagBottom'");
        target.extrContentEt = Utils.findRequiredViewAsType(source, R.id.extr_content_et, "field 'extrContentEt'", AutoCheckEditText.class);
        target.head1 = Utils.findRequiredViewAsType(source, R.id.head_1, "field 'head1'", TextView.class);
        target.head2 = Utils.findRequiredViewAsType(source, R.id.head_2, "field 'head2'", TextView.class);
        target.head3 = Utils.findRequiredViewAsType(source, R.id.head_3, "field 'head3'", TextView.class);
        target.head4 = Utils.findRequiredViewAsType(source, R.id.head_4, "field 'head4'", TextView.class);
        target.head5 = Utils.findRequiredViewAsType(source, R.id.head_5, "field 'head5'", TextView.class);
        target.head6 = Utils.findRequiredViewAsType(source, R.id.head_6, "field 'head6'", TextView.class);
        target.head7 = Utils.findRequiredViewAsType(source, R.id.head_7, "field 'head7'", TextView.class);
        target.timeTitle = Utils.findRequiredViewAsType(source, R.id.time_title, "field 'timeTitle'", HorizontalScrollView.class);
        target.timeTable = Utils.findRequiredViewAsType(source, R.id.time_table, "field 'timeTable'", RecyclerView.class);
        target.proTime = Utils.findRequiredViewAsType(source, R.id.pro_time, "field 'proTime'", TextView.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduledSheetMetalActivity target = this.target;
        // A second unbind is rejected rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once nulled, the activity no longer holds its views; handlers that may run afterwards,
        // such as intercept, have to tolerate null.
        target.ivLeft = null;
        target.title = null;
        target.selectionTitle = null;
        target.carTitle = null;
        target.tagsView = null;
        target.tagBottom = null;
        target.extrContentEt = null;
        target.head1 = null;
        target.head2 = null;
        target.head3 = null;
        target.head4 = null;
        target.head5 = null;
        target.head6 = null;
        target.head7 = null;
        target.timeTitle = null;
        target.timeTable = null;
        target.proTime = null;
        target.loading = null;
    }
}
