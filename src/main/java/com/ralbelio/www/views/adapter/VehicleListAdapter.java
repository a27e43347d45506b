/*
 * Lists either vehicles or models in one shared text-row layout, choosing between them with the
 * public modelMode flag. A tap passes the chosen entry back to the hosting
 * SelectBrandDetailActivity through onVehicleSelected or onModelSelected.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.ModelData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.views.SelectBrandDetailActivity;

public class VehicleListAdapter extends BaseRecyclerAdapter<Object> {
    /**
     * Decides how every item is cast during bind, so it must match the kind of objects in the
     * list: VehicleData.Res when false, ModelData.Res when true, or the casts throw.
     */
    public boolean modelMode = false;
    public VehicleListAdapter(Context context) {
        super(context, R.layout.item_string,false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, Object item, int position) {
        if(viewType==0){
            TextView tv = (TextView) holder.findView(R.id.tv);
            LinearLayout ll = (LinearLayout) holder.findView(R.id.chexi_item);
            if(!modelMode) {
                final VehicleData.Res d = (VehicleData.Res) item;
                tv.setText(d.vehicle_name);
                // The context must be a SelectBrandDetailActivity; d is final so the lambda keeps
                // this row's vehicle.
                ll.setOnClickListener(v -> ((SelectBrandDetailActivity) context).onVehicleSelected(d));
            }else{
                ModelData.Res d = (ModelData.Res) item;
                tv.setText(d.model_name);
                ll.setOnClickListener(v -> ((SelectBrandDetailActivity) context).onModelSelected(d));
            }
        }
    }


}
