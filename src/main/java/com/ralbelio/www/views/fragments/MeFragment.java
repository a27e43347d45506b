/*
 * Shows the logged-in user's profile header and order counters on a pull-to-refresh screen, and
 * sends each tapped row to a feature screen or, when no user is logged in, to the login screen.
 * Each load first reads App.userPrefs.isLogin() off the main thread and handles the result on the
 * main thread. When the user is logged in, UserInfoModel fetches the profile and reports back
 * through userCallback, which shows and hides the loading dialog and the refresh spinner. The
 * inherited lock flag records that a swipe refresh is in flight, so onVisible can show the spinner
 * again. Subscriptions are added to the inherited destroySubscriptions, which is also passed to
 * the model.
 */
package com.ralbelio.www.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.BaseFragment;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.request.UserInfoModel;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.views.CarsManagerActivity;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.MyMessageActivity;
import com.ralbelio.www.views.MyOrdersActivity;
import com.ralbelio.www.views.MySubscriptionsActivity;
import com.ralbelio.www.views.MyWalletActivity;
import com.ralbelio.www.views.UserInfoActivity;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  /**
   * The text argument is never stored; the returned fragment carries an empty argument Bundle.
   */
  public static MeFragment newInstance(String text) {
    Bundle bundle = new Bundle();
    MeFragment fragment = new MeFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The view fields below are assigned by MeFragment_ViewBinding from the layout and set back to
   * null by its unbind.
   */
  @BindView(R.id.go_to_user_info) RelativeLayout goToUserInfo;
  @BindView(R.id.loading) LoadingDialog loading;
  @BindView(R.id.me_scroll) SwipeRefreshLayout meScroll;
  @BindView(R.id.head_image) ImageView headImage;

  @BindView(R.id.username) TextView username;
  @BindView(R.id.edit_name) TextView editName;
  @BindView(R.id.top_space) TitleBarWithStatebar topSpace;
  @BindView(R.id.my_order) TextView myOrder;
  @BindView(R.id.arrive) TextView arrive;

  @BindView(R.id.arrive_num) TextView arriveNum;
  @BindView(R.id.arrive_rl) RelativeLayout arriveRl;

  @BindView(R.id.compeleting) TextView compeleting;

  @BindView(R.id.compeleting_num) TextView compeletingNum;
  @BindView(R.id.compeleting_rl) RelativeLayout compeletingRl;
  @BindView(R.id.completed) TextView completed;
  @BindView(R.id.completed_num) TextView completedNum;
  @BindView(R.id.compeleted_rl) RelativeLayout compeletedRl;
  @BindView(R.id.msg_num) TextView msgNum;
  @BindView(R.id.msg) RelativeLayout msg;
  @BindView(R.id.sphone_rl) RelativeLayout sphone_rl;
  @BindView(R.id.fav) RelativeLayout fav;
  @BindView(R.id.manage) RelativeLayout manage;
  @BindView(R.id.wallet_rl) RelativeLayout walletRl;
  @BindView(R.id.my_subscription) RelativeLayout mySubscription;
  /**
   * Created once in initViews and kept for the life of the fragment instance, so each later load
   * reuses the same callback.
   */
  private UserInfoModel userDataModel;
  /**
   * Assigned only in userCallback's onFailure from the response body, and passed as a Serializable
   * extra to the user info, subscription and wallet screens.
   */
  private UserData userData;

  @Override protected void initViews(View rootView) {

    // The null check keeps a single model per fragment instance even if initViews runs again for a
    // new view.
    if (userDataModel == null) {
      userDataModel = new UserInfoModel(context, destroySubscriptions, pauseSubscriptions);
      userDataModel.setCallback(userCallback);
    }
    ButterKnife.bind(rootView);
    meScroll.setOnRefreshListener(this);
    // Every clickable row sends its click to the one onClick below, which branches on the view id.
    rootView.findViewById(R.id.go_to_user_info).setOnClickListener(this);
    rootView.findViewById(R.id.my_order).setOnClickListener(this);
    rootView.findViewById(R.id.arrive_rl).setOnClickListener(this);
    rootView.findViewById(R.id.compeleting_rl).setOnClickListener(this);
    rootView.findViewById(R.id.compeleted_rl).setOnClickListener(this);
    rootView.findViewById(R.id.wallet_rl).setOnClickListener(this);
    rootView.findViewById(R.id.fav).setOnClickListener(this);
    rootView.findViewById(R.id.msg).setOnClickListener(this);
    rootView.findViewById(R.id.sphone_rl).setOnClickListener(this);
    rootView.findViewById(R.id.manage).setOnClickListener(this);
    rootView.findViewById(R.id.my_subscription).setOnClickListener(this);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_me;
  }

  /**
   * Shows the spinner again when the fragment becomes visible while lock is still set, so an
   * unfinished swipe refresh stays shown.
   */
  @Override protected void onVisible() {
    meScroll.setRefreshing(lock);
  }

  /**
   * Logged in: fetch the profile, and userCallback.onLoadEnd later clears lock and the spinner.
   * Logged out: no load callback will run, so lock and the spinner are cleared here instead.
   */
  @Override public void onFirstShow() {
    destroySubscriptions.add(
        Observable.just(0).map(integer -> App.userPrefs.isLogin())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(status -> {
              // userDataModel stays null until initViews has run, so a call made before then does
              // nothing.
              if (userDataModel != null) {
                if (status) {
                  userDataModel.getUserInfo();
                } else {
                  lock = false;
                  if (meScroll.isRefreshing()) {
                    meScroll.setRefreshing(false);
                  }
                }
              }
            }, Throwable::printStackTrace));
  }

  @Override public void onDataRefresh() {
    onFirstShow();
  }

  /**
   * Reloads the header after a login elsewhere (MainActivity.refreshMeFragment).
   */
  public void refreshView() {
    // Uses the same path as a first show, which is a login check followed by a fetch.
    onDataRefresh();
  }

  /**
   * The profile request calls onLoadStart and onLoadEnd around the request, and calls onSuccess or
   * onFailure with the response.
   */
  private LoadCallback<ResponseData<UserData>> userCallback = new LoadCallback<ResponseData<UserData>>() {
    @Override public void onLoadStart() {
      // A swipe refresh already shows its own spinner, so the centred loading dialog appears only
      // for loads that a pull did not start.
      if (!meScroll.isRefreshing()) {
        loading.showLoading();
      }
    }

    @Override public void onLoadEnd() {
      loading.hideLoading();
      // Clearing lock here keeps a later onVisible from turning the spinner back on after the load
      // has finished.
      lock = false;
      meScroll.setRefreshing(false);
    }

    @Override
    public void onSuccess(ResponseData<UserData> data, String message) {
      // The header is filled from the userData field, not from the data argument passed to this
      // method.
      username.setText(userData.username);
      editName.setVisibility(View.VISIBLE);
      ImageLoader.loadResized(context, userData.img,

          getResources().getDimensionPixelSize(R.dimen.circle_head_border_width), getResources().getColor(R.color.ffe6e6e6)).placeholder(
          R.drawable.ic_own_default).error(R.drawable.ic_own_default).dontAnimate().into(headImage);

      // The counts are compared as strings. Exactly "0" hides the badge, and any other text is
      // shown as it is; for example, "3" makes a visible badge that reads 3.
      if (userData.arrive_count.equals("0")) {
        arriveNum.setVisibility(View.GONE);
      } else {
        arriveNum.setVisibility(View.VISIBLE);
        arriveNum.setText(userData.arrive_count);
      }
      if (userData.undone.equals("0")) {
        compeletingNum.setVisibility(View.GONE);
      } else {
        compeletingNum.setVisibility(View.VISIBLE);
        compeletingNum.setText(userData.undone);
      }

      if (userData.done.equals("0")) {
        completedNum.setVisibility(View.GONE);
      } else {
        completedNum.setVisibility(View.VISIBLE);
        completedNum.setText(userData.done);
      }
    }

    @Override public void onFailure(ResponseData<UserData> data, String message) {
      // Stores the response body in userData and copies its image url, name, id and phone into
      // App.userPrefs.
      userData = data.data;

      App.userPrefs.setHeaderUrl(userData.img); //头像
      App.userPrefs.setUsername(userData.username); //昵称
      App.userPrefs.setUid(userData.id);
      App.userPrefs.setLoginPhone(userData.phone); //联系电话
      App.userPrefs.setLoginPhone(userData.phone);
      App.userPrefs.setLoginPhone(userData.phone);
      App.userPrefs.setLoginPhone(userData.phone);
    }

    @Override public void onError(String errorMessage, int errorId, String code) {

    }
  };
  @Override public void onClick(View view) {

    // The phone row is handled apart from the others because it depends on the CALL_PHONE
    // permission, not on a login. The cast to BaseActivity for its resultDispatcher means context
    // must be a BaseActivity, or a ClassCastException is thrown.
    if (view.getId() == R.id.sphone_rl) {
      AppUtils.requestPermissions(context, ((BaseActivity) context).resultDispatcher, new String[] { Manifest.permission.CALL_PHONE },
          100).map(accessGranted -> {
        // Only AppUtils.RESULT_SKIPPED maps to true. Every other result maps to false, and the
        // filter below drops it.
        if (accessGranted == AppUtils.RESULT_SKIPPED) {
          return true;
        } else {
          return false;
        }
      }).filter(granted -> granted).observeOn(AndroidSchedulers.mainThread()).subscribe(granted -> {
        // Only a granted permission gets here.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
        AppUtils.startActivityNoStack(context, intent, false);
      }, Throwable::printStackTrace);
    } else {
      // Every other row waits 600 ms, reads the login flag, and then handles the tap on the main
      // thread. The view captured here is the one whose id picks the branch.
      destroySubscriptions.add(
          Observable.just(0)
              .delay(600, TimeUnit.MILLISECONDS)
              .map(c -> App.userPrefs.isLogin())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(status -> {
                if (status) {
                  switch (view.getId()) {
                    case R.id.go_to_user_info:
                      // Hands the current userData to the user info screen under the key "data".
                      // The result returns through resultDispatcher with request code 100.
                      Intent intent = new Intent(context, UserInfoActivity.class);
                      Bundle bundle = new Bundle();
                      bundle.putSerializable("data", userData);
                      intent.putExtras(bundle);
                      destroySubscriptions.add(
                          resultDispatcher.startFragmentForResult(this, intent, 100, null)
                              .map(activityResult -> {
                                // RESULT_OK with result data gives 2, and RESULT_OK without data
                                // gives 0. Any other result code gives 1, which no case in the
                                // switch below handles.
                                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                                  if (activityResult.getResultData() != null) {
                                    return 2;
                                  } else {
                                    return 0;
                                  }
                                }
                                return 1;
                              })
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(result -> {
                                // 0: reload the user info, 2: reset to the logged-out state
                                switch (result) {
                                  case 0:
                                    userDataModel.getUserInfo();
                                    break;
                                  case 2:
                                    // Puts back the prompt text and hides the edit label, matching
                                    // the header shown before any profile has loaded.
                                    username.setText("点击登录");
                                    editName.setVisibility(View.INVISIBLE);
                                    ImageLoader.loadResized(context, "",

                                        getResources().getDimensionPixelSize(R.dimen.circle_head_border_width), getResources().getColor(R.color.ffe6e6e6))
                                        .placeholder(R.drawable.ic_own_default)
                                        .error(R.drawable.ic_own_default)
                                        .dontAnimate()
                                        .into(headImage);
                                    // All three counter badges are hidden, the same as for counts
                                    // of "0".
                                    arriveNum.setVisibility(View.GONE);
                                    compeletingNum.setVisibility(View.GONE);
                                    completedNum.setVisibility(View.GONE);
                                    break;
                                }
                              }, Throwable::printStackTrace));
                      break;
                    case R.id.my_order:

                      Bundle orderBundle = new Bundle();
                      // indexExtra picks the orders tab to open: 0 here, 2 for compeleting_rl, 3
                      // for arrive_rl and 4 for compeleted_rl.
                      orderBundle.putInt(MyOrdersActivity.indexExtra, 0);
                      AppUtils.openActivityWithBundle(context, MyOrdersActivity.class, orderBundle, true);
                      break;
                    case R.id.arrive_rl:
                      Bundle arriveBundle = new Bundle();
                      arriveBundle.putInt(MyOrdersActivity.indexExtra, 3);
                      AppUtils.openActivityWithBundle(context, MyOrdersActivity.class, arriveBundle, true);
                      break;

                    case R.id.compeleting_rl:
                      Bundle undoneBundle = new Bundle();
                      undoneBundle.putInt(MyOrdersActivity.indexExtra, 2);
                      AppUtils.openActivityWithBundle(context, MyOrdersActivity.class, undoneBundle, true);
                      break;
                    case R.id.my_subscription:
                      // The subscriptions screen gets userData under the key "userdata", while the
                      // user info and wallet screens use "data".
                      Intent sub = new Intent(context, MySubscriptionsActivity.class);
                      Bundle bundlesub = new Bundle();
                      bundlesub.putSerializable("userdata", userData);
                      sub.putExtras(bundlesub);
                      destroySubscriptions.add(
                          resultDispatcher.startFragmentForResult(this, sub, 100, null)
                              .map(activityResult -> {
                                // The activity result becomes true for RESULT_OK and false for any
                                // other result code.
                                boolean isNeed = false;
                                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                                  isNeed = true;
                                } else {
                                  isNeed = false;
                                }
                                return isNeed;
                              })
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(done -> {

                              }, Throwable::printStackTrace));
                      break;
                    case R.id.compeleted_rl:
                      Bundle doneBundle = new Bundle();
                      doneBundle.putInt(MyOrdersActivity.indexExtra, 4);
                      AppUtils.openActivityWithBundle(context, MyOrdersActivity.class, doneBundle, true);
                      break;
                    case R.id.wallet_rl:
                      Intent wallet = new Intent(context, MyWalletActivity.class);
                      Bundle bundlewallet = new Bundle();
                      bundlewallet.putSerializable("data", userData);
                      wallet.putExtras(bundlewallet);
                      // When the wallet screen returns RESULT_OK, the profile is fetched again so
                      // the header and counters show any change.
                      destroySubscriptions.add(
                          resultDispatcher.startFragmentForResult(this, wallet, 100, null)
                              .map(activityResult -> {
                                boolean isNeed = false;
                                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                                  isNeed = true;
                                } else {
                                  isNeed = false;
                                }
                                return isNeed;
                              })
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(isrefresh -> {
                                if (isrefresh) {
                                  userDataModel.getUserInfo();
                                }
                              }, Throwable::printStackTrace));

                      break;
                    case R.id.fav:
                      AppUtils.openActivity(context, FavCarsListActivity.class, true);
                      break;
                    case R.id.msg:
                      AppUtils.openActivity(context, MyMessageActivity.class, true);
                      break;
                    case R.id.manage:
                      AppUtils.openActivity(context, CarsManagerActivity.class, true);
                      break;
                  }
                } else {
                  // When no user is logged in, every row except the phone row opens LoginActivity.
                  // A RESULT_OK return then fetches the profile, so the header fills in without a
                  // manual pull.
                  Intent intentLogin = new Intent(context, LoginActivity.class);
                  destroySubscriptions.add(
                      resultDispatcher.startFragmentForResult(this, intentLogin, 100, null)
                          .map(activityResult -> {
                            boolean isNeed = false;
                            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                              isNeed = true;
                            } else {
                              isNeed = false;
                            }
                            return isNeed;
                          })
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(isrefresh -> {
                            if (isrefresh) {
                              userDataModel.getUserInfo();
                            }
                          }, Throwable::printStackTrace));
                }
              }, Throwable::printStackTrace));
    }
  }

  @Override public void onRefresh() {
    // The layout is already showing its spinner at this point. Setting lock lets onVisible show it
    // again if the fragment is hidden and shown while the load is still running.
    lock = true;
    onFirstShow();
  }
}
