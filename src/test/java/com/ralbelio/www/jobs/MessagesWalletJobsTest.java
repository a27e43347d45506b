/*
 * Tests the Me tab's message list and wallet screens for the logged-in demo user. meTab logs in
 * and shows tab 4. open taps a view, checks which screen the recorded intent starts, and builds
 * that screen from the intent. inbox puts 11 messages at the head of the server's message table
 * before the list opens. Swipes carry event times spaced 5 s apart, so each one stands apart from
 * the last. One test stops the server and starts a new one on the same port and store, to show
 * that a failed page is asked for again.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MyMessageActivity;
import com.ralbelio.www.views.MyPayCodeActivity;
import com.ralbelio.www.views.MyVipCardActivity;
import com.ralbelio.www.views.MyWalletActivity;
import com.ralbelio.www.views.RechargeActivity;
import com.ralbelio.www.views.RechargeHistoryListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.Store;
import stubs.server.StubServer;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 25: the messages list with its further pages, and the wallet's screens, from the Me tab. */
public class MessagesWalletJobsTest extends JobTestBase {

    /**
     * Waiting for the user's name makes sure the tab has loaded the profile.
     */
    private Activity meTab() {
        logIn();
        Activity main = launchMain();
        ((MainActivity) main).switchTab(4);
        waitFor("the user on the Me tab", () -> shows(main, "演示用户"));
        return main;
    }

    /** Taps a view and builds the screen it opens from the very intent. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        view.performClick();
        // Peeking leaves the intent queued while waitFor polls. The get that follows then takes it
        // off the queue.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The inbox of the demo user with 11 more messages, showing its first page. */
    private Activity inbox() throws Exception {
        List<JsonObject> messages = stored("messages");
        // Ids 401 to 411, for uid 1; created_at runs from day 11 to day 21 of one month.
        for (int i = 1; i <= 11; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(400 + i));
            m.addProperty("uid", "1");
            m.addProperty("title", "通知 " + i);
            m.addProperty("content", "第 " + i + " 条消息");
            m.addProperty("created_at", "2024-06-" + (10 + i) + " 10:00:00");
            // Each new message goes in at index 0, so message 11 ends up first and is on the first
            // page.
            messages.add(0, m);
        }
        Activity main = meTab();
        Activity inbox = open(main, main.findViewById(R.id.msg), MyMessageActivity.class);
        waitFor("the first page", () -> shows(inbox, "第 11 条消息"));
        return inbox;
    }

    @Test
    public void messagesComeInPagesAsTheListIsSwipedUp() throws Exception {
        Activity inbox = inbox();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // The first page holds 10 items.
        assertEquals(10, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 4 && !shownTexts(list).contains("欢迎使用，祝您用车愉快！"); i++) {
            // Up to four swipes, 5 s apart in event time, ending as soon as the welcome message
            // shows.
            swipeUp(list, now + i * 5000);
        }
        waitFor("the second page", () -> shownTexts(list).contains("欢迎使用，祝您用车愉快！"));
        // The second page brings 10 to 12, with the welcome message among them.
        assertEquals(12, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
        // past the last page nothing more is added
        swipeUp(list, now + 30000);
        settle();
        assertEquals(12, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgain() throws Exception {
        RecyclerView list = inbox().findViewById(R.id.recyclerView);
        server.stop();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 4 && !toasts().contains("读取数据错误"); i++) {
            swipeUp(list, now + i * 5000);
        }
        waitFor("the failure", () -> toasts().contains("读取数据错误"));
        // The server is rebuilt through its private constructor, on the port taken from
        // server.base and with the same store. The app's base address still reaches it, and the
        // data is kept.
        Constructor<StubServer> restart = StubServer.class.getDeclaredConstructor(int.class, Store.class);
        restart.setAccessible(true);
        server = restart.newInstance(new URL(server.base).getPort(), server.store);
        // Counting on from 4 keeps event times later than the failed swipes.
        for (int i = 4; i < 8 && !shownTexts(list).contains("欢迎使用，祝您用车愉快！"); i++) {
            swipeUp(list, now + i * 5000);
        }
        waitFor("the second page", () -> shownTexts(list).contains("欢迎使用，祝您用车愉快！"));
    }

    @Test
    public void theWalletShowsTheBalanceAndOpensRechargePayCodeVipCardAndHistory() {
        Activity main = meTab();
        Activity wallet = open(main, main.findViewById(R.id.wallet_rl), MyWalletActivity.class);
        // Balance as formatted by the screen.
        assertEquals("200元", text(wallet, R.id.charge_value));

        Activity recharge = open(wallet, wallet.findViewById(R.id.got_to_recharge), RechargeActivity.class);
        assertTrue(shows(recharge, "第二桶半价"));
        // The pay_zfb option is selected by default. Tapping pay_wx_rl moves the selection to the
        // other option.
        assertTrue(recharge.findViewById(R.id.pay_zfb_selected).isSelected());
        recharge.findViewById(R.id.pay_wx_rl).performClick();
        assertTrue(recharge.findViewById(R.id.pay_wx_selected).isSelected());
        assertFalse(recharge.findViewById(R.id.pay_zfb_selected).isSelected());

        Activity payCode = open(wallet, wallet.findViewById(R.id.go_to_pay), MyPayCodeActivity.class);
        assertEquals("演示用户", text(payCode, R.id.name_tag_tv));
        ImageView code = payCode.findViewById(R.id.barcode_img);
        // The wait ends once the pay code image's drawable is a TransitionDrawable.
        waitFor("the pay code image", () -> code.getDrawable() instanceof TransitionDrawable);

        Activity vip = open(wallet, wallet.findViewById(R.id.my_vip_card), MyVipCardActivity.class);
        assertEquals("ID:1", text(vip, R.id.vip_id));

        Activity history = open(wallet, wallet.findViewById(R.id.go_to_recharge_list), RechargeHistoryListActivity.class);
        // The recharge history is empty.
        assertTrue(shows(history, "暂无数据"));
    }
}
