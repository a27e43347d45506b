/*
 * Opens the Buy tab's first car in NewCarDetailActivity and checks what the screen shows and does:
 * its specs, the title bar after scrolling past the photo, the favourite toggle, a consult-price
 * request confirmed by SMS code, and the share sheet. Each action is checked against what the
 * server stored, not only against the toasts. The second test follows a header photo into
 * PictureActivity and reads its per-category counter while paging and switching categories.
 * openCarFromBuyTab is shared by both tests, while scrollEnds and shownPage make the pagers'
 * smooth scrolls finish and locate the visible page.
 */
package com.ralbelio.www.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.NewCarDetailActivity;
import com.ralbelio.www.views.PictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: a car of the Buy tab in detail (specs, favourite, consult price, share) and its photos. */
public class CarDetailJobsTest extends JobTestBase {
    /**
     * The BMW text locates the car's row in the Buy tab, and BUYER is the phone number typed into
     * the consult dialog.
     */
    private static final String BMW = "宝马3系 2021款 325Li M运动套装", BUYER = "13900139000";

    @Test
    public void aBuyTabCarShowsItsSpecsTogglesTheFavouriteAsksThePriceAndShares() throws Exception {
        // A logged-in user is needed because favourites and requests are stored against user "1".
        logIn();
        Activity detail = openCarFromBuyTab();
        // containsAll ignores order and any other texts on the screen.
        assertTrue(shownTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "二手", "23.50万", "黑色", "2.0T 190马力 L4", "降价", "无事故", "全程4S")));
        assertEquals("有", ((TextView) detail.findViewById(R.id.abs)).getText().toString());
        assertEquals("无", ((TextView) detail.findViewById(R.id.back_seat_heater)).getText().toString());

        // A fling from over the photo to past it in one step: a white title bar with dark icons.
        NestedScrollView content = detail.findViewById(R.id.content_scroll);
        // The first scroll leaves the content over the photo; the second jumps far past it with no
        // offsets in between, and the title bar must still end fully white with the dark share
        // icon.
        content.scrollTo(0, 10);
        content.scrollTo(0, 3000);
        assertEquals(Color.WHITE, ((ColorDrawable) detail.findViewById(R.id.title_layout).getBackground()).getColor());
        assertEquals(R.drawable.ic_share_black, shadowOf(((ImageView) detail.findViewById(R.id.share)).getDrawable()).getCreatedFromResId());

        // The car opens as a favourite, so the first tap removes it and the second restores it.
        detail.findViewById(R.id.fav).performClick();
        waitFor("the favourite removed", () -> "已取消收藏".equals(toast()));
        assertFalse(isFavourite("102"));
        detail.findViewById(R.id.fav).performClick();
        waitFor("the favourite back", () -> "收藏成功".equals(toast()));
        assertTrue(isFavourite("102"));
        // A favourite change leaves RESULT_OK for the screen that opened the detail.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        detail.findViewById(R.id.go_to_recharge).performClick();
        Dialog consult = ShadowDialog.getLatestDialog();
        ((TextView) consult.findViewById(R.id.phone_et)).setText(BUYER);
        consult.findViewById(R.id.get_code_btn).performClick();
        // Both the code reaching the server and the disabled button, meaning the countdown has
        // started, are awaited before the code is typed.
        waitFor("the SMS code", () -> server.store.codeFor(BUYER) != null && !consult.findViewById(R.id.get_code_btn).isEnabled());
        ((TextView) consult.findViewById(R.id.code_et)).setText(server.store.codeFor(BUYER));
        consult.findViewById(R.id.queren).performClick();
        // Without a name the dialog refuses with a toast and sends nothing.
        assertEquals("请填写姓名", toast());
        ((TextView) consult.findViewById(R.id.name_et)).setText("张先生");
        consult.findViewById(R.id.queren).performClick();
        // The dialog closes only once the request has gone through.
        waitFor("the price request", () -> !consult.isShowing());
        List<JsonObject> requests = stored("requests");
        // The last stored request is taken, since earlier requests may already exist.
        JsonObject asked = requests.get(requests.size() - 1);
        // Joining the four fields into one string shows every mismatch in a single failure
        // message.
        assertEquals("consult-price 102 张先生 " + BUYER, asked.get("kind").getAsString() + " " + asked.get("vehicle_id").getAsString()
                + " " + asked.get("name").getAsString() + " " + asked.get("phone").getAsString());

        // Storage permissions are granted up front so that no permission request comes between the
        // tap and the sheet.
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.share).performClick();
        waitFor("the share sheet", () -> shadowOf(App.instance).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(App.instance).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.qq).performClick();
        waitFor("the share's result", () -> "QQ 分享成功啦".equals(toast()));
    }

    @Test
    public void theDetailHeaderOpensThePhotosOfItsCategoryWithPaging() {
        Activity detail = openCarFromBuyTab();
        ViewPager header = detail.findViewById(R.id.head_view_page);
        // The header counter gives the total of 9 photos across all categories.
        assertEquals("9", ((TextView) detail.findViewById(R.id.picture_sum)).getText().toString());
        header.setCurrentItem(3);
        // setCurrentItem scrolls smoothly, so the scroll is run to its end before shownPage
        // compares positions.
        scrollEnds(header);
        // The page in view is found by where it is laid out, not by child index.
        shownPage(header).findViewById(R.id.iv_head).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        Activity photos = Robolectric.buildActivity(PictureActivity.class, next).setup().get();
        // Header photo index 3 is the first of the two interior photos, so the counter reads
        // category, position in category, and category size.
        assertEquals(Arrays.asList("内饰", "1", "2"), counter(photos));

        ViewPager pager = photos.findViewById(R.id.picture_viewpager);
        pager.setCurrentItem(1);
        scrollEnds(pager);
        assertEquals(Arrays.asList("内饰", "2", "2"), counter(photos));
        // The category tab shows another pager, whose scroll must also finish before the counter
        // is read.
        find(photos.getWindow().getDecorView(), "结构及发动机").performClick();
        scrollEnds(photos.findViewById(R.id.nodata_viewpager));
        assertEquals(Arrays.asList("结构及发动机", "1", "2"), counter(photos));
    }

    /** Opens the Buy tab's first car (the BMW, a used car and the demo user's favourite) as its row does. */
    private Activity openCarFromBuyTab() {
        Activity main = launchMain();
        ((MainActivity) main).switchTab(1);
        waitFor("the Buy tab's cars", () -> shows(main, BMW));
        View row = find(main.getWindow().getDecorView(), BMW);
        // Walks up from the text view to the row with id cars_buy_rl, whose click opens the
        // detail.
        while (row.getId() != R.id.cars_buy_rl) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCarDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail;
        synchronized (server.store) { // the stand-in answers the detail once the favourite is tapped: the tap is let go
            detail = Robolectric.buildActivity(NewCarDetailActivity.class, next).setup().get();
            detail.findViewById(R.id.fav).performClick();
        }
        // The car number shown marks that the detail has loaded.
        waitFor("the car's detail", () -> shows(detail, "车源编号：102"));
        return detail;
    }

    private static List<String> counter(Activity photos) {
        return Arrays.asList(((TextView) photos.findViewById(R.id.title)).getText().toString(),
                ((TextView) photos.findViewById(R.id.picture_index)).getText().toString(),
                ((TextView) photos.findViewById(R.id.picture_sum)).getText().toString());
    }

    /** Runs a pager's smooth scroll to its end, as the screen's frames would. */
    private static void scrollEnds(ViewPager pager) {
        // Fifty steps of 20 ms come to one second of frames, and computeScroll advances the
        // scroller at each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /** The pager's page in view: the child laid out where the pager has scrolled to. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page whose left edge equals the pager's scroll offset is the one in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    private boolean isFavourite(String carId) throws Exception {
        for (JsonObject f : this.<List<JsonObject>>stored("favourites")) {
            // Both the user id and the car id must match; user "1" is the logged-in user.
            if (f.get("uid").getAsString().equals("1") && f.get("vehicle_id").getAsString().equals(carId)) {
                return true;
            }
        }
        return false;
    }
}
