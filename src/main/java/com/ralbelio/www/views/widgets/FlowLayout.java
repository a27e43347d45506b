/*
 * Arranges children in rows that wrap when the main axis runs out, or in columns when orientation
 * is VERTICAL. onMeasure does all the placement: it measures each visible child, decides line
 * breaks and writes the child's top-left corner into its LayoutParams. onLayout only reads those
 * stored positions back, so it depends on a prior measure pass. Spacing comes from per-child
 * layout attributes when set, otherwise from the layout-wide attributes read at construction, and
 * an optional debug mode draws spacing arrows and line-break markers over each child.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.www.R;

public class FlowLayout extends ViewGroup {
    //水平流布局
    public final static int HORIZONTAL = 0;
    //垂直流布局
    public final static int VERTICAL = 1;
    //水平方向间距
    private int horizontalSpacing = 0;
    //垂直方向间距
    private int verticalSpacing = 0;
    //默认是水平流布局
    private int orientation = HORIZONTAL;
    //是否打开调试
    private boolean debugDraw = false;

    public FlowLayout(Context context) {
        super(context);
        readStyledAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //最大ViewGroup可用长度和宽度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //主轴方向的可用长度和测量模式
        if (orientation == HORIZONTAL ) {
            // From here heightMode holds the main-axis measure mode and maxWidth the main-axis
            // length: HORIZONTAL copies widthMode over heightMode, VERTICAL copies maxHeight over
            // maxWidth.
            heightMode = widthMode;
        } else {
            maxWidth = maxHeight;

        }

        // Per-line state: lineThickness is the line's largest cross size, lineThicknessWithSpacing
        // adds cross spacing and is how far the next line is pushed, positionMain is where the
        // next child would start, positionCross is where the current line starts.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int positionMain = 0;
        int positionCross = 0;

        // Overall extent: the longest line on the main axis and the far edge of the last line on
        // the cross axis.
        int fullChildSpaceMain = 0;
        int fullChildSpaceCross = 0;

        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // GONE children take no space and get no new position.
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            // Children are measured against the parent's own specs minus padding; spacing is not
            // subtracted, so a child may span the whole content area.
            child.measure(getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(),
                    layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(),
                        layoutParams.height)
            );
            final int childSpaceH = getHorizontalSpacing(layoutParams);
            final int childSpaceV = getVerticalSpacing(layoutParams);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // Maps width, height and both spacings onto main and cross axes so the rest of the
            // loop does not depend on orientation.
            final int childMainSpace = orientation == HORIZONTAL ? childSpaceH : childSpaceV;
            final int childCrossSpace = orientation == HORIZONTAL ? childSpaceV : childSpaceH;
            final int childMain = orientation == HORIZONTAL ? childWidth : childHeight;
            final int childCross = orientation == HORIZONTAL ? childHeight : childWidth;

            // lineLength is where this child would end on the current line; its trailing spacing
            // goes only into positionMain, so spacing after the last child of a line never forces
            // a wrap.
            int lineLength = positionMain + childMain;
            positionMain = lineLength + childMainSpace;

            // Breaks on layout_newLine, or on overflow unless the main axis is UNSPECIFIED, where
            // one line grows without limit. Worked: horizontal, content width 100, spacing 10,
            // children 40 wide: the second ends at 90 and stays, the third would end at 140 and
            // wraps to x 0.
            final boolean needNewLine = layoutParams.newLine ||
                    (heightMode != MeasureSpec.UNSPECIFIED
                            && lineLength > maxWidth);

            if (needNewLine) {
                lineThickness = childCross;
                positionMain = childMain + childMainSpace;
                // The new line starts past the previous one by that line's thickness plus its
                // spacing; for the very first child this adds 0, so a newLine flag there shifts
                // nothing.
                positionCross += lineThicknessWithSpacing;
                lineLength = childMain;
                lineThicknessWithSpacing = childCross + childCrossSpace;
            }

            // These max calls also run right after a break, where they leave the freshly set
            // values unchanged.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childCross + childCrossSpace);

            lineThickness = Math.max(lineThickness, childCross);

            // lineLength minus childMain is the child's leading edge on the line, converted here
            // to x and y with padding.
            int x = 0;
            int y = 0;

            if (orientation == HORIZONTAL) {
                x = lineLength - childMain + getPaddingLeft();
                y = positionCross + getPaddingTop();
            } else {
                x = positionCross + getPaddingLeft();
                y = lineLength - childMain + getPaddingTop();
            }
            // Stored for onLayout; nothing else sets these positions.
            layoutParams.setPosition(x, y);

            fullChildSpaceMain = Math.max(fullChildSpaceMain, lineLength);
            // Assigned rather than maxed because lines only advance, and trailing cross spacing is
            // left out. In the wrap example with 20-high children and vertical spacing 5, this is
            // 25 + 20 = 45.
            fullChildSpaceCross = positionCross + lineThickness;
        }
        final int width;
        final int height;

        if (orientation == HORIZONTAL) {
            width = fullChildSpaceMain + getPaddingLeft() + getPaddingRight();
            height = fullChildSpaceCross + getPaddingTop() + getPaddingBottom();
        } else {
            height = fullChildSpaceMain + getPaddingTop() + getPaddingBottom();
            width = fullChildSpaceCross + getPaddingLeft() + getPaddingRight();
        }


        if (orientation == HORIZONTAL) {
            // resolveSize keeps the computed size under UNSPECIFIED, caps it under AT_MOST and
            // takes the given size under EXACTLY.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }
    }

    private int getVerticalSpacing(LayoutParams layoutParams) {
        // A child's own spacing wins over the layout default when set; UNSET marks it as absent.
        return layoutParams.hasVerticalSpacing() ? layoutParams.verticalSpacing : verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasHorizontalSpacing() ? layoutParams.horizontalSpacing : horizontalSpacing;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Positions come from the last onMeasure; each child keeps its measured size.
            child.layout(layoutParams.posX, layoutParams.posY,
                    layoutParams.posX + child.getMeasuredWidth(),
                    layoutParams.posY + child.getMeasuredHeight());
        }
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Debug lines are drawn after the child so they appear on top of it.
        boolean result = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);
        return result;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup convert them through
        // generateLayoutParams(ViewGroup.LayoutParams), keeping the casts in onMeasure and
        // onLayout valid.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params keep only width and height; spacing and newLine fall back to their
        // defaults.
        return createLayoutParams(p);
    }
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        //获取自定义的属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppFlowLayout);
        //一定要调用finally来回收
        try {
            // Defaults: no spacing, HORIZONTAL, debug off.
            horizontalSpacing = array.getDimensionPixelSize(R.styleable.AppFlowLayout_horizontalSpacing, 0);
            verticalSpacing = array.getDimensionPixelSize(R.styleable.AppFlowLayout_verticalSpacing, 0);
            // Compared only with HORIZONTAL, so any value other than 0 lays out as VERTICAL.
            orientation = array.getInteger(R.styleable.AppFlowLayout_orientation, HORIZONTAL);
            debugDraw = array.getBoolean(R.styleable.AppFlowLayout_debugDraw, false);
        } finally {
            array.recycle();
        }
    }

    private void drawDebugLines(Canvas canvas, View child) {
        // For each child: an arrow from the right edge across the horizontal spacing and one from
        // the bottom edge across the vertical spacing, each a shaft plus two 4-pixel strokes. One
        // paint is used for per-child spacing, another for the layout default, and newLine
        // children get a 12-pixel tick on their leading edge.
        if (debugDraw) {
            Paint debugHorizontalSpacing = createPaint(0xFFFFFF00);
            Paint debugVerticalSpacing = createPaint(0xFF00FF00);
            Paint debugNewLine = createPaint(0xFFFF0000);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.horizontalSpacing > 0) { //横向
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y, x + params.horizontalSpacing, y, debugHorizontalSpacing);
                canvas.drawLine(x + params.horizontalSpacing - 4, y - 4, x + params.horizontalSpacing, y, debugHorizontalSpacing);
                canvas.drawLine(x + params.horizontalSpacing - 4, y + 4, x + params.horizontalSpacing, y, debugHorizontalSpacing);
            } else if (horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y, x + horizontalSpacing, y, debugVerticalSpacing);
                canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y, debugVerticalSpacing);
                canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y, debugVerticalSpacing);
            }

            if (params.verticalSpacing > 0) {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + params.verticalSpacing, debugHorizontalSpacing);
                canvas.drawLine(x - 4, y + params.verticalSpacing - 4, x, y + params.verticalSpacing, debugHorizontalSpacing);
                canvas.drawLine(x + 4, y + params.verticalSpacing - 4, x, y + params.verticalSpacing, debugHorizontalSpacing);
            } else if (verticalSpacing > 0) {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + verticalSpacing, debugVerticalSpacing);
                canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing, debugVerticalSpacing);
                canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing, debugVerticalSpacing);
            }
            if (params.newLine) {
                if (orientation == HORIZONTAL) {
                    float x = child.getLeft();
                    float y = child.getTop() + child.getHeight() / 2f;
                    canvas.drawLine(x, y - 6, x, y + 6, debugNewLine);
                } else {
                    float x = child.getLeft() + child.getWidth() / 2f;
                    float y = child.getTop();
                    canvas.drawLine(x - 6, y, x + 6, y, debugNewLine);
                }
            }
        }
    }

    /**
     * Anti-aliased 2-pixel strokes in the given color.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2f);
        return paint;
    }

    /**
     * Per-child parameters: optional spacing overrides, a forced line break, and the position
     * computed during measuring.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Passed as the default to getDimensionPixelSize, so it marks a spacing attribute that was
         * not given.
         */
        private static int UNSET = -1;
        private int horizontalSpacing = UNSET;
        private int verticalSpacing = UNSET;
        private boolean newLine = false;
        /**
         * Written by FlowLayout.onMeasure through setPosition and read in onLayout.
         */
        private int posX;
        private int posY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != UNSET;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != UNSET;
        }

        public void setPosition(int x, int y) {
            this.posX = x;
            this.posY = y;
        }

        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSET);
                verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSET);
                newLine = array.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                array.recycle();
            }
        }
    }
}
