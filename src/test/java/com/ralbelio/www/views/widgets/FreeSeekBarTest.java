/*
 * Drives FreeSeekBar with synthetic touch events under Robolectric. It records the left thumb's x
 * through an overridden onAnimationUpdate, to check that a thumb dragged past the other one slides
 * back to its own tick when released.
 */
package com.ralbelio.www.views.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralbelio.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeSeekBarTest {

    /**
     * Down time, event time and meta state are all zero, and y is 30, the middle of the 60 px high
     * bar.
     */
    private static void touch(FreeSeekBar bar, int action, float x) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
    }

    @Test
    public void releasedThumbsSlideEachToItsOwnTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> slide = new ArrayList<>();
        FreeSeekBar bar = new FreeSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tickCount, "5").addAttribute(R.attr.tickStep, "10").build()) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only animations that move the left thumb are recorded, so the last entry is its
                // final animated x.
                if (((ObjectAnimator) animation).getTarget() == leftThumb) {
                    slide.add(leftThumb.getX());
                }
            }
        };
        new FrameLayout(activity).addView(bar);
        // 600 x 60: ticks at x 30, 165, 300, 435, 570
        bar.layout(0, 0, 600, 60);

        // the left thumb is drawn up to the right one, whose square the finger then crosses too
        touch(bar, MotionEvent.ACTION_DOWN, 30);
        touch(bar, MotionEvent.ACTION_MOVE, 400);
        touch(bar, MotionEvent.ACTION_MOVE, 560);
        touch(bar, MotionEvent.ACTION_UP, 560);
        // Advances the paused main looper by 300 ms, so the release animations run to their end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // it slides (not jumps) back from the right thumb to the tick before it
        assertTrue(slide.get(slide.size() - 1) < 560);
        // The left thumb ends one tick below the right thumb, which stays on 40.
        assertEquals(30, bar.leftThumb.getTick().getValue());
        assertEquals(40, bar.rightThumb.getTick().getValue());
    }
}
