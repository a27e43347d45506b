/*
 * Shows a service-entry header at position 0, followed by news rows and one final row. The header
 * has three shortcuts that open the scheduling screens. News rows are as tall as the screen is
 * wide, and tapping one opens NewsDetailActivity on the item's URL. The final row is the footer,
 * or a placeholder when there is no data.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.NewsDetailActivity;
import com.ralbelio.www.views.ScheduledBeautyFirstActivity;
import com.ralbelio.www.views.ScheduledProtectedeFirstActivity;
import com.ralbelio.www.views.ScheduledSheetMetalActivity;

public class ServiceNewsAdapter extends BaseRecyclerAdapter<MainNewsData.Res> {

    /**
     * The type for the service header row. Type 0 is used for news rows.
     */
    private static final int TYPE_SERVICE = 1;

    public ServiceNewsAdapter(Context context) {
        super(context, new int[] {TYPE_SERVICE, 0}, new int[]{R.layout.item_order_top, R.layout.item_car_news}, true);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // A news row is given a height equal to the screen width, and its shade gets half of that,
        // for example 1080 px and 540 px.
        if (viewType == 0) {
            holder.findView(R.id.cars_news_rl).getLayoutParams().height = App.screenWidth;
            holder.findView(R.id.shade).getLayoutParams().height = App.screenWidth >> 1;
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, MainNewsData.Res data, int position) {
        if (viewType == TYPE_SERVICE) {
            // The shortcut listeners are reattached on every bind of the header. None of them
            // passes data to the activity it opens.
            holder.findView(R.id.protect).setOnClickListener(view -> AppUtils.openActivity(context, ScheduledProtectedeFirstActivity.class, true));
            holder.findView(R.id.beautify).setOnClickListener(view -> AppUtils.openActivity(context, ScheduledBeautyFirstActivity.class, true));
            holder.findView(R.id.brush).setOnClickListener(view -> AppUtils.openActivity(context, ScheduledSheetMetalActivity.class, true));
        } else if (viewType == 0) {
            // Unlike CarNewsAdapter, the image appears without animation.
            ImageLoader.loadUrl(context, data.coverSmallUrl).error(R.drawable.ic_news_default).placeholder(R.drawable.ic_news_default).dontAnimate().into((ImageView) holder.findView(R.id.news_bg));
            ((TextView)holder.findView(R.id.news_title)).setText(data.title);
            ((TextView)holder.findView(R.id.views)).setText(data.view);
            ((TextView)holder.findView(R.id.time)).setText(data.createdAt);
            holder.findView(R.id.cars_news_rl).setOnClickListener(view -> {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("web_url", data.url);
                AppUtils.startActivityNoStack(context, intent, true);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -12: empty placeholder, -11: footer row
        return position == 0 ? TYPE_SERVICE : (position == getItemCount() - 1 ? (getDataCount() == 0 ? -12 : -11) : 0);
    }

    @Override
    public int getItemCount() {
        // Both cases add the header and the final row to the data count. The two branches give the
        // same value, because the data count is then 0.
        return getDataCount() == 0 ? getHeaderCount() + 1 : getDataCount() + getHeaderCount() + 1;
    }

    @Override
    public int getHeaderCount() {
        // The service row is always present, even when there is no data.
        return 1;
    }
}
