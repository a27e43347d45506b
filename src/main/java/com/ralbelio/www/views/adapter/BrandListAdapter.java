/*
 * Adapts a brand list for a brand picker, with an optional top row showing eight "hot" brands
 * ahead of the plain brand rows. Row types, the item count and the header count all decide how an
 * adapter position maps to an entry in items. That mapping is position minus getHeaderCount(),
 * used by getTitle and bindDecoration for each row's pinyin label. The hot row reads from the
 * public hotBrands list rather than from items. Taps on either row type are passed to the hosting
 * SelectBrandDetailActivity through onBrandSelected.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.ItemDelegate;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.views.SelectBrandDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends BaseRecyclerAdapter<BrandListData.Res> implements ItemDelegate  {
    private static final int TYPE_HOT_BRANDS = 1;
    /**
     * Filled from outside the adapter; the hot row reads indexes 0 to 7, so it must hold at least
     * eight entries whenever that row is bound.
     */
    public List<BrandListData.Res> hotBrands = new ArrayList<>();
    /**
     * Fixed at construction; it sets getHeaderCount() to 1 or 0, which every position offset in
     * this adapter depends on.
     */
    private final boolean hotEnabled;

    public BrandListAdapter(Context context,boolean hotEnabled) {
        // The two arrays are paired by index, so type 1 uses item_brand_top and type 0 uses
        // item_brand.
        super(context, new int[]{TYPE_HOT_BRANDS,0}, new int[]{R.layout.item_brand_top,R.layout.item_brand},false);
        this.hotEnabled = hotEnabled;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, final ItemViewHolder holder, final BrandListData.Res data, int position) {
        if(viewType==TYPE_HOT_BRANDS) {
            // The eight image and name slots are tied to hotBrands indexes 0 to 7 in order, with
            // no bounds check, so a list with fewer than eight entries throws here.
            ImageLoader.loadUrl(context, hotBrands.get(0).img).crossFade().into((ImageView) holder.findView(R.id.img_1));
            ImageLoader.loadUrl(context, hotBrands.get(1).img).crossFade().into((ImageView) holder.findView(R.id.img_2));
            ImageLoader.loadUrl(context, hotBrands.get(2).img).crossFade().into((ImageView) holder.findView(R.id.img_3));
            ImageLoader.loadUrl(context, hotBrands.get(3).img).crossFade().into((ImageView) holder.findView(R.id.img_4));
            ImageLoader.loadUrl(context, hotBrands.get(4).img).crossFade().into((ImageView) holder.findView(R.id.img_5));
            ImageLoader.loadUrl(context, hotBrands.get(5).img).crossFade().into((ImageView) holder.findView(R.id.img_6));
            ImageLoader.loadUrl(context, hotBrands.get(6).img).crossFade().into((ImageView) holder.findView(R.id.img_7));
            ImageLoader.loadUrl(context, hotBrands.get(7).img).crossFade().into((ImageView) holder.findView(R.id.img_8));
            ((TextView) holder.findView(R.id.tv_1)).setText(hotBrands.get(0).brand_name);
            ((TextView) holder.findView(R.id.tv_2)).setText(hotBrands.get(1).brand_name);
            ((TextView) holder.findView(R.id.tv_3)).setText(hotBrands.get(2).brand_name);
            ((TextView) holder.findView(R.id.tv_4)).setText(hotBrands.get(3).brand_name);
            ((TextView) holder.findView(R.id.tv_5)).setText(hotBrands.get(4).brand_name);
            ((TextView) holder.findView(R.id.tv_6)).setText(hotBrands.get(5).brand_name);
            ((TextView) holder.findView(R.id.tv_7)).setText(hotBrands.get(6).brand_name);
            ((TextView) holder.findView(R.id.tv_8)).setText(hotBrands.get(7).brand_name);
            // One listener serves all eight cells and works out which brand was tapped from the
            // clicked view's id.
            View.OnClickListener onClickListener = v -> {
                // Stays -1 for any id not in the switch, and then the tap is ignored.
                int pos = -1;
                switch (v.getId()) {
                    case R.id.ll_1:
                        pos = 0;
                        break;
                    case R.id.ll_2:
                        pos = 1;
                        break;
                    case R.id.ll_3:
                        pos = 2;
                        break;
                    case R.id.ll_4:
                        pos = 3;
                        break;
                    case R.id.ll_5:
                        pos = 4;
                        break;
                    case R.id.ll_6:
                        pos = 5;
                        break;
                    case R.id.ll_7:
                        pos = 6;
                        break;
                    case R.id.ll_8:
                        pos = 7;
                        break;
                }
                // The context must be a SelectBrandDetailActivity, or this cast throws when the
                // row is tapped.
                if (pos >= 0) ((SelectBrandDetailActivity) context).onBrandSelected(hotBrands.get(pos));
            };
            // The listeners are set again on every bind, so a recycled header row always points at
            // the current hotBrands.
            holder.findView(R.id.ll_1).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_2).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_3).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_4).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_5).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_6).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_7).setOnClickListener(onClickListener);
            holder.findView(R.id.ll_8).setOnClickListener(onClickListener);

        }else if(viewType == 0){
              TextView tvName = (TextView) holder.findView(R.id.brand_name);
              tvName.setText(data.brand_name);
              // The lambda captures this row's data, so a rebind with different data replaces the
              // listener instead of keeping a stale brand.
              tvName.setOnClickListener(v -> ((SelectBrandDetailActivity) context).onBrandSelected(data));
        }

    }

    @Override
    public int getHeaderCount() {
        // 1 reserves position 0 for the hot row; 0 means items start at position 0.
        return hotEnabled?1:0;
    }

    @Override
    public int getItemCount() {
        // With no data the count is 1, a single placeholder or header row, even when hotEnabled is
        // false. Otherwise it is items plus header; for example, 20 brands with hotEnabled gives
        // 21 rows.
        return getDataCount()==0?1:getDataCount()+getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(hotEnabled){
            // Only when both lists are empty does position 0 become the -12 row. With empty items
            // but some hot brands, the single row from getItemCount is the hot row.
            if(items.isEmpty()&&this.hotBrands.isEmpty()){
                return -12;
            }else {
                // With hotEnabled but an empty hotBrands, position 0 falls through to type 0 even
                // though getHeaderCount() still counts it as a header.
                if(!hotBrands.isEmpty()&&position<getHeaderCount()){
                    return TYPE_HOT_BRANDS;
                }
            }
        }else {
            if(items.isEmpty()){
                return  -12;
            }
        }
         return 0;
    }

    @Override
    public String getTitle(int position) {
        // Subtracts the header offset, so with hotEnabled position 3 reads items[2]; it must not
        // be called for the hot row itself, where the index would be -1.
        return items.get(position-getHeaderCount()).pinyin;
    }
    public static class DecorationHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public DecorationHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.brand_title_tv);

        }
    }

    /**
     * Inflates the item_decoration layout as the section label view; createViewHolder passes
     * through to here.
     */
    public DecorationHolder createDecorationHolder(ViewGroup parent) {
        return new DecorationHolder(
                LayoutInflater.from(context).inflate(R.layout.item_decoration, parent, false));
    }
    /**
     * Uses the same header offset as getTitle, so the label matches the brand row at the same
     * adapter position.
     */
    public void bindDecoration(DecorationHolder holder,int pos) {
        holder.titleView.setText(items.get(pos-getHeaderCount()).pinyin);
    }
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createDecorationHolder(parent);
    }

    public void onBindDecorationHolder(RecyclerView.ViewHolder holder, int pos) {
        bindDecoration((DecorationHolder) holder,pos);
    }

    @Override
    public int getCount() {
        // Gives 0 when the hot row is enabled and -1 when it is not.
        return getHeaderCount() - 1;
    }
}
