/*
 * Binds car listing cards, each showing a title, current price, an image and a used/new tag. The
 * image is loaded from a URL with a default car drawable while it loads and if loading fails. The
 * image view is sized once per holder, so every card spans the screen width minus two margins at a
 * 3:2 ratio. Tapping a card opens NewCarDetailActivity with the car's id, image URL and used flag.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.NewCarDetailActivity;

public class BuyCarsAdapter extends BaseRecyclerAdapter<BuyCarsData.Res> {

    /**
     * Computed once in the constructor and applied in onViewHolderCreated, so every holder of view
     * type 0 gets the same image size.
     */
    private final float itemWidth, itemHeight;

    public BuyCarsAdapter(Context context) {
        super(context, R.layout.item_cars_buy, true);
        // Shifting left by one doubles the margin, one for each side; e.g. a 1080px screen with a
        // 30px margin gives a width of 1020 and a height of 1020 / 1.5 = 680.
        itemWidth = App.screenWidth - (context.getResources().getDimensionPixelSize(R.dimen.buy_car_icon_margin) << 1);
        itemHeight = itemWidth / 1.5f;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // Only view type 0 is resized; any other type keeps the sizes from its layout.
        if (viewType == 0) {
            final View v = holder.findView(R.id.cars_buy_bg);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // The int casts drop fractional pixels, e.g. 666.67 becomes 666.
            layoutParams.height = (int) itemHeight;
            layoutParams.width = (int) itemWidth;
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, final BuyCarsData.Res res, int position) {
        if (viewType == 0) {
            TextView tv = (TextView) holder.findView(R.id.cars_title);
            tv.setText(res.title);
            tv = (TextView) holder.findView(R.id.cars_buy_price);
            tv.setText(res.current_price);
            final ImageView image = (ImageView) holder.findView(R.id.cars_buy_bg);
            ImageLoader.loadUrl(context, res.img).crossFade().placeholder(R.drawable.ic_car_default).error(R.drawable.ic_car_default).into(image);
            // An is_new value of 2 marks a used car ("二手"); any other value, including 0 or an
            // unexpected code, shows the new tag "新".
            if (res.is_new == 2) {
                tv = (TextView) holder.findView(R.id.car_tag);
                tv.setText("二手");
            } else {
                tv = (TextView) holder.findView(R.id.car_tag);
                tv.setText("新");
            }
            holder.findView(R.id.cars_buy_rl).setOnClickListener(v -> {
                final Bundle bundle = new Bundle();
                // Uses the same test as the tag, so the detail screen and the list agree on
                // whether the car is used.
                bundle.putBoolean("isOldCar", res.is_new == 2);
                bundle.putString("carId", res.id);
                bundle.putString("img", res.img);
                // The image is passed as the shared element under "buy_car_img", the transition
                // name also used by FavCarsListAdapter.
                AppUtils.openActivityWithTransition(context, NewCarDetailActivity.class, bundle, true, image, "buy_car_img");
            });
        }
    }
}
