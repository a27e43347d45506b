/*
 * A list adapter for recharge records that extends the base adapter without a type argument, so
 * each item arrives as a plain Object.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;

/**
 * Rows come straight from item_recharge_record; onBindItem fills in nothing per item.
 */
public class RechargeRecordAdapter<T> extends BaseRecyclerAdapter {

    public RechargeRecordAdapter(Context context) {
        super(context, R.layout.item_recharge_record, true);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, Object res, int position) {

    }
}
