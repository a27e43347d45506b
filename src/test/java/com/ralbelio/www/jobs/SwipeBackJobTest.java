/*
 * Tests, on the shared job test base, that dragging across the root layout of a screen closes the
 * screen once the drag passes half its width, and that a pager on a later page takes the drag as a
 * page turn instead. swipeRight sends a press, ten moves and a lift to the window's decor view. It
 * then steps the main looper and the layout's scroll together, so any settle movement has finished
 * before the assertions read the scroll, finishing state or page.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.MyOrdersActivity;
import com.ralbelio.www.views.widgets.SwipeBackLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: a swipe from the left edge closes a screen. */
public class SwipeBackJobTest extends JobTestBase {

    /** A finger drawn right from the left edge to toX, then the layout's scroll played out. */
    private static void swipeRight(Activity a, float toX) {
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The press starts 5 pixels from the left at height 300, and every later event keeps that
        // height.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        // Ten moves 20 ms apart spread the drag evenly. For toX 100, step 5 sits at 5 + 95 * 5 /
        // 10 = 52.5.
        for (int step = 1; step <= 10; step++)
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 5 + (toX - 5) * step / 10, 300, 0));
        // The lift comes 20 ms after the last move, which is at 200 ms.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 300, 0));
        // The cast assumes the decor view's first child is the SwipeBackLayout.
        SwipeBackLayout layout = (SwipeBackLayout) ((ViewGroup) decor).getChildAt(0);
        // Twenty rounds of 50 ms play out one simulated second. Calling computeScroll directly
        // each round moves the layout's scroll forward between looper steps.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
    }

    @Test
    public void swipingPastHalfTheWidthClosesTheScreenAndAShortSwipeDoesNot() {
        Intent suvs = new Intent().putExtra("searchContent", "SUV").putExtra("searchKind", 2).putExtra("searchType", "4");
        Activity list = Robolectric.buildActivity(FavCarsListActivity.class, suvs).setup().get();
        waitFor("the cars", () -> shows(list, "奔驰GLC"));
        View layout = ((ViewGroup) list.getWindow().getDecorView()).getChildAt(0);
        // The half-width checks below are judged against this width of 320. A drag to 100 stays
        // under 160, and a drag to 280 passes it.
        assertEquals(320, layout.getWidth());

        swipeRight(list, 100);
        // After the short drag the layout has scrolled back to 0.
        assertEquals(0, layout.getScrollX());
        assertFalse(list.isFinishing());

        swipeRight(list, 280);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aSwipeOnTheOrderPagesPastTheFirstTurnsThePageInsteadOfClosing() {
        logIn();
        Intent arrived = new Intent().putExtra(MyOrdersActivity.indexExtra, 3);
        Activity orders = Robolectric.buildActivity(MyOrdersActivity.class, arrived).setup().get();
        settle();
        ViewPager pager = orders.findViewById(R.id.orders_viewpager);
        // The index extra opens the pager on page 3 from the start.
        assertEquals(3, pager.getCurrentItem());
        swipeRight(orders, 280);
        assertFalse(orders.isFinishing());
        // The drag turns back one page, and the screen stays open.
        assertEquals(2, pager.getCurrentItem());
    }
}
