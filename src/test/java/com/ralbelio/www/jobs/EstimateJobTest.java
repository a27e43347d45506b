/*
 * Walks the price-estimate flow from the Home row. The brand/series picker, the colour picker and
 * the date drawer fill EStimatePriceActivity, then an SMS code gets the assessment stored and the
 * result screen shown. Each picker is built as its own Robolectric activity, and its result code
 * and intent are handed back to the form through receiveResult, as the system would. The second
 * test removes one server route by reflection so that loading a series fails, puts it back, and
 * picks another brand. findAny, tap and frames locate views whether shown or not, click them and
 * let scroll animations run.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.EStimatePriceActivity;
import com.ralbelio.www.views.EstimatePriceResultActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.SelectBrandDetailActivity;
import com.ralbelio.www.views.SelectedColorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the price estimate from Home, through the brand/series and colour pickers, to the assessment. */
public class EstimateJobTest extends JobTestBase {

    @Test
    public void pickedCarWithSmsCodeGetsItsAssessment() throws Exception {
        Activity form = formWithBrand();
        // The picker ended without a result: the pick stays, shown and sent.
        form.findViewById(R.id.pinpai).performClick();
        // The picker is cancelled with no data, and the form must keep the brand and series it
        // already had.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(shows(form, "宝马") && shows(form, "3系"));

        // Colour.
        form.findViewById(R.id.yanse).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity colors = Robolectric.buildActivity(SelectedColorActivity.class, pick.intent).setup().get();
        waitFor("the colours", () -> shows(colors, "红色"));
        tap(colors, "红色");
        shadowOf(form).receiveResult(pick.intent, shadowOf(colors).getResultCode(), shadowOf(colors).getResultIntent());
        waitFor("the picked colour", () -> shows(form, "红色"));

        // Registration date from the drawer: year, month, day.
        form.findViewById(R.id.shangpai).performClick();
        // The drawer's opening animation must finish before its list is searched.
        frames(form);
        RecyclerView dates = form.findViewById(R.id.series_list);
        // Year, month and day are picked in turn, each level replacing the list's contents.
        for (String part : new String[]{"2020年", "06月", "15日"}) {
            waitFor(part, () -> {
                // The list is scrolled 100 px per poll until the wanted row exists, since rows are
                // only made as they scroll in.
                dates.scrollBy(0, 100);
                return findAny(dates, part) != null;
            });
            tap(dates, part);
        }
        frames(form);
        // The three picks come back as one yyyy-MM-dd date.
        waitFor("the date", () -> "2020-06-15".equals(((TextView) form.findViewById(R.id.shangpai_sel)).getText().toString()));

        ((EditText) form.findViewById(R.id.buy_time_et)).setText("20");
        ((EditText) form.findViewById(R.id.tishi_et)).setText("3");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13900139000");
        form.findViewById(R.id.get_code_btn).performClick();
        waitFor("the code", () -> server.store.codeFor("13900139000") != null);
        waitFor("the countdown", () -> !form.findViewById(R.id.get_code_btn).isEnabled());

        // A wrong code is refused by the server and nothing opens.
        ((EditText) form.findViewById(R.id.code_et)).setText("000000".equals(server.store.codeFor("13900139000")) ? "111111" : "000000");
        // Clearing the queue means the check below sees only what the wrong code might have
        // started.
        shadowOf(form).clearNextStartedActivities();
        form.findViewById(R.id.ok_btn).performClick();
        waitFor("the refusal", () -> "验证码错误或已过期".equals(toast()));
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.code_et)).setText(server.store.codeFor("13900139000"));
        form.findViewById(R.id.ok_btn).performClick();
        // peek leaves the intent queued so the next line can take it.
        waitFor("the result screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals(EstimatePriceResultActivity.class.getName(), result.getComponent().getClassName());
        // The form closes itself once the result screen is started.
        assertTrue(form.isFinishing());

        List<JsonObject> assessments = stored("assessments");
        // Exactly one assessment exists, so the refused attempt stored nothing.
        assertEquals(1, assessments.size());
        JsonObject made = assessments.get(0);
        assertEquals("宝马", made.get("brand").getAsString());
        assertEquals("3系", made.get("vehicle_model").getAsString());
        // The picked colour reaches the server as the value "4", not as its name.
        assertEquals("4", made.get("color").getAsString());
        assertEquals("2020-06-15", made.get("register_time").getAsString());
        // The purchase price 20 and mileage 3 typed above are stored as buy_price and mileage.
        assertEquals("20/3", made.get("buy_price").getAsString() + "/" + made.get("mileage").getAsString());
        Activity shown = Robolectric.buildActivity(EstimatePriceResultActivity.class, result).setup().get();
        // The price is read from the stored assessment, so the test does not depend on how the
        // server computes it.
        waitFor("the assessment", () -> shows(shown, made.get("price").getAsString() + "万"));
        assertTrue(shows(shown, "宝马 3系"));
    }

    @Test
    public void brandPickedAgainWhileItsSeriesCantBeHad() throws Exception {
        Activity form = formWithBrand();
        form.findViewById(R.id.pinpai).performClick();
        ShadowActivity.IntentForResult again = shadowOf(form).getNextStartedActivityForResult();
        Map<String, Object> routes = routes();
        // field.get returns the server's own map, so removing the entry stops that path from being
        // served; the value is kept to put back.
        Object series = routes.remove("api/config/vehicle-model-list");
        Activity picker = Robolectric.buildActivity(SelectBrandDetailActivity.class, again.intent).setup().get();
        waitFor("the series' error", () -> toasts().contains("服务器错误!"));
        settle();
        // After the failure the loading indicator must be hidden, not left spinning.
        assertFalse(picker.findViewById(R.id.loading).isShown());

        // another brand, left with back while its series are open, comes without the old series
        routes.put("api/config/vehicle-model-list", series);
        tap(picker, "奔驰");
        waitFor("奔驰's series", () -> findAny(picker.getWindow().getDecorView(), "GLC") != null);
        frames(picker);
        // Leaving by back while the new brand's series are open must still return the new brand,
        // without a series.
        picker.findViewById(R.id.iv_left).performClick();
        shadowOf(form).receiveResult(again.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the brand picked again", () -> shows(form, "奔驰"));
        // The earlier series must not survive the change of brand.
        assertFalse(shows(form, "3系"));
    }

    /** The estimate form from Home, with 宝马 3系 from the brand picker. */
    private static Activity formWithBrand() {
        Activity main = launchMain();
        // The Home rows load asynchronously, so the form's entry row is awaited first.
        waitFor("the home service row", () -> main.findViewById(R.id.price_2) != null);
        main.findViewById(R.id.price_2).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EStimatePriceActivity.class.getName(), open.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(EStimatePriceActivity.class, open).setup().get();

        // Brand and series from the picker.
        form.findViewById(R.id.pinpai).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SelectBrandDetailActivity.class, pick.intent).setup().get();
        waitFor("the brands", () -> shows(picker, "宝马"));
        tap(picker, "宝马");
        waitFor("the series", () -> findAny(picker.getWindow().getDecorView(), "3系") != null);
        tap(picker, "3系");
        // Tapping a series ends the picker with its result.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the picked brand", () -> shows(form, "宝马") && shows(form, "3系"));
        return form;
    }

    /** The stand-in's table of served paths (its private field), to take one away. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> routes() throws Exception {
        Field field = StubServer.class.getDeclaredField("routes");
        // routes is private, so access is opened by reflection.
        field.setAccessible(true);
        return (Map<String, Object>) field.get(server);
    }

    /** The first view, shown or not, whose text is the text (JobTestBase.find takes shown ones only). */
    private static View findAny(View root, String text) {
        // contentEquals compares the text of any CharSequence type, styled or plain.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth-first, so the first match in child order wins.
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

    /** Lets the screen's scroll animations run, as frames drawn over a second would. */
    private static void frames(Activity activity) {
        // Sixty steps of 16 ms come to about one second of frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll runs on the whole view tree, since any view in it may own the running
            // scroll.
            computeScroll(activity.getWindow().getDecorView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the text's nearest view that takes clicks. */
    private static void tap(Object where, String text) {
        // Either an activity or a view can be searched from.
        View v = findAny(where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where, text);
        assertNotNull(text, v);
        // Climbs to the nearest ancestor with a click listener, as a real tap on that text would
        // reach it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Settling lets the work started by the click run before the caller checks anything.
        settle();
    }
}

