/*
 * A three-step date picker shown as a list: row 0 is a title and the rest are choices, first
 * years, then months, then the days of the chosen month. Clicking a choice stores it, advances
 * pickStep and swaps the items through showMonths or showDays; clicking the title steps back one
 * level. Every swap redraws the list and calls the host's onDataChanged. The host context must
 * implement DatePickCallback, which receives the final values through onDatePicked: year and month
 * when yearMonthOnly is set, otherwise year, month and day.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CarYearMonthAdapter extends BaseRecyclerAdapter<String> {

    private static final int STEP_MONTH = 1;
    private static final int STEP_DAY = 2;

    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 0;

    /**
     * Taken from the context in the constructor; a context that does not implement
     * DatePickCallback makes construction throw ClassCastException.
     */
    private DatePickCallback callback;

    /**
     * 0 while choosing a year, 1 for a month, 2 for a day. Both the title text and every row's
     * click action are chosen from it at bind time, so it is set before the items are swapped and
     * the list is redrawn.
     */
    private int pickStep = 0;
    private ArrayList<String> years = new ArrayList<>(), months = new ArrayList<>();
    private String selectedYear, selectedMonth, selectedDay;
    public boolean yearMonthOnly = false;

    public CarYearMonthAdapter(Context context) {
        super(context, new int[]{TYPE_TITLE, TYPE_CONTENT}, new int[]{R.layout.item_string_title, R.layout.item_string}, false);
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // i stays fixed while y counts down, so for current year Y the list runs from Y+10 down to
        // Y-22, newest first, 33 entries in all.
        for (int i = currentYear - 22, y = currentYear + 10; i <= y; y--) {
            years.add(String.valueOf(y));
        }
        for (int i = 0; i < 12; i++) {
            months.add(DateUtils.twoDigitFormat.format(i + 1));
        }
        // The picker starts at the year step, matching pickStep 0.
        items.addAll(years);
        callback = (DatePickCallback) context;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String data, int position) {
        if (viewType == TYPE_TITLE) {
            TextView tv = (TextView) holder.findView(R.id.list_title);
            switch (pickStep) {
                case 0:
                    tv.setText("选择年份");
                    // At the year step the title click calls onDatePicked with no arguments, so
                    // the host receives an empty params array.
                    tv.setOnClickListener(v -> callback.onDatePicked());
                    break;
                case 1:
                    tv.setText(selectedYear + "年");
                    tv.setOnClickListener(v -> {
                        // Going back from months clears the year and shows the year list again.
                        pickStep = 0;
                        selectedYear = null;
                        showYears();
                    });
                    break;
                case 2:
                    tv.setText(selectedYear + "年" + selectedMonth + "月");
                    tv.setOnClickListener(v -> {
                        // Going back from days clears only the month; the year stays, so the month
                        // list still refers to it.
                        pickStep = 1;
                        selectedMonth = null;
                        showMonths();
                    });
                    break;
            }
        } else if (viewType == TYPE_CONTENT) {
            final TextView tv = (TextView) holder.findView(R.id.tv);
            final LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.chexi_item);
            switch (pickStep) {
                case 0:
                    tv.setText(data + "年");
                    itemLayout.setOnClickListener(v -> {
                        pickStep = 1;
                        selectedYear = data;
                        showMonths();
                    });
                    break;
                case 1:
                    tv.setText(data + "月");
                    itemLayout.setOnClickListener(v -> {
                        // With yearMonthOnly set, picking a month finishes the pick and the day
                        // step is never shown.
                        if (yearMonthOnly) {
                            selectedMonth = data;
                            callback.onDatePicked(selectedYear, selectedMonth);
                        } else {
                            pickStep = 2;
                            selectedMonth = data;
                            showDays();
                        }
                    });
                    break;
                case 2:
                    tv.setText(data + "日");
                    itemLayout.setOnClickListener(v -> {
                        selectedDay = data;
                        // All three values are the strings shown in the rows, so the month and day
                        // keep whatever twoDigitFormat produced.
                        callback.onDatePicked(selectedYear, selectedMonth, selectedDay);
                    });
                    break;
            }
        }
    }

    private void showYears() {
        items.clear();
        items.addAll(years);
        notifyDataSetChanged();
        callback.onDataChanged();
    }

    private void showMonths() {
        items.clear();
        items.addAll(months);
        notifyDataSetChanged();
        callback.onDataChanged();
    }

    private void showDays() {
        items.clear();
        String m = selectedMonth;
        // A leading zero is stripped before the day-count lookup, e.g. "09" becomes "9"; the
        // returned count is parsed and days 1 to that count are added.
        if (m.startsWith("0")) m = m.substring(1);
        int cnt = Integer.valueOf(DateUtils.getMonthDays(selectedYear, m));
        for (int i = 1; i <= cnt; i++) {
            items.add(DateUtils.twoDigitFormat.format(i));
        }
        notifyDataSetChanged();
        callback.onDataChanged();
    }

    @Override
    public int getHeaderCount() {
        // The one header is the title row, which comes before all choices.
        return 1;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // Adds the title row to the choices, e.g. 12 months give 13 rows.
        return getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the title, whatever the step.
        return position == 0 ? TYPE_TITLE : TYPE_CONTENT;
    }

    public void reset() {
        // Does nothing at the year step; otherwise it returns to the year list and then clears all
        // three selections.
        if (pickStep != 0) {
            pickStep = 0;
            showYears();
            selectedYear = selectedMonth = selectedDay = null;
        }
    }

    /**
     * Gets no arguments from the year-step title, two in yearMonthOnly mode, and three after a day
     * is picked; onDataChanged follows every item swap.
     */
    public interface DatePickCallback {
        void onDatePicked(String... params);

        void onDataChanged();
    }
}
