/*
 * Robolectric tests cover roadside help and the my-orders screen against the test server and its
 * stored data. The roadside test goes from the home price tap through AskForRoadServerActivity to
 * MapActivity and back with a hand-fed result. It then enters a rejected and an accepted SMS code
 * and checks the call intent and the stored request. The orders tests seed extra appointments in
 * the server store, page through them and filter them by tab. They urge and cancel orders through
 * confirm dialogs and check that recreating the screen keeps its tab. Helpers find the visible
 * fragment of a type, its list and its adapter's data count.
 */
package com.ralbelio.www.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.AMapLocationBean;
import com.ralbelio.www.views.AskForRoadServerActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MapActivity;
import com.ralbelio.www.views.MyOrdersActivity;
import com.ralbelio.www.views.OrderDetailActivity;
import com.ralbelio.www.views.fragments.HomeFragment;
import com.ralbelio.www.views.fragments.MeFragment;
import com.ralbelio.www.views.fragments.OrderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (roadside help through the map picker) and 21 (my orders: states, pages, urge, cancel, detail). */
public class RoadsideOrdersJobsTest extends JobTestBase {

    @Test
    public void roadsideHelpTakesANearbyPlaceFromTheMapAndSendsTheRequest() throws Exception {
        // Call, location and storage permissions are granted before launch; the flow ends in an
        // ACTION_CALL intent and goes through the map picker.
        shadowOf(App.instance).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launchMain();
        waitFor("the home news", () -> shows(main, "夏季用车保养指南"));
        // price_1 in the visible HomeFragment must start the roadside request screen; next fails
        // at once if nothing was started.
        fragment(main, HomeFragment.class).getView().findViewById(R.id.price_1).performClick();
        Activity ask = Robolectric.buildActivity(AskForRoadServerActivity.class, next(main)).setup().get();

        ask.findViewById(R.id.to_locate).performClick();
        // peek leaves the intent in place so next can take it on the following line.
        waitFor("the map", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent toMap = next(ask);
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        waitFor("the nearby places", () -> shows(map, "前门加油站"));
        // findRecycler searches the whole rlv subtree, so rlv may be the list itself or a
        // container around it.
        RecyclerView places = findRecycler(map.findViewById(R.id.rlv));
        assertEquals(Arrays.asList("天安门广场", "车友汽车服务中心", "东长安街1号", "前门加油站", "前门大街28号"),
                shownTexts(places).subList(0, 5));
        places.getChildAt(2).findViewById(R.id.rl_map_search).performClick();
        // right_tv confirms the choice and must finish the map; its result is then delivered to
        // ask under the same intent.
        map.findViewById(R.id.right_tv).performClick();
        assertTrue(map.isFinishing());
        shadowOf(ask).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitFor("the chosen place", () -> shows(ask, "前门大街28号"));

        ((TextView) ask.findViewById(R.id.phone_et)).setText(PHONE);
        ask.findViewById(R.id.get_code_btn).performClick();
        // codeFor reads the code the server stored for PHONE; the wait ends once one exists.
        waitFor("the SMS code", () -> server.store.codeFor(PHONE) != null);
        String code = server.store.codeFor(PHONE);
        ((TextView) ask.findViewById(R.id.code_et)).setText(code.equals("000000") ? "111111" : "000000");
        ask.findViewById(R.id.save_protected_settings_btn).performClick();
        waitFor("the wrong code refused", () -> toasts().contains("验证码错误或已过期"));
        // A refused code must start nothing.
        assertNull(shadowOf(ask).peekNextStartedActivity());

        ((TextView) ask.findViewById(R.id.code_et)).setText(code);
        ask.findViewById(R.id.save_protected_settings_btn).performClick();
        waitFor("the call to the service", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent call = shadowOf(ask).getNextStartedActivity();
        // An accepted code ends in ACTION_CALL to the service number and exactly one stored
        // request with the chosen address and coordinates, compared within 1e-9.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-8089", call.getDataString());
        List<JsonObject> requests = stored("requests");
        assertEquals(1, requests.size());
        assertEquals("前门大街28号", requests.get(0).get("addr").getAsString());
        assertEquals(116.398, requests.get(0).get("lng").getAsDouble(), 1e-9);
        assertEquals(39.899, requests.get(0).get("lat").getAsDouble(), 1e-9);
    }

    /** Job 20: the locate button tapped before the first fix waits for it; the list then starts with the fix. */
    @Test
    public void theLocateButtonBeforeTheFirstFixWaitsForIt() throws Exception {
        // Adds a copy of the first stored place located at 0.001000,0.001000; the place returned
        // below must still be 116.397,39.909.
        JsonObject offshore = this.<List<JsonObject>>stored("places").get(0).deepCopy();
        offshore.addProperty("location", "0.001000,0.001000");
        this.<List<JsonObject>>stored("places").add(offshore);
        // Created, started and resumed but not yet visible; the locate tap and settle both happen
        // before visible() is called.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).create().start().resume();
        MapActivity map = controller.get();
        map.findViewById(R.id.btn_location).performClick();
        settle();
        controller.visible();
        waitFor("the nearby places", () -> shows(map, "前门加油站"));
        map.findViewById(R.id.right_tv).performClick();
        // right_tv is tapped with no row chosen, and the amap_location extra of its result is what
        // gets checked.
        AMapLocationBean chosen = (AMapLocationBean) shadowOf(map).getResultIntent().getSerializableExtra("amap_location");
        assertEquals("116.397,39.909", chosen.location);
    }

    @Test
    public void myOrdersListByStateWithPagesUrgeCancelAndDetail() throws Exception {
        logIn();
        List<JsonObject> appointments = stored("appointments");
        // Puts 11 copies of the first appointment at the head of the list, with ids 700 to 710,
        // status 1 and rankings 1 to 11; each insert at index 0 pushes the earlier ones down, so
        // ranking 11 ends up first.
        for (int i = 0; i < 11; i++) {
            JsonObject a = appointments.get(0).deepCopy();
            a.addProperty("id", String.valueOf(700 + i));
            a.addProperty("status", 1);
            a.addProperty("ranking", String.valueOf(i + 1));
            appointments.add(0, a);
        }
        Activity main = launchMain();
        waitFor("the home news", () -> shows(main, "夏季用车保养指南"));
        ((MainActivity) main).switchTab(4);
        waitFor("the Me tab", () -> main.findViewById(R.id.my_order) != null);
        main.findViewById(R.id.my_order).performClick();
        waitFor("the orders screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity orders = Robolectric.buildActivity(MyOrdersActivity.class, next(main)).setup().get();

        // The first page holds 10 orders; one swipe must raise the total to 13.
        waitFor("the first page of all orders", () -> shownOrders(orders) == 10);
        RecyclerView list = shownPage(orders).findViewById(R.id.recyclerView);
        swipeUp(list);
        waitFor("the second page", () -> shownOrders(orders) == 13);

        // tab finds the tab view by its title inside orders_tab.
        tab(orders, "已完成").performClick();
        waitFor("the completed orders", () -> shownOrders(orders) == 1);
        assertTrue(shownTexts(shownPage(orders)).contains("交易成功"));

        tab(orders, "到店").performClick();
        waitFor("the arrived orders", () -> shownOrders(orders) == 1);
        shownPage(orders).findViewById(R.id.remind_order).performClick();
        confirm();
        // An arrived order's urge is confirmed, then refused by toast.
        waitFor("an arrived order can't be urged", () -> "该订单不能催单".equals(toast()));

        tab(orders, "预约").performClick();
        waitFor("the booked orders", () -> shownOrders(orders) == 10);
        View first = shownPage(orders).findViewById(R.id.order_item_ll);
        // The first booked row must be the last seeded copy, ranking 11.
        assertTrue(shownTexts(first).contains("排号:11"));
        first.findViewById(R.id.remind_order).performClick();
        confirm();
        // The answer dialog must repeat ranking 11 and the visit time; dialog_closed dismisses it
        // before the cancel.
        waitFor("the urge answer", () -> dialogShows("催单成功"));
        assertTrue(dialogShows("门店已收到您的催单，您的排号为11，请于2024-06-10 10:00准时到店。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_closed).performClick();

        first.findViewById(R.id.cancel_order).performClick();
        confirm();
        waitFor("the cancel answer", () -> dialogShows("取消成功!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_closed).performClick();
        waitFor("the booked orders without the cancelled one", () -> !shownTexts(shownPage(orders)).contains("排号:11"));
        // The cancel must reach the store: appointments.get(0), the ranking 11 copy, now has
        // status 2.
        assertEquals(2, appointments.get(0).get("status").getAsInt());
        ((MeFragment) fragment(main, MeFragment.class)).onRefresh();
        waitFor("the 未完成 badge", () -> "1".equals(((TextView) main.findViewById(R.id.compeleting_num)).getText().toString()));

        shownPage(orders).findViewById(R.id.order_item_ll).performClick();
        Intent toDetail = next(orders);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        // The detail screen must show the order number taken from the intent's id extra.
        waitFor("the order detail", () -> shows(detail, "订单编号：" + toDetail.getStringExtra("id")));
        assertTrue(shows(detail, "精致洗车"));
    }

    @Test
    public void aRecreatedOrdersScreenKeepsTheStateOfItsTab() {
        logIn();
        // indexExtra 4 opens the 已完成 tab, which must hold one order.
        Intent completed = new Intent(App.instance, MyOrdersActivity.class).putExtra(MyOrdersActivity.indexExtra, 4);
        ActivityController<MyOrdersActivity> orders = Robolectric.buildActivity(MyOrdersActivity.class, completed).setup();
        waitFor("the completed orders", () -> shownOrders(orders.get()) == 1);
        // After recreate, orders.get() returns the new instance; it must show the same single
        // order, not another tab's list.
        orders.recreate();
        waitFor("the orders again", () -> shownOrders(orders.get()) > 0);
        assertEquals(1, shownOrders(orders.get()));
    }

    /**
     * Takes the next recorded start and fails the test at once if there is none.
     */
    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Returns the first fragment of the type whose user-visible hint is set, which in a pager is
     * the shown page, or throws AssertionError when none matches.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View shownPage(Activity orders) {
        return fragment(orders, OrderListFragment.class).getView();
    }

    /**
     * Counts the adapter's data items through getDataCount, not the laid-out child views.
     */
    private static int shownOrders(Activity orders) {
        RecyclerView list = shownPage(orders).findViewById(R.id.recyclerView);
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    /**
     * Depth first with children in index order: returns the view itself if it is a RecyclerView,
     * else the first one found below, else null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View tab(Activity orders, String title) {
        return find(orders.findViewById(R.id.orders_tab), title);
    }

    private static void confirm() {
        // Taps exit on the latest dialog, which must exist and contain that id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit).performClick();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog has been shown or the latest one is no longer showing, so waits
        // keep polling.
        return dialog != null && dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(text);
    }
}
