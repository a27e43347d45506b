/*
 * Leaves a gap of pic_divider_width pixels to the right of every picture in the list except the
 * last one.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralbelio.www.R;

/**
 * 图片列表两张图片之间的分割线
 */

public class PicDividerDecoration extends RecyclerView.ItemDecoration {

  private Paint paint;
  private int dividerWidth;

  public PicDividerDecoration(Context context) {
    paint = new Paint();
    paint.setColor(context.getResources().getColor(android.R.color.black));

    dividerWidth = context.getResources().getDimensionPixelSize(R.dimen.pic_divider_width);
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    int count = state.getItemCount();

    int position = parent.getChildAdapterPosition(view);

    // 最后一张图片右侧不留间隔
    if (count > 0 && position == count - 1) {
      outRect.right = 0;
    } else {
      outRect.right = dividerWidth;
    }
  }
}
