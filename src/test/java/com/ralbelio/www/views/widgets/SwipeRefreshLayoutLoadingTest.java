/*
 * Checks SwipeRefreshLayoutLoading with a real RecyclerView of 20 messages inside it. Swipes made
 * of synthetic touch events should call the bottom listener only once the list has scrolled to its
 * end. A top refresh should stay active until refreshing is turned off. The layout finds its list
 * through the id in its child attribute during a pre-draw pass, so the test measures, lays out and
 * dispatches pre-draw itself before it swipes. Counters in the listener record each load.
 */
package com.ralbelio.www.views.widgets;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.views.adapter.MessageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutLoadingTest {

    /**
     * Counts the calls to onTopRefresh and onBottomRefresh. They start at zero in each test
     * because JUnit makes a new instance for every test.
     */
    private int topLoads;
    private int bottomLoads;

    /**
     * Sends a down at fromY, then ten moves 20 ms apart that each cover a tenth of the way to toY,
     * then a move and an up at toY 2000 ms after the down.
     */
    private void swipe(View view, long downTime, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // For 250 to 150, step 3 gives 250 + (-100) * 3 / 10 = 220.
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // a pause before lifting the finger, so the list stops instead of flinging
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 2000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void swipingUpAtTheEndOfTheListAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayoutLoading layout = new SwipeRefreshLayoutLoading(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.child, "@id/content").build());
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.content);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageAdapter adapter = new MessageAdapter(activity);
        List<MessageData> messages = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            messages.add(new MessageData(String.valueOf(i), "消息 " + i));
        }
        adapter.setData(messages, true);
        list.setAdapter(adapter);
        layout.addView(list);
        layout.setOnRefreshLoadingListener(new SwipeRefreshLayoutLoading.LoadingListener() {
            @Override
            public void onTopRefresh() {
                topLoads++;
            }

            @Override
            public void onBottomRefresh() {
                bottomLoads++;
            }
        });
        activity.setContentView(layout);
        // lays the list out in a window 300 px high; the pre-draw pass finds the list
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 300);
        layout.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        // The 20 rows must overflow the 300 px window, or the list would have no end to scroll to.
        assertTrue(list.computeVerticalScrollRange() > 300);

        long now = SystemClock.uptimeMillis();
        // a short swipe up that stays above the end loads nothing
        swipe(list, now, 250, 150);
        assertEquals(0, bottomLoads);

        // Starts 5 s after the first swipe, so its events form a new gesture, and drags 3250 px
        // up, well past the end of the list.
        swipe(list, now + 5000, 250, -3000);
        assertEquals(1, bottomLoads);
        assertEquals(0, topLoads);
        // Besides calling the listener, the layout puts the adapter into its loading state and
        // records that the pull came from the bottom.
        assertEquals(BaseRecyclerAdapter.STATE_LOADING, adapter.loadState);
        assertTrue(layout.isPullingFromBottom());
    }

    @Test
    public void aTopRefreshIsOverOnceRefreshingIsTurnedOff() {
        // A layout built from a context alone, with no list, is enough to check the refresh state.
        SwipeRefreshLayoutLoading layout = new SwipeRefreshLayoutLoading(Robolectric.buildActivity(Activity.class).setup().get());
        layout.onRefresh();
        assertTrue(layout.isRefreshActive());
        layout.setRefreshing(false);
        assertFalse(layout.isRefreshActive());
    }
}
