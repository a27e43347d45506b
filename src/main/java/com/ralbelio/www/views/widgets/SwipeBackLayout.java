/*
 * Moves an activity's window content into this layout so that a mostly horizontal swipe to the
 * right slides the page right. If the page is let go past half its width, it animates off-screen
 * and the activity finishes. attachToActivity must run first: it moves the decor view's first
 * child under this layout and puts this layout into the decor. onInterceptTouchEvent claims the
 * swipe, onTouchEvent then scrolls the content with the finger, and on release a Scroller drives
 * either a close or a return animation through computeScroll.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;

/**
 * 往右滑动 关闭当前 Activity
 */
public class SwipeBackLayout extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();

    private TouchInterceptor interceptor;
    /**
     * Static, so getStartLeft returns the value read by the most recently constructed instance.
     */
    private static int drawerWidth;
    private int touchSlop;

    private int downX;
    private int downY;

    private boolean dragging;

    private int lastX;
    /**
     * Set in attachToActivity; the touch and scroll methods all use it, so they need
     * attachToActivity to have run.
     */
    private View content;
    private int contentWidth;

    private Scroller scroller;
    /**
     * Set on a release past the halfway point; computeScroll finishes the activity once the close
     * animation ends.
     */
    private boolean finishPending;
    private BaseActivity activity;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawerWidth = getContext().getResources().getDimensionPixelSize(R.dimen.start_swipe_back_in_drawer_width);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void attachToActivity(BaseActivity activity) {
        if (activity instanceof TouchInterceptor) {
            this.interceptor = (TouchInterceptor) activity;
        }
        this.activity = activity;
        // Reads the theme's window background so the moved content carries that background itself
        // while it slides.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // The child must leave the decor before addView, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        // After the addView above, the child's parent is this layout, so content is this layout
        // and its scroll moves every child.
        setContentView(decorChild);
        decor.addView(this);
    }

    private void setContentView(View view) {
        content = (View) view.getParent();
    }

    public static int getStartLeft() {
        return drawerWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        // When the interceptor claims the event, swipe detection is skipped, including recording
        // the down point.
        if (interceptor != null && interceptor.intercept(ev)) {
            result = super.onInterceptTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Claims the gesture only after a rightward move beyond the slop that stays
                    // within the slop vertically; leftward or diagonal moves stay with the
                    // children.
                    if (((int) ev.getRawX() - downX) > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                        return true;
                    }
                    break;
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getRawX();
                // A rightward move gives a negative dx: lastX 100 and x 130 give dx -30, and
                // scrollBy(-30) shifts the content 30 px right.
                int dx = lastX - x;
                lastX = x;
                if (x - downX > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                    dragging = true;
                }
                // The page moves only while the finger is at or right of its down point; dragging
                // stays set until ACTION_UP or ACTION_CANCEL.
                if (x - downX >= 0 && dragging) {
                    content.scrollBy(dx, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                // With a width of 1080 the threshold is -540, so a release at scrollX -600 closes
                // and one at -500 springs back.
                if (content.getScrollX() <= -contentWidth / 2) {
                    finishPending = true;
                    scrollToClose();
                } else {
                    scrollBack();
                    finishPending = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void ensureDecor(ViewGroup parent) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Width used both as the close distance and for the halfway threshold.
            contentWidth = getWidth();
        }
    }

    private void scrollToClose() {
        // Remaining distance: from scrollX -600 with width 1080, dx is 480, and the scroll ends at
        // -1079, one pixel short, after 480 ms.
        int dx = contentWidth + content.getScrollX();
        scroller.startScroll(content.getScrollX(), 0, -dx + 1, 0, Math.abs(dx));
        postInvalidate();
    }

    private void scrollBack() {
        // Returns scrollX to 0, taking one millisecond per pixel.
        int dx = content.getScrollX();
        scroller.startScroll(content.getScrollX(), 0, -dx, 0, Math.abs(dx));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and posts another invalidate, so
        // computeScroll keeps running until the animation ends.
        if (scroller.computeScrollOffset()) {
            content.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && finishPending) {
                activity.finishWithoutAnimation();
            }
        }
    }

    /**
     * Returning true leaves the event to the default FrameLayout interception and skips swipe
     * detection.
     */
    public interface TouchInterceptor {
        boolean intercept(MotionEvent ev);
    }
}
