/*
 * Lists map search results with a single layout and marks one row as chosen using
 * selectedPosition. Row 0 has its own style with a location icon and no detail line, while the
 * other rows show both name and address. Tapping a row moves the mark to that row, redraws the
 * whole list and asks the hosting MapActivity to centre on the row's coordinates.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.AMapLocationBean;
import com.ralbelio.www.views.MapActivity;

public class MapSearchAdapter extends BaseRecyclerAdapter<AMapLocationBean> {

    /**
     * Starts at 0, so the first result is marked until the user taps another row.
     */
    public int selectedPosition = 0;
    public MapSearchAdapter(Context context) {
        super(context, R.layout.item_map_search, false);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, final AMapLocationBean data, final int position) {
       if(viewType==0){
           //初始化
           View root = holder.findView(R.id.rl_map_search);
           TextView addressName = (TextView) holder.findView(R.id.tv_address_name);
           TextView addressDetail = (TextView) holder.findView(R.id.tv_address_detail);
           ImageView check = (ImageView) holder.findView(R.id.iv_check);

           String name = data.name;
           String detail = data.detailAddress;
           //初始化选中样式
           if(selectedPosition == position){
               check.setVisibility(View.VISIBLE);
           }else {
               check.setVisibility(View.GONE);
           }
           if(position ==0){
               addressName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_titlelocation,0,0,0);
               addressName.setTextColor(context.getResources().getColor(R.color.ff333333));
               addressDetail.setVisibility(View.GONE);
           }else {
               addressName.setTextColor(context.getResources().getColor(R.color.ff323232));
               addressDetail.setTextColor(context.getResources().getColor(R.color.ff969696));
               addressDetail.setVisibility(View.VISIBLE);
               // Clears the location icon that a recycled view may keep from having been row 0.
               addressName.setCompoundDrawables(null,null,null,null);
           }
           addressDetail.setText(detail);
           addressName.setText(name);

           //点击选择相应目标
           root.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // position is the value captured at bind time, so it must still match this
                   // row's place in the list.
                   selectedPosition = position;
                   // A full refresh is used so the row that was marked before also rebinds and
                   // hides its check.
                   notifyDataSetChanged();
                   ((MapActivity)context).moveToLocation(data.latitude,data.longitude);

               }
           });
       }
    }
}
