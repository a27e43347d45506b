/*
 * Drives the Service tab and the three booking flows screen by screen against the stub server.
 * start() or serviceTab() launches MainActivity into main. next() waits for each started intent
 * and builds the next screen from it. Forms are filled by typing or by tapping texts, walking up
 * to the nearest clickable view. refusedOnAnotherDay and book use the day headers, the loading
 * view and the confirm button. refusedOnAnotherDay checks that a slot picked on one day is refused
 * after switching days and that nothing is stored. book then picks a day and slot and waits for
 * the success dialog. Each booking test then reads the server's stored appointments and compares
 * type, time and content.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MyOrdersActivity;
import com.ralbelio.www.views.NewsDetailActivity;
import com.ralbelio.www.views.ScheduledBeautyFirstActivity;
import com.ralbelio.www.views.ScheduledBeautySecondActivity;
import com.ralbelio.www.views.ScheduledProtectedSecondActivity;
import com.ralbelio.www.views.ScheduledProtectedeFirstActivity;
import com.ralbelio.www.views.ScheduledSheetMetalActivity;
import com.ralbelio.www.views.widgets.TagListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import java.net.URI;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-19: the Service tab; maintenance booked from the Home car card, beauty and sheet metal from the tab. */
public class BookingJobsTest extends JobTestBase {
    /**
     * Set by start(); open() and the tests use it as the activity that starts the booking screens.
     */
    private Activity main;

    @Test
    public void serviceTabShowsShortcutsAndServiceNews() {
        serviceTab();
        RecyclerView list = main.findViewById(R.id.recyclerView_order);
        waitFor("the service news", () -> shownTexts(list).contains("夏季用车保养指南"));
        Set<String> seen = new LinkedHashSet<>();
        // Collects texts while scrolling 200 px at a time, settling so that newly bound rows are
        // laid out. It stops once the last expected article is seen or the list can scroll no
        // further; the set drops texts seen on several steps.
        do {
            seen.addAll(shownTexts(list));
            list.scrollBy(0, 200);
            settle();
        } while (!seen.contains("雨季行车安全提示") && list.canScrollVertically(1));
        // The loop adds texts before each scroll, so the final position is collected here.
        seen.addAll(shownTexts(list));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("预约保养", "预约美容", "钣金油漆", "夏季用车保养指南",
                "机油多久换一次？", "刹车片的更换周期", "轮胎换季注意事项", "新能源车保养有何不同", "雨季行车安全提示")));
        // These two texts must not be in this list.
        assertFalse(seen.contains("二手车选购五个要点") || seen.contains("会员保养八折"));

        // Back at the top, the shortcut row is bound again, so findViewById can reach the three
        // shortcuts.
        list.scrollToPosition(0);
        settle();
        Class<?>[] screens = {ScheduledProtectedeFirstActivity.class, ScheduledBeautyFirstActivity.class, ScheduledSheetMetalActivity.class};
        int[] shortcuts = {R.id.protect, R.id.beautify, R.id.brush};
        for (int i = 0; i < 3; i++) {
            list.findViewById(shortcuts[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // its own click's screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tap(list, "夏季用车保养指南");
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article opens through its web_url extra, whose page name must match the tapped
        // article.
        assertTrue(article.getStringExtra("web_url").endsWith("201.html"));
    }

    @Test
    public void maintenanceBookingWithMileageAndProjects() throws Exception {
        // Logging in before the launch makes the home page show the car card with its booking
        // button.
        logIn();
        start();
        waitFor("the home car card", () -> main.findViewById(R.id.next_btn) != null && main.findViewById(R.id.next_btn).isShown());
        main.findViewById(R.id.next_btn).performClick();
        Activity first = next(main, ScheduledProtectedeFirstActivity.class);
        waitFor("the car and projects", () -> shows(first, "京A12345") && shows(first, "更换火花塞"));
        assertTrue(shows(first, "宝马 3系"));
        first.findViewById(R.id.next_btn).performClick();
        settle();
        // A missing mileage blocks the next step with a toast.
        assertEquals("请填写已行驶公里数", toast());

        TagListView tags = first.findViewById(R.id.tags_view);
        ((EditText) first.findViewById(R.id.cars_driver_num_et)).setText("20000");
        // Typing 20000 makes the screen ask for the projects due at that mileage; five of them
        // come back selected.
        waitFor("the projects due at 20000 km", () -> tags.getSelectedNum() == 5);
        // Tapping a sixth project adds it to the five, giving the six names checked below.
        tap(first, "更换火花塞");
        first.findViewById(R.id.next_btn).performClick();
        Activity second = next(first, ScheduledProtectedSecondActivity.class);
        // The refusal runs first and stores nothing, so the booking on head_2, one day from today,
        // is the first stored appointment.
        refusedOnAnotherDay(second, R.id.head_3, "09:00-10:00", R.id.head_4);
        String day = book(second, R.id.head_2, 1, "09:00-10:00");

        JsonObject order = this.<List<JsonObject>>stored("appointments").get(0);
        assertEquals("1", order.get("appoint_type").getAsString());
        // The stored time is the chosen day followed by the slot's start hour with seconds.
        assertEquals(day + " 09:00:00", order.get("appoint_time").getAsString());
        assertEquals("20000", order.get("mileage").getAsString());
        assertEquals("[\"更换机油\",\"更换机油滤清器\",\"更换空气滤清器\",\"更换空调滤清器\",\"更换燃油滤清器\",\"更换火花塞\"]",
                order.get("appoint_content").toString());

        // Closing the success dialog opens the orders screen at index 1 and finishes both booking
        // screens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_closed).performClick();
        Intent orders = shadowOf(second).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra(MyOrdersActivity.indexExtra, -1));
        assertTrue(second.isFinishing() && first.isFinishing());
    }

    @Test
    public void maintenanceAfterItsProjectListFailedFreesTheScreenAndTakesAMileage() throws Exception {
        logIn();
        start();
        TextView title = main.findViewById(R.id.title);
        waitFor("the home car card", () -> title.getText().toString().equals("京A12345"));
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // The home list is scrolled 20 px on each loop until the title row changes to the booking
        // title.
        waitFor("the booking title", () -> {
            home.scrollBy(0, 20);
            return title.getText().toString().equals("立即预约保养");
        });
        // The port is kept so that a new server can later answer at the same address the app
        // calls.
        int port = URI.create(server.base).getPort();
        server.stop(); // the title's booking hands its car list on: only the project list is asked
        title.performClick();
        Activity first = next(main, ScheduledProtectedeFirstActivity.class);
        View loading = first.findViewById(R.id.loading);
        // The wait uses toasts() because the error may not be the latest toast.
        waitFor("the project list's error", () -> toasts().contains("读取数据错误"));
        settle();
        // After the failure the loading view must be hidden, so the screen is usable again.
        assertFalse(loading.isShown());

        server = StubServer.start(port);
        // logIn() stores the session in the new server as well as in the app's preferences.
        logIn(); // the new stand-in knows no session yet
        synchronized (server.store) { // the stand-in answers once the screen shows that it asks
            // Typing the mileage is what sends the request the app is waiting on.
            type(first, R.id.cars_driver_num_et, "20000");
            waitFor("the mileage request", loading::isShown);
        }
        // Once the lock is released the server answers, and the loading view must hide again.
        waitFor("the mileage answer", () -> !loading.isShown());
        // The last toast must not be an error; on failure the message lists all toasts.
        assertFalse(toasts().toString(), toast().startsWith("错误信息"));
    }

    @Test
    public void beautyBookingWithProjects() throws Exception {
        logIn();
        Activity first = open(R.id.beautify, ScheduledBeautyFirstActivity.class);
        waitFor("the car and projects", () -> shows(first, "京A12345") && shows(first, "镀晶"));
        first.findViewById(R.id.next_btn).performClick();
        settle();
        // Moving on with no project picked shows this toast.
        assertEquals("请选择美容项目", toast());
        tap(first, "打蜡");
        tap(first, "镀晶");
        first.findViewById(R.id.next_btn).performClick();
        Activity second = next(first, ScheduledBeautySecondActivity.class);
        // The refusal uses head_2 and head_4, and the booking then takes head_3, two days from
        // today.
        refusedOnAnotherDay(second, R.id.head_2, "14:00-15:00", R.id.head_4);
        String day = book(second, R.id.head_3, 2, "14:00-15:00");

        JsonObject order = this.<List<JsonObject>>stored("appointments").get(0);
        assertEquals("2", order.get("appoint_type").getAsString());
        assertEquals(day + " 14:00:00", order.get("appoint_time").getAsString());
        // The content lists the projects in the order they were tapped.
        assertEquals("[\"打蜡\",\"镀晶\"]", order.get("appoint_content").toString());
    }

    @Test
    public void sheetMetalBookingWithDamagedParts() throws Exception {
        logIn();
        Activity screen = open(R.id.brush, ScheduledSheetMetalActivity.class);
        // Car, parts and slots all sit on this one screen; no second screen follows.
        waitFor("the car, parts and slots", () -> shows(screen, "京A12345") && shows(screen, "引擎盖") && shows(screen, "09:00-10:00"));
        screen.findViewById(R.id.ok_btn).performClick();
        settle();
        // Confirming without a slot is refused with this toast.
        assertEquals("请选择时间", toast());
        tap(screen, "车门");
        tap(screen, "后保险杠");
        refusedOnAnotherDay(screen, R.id.head_3, "10:00-11:00", R.id.head_4);
        String day = book(screen, R.id.head_2, 1, "10:00-11:00");

        JsonObject order = this.<List<JsonObject>>stored("appointments").get(0);
        assertEquals("3", order.get("appoint_type").getAsString());
        assertEquals(day + " 10:00:00", order.get("appoint_time").getAsString());
        // The stored parts are not in tap order: the part tapped second comes first.
        assertEquals("[\"后保险杠\",\"车门\"]", order.get("appoint_content").toString());
    }

    private void start() {
        main = launchMain();
    }

    private void serviceTab() {
        start();
        ((MainActivity) main).switchTab(2);
        waitFor("the service shortcuts", () -> main.findViewById(R.id.protect) != null && main.findViewById(R.id.protect).isShown());
    }

    private <T extends Activity> T open(int shortcut, Class<T> screen) {
        serviceTab();
        main.findViewById(shortcut).performClick();
        return next(main, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The next screen may start only after background work, so the started intent is peeked at
        // without being removed until it exists.
        waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent, so its extras reach it, and is driven to
        // resumed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the day (days from today) and the slot, confirms, and waits for the success dialog; gives the day. */
    private static String book(Activity screen, int head, int days, String slot) {
        // The ISO form of LocalDate is matched both against the day headers and against the prefix
        // of the stored appointment time.
        String day = LocalDate.now().plusDays(days).toString();
        waitFor("the days", () -> shows(screen, day));
        screen.findViewById(head).performClick();
        // the first day's slots stay shown (a past one can't be picked) until the day's own come
        View loading = screen.findViewById(R.id.loading);
        // The wait needs both the loading view hidden and a view carrying the slot text, shown or
        // not.
        waitFor("the slots", () -> !loading.isShown() && findAny(screen.getWindow().getDecorView(), slot) != null);
        tap(screen, slot);
        screen.findViewById(R.id.ok_btn).performClick();
        // The success dialog shows only after the server has accepted the booking.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(done.getWindow().getDecorView()).contains("预约成功"));
        return day;
    }

    /** Picks the slot on one day, turns to another and confirms: the slot is refused there and nothing is booked. */
    private void refusedOnAnotherDay(Activity screen, int pickedOn, String slot, int shown) throws Exception {
        // The counts taken before the attempt let the checks below demand exactly one new toast
        // and no new appointment.
        int booked = this.<List<JsonObject>>stored("appointments").size(), toasts = toasts().size();
        View loading = screen.findViewById(R.id.loading);
        // A filled seventh header means the day strip is complete, and a hidden loading view means
        // the first day's slots have arrived.
        waitFor("the days and the first one's slots", () -> ((TextView) screen.findViewById(R.id.head_7)).length() > 0 && !loading.isShown());
        for (int head : new int[]{pickedOn, shown}) {
            screen.findViewById(head).performClick();
            waitFor("the slots", () -> !loading.isShown() && findAny(screen.getWindow().getDecorView(), slot) != null);
            // The slot is tapped only on the first day; the second day is merely shown before
            // confirming.
            if (head == pickedOn) {
                tap(screen, slot);
            }
        }
        screen.findViewById(R.id.ok_btn).performClick();
        settle();
        assertEquals(toasts + 1, toasts().size());
        assertEquals("请选择时间", toast());
        assertEquals(booked, this.<List<JsonObject>>stored("appointments").size());
    }

    /** The first view, shown or not, whose text is the text (JobTestBase.find takes shown ones only). */
    private static View findAny(View root, String text) {
        // contentEquals compares the view's CharSequence without converting it first, and views
        // that are not shown are also matched.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findAny(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text's nearest view that takes clicks. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View v = findAny(root, text);
        assertNotNull(text, v);
        // A matched text often sits inside a row that holds the click listener, so the search
        // climbs the parents until it finds one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // settle() lets the effects of the click run on the main looper before the caller checks
        // them.
        settle();
    }
}
