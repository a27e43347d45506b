/*
 * Binds message rows: the title, content and creation time of each message. It also gives the
 * footer row's loading layout a background color from resources.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.MessageData;

public class MessageAdapter extends BaseRecyclerAdapter<MessageData> {

    public MessageAdapter(Context context) {
        super(context, R.layout.item_msg, true);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // -11 is the footer row
        if (viewType == -11) {
            // Applied once, when the footer holder is created, so recycled footers keep this
            // color.
            holder.findView(R.id.loading_layout).setBackgroundColor(context.getResources().getColor(R.color.fffafafa));
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, MessageData data, int position) {
        // Only data rows (type 0) are bound. The footer has no per-item content.
        if (viewType == 0) {
            ((TextView)holder.findView(R.id.msg_tag)).setText(data.title);
            ((TextView)holder.findView(R.id.msg_content)).setText(data.content);
            ((TextView)holder.findView(R.id.msg_time)).setText(data.created_at);
        }
    }
}
