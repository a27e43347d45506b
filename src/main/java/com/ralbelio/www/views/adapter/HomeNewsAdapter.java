/*
 * Builds a home feed with two fixed top rows, a run of news cards and one closing footer row.
 * Position alone picks the row type: 0 is the car-info card, 1 is the services row, the last
 * position is the footer, and everything between is news. The public loggedIn and carInfo fields
 * are read on every bind of row 0 to pick one of three car-card states. Taps go to other
 * activities through AppUtils, to the owning HomeFragment to add a car, or to MainActivity's
 * static instance to switch tabs.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.AskForRoadServerActivity;
import com.ralbelio.www.views.EStimatePriceActivity;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.NewsDetailActivity;
import com.ralbelio.www.views.ScheduledProtectedeFirstActivity;
import com.ralbelio.www.views.fragments.HomeFragment;

public class HomeNewsAdapter extends BaseRecyclerAdapter<MainNewsData.Res> {
    private static final int TYPE_CAR_INFO = 1;
    private static final int TYPE_SERVICE = 2;
    /**
     * Null together with loggedIn true means a signed-in user with no car, and row 0 then offers
     * to add one.
     */
    public MyCarInfoData.CarInfo carInfo  = null;
    public boolean loggedIn = false;
    private HomeFragment homeFragment;

    public HomeNewsAdapter(Context context,HomeFragment fragment) {

        // Types and layouts are paired by index: 1 uses item_home_top, 2 uses item_home_title and
        // 0 uses item_car_news.
        super(context, new int[]{TYPE_CAR_INFO,TYPE_SERVICE,0}, new int[]{R.layout.item_home_top,R.layout.item_home_title,R.layout.item_car_news}, true);
        this.homeFragment = fragment;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // Sizing is done once per holder, not per bind. The news card is made square at the screen
        // width and the shade half as tall, so 1080 gives 1080 and 540.
        if(viewType==0) {
            View card = holder.findView(R.id.cars_news_rl);
            View shade = holder.findView(R.id.shade);
            card.getLayoutParams().height = App.screenWidth;
            shade.getLayoutParams().height = App.screenWidth>>1;
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, MainNewsData.Res res, int position) {
        if(viewType==TYPE_CAR_INFO) {
            final TextView goLogon = (TextView) holder.findView(R.id.go_logon);
            // Each branch sets visibility, the drawable, the text and the listener again, because
            // a recycled row 0 may still show the previous state.
            if(!loggedIn){
                holder.findView(R.id.car_info).setVisibility(View.GONE);
                goLogon.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                goLogon.setText(R.string.home_to_logine);
                goLogon.setOnClickListener(v -> AppUtils.startActivityNoStack(context, new Intent(context, LoginActivity.class),true));
            }else  if(carInfo!=null){
                holder.findView(R.id.car_info).setVisibility(View.VISIBLE);
                TextView title = (TextView) holder.findView(R.id.pailiang);
                title.setText(carInfo.title);
                TextView  t = (TextView) holder.findView(R.id.yuyue_time);
                t.setText(carInfo.nextMaintainTime);
                t =  (TextView) holder.findView(R.id.yuyue_daodian_time);
                t.setText(carInfo.nextMaintainMileage);
                t = (TextView) holder.findView(R.id.daodian_time);
                t.setText(carInfo.insuranceExpireTime);
                t = (TextView) holder.findView(R.id.compele_deal_time);
                t.setText(carInfo.nextLimitedTime);
                t = (TextView) holder.findView(R.id.projects);
                t.setText(carInfo.project);
                holder.findView(R.id.next_btn).setOnClickListener(v -> AppUtils.openActivity(context, ScheduledProtectedeFirstActivity.class,true));
            }else{
                holder.findView(R.id.car_info).setVisibility(View.GONE);
                goLogon.setText(R.string.add_your_car);
                goLogon.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_add_car,0,0);
                goLogon.setOnClickListener(v -> homeFragment.openAddCar());
            }
        }else if(viewType==TYPE_SERVICE){
            holder.findView(R.id.price_2).setOnClickListener(v -> AppUtils.openActivity(context,EStimatePriceActivity.class,true));
            holder.findView(R.id.price_1).setOnClickListener(v -> AppUtils.openActivity(context,AskForRoadServerActivity.class,true));
            // Switches tabs through MainActivity's static instance, so that activity must exist
            // when the tap happens.
            holder.findView(R.id.right_tv).setOnClickListener(v->{
                MainActivity.instance.switchTab(3);
            });
        }
        else if(viewType==0){
            // The default news image is shown both while the cover loads and if it fails, so a
            // card never stays blank.
            ImageLoader.loadUrl(context,res.coverSmallUrl).crossFade().placeholder(R.drawable.ic_news_default).error(R.drawable.ic_news_default).into((ImageView) holder.findView(R.id.news_bg));
            ((TextView)holder.findView(R.id.news_title)).setText(res.title);
            ((TextView)holder.findView(R.id.views)).setText(res.view);
            ((TextView)holder.findView(R.id.time)).setText(res.createdAt);
            // The listener captures this row's res, so the detail screen receives the url of the
            // card that was tapped.
            holder.findView(R.id.cars_news_rl).setOnClickListener(v->{
                Intent it = new Intent(context, NewsDetailActivity.class);
                it.putExtra("web_url",res.url);
                AppUtils.startActivityNoStack(context,it,true);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends on position, not on the data, so rows 0 and 1 are always the two
        // header types.
        if(position ==0){
            return TYPE_CAR_INFO;
        }else   if(position ==1){
            return TYPE_SERVICE;
        }else  if (position == (getItemCount()-1)){
            // footer row: -12 while there is no data, -11 otherwise
            return getDataCount()==0?-12:-11;
        }else {
            return 0;
        }
    }

    @Override
    public int getHeaderCount() {
        return 2;
    }

    @Override
    public int getItemCount() {
        // Two headers plus one footer are always present. An empty list gives 3 rows; 4 news items
        // give 7, with news at positions 2 to 5 and the footer at 6.
        return getDataCount()==0?getHeaderCount()+1:getDataCount()+getHeaderCount()+1;
    }
}
