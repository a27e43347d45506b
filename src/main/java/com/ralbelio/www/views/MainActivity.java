/*
 * Hosts the app's five main pages in a pager driven by a bottom navigation bar, and passes
 * login-state and push-id events on to those pages. onCreate reads message data and version info
 * on an io thread, then on the main thread sets the layout, builds the bar, creates the fragments
 * and attaches the pager. Tab selection moves the pager and page selection moves the bar, so both
 * stay at one position. Strings pushed onto stateSubject choose which pages refresh or are sent to
 * the presenter as a push id, and a null clears the push id. Leaving for the home screen takes two
 * back presses within three seconds.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Fade;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.fragments.BuyFragment;
import com.ralbelio.www.views.fragments.HomeFragment;
import com.ralbelio.www.views.fragments.MeFragment;
import com.ralbelio.www.views.fragments.NewsFragment;
import com.ralbelio.www.views.fragments.OrderFragment;
import com.ralbelio.www.views.widgets.LockViewPager;
import com.igexin.sdk.PushManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面Activity
 */

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BottomNavigationBar.OnTabSelectedListener {

    /**
     * These tags are values for stateSubject: the logout tag refreshes pages 0 and 4, the home tag
     * page 0 and the me tag page 4.
     */
    public static final String LOGOUT_FRAGMENT_TAG = "LOGIN_OUT";
    public static final String HOME_FRAGMENT_TAG = "HOME_fragment";
    public static final String ME_FRAGMENT_TAG = "MeFragment";

    /**
     * Set only in the main-thread step of onCreate, so it stays null until the async load has
     * finished.
     */
    public static MainActivity instance;
    public MessageData messageData;
    private LockViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Slot order is home, buy, order, news, me and matches the tab order added in onCreate; the
     * slots are filled only after the async load.
     */
    private BaseFragment[] fragments = new BaseFragment[5];
    private VehicleModel presenter;
    /**
     * As a PublishSubject it delivers only values pushed after the subscription made in onCreate;
     * finish completes it and sets it to null, so code pushing to it afterwards has to check for
     * null.
     */
    public PublishSubject<String> stateSubject = PublishSubject.create();
    /**
     * Only onError acts here, printing the message; the other callbacks leave the result unused.
     */
    private LoadCallback<ResponseData> responseCallback = new LoadCallback<ResponseData>() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadEnd() {

        }

        @Override
        public void onSuccess(ResponseData dataSet, String tag) {

        }

        @Override
        public void onFailure(ResponseData dataSet, String tag) {

        }

        @Override
        public void onError(String message, int code, String tag) {
            System.out.println(message);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Completing the subject ends the subscription made in onCreate before the reference is
        // dropped.
        if (stateSubject != null) {
            stateSubject.onCompleted();
            stateSubject = null;
        }
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        // Both settings are made before super.onCreate runs. Window.setEnterTransition exists only
        // from API 21 on, hence the version check. The saved state is not passed on: the pages are
        // built anew below, so fragments restored from it would be shown in their place.
        swipeBackEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(800));
        }
        super.onCreate(null);
        // The presenter receives the base activity's subscription collections, and its results
        // come back through responseCallback.
        presenter = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        presenter.setCallback(responseCallback);
        stateSubject
                .doOnNext(state -> {
                    // A null state unsets the push id, using the client id that PushManager
                    // reports for this context, then refreshes the home page.
                    if (state == null) {
                        presenter.unsetPushId(PushManager.getInstance().getClientid(this));
                        if (fragments != null)
                            fragments[0].onDataRefresh();
                    } else if (state.equals(HOME_FRAGMENT_TAG)) {
                        if (fragments != null)
                            fragments[0].onDataRefresh();
                    } else if (state.equals(ME_FRAGMENT_TAG)) {
                        if (fragments != null)
                            fragments[4].onDataRefresh();
                    } else if (state.equals(LOGOUT_FRAGMENT_TAG)) {
                        if (fragments != null) {
                            fragments[0].onDataRefresh();
                            fragments[4].onDataRefresh();
                        }
                    } else {
                        // Any value that matches none of the three tags is taken as a push id and
                        // handed to setPushId.
                        presenter.setPushId(state);
                    }
                })
                .subscribe(aVoid -> {
                }, Throwable::printStackTrace);
        // Load cached data and version info off the main thread, then build the UI
        destroySubscriptions.add(Observable.just(0)
                .map(ignored -> {
                    // This block stores the message data, the version name and the version code,
                    // then returns the login state. Index 0 of versionInfo is the code and
                    // index 1 the name.
                    messageData = App.userPrefs.getCarInfoSelectedTitle();
                    String[] versionInfo = AppUtils.getVersionInfo(this);
                    App.userPrefs.setVersionName(versionInfo[1]);
                    App.userPrefs.setVersionCode(versionInfo[0]);
                    return App.userPrefs.isLogin();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedIn -> {
                    instance = this;
                    setContentView(R.layout.activity_main);
                    //one-time initialization
                    bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
                    // Items have empty labels, and each tab swaps between its selected and
                    // unselected drawable.
                    bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
                    bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
                    bottomNavigationBar
                            .addItem(new BottomNavigationItem(R.drawable.ic_tab_main_sel, "").setInactiveIconResource(R.drawable.ic_tab_main_nol).setActiveColorResource(android.R.color.white))
                            .addItem(new BottomNavigationItem(R.drawable.ic_tab_buy_sel, "").setInactiveIconResource(R.drawable.ic_tab_buy_nol).setActiveColorResource(android.R.color.white))
                            .addItem(new BottomNavigationItem(R.drawable.ic_tab_order_sel, "").setInactiveIconResource(R.drawable.ic_tab_order_nol).setActiveColorResource(android.R.color.white))
                            .addItem(new BottomNavigationItem(R.drawable.ic_tab_news_sel, "").setInactiveIconResource(R.drawable.ic_tab_news_nol).setActiveColorResource(android.R.color.white))
                            .addItem(new BottomNavigationItem(R.drawable.ic_tab_me_sel, "").setInactiveIconResource(R.drawable.ic_tab_me_nol).setActiveColorResource(android.R.color.white))
                            .setFirstSelectedPosition(0).initialise();

                    // The listener is attached after initialise, so the initial selection of tab 0
                    // does not reach onTabSelected while viewPager is still null.
                    bottomNavigationBar.setTabSelectedListener(this);

                    //fragment材料的添加
                    fragments[0] = HomeFragment.newInstance("Home");
                    fragments[1] = BuyFragment.newInstance("buy");
                    fragments[2] = OrderFragment.newInstance("order");
                    fragments[3] = NewsFragment.newInstance("news");
                    fragments[4] = MeFragment.newInstance("me");

                    // The fragments must exist before this push, because it calls onDataRefresh on
                    // pages 0 and 4.
                    stateSubject.onNext(LOGOUT_FRAGMENT_TAG);

                    viewPager = (LockViewPager) findViewById(R.id.view_pager);
                    viewPager.setLocked(true);
                    // The adapter is attached only after the array is filled, since getItem reads
                    // from it.
                    viewPager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager()));
                    viewPager.addOnPageChangeListener(this);
                    viewPager.setCurrentItem(0);
                }, Throwable::printStackTrace));
    }

    @Override
    public void onTabSelected(int position) {
        System.out.println("position=" + position);

        // A tab change moves the pager to the same position, and onPageSelected passes the page position back
        // to the bar. The tab order and the page order must therefore match.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//切屏监听

    }

    /**
     * selectTab here leads back to onTabSelected with the same position, and the pager is already
     * there, so the exchange stops.
     */
    @Override
    public void onPageSelected(int position) {//页面选定
        bottomNavigationBar.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }


    /**
     * The cast relies on slot 4 holding the MeFragment that onCreate puts there; call this only
     * once the UI is built.
     */
    public void refreshMeFragment() {
        ((MeFragment) fragments[4]).refreshView();
    }

    /**
     * Selects the tab at position; the bar's listener then moves the pager (see onTabSelected).
     */
    public void switchTab(int position) {
        bottomNavigationBar.selectTab(position);
    }


    /**
     * Serves the prebuilt fragments from the array instead of creating new ones.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment is attached for that
            // position yet, and this returns the instance built in onCreate.
            return fragments == null ? null : fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: always recreate the pages
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The array has five slots, so five pages whenever it exists.
            return fragments == null ? 0 : fragments.length;
        }
    }


    private TimerTask exitTask = null;
    /**
     * One timer per activity runs the delayed reset of the back-press flag on its own background
     * thread.
     */
    private Timer exitTimer = new Timer();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending flag reset and stops the timer's thread.
        exitTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press sets App.backPressedOnce, shows a toast and consumes the key. A timer
            // task clears the flag after 3000 ms, and any earlier pending task is cancelled first
            // so only one reset is scheduled. A second press within that window starts the home
            // screen, and the key then still passes on to super.onKeyDown.
            if (!App.backPressedOnce) {
                App.backPressedOnce = true;
                Toast.makeText(MainActivity.this, "再按一次返回桌面", Toast.LENGTH_LONG).show();
                if (exitTimer != null) {
                    if (exitTask != null) {
                        exitTask.cancel();
                    }
                    exitTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's thread three seconds after the first press
                            // unless a later first press cancelled it.
                            App.backPressedOnce = false;
                        }
                    };
                    exitTimer.schedule(exitTask, 3000);
                    return true;
                }
            } else {
                // The second press within the window starts the home screen.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                AppUtils.startActivityNoStack(MainActivity.this, intent, false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
