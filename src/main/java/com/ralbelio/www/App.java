package com.ralbelio.www;

import android.app.Application;

import com.ralbelio.www.model.CacheDbHelper;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.MemoryStore;
import com.ralbelio.www.model.UserPrefs;

/**
 * The application: creates the stores that the model layer reads and starts the data layer.
 */
public class App extends Application {
    public static App instance;
    /** The "cache row exists" flags. */
    public static MemoryStore memoryStore;
    /** The response cache's database. */
    public static CacheDbHelper cacheDb;
    /** The user's settings and login state. */
    public static UserPrefs userPrefs;
    /** The key sent with AMap's web API. */
    public static String mapKey;
    /** The status bar's height in px, or 0 when the system does not say. */
    public static int statusBarHeight;
    /** The screen's width and height in px. */
    public static int screenWidth;
    public static int screenHeight;
    /** Set by MainActivity's first back press for 3 s: a second press in that time leaves. */
    public static boolean backPressedOnce;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userPrefs = new UserPrefs(this);
        cacheDb = new CacheDbHelper(this);
        memoryStore = new MemoryStore.Builder().build(this);
        mapKey = getString(R.string.amap_key);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        }
        DataRepository.init();
    }
}
