/*
 * Shows one service record per row: its arrival time, its mileage and the appointed service items
 * as tags.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.ProtectedRecordData;
import com.ralbelio.www.views.widgets.TagListView;

public class ProtectedHistoryAdapter extends BaseRecyclerAdapter<ProtectedRecordData.PRecord> {

    public ProtectedHistoryAdapter(Context context) {
        super(context, R.layout.item_protected_history, false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, ProtectedRecordData.PRecord res, int position) {
        if (viewType == 0) {
            TextView v = (TextView) holder.findView(R.id.arrival_time);
            v.setText(res.arrival_time);
            v = (TextView) holder.findView(R.id.mileage);
            v.setText(res.mileage);
            TagListView tagListView = (TagListView) holder.findView(R.id.tags_view);
            // The tags are cleared first because holders are reused; without this, tags from a
            // record bound earlier would stay on the row.
            tagListView.removeAllViews();
            // A null or empty content array leaves the tag view empty.
            if (res.appoint_content != null && res.appoint_content.length > 0) {
                tagListView.addTagsWithFlag(res.appoint_content, false, -1, null, R.layout.item_tag_peotected_history, true);
            }
        }
    }
}
