/*
 * Lists colors as a swatch and a name, with a check mark on the selected row. Tapping a row moves
 * the selection, redraws the old and new rows, and then calls confirmSelection on the host, which
 * must be a SelectedColorActivity.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.views.SelectedColorActivity;

public class ColorPickerAdapter extends BaseRecyclerAdapter<String[][]> {

    /**
     * -1 means nothing is selected; it is public, so the host can preset or read it.
     */
    public int selectedIndex = -1;

    public ColorPickerAdapter(Context context) {
        super(context, R.layout.item_color, false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String[][] res, final int position) {
        if (viewType == 0) {
            // Each bound item is a table of [code, label] pairs, and the row for this adapter
            // position is read from it, so the table needs more rows than the highest position
            // shown.
            final String colorCode = res[position][0], colorText = res[position][1];
            final TextView tv = (TextView) holder.findView(R.id.color_name);
            final View v = holder.findView(R.id.color_tag);
            // Color.parseColor throws IllegalArgumentException if the code is not a form it
            // accepts, such as "#RRGGBB".
            v.setBackgroundColor(Color.parseColor(colorCode));
            final ImageView image = (ImageView) holder.findView(R.id.select_image);
            tv.setText(colorText);
            final RelativeLayout content = (RelativeLayout) holder.findView(R.id.color_rl);
            if (selectedIndex == position) {
                content.setSelected(true);
                image.setVisibility(View.VISIBLE);
            } else {
                content.setSelected(false);
                image.setVisibility(View.GONE);
            }
            content.setOnClickListener(v1 -> {
                if (selectedIndex != position) {
                    // The old index is kept so that both rows rebind; a previous value of -1 is
                    // skipped.
                    int preIndex = selectedIndex;
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    if (preIndex >= 0) notifyItemChanged(preIndex);
                }
                ((SelectedColorActivity) context).confirmSelection();
            });
        }
    }
}
