/*
 * Binds favourite-car rows for a RecyclerView, in one of two item shapes chosen by a listType
 * fixed at construction. Type 3 rows hold FavCarItemData.Res and open the detail through
 * FavCarsListActivity.openCarDetail, so their context must be that activity; other types hold
 * BuyCarsData.Res and open NewCarDetailActivity directly with a shared-element transition on the
 * image. Each row shows title, price, image and a 新 or 二手 tag, and its click puts carId and img,
 * plus isOldCar true for used cars, into the Bundle.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.model.beans.FavCarItemData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.NewCarDetailActivity;

/**
 * Items are FavCarItemData.Res when listType is 3 and BuyCarsData.Res otherwise. A mismatch throws
 * ClassCastException at the casts below.
 */
public class FavCarsListAdapter extends BaseRecyclerAdapter {

    /**
     * Set once at construction; it picks both the item class read in onBindItem and the empty
     * view.
     */
    private final int listType;

    public FavCarsListAdapter(Context context, int type) {
        super(context, R.layout.item_fav_car, true);
        listType = type;
    }

    @android.support.annotation.NonNull
    @Override
    protected ItemViewHolder onCreateEmptyView(ViewGroup parent, int viewType) {
        // Only listType 0 swaps in the no_data_search empty view; other types use the base one.
        if (listType == 0) {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.no_data_search, parent, false);
            return new ItemViewHolder(emptyView);
        } else {
            return super.onCreateEmptyView(parent, viewType);
        }
    }

    /**
     * No setup per holder; every view is looked up anew in onBindItem.
     */
    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, Object item, int position) {
        // Only viewType 0 is bound; any other view type is left as created.
        if (viewType == 0) {
            final ImageView image = (ImageView) holder.findView(R.id.cars_buy_bg);
            if (listType == 3) {
                final FavCarItemData.Res res = (FavCarItemData.Res) item;
                ((TextView) holder.findView(R.id.car_title)).setText(res.title);
                ((TextView) holder.findView(R.id.car_price)).setText(res.price);
                // Type 3 images show the default car drawable while loading and on error, and fade
                // in once loaded.
                ImageLoader.loadUrl(context, res.vehicle_img).placeholder(R.drawable.ic_car_default)
                        .error(R.drawable.ic_car_default)
                        .crossFade()
                        .into(image);
                // Here only is_new 1 counts as new; every other value opens the detail as a used
                // car with isOldCar true.
                if (res.is_new == 1) {
                    ((TextView) holder.findView(R.id.car_tag)).setText("新");
                    // A listener is set on every bind, replacing the one from the row's earlier
                    // item, so a recycled row never opens the wrong car.
                    holder.findView(R.id.fav_ll).setOnClickListener(v -> {
                        final Bundle b = new Bundle();
                        b.putString("carId", res.vehicle_id);
                        b.putString("img", res.vehicle_img);
                        ((FavCarsListActivity) context).openCarDetail(b, image);
                    });
                } else {
                    ((TextView) holder.findView(R.id.car_tag)).setText("二手");
                    holder.findView(R.id.fav_ll).setOnClickListener(v -> {
                        final Bundle b = new Bundle();
                        b.putBoolean("isOldCar", true);
                        b.putString("carId", res.vehicle_id);
                        b.putString("img", res.vehicle_img);
                        ((FavCarsListActivity) context).openCarDetail(b, image);
                    });
                }
            } else {
                // These rows read the price from current_price and the car id from id, unlike the
                // type 3 rows.
                final BuyCarsData.Res res = (BuyCarsData.Res) item;
                ((TextView) holder.findView(R.id.car_title)).setText(res.title);
                ((TextView) holder.findView(R.id.car_price)).setText(res.current_price);
                // No placeholder or error drawable here, so the view keeps whatever it shows until
                // the image loads.
                ImageLoader.loadUrl(context, res.img).crossFade().into(image);
                // Both branches open NewCarDetailActivity with the same bundle keys and the
                // "buy_car_img" transition as BuyCarsAdapter.
                if (res.is_new == 1) {//新车
                    ((TextView) holder.findView(R.id.car_tag)).setText("新");
                    holder.findView(R.id.fav_ll).setOnClickListener(v -> {
                        final Bundle b = new Bundle();
                        b.putString("carId", res.id);
                        b.putString("img", res.img);
                        AppUtils.openActivityWithTransition(context, NewCarDetailActivity.class, b, true, image, "buy_car_img");
                    });
                } else {
                    ((TextView) holder.findView(R.id.car_tag)).setText("二手");
                    holder.findView(R.id.fav_ll).setOnClickListener(v -> {
                        final Bundle b = new Bundle();
                        b.putBoolean("isOldCar", true);
                        b.putString("carId", res.id);
                        b.putString("img", res.img);
                        AppUtils.openActivityWithTransition(context, NewCarDetailActivity.class, b, true, image, "buy_car_img");
                    });
                }
            }
        }
    }
}
