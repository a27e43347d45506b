/*
 * Shows a strip of photo thumbnails for PictureActivity, sized so that three fit across the screen
 * between the margins. The row at selectedPosition is marked as selected. Tapping any other row
 * asks the activity to show that photo.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.views.PictureActivity;
import com.bumptech.glide.Priority;

public class PictureAdapter extends BaseRecyclerAdapter<String> {
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Read at bind time, so a change shows only after the affected rows are rebound.
     */
    public int selectedPosition = 0;

    public PictureAdapter(Context context) {
        super(context, R.layout.item_picture_indicator, false);
        final Resources res = context.getResources();
        // The width is the screen width minus two margins and two dividers, split by three. For
        // example, with a 1080 px screen, 30 px margins and 15 px dividers: (1080 - 60 - 30) / 3 =
        // 330.
        itemWidth = (App.screenWidth - (res.getDimensionPixelSize(R.dimen.pic_margin) << 1) - (res.getDimensionPixelSize(R.dimen.pic_divider_width) << 1)) / 3;
        // The height is two thirds of the width, so a 330 px width gives (660) / 3 = 220.
        itemHeight = (itemWidth << 1) / 3;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {
        // The picture and its selection overlay are given the same size, so the overlay covers the
        // thumbnail exactly.
        if (viewType == 0) {
            ViewGroup.LayoutParams params = holder.findView(R.id.picture).getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.findView(R.id.picture).setLayoutParams(params);

            ViewGroup.LayoutParams selectedParams = holder.findView(R.id.picture_selected).getLayoutParams();
            selectedParams.width = itemWidth;
            selectedParams.height = itemHeight;
            holder.findView(R.id.picture_selected).setLayoutParams(selectedParams);
        }
    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, String data, int position) {
        if (viewType == 0) {
            View pictureView = holder.findView(R.id.picture_selected);
            // Selection is shown only through the view's selected state. The visible effect
            // depends on the overlay's layout and drawables.
            if (selectedPosition == position) {
                pictureView.setSelected(true);
            } else {
                pictureView.setSelected(false);
            }
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the thumbnail that is already selected does nothing. Any other tap
                    // calls into the context, which must be a PictureActivity.
                    if (selectedPosition != position) {
                        ((PictureActivity)context).showPhoto(position);
                    }
                }
            });

            // Thumbnails load at low priority. A preview is first loaded at 10% of the size, and
            // the final image is decoded at the item's exact pixel size.
            ImageLoader.loadUrl(context,data)
                    .priority(Priority.LOW)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_car_default)
                    .error(R.drawable.ic_car_default)
                    .override(itemWidth, itemHeight)
                    .crossFade()
                    .into((ImageView) holder.findView(R.id.picture));
        }
    }
}
