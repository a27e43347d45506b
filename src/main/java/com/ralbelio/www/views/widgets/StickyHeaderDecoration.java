/*
 * Draws section headers and optional dividers for a RecyclerView backed by BrandListAdapter.
 * getItemOffsets reserves a header's height above each item that starts a section, and divider
 * height below every item. onDrawOver then draws a divider at each item's bottom except before a
 * section start. It also draws a freshly bound header above each section start and above the first
 * visible item. getHeaderTop keeps that first header pinned at the top until the next one pushes
 * it up. Sections are found by comparing adapter titles of neighbouring positions; positions up to
 * adapter.getCount() never start one, and position getCount() + 1 always does.
 */
package com.ralbelio.www.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.www.views.adapter.BrandListAdapter;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

  /**
   * Theme attribute from which the divider drawable is read.
   */
  private static final int[] ATTRS = new int[]{
      android.R.attr.listDivider
  };

  private final Rect bounds = new Rect();
  private BrandListAdapter adapter;
  private final boolean drawDivider;
  private Drawable divider;
  /**
   * Inset in pixels applied at both the left and right ends of each divider; it stays 0 unless a
   * resource id above 0 is given.
   */
  private float dividerOffset;

  private StickyHeaderDecoration(Context context, BrandListAdapter adapter, boolean drawDivider,
      int dividerOffsetRes) {
    this.adapter = adapter;
    this.drawDivider = drawDivider;
    if (this.drawDivider) {
      TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
      this.divider = typedArray.getDrawable(0);
      typedArray.recycle();

      // A resource id of 0 or less, such as the -1 passed by the header-only constructor, means no
      // inset.
      if (dividerOffsetRes > 0) {
        dividerOffset = context.getResources().getDimensionPixelSize(dividerOffsetRes);
      }
    }
  }

  // 仅有 Divider
  public StickyHeaderDecoration(Context context, int dividerOffsetRes) {
    this(context, null, true, dividerOffsetRes);
  }

  // 仅有 Decoration
  public StickyHeaderDecoration(Context context, BrandListAdapter adapter) {
    this(context, adapter, false, -1);
  }

  // 有 Divider 也有 Decoration
  public StickyHeaderDecoration(Context context, BrandListAdapter adapter,
      int dividerOffsetRes) {
    this(context, adapter, true, dividerOffsetRes);
  }

  @Override
  @SuppressLint("NewApi")
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);

    int left = 0, right = 0;
    int childCount = parent.getChildCount();
    RecyclerView.ViewHolder currentHolder;
    // With no adapter this is -1, so the section start passed on below becomes 0 and
    // isFirstInSection returns false for every position.
    int currentSection = adapter != null ? adapter.getCount() : -1;

    int position;
    for (int i = 0; i < childCount; i++) {

      View child = parent.getChildAt(i);
      position = parent.getChildAdapterPosition(child);
      /**
       * 画分割线
       */
      if (drawDivider && parent.getLayoutManager() != null) {
        canvas.save();

        // Divider bounds are taken once from the first child and reused for the rest. With
        // clipToPadding, the canvas is also clipped to the padded area for every child.
        if (i == 0) {
          if (parent.getClipToPadding()) {
            left = (int) (parent.getPaddingLeft() + dividerOffset);
            right = (int) (parent.getWidth() - parent.getPaddingRight() - dividerOffset);
          } else {
            left = (int) dividerOffset;
            right = (int) (parent.getWidth() - dividerOffset);
          }
        }
        if (parent.getClipToPadding()) {
          canvas.clipRect(left, parent.getPaddingTop(), right,
              parent.getHeight() - parent.getPaddingBottom());
        }

        // Skips the divider under a child whose next position starts a section, so no line sits
        // directly above a header; the divider fills the bottom inset from getItemOffsets and
        // moves with the child's translationY.
        if (!isFirstInSection(position + 1, currentSection + 1)) {
          parent.getDecoratedBoundsWithMargins(child, bounds);
          int bottom = bounds.bottom + Math.round(android.support.v4.view.ViewCompat.getTranslationY(child));

          int top = bottom - divider.getIntrinsicHeight();
          divider.setBounds(left, top, right, bottom);
          divider.draw(canvas);
        }

        canvas.restore();
      }

      // Headers need an adapter with data and a bound position; -1 means the child has no adapter
      // position.
      if (this.adapter == null || this.adapter.getDataCount() == 0 || position == -1) {
        continue;
      }

      /**
       * 画 decoration
       */
      if (position > currentSection && i == 0 || isFirstInSection(position,
          currentSection + 1)) {
        // Reached for the first visible child past getCount(), which gets the sticky header, and
        // for any child that starts a section (&& binds before ||). The header view's own
        // translation is set to where it is drawn.
        currentHolder = getHeaderHolder(parent, position);

        View view = currentHolder.itemView;
        canvas.save();
        int headerLeft = child.getLeft();
        int top = getHeaderTop(parent, child, view, position, i);
        canvas.translate(headerLeft, top);
        view.setTranslationX(headerLeft);
        view.setTranslationY(top);
        view.draw(canvas);
        canvas.restore();
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    int headerHeight = 0;
    int position = parent.getChildAdapterPosition(view);

    if (this.adapter != null && position != -1 && isFirstInSection(position,
        this.adapter.getCount() + 1)) {
      // Measures a freshly bound header to learn its height; positions that do not start a section
      // get no top inset.
      RecyclerView.ViewHolder holder = getHeaderHolder(parent, position);
      headerHeight = holder.itemView.getHeight();
    }
    if (drawDivider) {
      outRect.set(0, headerHeight, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, headerHeight, 0, 0);
    }
  }

  /**
   * Worked example with currentSection 2: pos 2 is always first and pos 1 never. pos 5 is first if
   * its title differs from pos 4 and 4 < dataCount + headerCount - 1.
   */
  private boolean isFirstInSection(int pos, int currentSection) {
    return this.adapter != null && this.adapter.getDataCount() != 0 &&
        pos >= currentSection && (pos == currentSection ||
        pos - 1 >= 0 && pos - 1 < this.adapter.getDataCount() + this.adapter.getHeaderCount() - 1 &&
        !this.adapter.getTitle(pos).equals(this.adapter.getTitle(pos - 1)));
  }

  private RecyclerView.ViewHolder getHeaderHolder(RecyclerView parent, int position) {
    // A new holder is created and bound on every call, with nothing cached. It is measured at the
    // parent's exact width and unbounded height, each less padding, and laid out at 0,0 so
    // getHeight returns the measured height.
    final BrandListAdapter.DecorationHolder holder = this.adapter
        .createDecorationHolder(parent);
    final View header = holder.itemView;
    this.adapter.bindDecoration(holder, position);

    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
        View.MeasureSpec.UNSPECIFIED);

    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
        parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

    header.measure(childWidth, childHeight);
    header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

    return holder;
  }

  private int getHeaderTop(RecyclerView parent, View child, View header, int pos, int layoutPos) {
    int headerHeight = header.getHeight();
    // Non-sticky case: the header sits in the top inset right above its child.
    int top = ((int) child.getY()) - headerHeight;

    if (layoutPos == 0) {
      int count = parent.getChildCount();
      final String currentTitle = this.adapter.getTitle(pos);
      int prevPos;
      int prevHeaderHeight;
      int prevHeaderTopOffset;

      // Looks for the first visible child with a different title. Example with 40 px headers: that
      // child at y 60 gives delta = 60 − 40 − 40 = −20, so the header is drawn 20 px above the
      // top, pushed up by the next one. At y 200, delta is 120, so the loop stops and the header
      // stays pinned.
      for (int i = 1; i < count; ++i) {
        prevPos = parent.getChildAdapterPosition(parent.getChildAt(i));
        if (prevPos != -1 && !this.adapter.getTitle(prevPos).equals(currentTitle)) {
          prevHeaderTopOffset = (int) parent.getChildAt(i).getY();
          prevHeaderHeight = this.getHeaderHolder(parent, prevPos).itemView.getHeight();
          int delta = prevHeaderTopOffset - headerHeight - prevHeaderHeight;
          if (delta < 0) {
            return delta;
          }
          break;
        }
      }

      // Pinned: when the first child is scrolled partly off the top, its header is still drawn at
      // 0.
      return Math.max(0, top);
    }
    return top;
  }
}
