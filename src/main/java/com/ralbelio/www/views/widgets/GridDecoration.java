/*
 * Draws a border around every laid-out child of a RecyclerView in the given colour, so the cells
 * read as a grid.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 九宫格分割线
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

  private final Paint paint = new Paint();

  public GridDecoration(Context context, int colorRes) {
    paint.setColor(context.getResources().getColor(colorRes));
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      // getX and getY include translation, so the borders follow children while they animate; an
      // edge shared by two neighbouring cells is drawn twice on the same line.
      float left = child.getX();
      float top = child.getY();

      int width = child.getWidth();
      int height = child.getHeight();

      c.drawLine(left, top, left + width, top, paint);
      c.drawLine(left, top, left, top + height, paint);
      c.drawLine(left + width, top, left + width, top + height, paint);
      c.drawLine(left, top + height, left + width, top + height, paint);
    }

    super.onDraw(c, parent, state);
  }
}
