/*
 * Covers two Me-tab features: the favourite cars list and the car subscription with its push
 * setting. Favourites are added through DataRepository and the list is read from the server;
 * removing one in the detail screen returns RESULT_OK, and the list refreshes. For the
 * subscription, filters edited in AddSubscribtionActivity are saved under user "1", tags can be
 * removed from the list, and the push switch stores push_status. Lifecycles are driven through
 * ActivityController, and each child screen's result is handed back by receiveResult. The private
 * helpers read the server's stored users, subscriptions and favourites.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.views.AddSubscribtionActivity;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MySubscriptionsActivity;
import com.ralbelio.www.views.NewCarDetailActivity;
import com.ralbelio.www.views.SettingsPushMainActvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the Me tab's favourite cars and car subscription. */
public class FavouritesSubscriptionsJobsTest extends JobTestBase {
    /**
     * These row texts identify the two favourite cars in each list.
     */
    private static final String BMW = "宝马3系 2021款 325Li M运动套装", AUDI = "奥迪A4L 2022款 40 TFSI 时尚动感型";

    @Test
    public void theFavouritesListTheUsersCarsAndATapOpensTheDetail() throws Exception {
        logIn();
        // Car 101 is made a favourite, blocking until the server answers, so the list holds two
        // cars.
        DataRepository.getInstance().collectVehicle("101").toBlocking().single();
        Activity main = meTab(launchMain());
        main.findViewById(R.id.fav).performClick();
        Intent open = nextStarted(main);
        ActivityController<FavCarsListActivity> list = Robolectric.buildActivity(FavCarsListActivity.class, open).setup();
        Activity favs = list.get();
        waitFor("the favourites", () -> shows(favs, BMW) && shows(favs, AUDI));

        tap(find(favs.getWindow().getDecorView(), BMW));
        Intent detailIntent = shadowOf(favs).getNextStartedActivity();
        assertEquals(NewCarDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // Cars opened from the favourites list are marked as used cars.
        assertTrue(detailIntent.getBooleanExtra("isOldCar", false));
        // The list is paused and stopped as if the detail covered it, so its later refresh runs
        // through the real lifecycle.
        list.pause().stop();
        Activity detail = Robolectric.buildActivity(NewCarDetailActivity.class, detailIntent).setup().get();
        waitFor("the car's detail", () -> shows(detail, "车源编号：102"));
        detail.findViewById(R.id.fav).performClick();
        // RESULT_OK is the detail's sign that the favourite changed.
        waitFor("the favourite removed", () -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertFalse(isFavourite("102"));
        detail.finish();
        // Restart, then result, then resume follows Android's order of delivering onActivityResult
        // before onResume.
        list.restart();
        shadowOf(favs).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        list.resume();
        waitFor("the favourites without it", () -> !shows(favs, BMW) && shows(favs, AUDI));
    }

    @Test
    public void theSubscriptionShowsItsFilterAndCarsAndIsEditedRemovedAndItsPushSet() throws Exception {
        logIn();
        Activity main = launchMain();
        // the device's push id, handed over after start, is bound to the user: pushes are on
        waitFor("the push id bound", () -> this.<List<JsonObject>>stored("users").get(0).has("cid"));
        meTab(main);
        main.findViewById(R.id.my_subscription).performClick();
        Intent open = nextStarted(main);
        Activity subs = Robolectric.buildActivity(MySubscriptionsActivity.class, open).setup().get();
        // With no filter saved, every car is listed, the BMW among them.
        waitFor("every car, with no filter yet", () -> shows(subs, BMW));

        subs.findViewById(R.id.add_car).performClick();
        Intent edit = shadowOf(subs).getNextStartedActivity();
        assertEquals(AddSubscribtionActivity.class.getName(), edit.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(AddSubscribtionActivity.class, edit).setup().get();
        filter.findViewById(R.id.suv).performClick();
        settle();
        filter.findViewById(R.id.speed_hand).performClick();
        settle();
        filter.findViewById(R.id.add_car).performClick();
        waitFor("the filter saved", filter::isFinishing);
        // The SUV choice is stored as vehicle_type "4", and the manual gearbox by its text.
        assertEquals("4 手动", subscribed("vehicle_type") + " " + subscribed("gearbox"));
        shadowOf(subs).receiveResult(edit, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor("the filter's tags", () -> shows(subs, "SUV") && shows(subs, "手动"));

        // Tapping a tag removes that condition from the list and from the stored filter.
        tap(find(subs.getWindow().getDecorView(), "手动"));
        waitFor("the SUVs", () -> !shows(subs, "手动") && shows(subs, "奔驰GLC 2023款 GLC 300 L 4MATIC"));
        // subscribed gives "" for a missing key, so the gearbox condition is gone while the body
        // type stays.
        assertEquals("4 ", subscribed("vehicle_type") + " " + subscribed("gearbox"));

        // the filter edited again: the body type unset, the automatic gearbox set
        subs.findViewById(R.id.add_car).performClick();
        Intent again = shadowOf(subs).getNextStartedActivity();
        Activity refilter = Robolectric.buildActivity(AddSubscribtionActivity.class, again).setup().get();
        // The editor loads the saved filter before it is changed, so SUV starts selected.
        waitFor("the filter in the editor", () -> refilter.findViewById(R.id.suv).isSelected());
        // Tapping a selected option unsets it.
        refilter.findViewById(R.id.suv).performClick();
        settle();
        refilter.findViewById(R.id.speed_auto).performClick();
        settle();
        refilter.findViewById(R.id.add_car).performClick();
        waitFor("the new filter saved", refilter::isFinishing);
        shadowOf(subs).receiveResult(again, shadowOf(refilter).getResultCode(), shadowOf(refilter).getResultIntent());
        waitFor("automatic cars of any body type", () -> !shows(subs, "SUV") && shows(subs, BMW));

        subs.findViewById(R.id.right_tv).performClick();
        Intent settingsIntent = nextStarted(subs);
        Activity settings = Robolectric.buildActivity(SettingsPushMainActvity.class, settingsIntent).setup().get();
        Switch push = settings.findViewById(R.id.push_switch);
        // Pushes start on because the push id is bound to the user.
        assertTrue(push.isChecked());
        push.performClick();
        // The switch saves at once, and the loading indicator hides when the server has answered.
        waitFor("the push setting saved", () -> !settings.findViewById(R.id.loading).isShown());
        assertEquals("0", pushStatus());
        settings.finish();
        // Finishing hands back RESULT_OK and the updated UserData, so the caller sees the new push
        // status.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("0", ((UserData) shadowOf(settings).getResultIntent().getSerializableExtra("data")).push_status);
    }

    /** MainActivity on the Me tab, with the logged-in user shown. */
    private static Activity meTab(Activity main) {
        ((MainActivity) main).switchTab(4);
        waitFor("the user on the Me tab", () -> shows(main, "演示用户"));
        return main;
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the polling lambda hand back the intent it took off the
        // queue.
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a text as the user does: the nearest view under the finger that takes clicks. */
    private static void tap(View view) {
        // Climbs until an ancestor has a click listener; unlike the other tests' helpers, nothing
        // is settled afterwards.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private String subscribed(String key) throws Exception {
        // Subscriptions are keyed by user id, "1" being the logged-in user, and a missing key
        // reads as "".
        JsonObject filter = this.<Map<String, JsonObject>>stored("subscriptions").get("1");
        return filter.has(key) ? filter.get(key).getAsString() : "";
    }

    private String pushStatus() throws Exception {
        JsonObject user = this.<List<JsonObject>>stored("users").get(0);
        // A user with no push_status stored reads as "".
        return user.has("push_status") ? user.get("push_status").getAsString() : "";
    }

    private boolean isFavourite(String carId) throws Exception {
        for (JsonObject f : this.<List<JsonObject>>stored("favourites")) {
            // Both the user id and the car id must match for the car to count as a favourite.
            if (f.get("uid").getAsString().equals("1") && f.get("vehicle_id").getAsString().equals(carId)) {
                return true;
            }
        }
        return false;
    }
}
