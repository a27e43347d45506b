/*
 * Shows a subscription list made of three parts. The first is an optional header row of removable
 * filter tags, taken from tagNames. Next come the car rows, and last comes one extra row, which is
 * a footer or, with no items, a placeholder. Removing a tag rebuilds tagNames and reports the
 * removed name to the hosting MySubscriptionsActivity. Tapping a car opens NewCarDetailActivity
 * with a shared-element transition on the car image.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.MySubscriptionsActivity;
import com.ralbelio.www.views.NewCarDetailActivity;
import com.ralbelio.www.views.widgets.TagListView;

public class FavCarsAdapter extends BaseRecyclerAdapter<BuyCarsData.Res> {
    public FavCarsAdapter(Context context) {
        super(context, new int[]{TYPE_TAGS, 0}, new int[]{R.layout.item_mysub_tags, R.layout.item_fav_car}, true);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, BuyCarsData.Res data, int position) {
        if (viewType == TYPE_TAGS) {
            final TagListView tagsView = (TagListView) holder.findView(R.id.tags_view);
            // Clears the old tags first, so rebinding the header does not add a second set.
            tagsView.removeAllViews();
            tagsView.addTagsWithFlag(tagNames, false, -1, (view, b, s, i) -> {
                tagsView.removeTag(s);
                // copy every tag except the first one equal to s
                String[] tmp = new String[tagNames.length - 1];
                int removedIndex = -1;
                for (int index = 0; index < tagNames.length; index++) {
                    if (removedIndex < 0 && tagNames[index].equals(s)) {
                        removedIndex = index;
                    } else if (removedIndex >= 0) {
                        tmp[index - 1] = tagNames[index];
                    } else {
                        tmp[index] = tagNames[index];
                    }
                }
                // Once the last tag is gone, tagNames has length 0 and getHeaderCount returns 0.
                // The header row then drops out of the count.
                tagNames = tmp;
                ((MySubscriptionsActivity) context).removeFilter(s);
            }, R.layout.item_tag_subscription, true);
        } else if (viewType == 0) {
            ((TextView)holder.findView(R.id.car_title)).setText(data.title);
            ((TextView)holder.findView(R.id.car_price)).setText(data.current_price);
            final ImageView bgView = (ImageView) holder.findView(R.id.cars_buy_bg);
            ImageLoader.loadUrl(context, data.img)
                    .placeholder(R.drawable.ic_car_default)
                    .error(R.drawable.ic_car_default)
                    .crossFade()
                    .into(bgView);
            // An is_new value of 1 marks a new car. Any other value is treated as used and adds
            // isOldCar=true to the bundle.
            if (data.is_new == 1) {
                ((TextView)holder.findView(R.id.car_tag)).setText("新");
                holder.findView(R.id.fav_ll).setOnClickListener(view -> {
                    final Bundle bundle = new Bundle();
                    bundle.putString("carId", data.id);
                    bundle.putString("img", data.img);
                    // The car image view is passed as the shared element under the transition name
                    // "buy_car_img".
                    AppUtils.openActivityWithTransition(context, NewCarDetailActivity.class, bundle, true, bgView, "buy_car_img");
                });
            } else {
                ((TextView)holder.findView(R.id.car_tag)).setText("二手");
                holder.findView(R.id.fav_ll).setOnClickListener(view -> {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("isOldCar", true);
                    bundle.putString("carId", data.id);
                    bundle.putString("img", data.img);
                    AppUtils.openActivityWithTransition(context, NewCarDetailActivity.class, bundle, true, bgView, "buy_car_img");
                });
            }
        }
    }

    /**
     * Set by the caller. When null or empty, there is no tags header.
     */
    public String[] tagNames;

    private static final int TYPE_TAGS = 1;

    @Override
    public int getHeaderCount() {
        // Returns 1 only when at least one tag exists.
        return tagNames != null && tagNames.length > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The trailing +1 is the extra last row. For example, with tags and 3 cars the count is 1
        // + 3 + 1 = 5, and with tags and no cars it is 2.
        return items.size() + getHeaderCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The tags header can only occupy position 0, and only when it is counted.
        if (getHeaderCount() == 1 && position == 0) {
            return TYPE_TAGS;
        } else {
            // -11: footer row, -12: empty placeholder
            return items.size() > 0 ? (position == getItemCount() - 1 ? -11 : 0) : -12;
        }
    }
}
