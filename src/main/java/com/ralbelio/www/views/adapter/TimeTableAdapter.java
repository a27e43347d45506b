/*
 * Shows time slots with a status label and keeps at most one slot selected. The class of the host
 * activity is checked once in the constructor and decides which of three scheduling screens
 * receives each pick. A pick hands the host the DateData and a pair [current group index, slot
 * position]. Tapping the selected slot again clears both. After each tap the new and previous rows
 * are redrawn, so their selected look follows selectedPosition.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.DateData;
import com.ralbelio.www.views.ScheduledBeautySecondActivity;
import com.ralbelio.www.views.ScheduledProtectedSecondActivity;
import com.ralbelio.www.views.ScheduledSheetMetalActivity;

public class TimeTableAdapter extends BaseRecyclerAdapter<DateData> {

    /**
     * Marks no selection, both in selectedPosition and in the second entry of the host's pair.
     */
    public static final int NO_SELECTION = -1;

    /**
     * Adapter position of the selected slot; it is public, so the host can read or reset it.
     */
    public int selectedPosition = NO_SELECTION;

    /**
     * 0, 1 or 2 for the three host types; for any other context it stays -1, and taps change only
     * this adapter's selection.
     */
    private int activityType = -1;

    public TimeTableAdapter(Context context) {
        super(context, R.layout.item_time_table, false);
        if (context instanceof ScheduledProtectedSecondActivity) {
            activityType = 0;
        } else if (context instanceof ScheduledSheetMetalActivity) {
            activityType = 1;
        } else if (context instanceof ScheduledBeautySecondActivity) {
            activityType = 2;
        }
    }

    @android.support.annotation.NonNull
    @Override
    protected ItemViewHolder onCreateEmptyView(ViewGroup parent, int viewType) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.no_layout_wrap, parent, false);
        return new ItemViewHolder(emptyView);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, DateData res, final int position) {
        if (viewType == 0) {
            final LinearLayout slotLayout = (LinearLayout) holder.findView(R.id.table_ll);
            TextView stateText = (TextView) holder.findView(R.id.table_s);
            TextView timeText = (TextView) holder.findView(R.id.table_t);
            // Status 0 is bookable ("可约"), 1 is fully booked ("约满"), and any other value is not
            // bookable ("不可约"). Only status 0 enables the row, and the click handler checks
            // isEnabled, so all other slots ignore taps.
            if (res.status == 0) {
                stateText.setText("可约");
                slotLayout.setEnabled(true);
                timeText.setEnabled(true);
                stateText.setEnabled(true);
            } else if (res.status == 1) {
                stateText.setText("约满");
                slotLayout.setEnabled(false);
                timeText.setEnabled(false);
                stateText.setEnabled(false);
            } else {
                stateText.setText("不可约");
                slotLayout.setEnabled(false);
                timeText.setEnabled(false);
                stateText.setEnabled(false);
            }
            timeText.setText(res.timeShow);
            slotLayout.setOnClickListener(v -> {
                // The enabled state comes from the last bind, so it reflects the status shown on
                // screen.
                if (slotLayout.isEnabled()) {
                    final int preIndex = selectedPosition;
                    // isSelected was set at the last bind. A second tap on the selected slot
                    // deselects it: the host's chosen DateData is cleared and its pair becomes
                    // [current group, NO_SELECTION].
                    if (slotLayout.isSelected()) {
                        switch (activityType) {
                            case 0:
                                ((ScheduledProtectedSecondActivity) context).selectedDate = null;
                                ((ScheduledProtectedSecondActivity) context).selectedPosition[0] = ((ScheduledProtectedSecondActivity) context).selectedIndex;
                                ((ScheduledProtectedSecondActivity) context).selectedPosition[1] = NO_SELECTION;
                                break;
                            case 1:
                                ((ScheduledSheetMetalActivity) context).selectedTime = null;
                                ((ScheduledSheetMetalActivity) context).timeSelection[0] = ((ScheduledSheetMetalActivity) context).selectedHeadIndex;
                                ((ScheduledSheetMetalActivity) context).timeSelection[1] = NO_SELECTION;
                                break;
                            case 2:
                                ((ScheduledBeautySecondActivity) context).selectedDate = null;
                                ((ScheduledBeautySecondActivity) context).selectedPosition[0] = ((ScheduledBeautySecondActivity) context).selectedIndex;
                                ((ScheduledBeautySecondActivity) context).selectedPosition[1] = NO_SELECTION;
                                break;
                        }
                        selectedPosition = NO_SELECTION;
                    } else {
                        // A new selection gives the host the DateData and [group index, position];
                        // e.g. tapping row 3 while the host's current index is 1 stores [1, 3].
                        selectedPosition = position;
                        switch (activityType) {
                            case 0:
                                ((ScheduledProtectedSecondActivity) context).selectedDate = res;
                                ((ScheduledProtectedSecondActivity) context).selectedPosition[0] = ((ScheduledProtectedSecondActivity) context).selectedIndex;
                                ((ScheduledProtectedSecondActivity) context).selectedPosition[1] = position;
                                break;
                            case 1:
                                ((ScheduledSheetMetalActivity) context).selectedTime = res;
                                ((ScheduledSheetMetalActivity) context).timeSelection[0] = ((ScheduledSheetMetalActivity) context).selectedHeadIndex;
                                ((ScheduledSheetMetalActivity) context).timeSelection[1] = position;
                                break;
                            case 2:
                                ((ScheduledBeautySecondActivity) context).selectedDate = res;
                                ((ScheduledBeautySecondActivity) context).selectedPosition[0] = ((ScheduledBeautySecondActivity) context).selectedIndex;
                                ((ScheduledBeautySecondActivity) context).selectedPosition[1] = position;
                                break;
                        }
                    }
                    // After a deselect, selectedPosition is -1, so only preIndex is redrawn; after
                    // a move, both the new row and the old row rebind.
                    if (selectedPosition >= 0) notifyItemChanged(selectedPosition);
                    if (preIndex >= 0) notifyItemChanged(preIndex);
                }
            });
            // Every row other than the selected one is unselected. The selected row is marked only
            // while enabled, so a slot whose status is no longer 0 shows as unselected even while
            // selectedPosition still points at it.
            if (selectedPosition != position || selectedPosition == NO_SELECTION) {
                slotLayout.setSelected(false);
            } else if (slotLayout.isEnabled()) {
                slotLayout.setSelected(true);
            }
        }
    }
}
