/*
 * Lists news items in one layout. Each row is a square as tall as the screen is wide, with a shade
 * covering half that height. Tapping a row opens NewsDetailActivity on the item's URL.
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

public class CarNewsAdapter extends BaseRecyclerAdapter<MainNewsData.Res> {
    public CarNewsAdapter(Context context) {
        super(context, R.layout.item_car_news, true);
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // Only data rows (view type 0) are sized. Any other view type the base class produces is
        // left as inflated.
        if (viewType == 0) {
            holder.findView(R.id.cars_news_rl).getLayoutParams().height = App.screenWidth;
            // Shifting right by one halves the width, so a 1080 px screen gives a 540 px shade.
            holder.findView(R.id.shade).getLayoutParams().height = App.screenWidth >> 1;
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, MainNewsData.Res data, int position) {
        if (viewType == 0) {
            ImageLoader.loadUrl(context, data.coverSmallUrl).crossFade().placeholder(R.drawable.ic_news_default).error(R.drawable.ic_news_default).into((ImageView) holder.findView(R.id.news_bg));
            ((TextView)holder.findView(R.id.news_title)).setText(data.title);
            ((TextView)holder.findView(R.id.views)).setText(data.view);
            ((TextView)holder.findView(R.id.time)).setText(data.createdAt);

            // The listener captures the item bound here. Rebinding a recycled holder replaces it
            // with the new item's listener.
            holder.findView(R.id.cars_news_rl).setOnClickListener(view -> {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("web_url", data.url);
                AppUtils.startActivityNoStack(context, intent, true);
            });
        }
    }
}
