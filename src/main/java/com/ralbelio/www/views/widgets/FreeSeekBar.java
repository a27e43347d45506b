/*
 * Draws a two-thumb range selector over a row of evenly spaced ticks whose values run minValue,
 * minValue + tickStep, and so on. Ticks and thumbs are built at construction, but tick pixel
 * positions exist only after onSizeChanged, which also re-seats both thumbs. A gesture runs
 * through pickThumb on down, moveThumb on move and snapThumbs on up, which animates each dragged
 * thumb to its nearest allowed tick. When an animation ends, or the size or range changes,
 * OnSeekFinishListener receives both thumbs; animating and touchedThumb are shared by the touch
 * handlers, onDraw and the animator callbacks.
 */
package com.ralbelio.www.views.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.www.R;

public class FreeSeekBar extends View implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    Thumb leftThumb;
    Thumb rightThumb;

    /**
     * One Tick per step, index 0 leftmost; thumbs point at entries of this array.
     */
    Tick[] ticks;

    Paint linePaint;
    Paint thumbPaint;
    private RectF thumbRect;

    int minValue;
    private int tickStep;
    int tickCount;
    private int tickSpacing;

    int thumbRadius;
    /**
     * Gap in pixels between a thumb's edge and the view's edges.
     */
    int thumbPadding = 5;
    float strokeWidth = 8;

    private int trackColor;
    private int activeColor;
    private int thumbColor;
    private Bitmap thumbBitmap;
    private Bitmap pressedThumbBitmap;

    private final long animDuration = 200;
    private int targetIndex;
    /**
     * True between an animator's start and end; onTouchEvent ignores input while it is set.
     */
    boolean animating;
    /**
     * 0 for none, 1 for the left thumb, 2 for the right; tells onDraw which thumb gets the pressed
     * bitmap.
     */
    int touchedThumb = 0;

    /**
     * Height as a fraction of width, applied in onMeasure.
     */
    float widthRatio = 0.1f;
    OnSeekFinishListener seekFinishListener;


    public FreeSeekBar(Context context) {
        this(context, null);
    }

    public FreeSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FreeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding is forced to zero; spacing comes from thumbPadding instead.
        this.setPadding(0, 0, 0, 0);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FreeSeekBar, defStyleAttr, 0);
        tickStep = typedArray.getInt(R.styleable.FreeSeekBar_tickStep, 0);
        minValue = typedArray.getInt(R.styleable.FreeSeekBar_minValue, 0);
        tickCount = typedArray.getInt(R.styleable.FreeSeekBar_tickCount, 0);
        trackColor = typedArray.getColor(R.styleable.FreeSeekBar_trackColor, Color.LTGRAY);
        activeColor = typedArray.getInt(R.styleable.FreeSeekBar_activeColor, Color.GREEN);
        thumbColor = typedArray.getInt(R.styleable.FreeSeekBar_thumbColor, Color.GRAY);

        int thumbDrawable = typedArray.getResourceId(R.styleable.FreeSeekBar_thumb, -1);

        int pressedThumbDrawable = typedArray.getResourceId(R.styleable.FreeSeekBar_pressedThumb, -1);

        // getResourceId returns the -1 default when the attribute is missing, so only a real
        // resource is decoded; without one, thumbs are drawn as ovals.
        if (thumbDrawable > 0) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbDrawable);
        }

        if (pressedThumbDrawable > 0) {
            pressedThumbBitmap = BitmapFactory.decodeResource(getResources(), pressedThumbDrawable);
        }

        typedArray.recycle();

        // tickCount must be at least 1 here, since the thumbs take ticks[0] and ticks[tickCount -
        // 1]; each tick's x and y stay 0 until onSizeChanged.
        ticks = new Tick[tickCount];
        for (int i = 0; i < tickCount; i++) {
            ticks[i] = new Tick(minValue + tickStep * i);

        }

        leftThumb = new Thumb();
        leftThumb.setTick(ticks[0]);
        rightThumb = new Thumb();
        rightThumb.setTick(ticks[tickCount - 1]);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);

        thumbRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the width times widthRatio, made exact: a 600-pixel width gives 60.
        setMeasuredDimension(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec
                        ((int) (MeasureSpec.getSize(widthMeasureSpec) * widthRatio),
                                MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For w 600, h 60, tickCount 5: radius 30 - 5 = 25, spacing (600 - 10 - 50) / 4 = 135,
        // tick x values 30, 165, 300, 435, 570, so the last thumb's edge sits 5 pixels inside.
        // tickCount must be at least 2, or the division by tickCount - 1 throws.
        thumbRadius = (h >> 1) - thumbPadding;
        leftThumb.setRadius(thumbRadius);
        rightThumb.setRadius(thumbRadius);
        final int centerY = h >> 1;
        tickSpacing = (w - (thumbPadding << 1) - (thumbRadius << 1)) / (tickCount - 1);

        for (int i = 0; i < tickCount; i++) {
            ticks[i].setX(thumbPadding + thumbRadius + tickSpacing * i);
            ticks[i].setY(centerY);
        }

        // Re-seating copies the ticks' new coordinates into the thumbs; without it they keep
        // positions from the old size.
        leftThumb.setTick(leftThumb.getTick());
        rightThumb.setTick(rightThumb.getTick());
        notifySeekFinish();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        // With fewer than two ticks only the white background is drawn.
        if (tickCount < 2)
            return;

        linePaint.setColor(trackColor);
        // Round-capped background track; in the example above it runs from x 7 to 588.
        canvas.drawLine(thumbPadding + 2, ticks[0].getY(), (thumbRadius << 1) + (tickCount - 1) * tickSpacing - 2, ticks[tickCount - 1].getY(), linePaint);

        linePaint.setColor(activeColor);
        // The active segment joins the two thumb centers, so it follows thumbs during drags and
        // animations.
        canvas.drawLine(leftThumb.getX(), leftThumb.getY(), rightThumb.getX(), rightThumb.getY(), linePaint);

        thumbRect.set(leftThumb.getX() - thumbRadius, leftThumb.getY() - thumbRadius, leftThumb.getX() + thumbRadius, leftThumb.getY() + thumbRadius);
        // A bitmap thumb is scaled into the square around its center and swaps to the pressed
        // bitmap, if any, while touched; otherwise a filled circle in thumbColor is drawn.
        if (thumbBitmap != null) {
            if (touchedThumb == 1) {
                if (pressedThumbBitmap != null)
                    canvas.drawBitmap(pressedThumbBitmap, null, thumbRect, thumbPaint);
                else
                    canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
            } else {
                canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
            }
        } else
            canvas.drawOval(thumbRect, thumbPaint);

        thumbRect.set(rightThumb.getX() - thumbRadius, rightThumb.getY() - thumbRadius, rightThumb.getX() + thumbRadius, rightThumb.getY() + thumbRadius);

        if (thumbBitmap != null) {
            if (touchedThumb == 2) {
                if (pressedThumbBitmap != null)
                    canvas.drawBitmap(pressedThumbBitmap, null, thumbRect, thumbPaint);
                else
                    canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
            } else {
                canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
            }
        } else
            canvas.drawOval(thumbRect, thumbPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a move lands on a thumb, the parent is told not to intercept, so a
                // scrolling container does not take over the drag; pickThumb also marks that thumb
                // as dragging.
                if (pickThumb(ev.getX(), ev.getY()) > 0)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consumes but ignores events while a snap animation runs, so no thumb can be grabbed
        // mid-animation.
        if (animating)
            return true;

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedThumb = pickThumb(x, y);
                break;
            case MotionEvent.ACTION_MOVE: {
                moveThumb(x);
            }
            break;

            case MotionEvent.ACTION_UP: {
                snapThumbs();
            }
            break;

        }
        // After ACTION_UP, snapThumbs has reset touchedThumb, so redraws then come from animator
        // updates.
        if (touchedThumb > 0)
            invalidate();
        return true;
    }

    private void snapThumbs() {
        // Cleared first so onDraw stops showing the pressed bitmap.
        touchedThumb = 0;
        if (leftThumb.isDragging()) {
            targetIndex = findNearestTick(leftThumb);
            animateThumb(leftThumb, targetIndex);
        }

        if (rightThumb.isDragging()) {
            targetIndex = findNearestTick(rightThumb);
            animateThumb(rightThumb, targetIndex);
        }

        leftThumb.setDragging(false);
        rightThumb.setDragging(false);
    }

    private void animateThumb(Thumb thumb, int targetIndex) {
        // Assigned up front so onAnimationEnd, which calls setTick(getTick()), lands the thumb
        // exactly on its target.
        thumb.tick = ticks[targetIndex];
        // The property name "x" makes the animator call Thumb.setX(int) each frame; this view
        // listens for frames to invalidate and for start and end to toggle animating and notify.
        ObjectAnimator animator = ObjectAnimator.ofInt(thumb, "x", thumb.getX(),
                ticks[targetIndex].getX());
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setDuration(animDuration);
        animator.start();
    }

    private int findNearestTick(Thumb thumb) {
        int x = thumb.getX();
        int min = Integer.MAX_VALUE;
        int minIndex = 0;

        for (int i = 0; i < tickCount; i++) {
            int absDiff = Math.abs(x - ticks[i].getX());
            // With <= a tie goes to the later tick: ticks at 0 and 10 with x 5 give index 1.
            if (absDiff <= min) {
                min = absDiff;
                minIndex = i;
            }
        }

        // Keeps thumbs on distinct ticks: a left target at or past the right thumb steps one tick
        // left, a right target at or before the left thumb steps one right. With the right thumb
        // at 300, a left thumb released at 280 picks 300, then steps back to 165.
        if (thumb.equals(leftThumb)) {
            if (ticks[minIndex].getX() >= rightThumb.getX())
                minIndex--;
        } else if (thumb.equals(rightThumb)) {
            if (ticks[minIndex].getX() <= leftThumb.getX())
                minIndex++;
        }
        return minIndex;
    }

    private void moveThumb(float x) {
        if (leftThumb.isDragging()) {
            // Positions outside the allowed range are ignored rather than clamped, so the thumb
            // stays where it last was and the two thumbs never meet or cross.
            if (x >= ticks[0].getX() && x < rightThumb.getX()) {
                leftThumb.setX((int) x);
            }
        } else if (rightThumb.isDragging()) {
            if (x <= ticks[tickCount - 1].getX() && x > leftThumb.getX()) {
                rightThumb.setX((int) x);
            }
        }
    }

    private int pickThumb(float x, float y) {
        int ret = 0;
        // Left is tested first, so where the hit squares overlap the left thumb wins; returns the
        // same 0, 1, 2 codes as touchedThumb.
        if (leftThumb.getHitRect().contains((int) x, (int) y)) {
            leftThumb.setDragging(true);
            ret = 1;
        } else if (rightThumb.getHitRect().contains((int) x, (int) y)) {
            rightThumb.setDragging(true);
            ret = 2;
        }
        return ret;
    }

    public void setRange(final int start, final int end) {
        // Takes tick indices, not values, and requires 0 <= start < end < tickCount: with five
        // ticks setRange(1, 3) applies and setRange(3, 3) is ignored.
        if (end <= start || end < 0 || start < 0 || end >= tickCount)
            return;

        leftThumb.setTick(ticks[start]);
        rightThumb.setTick(ticks[end]);
        notifySeekFinish();
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The target is a Thumb because animateThumb animates only thumbs.
        Thumb thumb = (Thumb) ((ObjectAnimator) animation).getTarget();
        // setTick copies the tick's exact coordinates and invalidates.
        thumb.setTick(thumb.getTick());
        animating = false;
        notifySeekFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public interface OnSeekFinishListener {
        void onSeekFinish(FreeSeekBar seekBar, Thumb left, Thumb right);
    }

    public void setOnSeekFinishListener(OnSeekFinishListener onSeekFinishListener) {
        this.seekFinishListener = onSeekFinishListener;
    }

    private void notifySeekFinish() {
        if (seekFinishListener != null)
            seekFinishListener.onSeekFinish(this, leftThumb, rightThumb);
    }

    /**
     * Inner class, so setTick can invalidate the enclosing view; holds a center, radius, current
     * tick and drag flag.
     */
    public class Thumb {
        int x;
        int y;
        int radius;
        Tick tick;
        Rect hitRect;
        boolean dragging;

        public Thumb() {
            hitRect = new Rect();
        }

        public Rect getHitRect() {
            // Recomputed from the current center on every call and written into one reused Rect.
            hitRect.set(x - radius, y - radius, x + radius, y + radius);
            return hitRect;
        }

        public boolean isDragging() {
            return dragging;
        }

        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        public Tick getTick() {
            return tick;
        }

        public void setTick(Tick tick) {
            this.tick = tick;
            this.x = tick.getX();
            this.y = tick.getY();
            invalidate();
        }

        /**
         * Unlike setTick, moves without changing the tick or invalidating.
         */
        public void moveToTick(Tick tick) {
            this.x = tick.getX();
            this.y = tick.getY();
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * A step value plus its pixel center, filled in by onSizeChanged.
     */
    public class Tick {
        int value;
        int x;
        int y;

        public Tick(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
