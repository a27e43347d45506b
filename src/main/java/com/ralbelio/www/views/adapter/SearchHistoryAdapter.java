/*
 * Builds the search screen's suggestion list from three public fields the host fills in:
 * hintTitles rows first, then one row per historyList entry, then a single hot-search row if
 * hotTitles is non-empty. getItemCount and getItemViewType work out the layout from those fields
 * on every call, so changes appear once the list is notified. Tapping a hint, a history entry or a
 * hot title calls submitSearch on the host SearchActivity.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.TitlesData;
import com.ralbelio.www.views.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseRecyclerAdapter<String> {

    private static final int TYPE_HINT = 0;
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_HOT = 2;

    /**
     * May be null, which counts as zero hint rows.
     */
    public TitlesData.Res[] hintTitles;
    public List<String> historyList = new ArrayList<>();
    public TitlesData[] hotTitles;

    public SearchHistoryAdapter(Context context) {
        super(context, new int[]{TYPE_HINT, TYPE_HISTORY, TYPE_HOT}, new int[]{R.layout.item_search_hint, R.layout.item_search_history, R.layout.item_search_hot}, false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String res, int position) {
        if (viewType == TYPE_HINT) {
            View v = holder.findView(R.id.hint_short_div);
            // The last hint row swaps the short divider for the long one, separating the hints
            // from the rows that follow.
            if (position == hintTitles.length - 1) {
                v.setVisibility(View.GONE);
                holder.findView(R.id.hint_long_div).setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                holder.findView(R.id.hint_long_div).setVisibility(View.GONE);
            }
            final String title = hintTitles[position].title;
            TextView tv = (TextView) holder.findView(R.id.hint_tv);
            tv.setText(title);
            tv.setOnClickListener(v1 -> ((SearchActivity) context).submitSearch(title));

        } else if (viewType == TYPE_HISTORY) {
            View v = holder.findView(R.id.history_clear_ll);
            // If the bound layout has no clear control, the row is left unbound.
            if (v == null) {
                return;
            }
            // The clear control shows only on the last history row, where no row follows or the
            // next is the hot row. E.g. with 2 hints, 3 history entries and hot titles, rows 2 and
            // 3 hide it and row 4 shows it.
            if (position + 1 < getItemCount() && getItemViewType(position + 1) != TYPE_HOT) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(v1 -> {
                    // Clearing empties only the history; the hint rows and the hot row remain.
                    historyList.clear();
                    notifyDataSetChanged();
                });
            }
            // Subtracts the hint rows, e.g. with 2 hints, row 4 reads historyList index 2.
            final String s = historyList.get(position - (hintTitles != null ? hintTitles.length : 0));
            TextView tv = (TextView) holder.findView(R.id.history_tv);
            tv.setText(s);
            tv.setOnClickListener(v1 -> ((SearchActivity) context).submitSearch(s));

        } else if (viewType == TYPE_HOT) {
            LinearLayout ll = (LinearLayout) holder.findView(R.id.tvs_ll);
            TextView tv;
            // The hot row holds nine text views tagged "1" to "9", and slot i shows hotTitles[i].
            // Spare slots are blanked and lose their click listener, because holders are reused.
            for (int i = 0; i < 9; i++) {
                tv = (TextView) ll.findViewWithTag(String.valueOf(i + 1));
                if (hotTitles == null || i >= hotTitles.length) {
                    tv.setText("");
                    tv.setOnClickListener(null);
                } else {
                    final String t = hotTitles[i].title;
                    tv.setText(t);
                    tv.setOnClickListener(v -> ((SearchActivity) context).submitSearch(t));
                }
            }
        }
    }

    @Override
    public int getHeaderCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        // E.g. 2 hints, 3 history entries and non-empty hot titles give 2 + 3 + 1 = 6 rows.
        return (hintTitles != null ? hintTitles.length : 0) + historyList.size() + (hotTitles != null && hotTitles.length > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hintTitles != null && position < hintTitles.length) return TYPE_HINT;
        // The hot row is the last one, and only when hotTitles is non-empty, matching the +1 in
        // getItemCount.
        if (position == getItemCount() - 1 && hotTitles != null && hotTitles.length > 0) return TYPE_HOT;
        return TYPE_HISTORY;
    }
}
