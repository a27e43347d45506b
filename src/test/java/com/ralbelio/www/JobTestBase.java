package com.ralbelio.www;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.model.CacheManager;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TokenData;
import com.ralbelio.www.push.ReceivePushService;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.util.CacheDirs;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MapActivity;
import com.ralbelio.www.views.ScheduledBeautyFirstActivity;
import com.ralbelio.www.views.ScheduledProtectedeFirstActivity;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Store;
import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in started in-process on the address of the app's
 * settings, the data layer's singletons fresh on each test's App, and the main looper run until the
 * screen shows what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static final String PHONE = "13800138000", PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The singletons outlive a test's App; each test starts them on its own App's stores.
        for (Class<?> c : new Class<?>[]{DataRepository.class, CacheManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // and the HTTP client, whose pool keeps the connections to the last test's stand-in
        Field holder = Class.forName(DataRepository.class.getPackage().getName() + ".AppComponents$Holder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Field components = holder.getType().getDeclaredField("components");
        components.setAccessible(true);
        components.set(holder.get(null), null);
        DataRepository.init();
        // What a new process starts without: the statics that an earlier test's screens left.
        MainActivity.instance = null;
        ReceivePushService.clientIdSet = false;
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        setStatic(AppUtils.class, "toast", null);
        setStatic(CacheDirs.class, "cacheDirPath", null);
        setStatic(MapActivity.class, "locationErrorCount", 0);
        setStatic(ScheduledBeautyFirstActivity.class, "instance", null);
        setStatic(ScheduledProtectedeFirstActivity.class, "instance", null);
        // Glide with its memory cache (a cached image shows at once, without its fade-in)
        setStatic(Glide.class, "glide", null);
        Field appManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        appManager.setAccessible(true);
        appManager.set(RequestManagerRetriever.get(), null);
        server = StubServer.start(URI.create(App.instance.getString(R.string.api_base_url)).getPort());
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        ProgressTracker.instance.setListener(null);
        server.stop();
    }

    /** Launches MainActivity and waits until it has built its tabs (after its background start). */
    protected static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the main screen", () -> MainActivity.instance == main);
        return main;
    }

    /** Runs the main looper, with short pauses for the stand-in's answers, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, for what a test expects not to happen. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the demo user in and keeps the session as the app's login does. */
    protected static TokenData logIn() {
        ResponseData<TokenData> reply = DataRepository.getInstance().loginByPassword(PHONE, PASSWORD).toBlocking().single();
        assertEquals(1, reply.code);
        App.userPrefs.setUid(reply.data.uid);
        App.userPrefs.setToken(reply.data.token);
        App.userPrefs.setLogin(true);
        App.userPrefs.setLoginPhone(PHONE);
        return reply.data;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Whether a shown text under the activity's window contains the part. */
    protected static boolean shows(Activity activity, String part) {
        for (String text : shownTexts(activity.getWindow().getDecorView())) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The latest toast's text, the app's own toast layout included. */
    protected static String toast() {
        String text = appToastText(ShadowToast.getLatestToast());
        return text != null ? text : ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the app's own toasts shown in this test, in the order shown (for answers that may arrive in any order). */
    protected static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(App.instance).getShownToasts()) {
            texts.add(appToastText(toast));
        }
        return texts;
    }

    /** The text of a toast in the app's own layout (custom_toast), or null for any other toast. */
    private static String appToastText(Toast toast) {
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    /** The first shown TextView under a view whose text is the text, or null. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's live table (its package-private field) of that name. */
    @SuppressWarnings("unchecked")
    protected <T> T stored(String name) throws Exception {
        Field field = Store.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(server.store);
    }

    /** Sets the text of the activity's EditText of that id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger drawn up the list, past its end. */
    protected static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, 250 - 325 * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, -3000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, -3000, 0));
    }

    /** A finger drawn up the list from downTime, held before it lifts, as in the widget's own test; then settle(). */
    protected static void swipeUp(View view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 20, MotionEvent.ACTION_MOVE, 100, 300 - 330 * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 2000, MotionEvent.ACTION_MOVE, 100, -3000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 2000, MotionEvent.ACTION_UP, 100, -3000, 0));
        settle();
    }
}
