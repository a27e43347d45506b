/*
 * Robolectric tests for the local stores reached through App. CacheManager keeps the last JSON
 * under each key and returns it only when the flag is set. MemoryStore flags carry over to a newly
 * built store. UserPrefs keeps the token apart for each uid but shares the login phone, and turns
 * saved send times into 60-second countdowns.
 */
package com.ralbelio.www.model;

import com.ralbelio.www.App;
import com.ralbelio.www.model.beans.TokenData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void cacheKeepsTheLastValueUnderAKey() {
        CacheManager cache = CacheManager.getInstance();
        TokenData first = new TokenData();
        first.token = "a";
        TokenData second = new TokenData();
        second.token = "b";
        cache.put("/api/appuser/user-info", first);
        cache.put("/api/appuser/user-info", second);

        // The second put replaces the first, so only the JSON of the second bean is read back.
        assertEquals("{\"token\":\"b\"}", cache.getValue("/api/appuser/user-info", true).toBlocking().single());
        // Without the flag, or without a row, the read gives null.
        assertNull(cache.getValue("/api/appuser/user-info", false).toBlocking().single());
        assertNull(cache.getValue("/api/appuser/message", true).toBlocking().single());
    }

    @Test
    public void memoryFlagsSurviveANewInstance() {
        App.memoryStore.setBoolean("uid_1_/api/appuser/message", true);

        // Built on the main thread, the new store has its flags at once, whatever the io threads do.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.test());
        MemoryStore reopened;
        try {
            reopened = new MemoryStore.Builder().build(App.instance);
        } finally {
            RxJavaHooks.reset();
        }
        assertTrue(reopened.getBoolean("uid_1_/api/appuser/message"));
        assertFalse(reopened.getBoolean("uid_2_/api/appuser/message"));
    }

    @Test
    public void userPrefsKeepEachUsersValuesApart() {
        UserPrefs prefs = App.userPrefs;
        prefs.setUid("1");
        prefs.setToken("token-of-1");
        prefs.setLoginPhone("13800000000");
        prefs.setUid("2");
        // Under uid 2, which has no token of its own, the token reads as an empty string.
        assertEquals("", prefs.getToken());
        // The login phone is one value for every user.
        assertEquals("13800000000", prefs.getLoginPhone());
        prefs.setUid("1");
        assertEquals("token-of-1", prefs.getToken());
    }

    @Test
    public void countdownsRunForSixtySeconds() {
        UserPrefs prefs = App.userPrefs;
        long now = System.currentTimeMillis();
        // -2 means no countdown, and that is the answer when no register time has been saved.
        assertEquals(-2, prefs.getRegisterRemaining());
        prefs.setRegisterTime(now - 10500);
        // A send 10.5 s ago leaves 49500 ms of 60000, and that comes out as 50, not 49.
        assertEquals(50, prefs.getRegisterRemaining());
        prefs.setForgetPswTime(now - 60000);
        // At exactly 60000 ms the countdown is already over.
        assertEquals(-2, prefs.getForgetPswRemaining());
        // A send time in the future (a clock set back) gives no countdown.
        prefs.setRoadTime(now + 5000);
        assertEquals(-2, prefs.getRoadRemaining());
    }
}
