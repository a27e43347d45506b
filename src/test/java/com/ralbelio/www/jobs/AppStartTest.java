/*
 * Covers the launcher-level jobs of MainActivity against the stub server that JobTestBase starts.
 * The first test checks that the launcher intent resolves to MainActivity. It then clicks each of
 * the five bottom-bar tabs and waits for that tab's ViewPager fragment to show its own text. After
 * that it presses back twice, expecting a home intent only on the second press. The second test
 * recreates the activity, logs in, and pushes the home tag into stateSubject, expecting the
 * rebuilt home page to reload with the user's car.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher entry opens MainActivity; its five tabs each load their page; back twice leaves. */
public class AppStartTest extends JobTestBase {

    @Test
    public void theLauncherOpensFiveTabsThatLoadTheirPagesAndBackTwiceLeaves() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(App.instance.getPackageName());
        List<ResolveInfo> found = App.instance.getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity found for the launcher intent must be MainActivity, so the launcher
        // entry really opens it.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // setup() only brings the activity to resumed, while the news arrive later from the stub
        // server, hence the wait.
        waitFor("the home news from the stand-in", () -> shows(main, "夏季用车保养指南"));
        // The container belongs to the bottom-navigation library, so its id comes from that
        // library's R class.
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        assertEquals(5, tabs.getChildCount());

        // A text that each tab's own page shows once it has loaded: a car, the service news, a news
        // category's article, the Me page's login row.
        String[] pageTexts = {"夏季用车保养指南", "宝马3系", "夏季用车保养指南", "会员保养八折", "点击登录"};
        for (int tab = 0; tab < 5; tab++) {
            tabs.getChildAt(tab).performClick();
            // The lambda can only capture an effectively final copy of the loop index.
            final int position = tab;
            waitFor("page " + tab, () -> {
                // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>",
                // which finds the fragment of the clicked tab even while other pages are also
                // alive.
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + main.findViewById(com.ralbelio.www.R.id.view_pager).getId() + ":" + position);
                // Joining the texts with toString lets a text match as part of any shown text.
                return page != null && page.getView() != null && shownTexts(page.getView()).toString().contains(pageTexts[position]);
            });
        }

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back press starts an intent carrying the home category, which leaves the app.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** After a rotation the pages on the screen are the ones that a state change refreshes. */
    @Test
    public void afterARotationTheShownHomePageShowsALogin() {
        // The controller is kept so the activity can be recreated as a rotation would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the home page", () -> shows(controller.get(), "登录后查看您的爱车信息"));
        MainActivity main = controller.recreate().get();
        // MainActivity.instance is checked so that the wait ends only once the rebuilt activity,
        // not the old one, has finished its start.
        waitFor("the home page again", () -> MainActivity.instance == main && shows(main, "登录后查看您的爱车信息"));
        logIn();
        // Pushing the home tag makes the pages refresh, and the test expects the home page shown
        // after the rotation to be among the refreshed ones.
        main.stateSubject.onNext(MainActivity.HOME_FRAGMENT_TAG);
        waitFor("the user's car on the home page", () -> shows(main, "京A12345"));
    }
}
