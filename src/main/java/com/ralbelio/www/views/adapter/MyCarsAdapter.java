/*
 * Lists the user's cars as rows with the title and licence plate, each with three actions. The
 * record action opens ProtectedHistoryListActivity for that vehicle. Edit asks the host
 * CarsManagerActivity to fetch the vehicle. Delete shows a confirmation dialog and only on confirm
 * calls the host's deleteCarAt with the vehicle id and the row position.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.CarsManagerActivity;
import com.ralbelio.www.views.ProtectedHistoryListActivity;
import com.ralbelio.www.views.widgets.ExitConfirmDialog;

public class MyCarsAdapter extends BaseRecyclerAdapter<MyCarInfoData.CarInfo> {

    public MyCarsAdapter(Context context) {
        super(context, R.layout.item_cars_manage, false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, final MyCarInfoData.CarInfo res, final int position) {
        if (viewType == 0) {
            ((TextView) holder.findView(R.id.order_name)).setText(new StringBuilder(res.title).append(" ").append(res.licensePlate).toString());
            holder.findView(R.id.protect_recored).setOnClickListener(v -> {
                Intent intent = new Intent(context, ProtectedHistoryListActivity.class);
                // The vehicle is identified to the history screen by the extra "v_id".
                intent.putExtra("v_id", res.vehicleId);
                AppUtils.startActivityNoStack(context, intent, true);
            });
            // Edit and delete cast the context, so this adapter only works inside a
            // CarsManagerActivity.
            holder.findView(R.id.edit_recored).setOnClickListener(v -> ((CarsManagerActivity) context).fetchVehicle(res.vehicleId));
            holder.findView(R.id.delete_recored).setOnClickListener(v -> new ExitConfirmDialog(context, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                @Override
                public void onConfirm(Object p) {
                    ((CarsManagerActivity) context).deleteCarAt(res.vehicleId, position);
                }

                @Override
                public void onCancel() {

                }
            }, "确认删除车辆吗").show());
        }
    }
}
