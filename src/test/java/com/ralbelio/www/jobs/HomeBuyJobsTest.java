/*
 * Tests the Home and Buy tabs of the main screen against the stub server. Each test first adds
 * rows to the server's stored tables with copyRows. It then launches the main screen and waits for
 * the home news, and drives the views with clicks and swipes. find walks a view tree to collect
 * views by id or by exact text, and listHolding builds on it to pick one Buy tab list by a car
 * title, because the tab holds several lists with the same id. Row counts taken before and after
 * each swipe check that a second page is appended and that a swipe past the last page adds
 * nothing.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.beans.BuyCarsData;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.adapter.BuyCarsAdapter;
import com.ralbelio.www.views.fragments.BuyFragment;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the Home tab and the Buy tab. */
public class HomeBuyJobsTest extends JobTestBase {

    /** Adds n copies of a seed row (new id, new title) to the stand-in's table, for a second page. */
    private void copyRows(String table, String id, int n, String title) throws Exception {
        // The copies are appended to this same list, which is the table the server answers from.
        List<JsonObject> rows = stored(table);
        // Loops over a snapshot because rows grows inside the loop; iterating rows itself would
        // throw ConcurrentModificationException on the first add.
        for (JsonObject row : new ArrayList<>(rows))
            for (int i = 1; row.get("id").getAsString().equals(id) && i <= n; i++) {
                // deepCopy keeps the new id and title off the seed row.
                JsonObject copy = row.deepCopy();
                // For id "209", n 8 and title "新能源专题", the copies get ids "20901" to "20908" and
                // titles "新能源专题1" to "新能源专题8".
                copy.addProperty("id", id + "0" + i);
                copy.addProperty("title", title + i);
                rows.add(copy);
            }
    }

    /**
     * Pre-order walk that collects the view before its children. Since && binds tighter than ||, a
     * view matches on its id, or on being a TextView whose text equals a non-null text. It returns
     * the list it was given, so calls can be chained inline.
     */
    private static List<View> find(View v, int id, String text, List<View> out) {
        if (v.getId() == id || v instanceof TextView && text != null && text.equals(((TextView) v).getText().toString()))
            out.add(v);
        // The instanceof check in the condition stops the loop at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            find(((ViewGroup) v).getChildAt(i), id, text, out);
        return out;
    }

    /**
     * Counts adapter items, not laid-out children, so rows scrolled off screen are counted too.
     */
    private static int rows(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /**
     * Waiting for a known news title makes sure the home page has loaded before any test goes on.
     */
    private static Activity launch() {
        Activity main = launchMain();
        waitFor("the home news", () -> shows(main, "夏季用车保养指南"));
        return main;
    }

    /**
     * After switching to tab 1, the Buy fragment is looked up among the attached fragments. If
     * none is attached, the method fails instead of returning null.
     */
    private static View buyTab(Activity main) {
        ((MainActivity) main).switchTab(1);
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof BuyFragment)
                return f.getView();
        // Fails here when no BuyFragment is among the fragments.
        throw new AssertionError("no Buy tab");
    }

    @Test
    public void homeShowsTheSelectedCarSwitchesToAnotherAndPagesTheNews() throws Exception {
        // Eight more news rows, so the news needs a second page.
        copyRows("news", "209", 8, "新能源专题");
        logIn();
        Map<String, String> car = new HashMap<>();
        car.put("license_plate", "京B67890");
        car.put("brand", "7");
        car.put("vehicle_model", "71");
        // The second car is created straight through the repository, and the answer code 1 is
        // expected for success.
        assertEquals(1, DataRepository.getInstance().createVehicle(car).toBlocking().single().code);

        Activity main = launch();
        TextView title = main.findViewById(R.id.title);
        // The card first shows the first car, plate 京A12345.
        waitFor("the car card", () -> shows(main, "宝马 3系 2021款 325Li M运动套装") && title.getText().toString().equals("京A12345"));
        // Lets pending work finish before the title is clicked.
        settle();
        title.performClick();
        // The car picker is a popup, read from the application's shadow.
        PopupWindow popup = shadowOf(App.instance).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // One pop_item row per car, so two rows after the create above.
        waitFor("the two cars", () -> find(popup.getContentView(), R.id.pop_item, null, new ArrayList<>()).size() == 2);
        for (View row : find(popup.getContentView(), R.id.pop_item, null, new ArrayList<>()))
            if (shownTexts(row).contains("京B67890"))
                row.performClick();
        // The card changes to the picked car, and the model of the first car must be gone.
        waitFor("the other car", () -> shows(main, "丰田 凯美瑞") && title.getText().toString().equals("京B67890"));
        assertFalse(shows(main, "宝马 3系 2021款"));
        // The pick is also kept in the user's preferences.
        assertEquals("京B67890", App.userPrefs.getCarInfoSelectedTitle().title);

        // car card, shortcuts, 10 news, footer; then the second page; past the last page nothing more
        View list = main.findViewById(R.id.recyclerView);
        // 1 car card + 1 shortcuts row + 10 news + 1 footer = 13 items.
        assertEquals(13, rows(list));
        swipeUp(list);
        // The second page brings the count from 13 to 15. A further swipe past the last page
        // leaves it at 15.
        waitFor("the second page", () -> rows(list) == 15);
        swipeUp(list);
        settle();
        assertEquals(15, rows(list));
    }

    /** The Buy tab's car list that holds a car of that title. */
    private static RecyclerView listHolding(View buy, String title) {
        // Several lists share the id recyclerViewList. Only those with a BuyCarsAdapter are
        // searched, and the first list holding the title is returned. A null return lets waitFor
        // keep polling until the data comes.
        for (View list : find(buy, R.id.recyclerViewList, null, new ArrayList<>()))
            if (((RecyclerView) list).getAdapter() instanceof BuyCarsAdapter)
                for (BuyCarsData.Res car : ((BuyCarsAdapter) ((RecyclerView) list).getAdapter()).getItems())
                    if (car.title.equals(title))
                        return (RecyclerView) list;
        return null;
    }

    @Test
    public void buyTabShowsTheBannerAndThreeCarListsWithFurtherPages() throws Exception {
        // 7 copies of car 105; per the note, that makes 11 cut-price cars.
        copyRows("cars", "105", 7, "别克君威 特价版"); // 11 cut-price cars
        Activity main = launch();
        View buy = buyTab(main);
        waitFor("the new cars", () -> listHolding(buy, "本田雅阁 2022款 260TURBO 精英版") != null);
        // The wait ends once the banner's drawable is a TransitionDrawable.
        waitFor("the banner", () -> ((ImageView) buy.findViewById(R.id.banner)).getDrawable() instanceof TransitionDrawable);
        RecyclerView newCars = listHolding(buy, "本田雅阁 2022款 260TURBO 精英版");
        assertEquals(7, rows(newCars));
        // The first row's texts in shown order: the tag, the title, then the price.
        assertEquals("[二手, 宝马3系 2021款 325Li M运动套装, 23.50]", shownTexts(newCars.getChildAt(0)).toString());

        // Id 0 is passed, so the tab is found by its text.
        find(buy.findViewById(R.id.buy_tabs), 0, "示例推荐", new ArrayList<>()).get(0).performClick();
        waitFor("the recommended cars", () -> listHolding(buy, "丰田凯美瑞 2021款 2.0G 豪华版") != null);
        find(buy.findViewById(R.id.real_cars_tabs), 0, "降价急售", new ArrayList<>()).get(0).performClick();
        waitFor("the cut-price cars", () -> listHolding(buy, "大众途观L 2021款 330TSI 两驱智享版") != null);
        RecyclerView cutPrice = listHolding(buy, "大众途观L 2021款 330TSI 两驱智享版");
        assertEquals(11, rows(cutPrice));
        swipeUp(cutPrice);
        // The second page must land in the same list object, brought from 11 to 12 rows, not in a
        // different list.
        waitFor("the second page", () -> rows(cutPrice) == 12 && listHolding(buy, "日产轩逸 2022款 1.6L XL CVT 悦享版") == cutPrice);
        swipeUp(cutPrice);
        settle();
        assertEquals(12, rows(cutPrice));
    }

    @Test
    public void buyShortcutsListTheCarsOfABodyTypeOrAPriceBand() throws Exception {
        // 6 copies of car 101; per the note, that makes 18 cars under 50万.
        copyRows("cars", "101", 6, "奥迪A4L 特别版"); // 18 cars under 50万
        Activity main = launch();
        View buy = buyTab(main);
        // Robolectric only records a started activity, so each list screen is built here from the
        // recorded intent.
        buy.findViewById(R.id.kind_4).performClick();
        Intent suvs = shadowOf(main).getNextStartedActivity();
        Activity suv = Robolectric.buildActivity(FavCarsListActivity.class, suvs).setup().get();
        waitFor("the SUVs", () -> shows(suv, "奔驰GLC 2023款") && shows(suv, "大众途观L 2021款") && shows(suv, "沃尔沃XC60 2022款"));
        assertTrue(shows(suv, "SUV"));
        // A car that is not an SUV must not be listed.
        assertFalse(shows(suv, "宝马3系"));

        buy.findViewById(R.id.price_1).performClick();
        Activity cheap = Robolectric.buildActivity(FavCarsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View list = cheap.findViewById(R.id.recyclerView);
        // 11 rows after the first page, 19 after the second.
        waitFor("the cars under 50万", () -> rows(list) == 11 && shows(cheap, "50万以下"));
        swipeUp(list);
        waitFor("the second page", () -> rows(list) == 19);

        buy.findViewById(R.id.price_3).performClick();
        Activity dear = Robolectric.buildActivity(FavCarsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // No car is in this band, so the empty text is shown.
        waitFor("no car at 100万-200万", () -> shows(dear, "暂无数据"));
    }

    @Test
    public void aBuyTabRefreshThatCannotReachTheServerEnds() {
        View buy = buyTab(launch());
        waitFor("the banner", () -> ((ImageView) buy.findViewById(R.id.banner)).getDrawable() instanceof TransitionDrawable);
        // The server is stopped once the banner has loaded, so only the refresh's requests fail.
        server.stop();
        SwipeRefreshLayoutLoading pull = buy.findViewById(R.id.swipe_refresh_layout);
        // The refreshing flag is set first, as a pull gesture would set it. Only the failure path
        // clearing it can then end the wait.
        pull.setRefreshing(true);
        pull.onRefresh();
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        assertTrue(toasts().contains("读取数据错误"));
    }
}
