/*
 * Connects an AddSubscribtionActivity to its layout and undoes that connection later. The
 * constructor looks up each view by id under a root view, casts it to the declared type and stores
 * it in the activity's field. Twelve of those views also get a click listener that forwards to the
 * activity's single onViewClicked handler. A private reference to each clickable view is kept here
 * so that unbind can remove its listener after the activity's fields have been cleared. unbind may
 * run only once, after which the activity holds no bound views.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.FreeSeekBar;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;

public class AddSubscribtionActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and a null value marks the binding as already
   * cleared.
   */
  private AddSubscribtionActivity target;

  /**
   * Each of the *View fields below holds one clickable view, so unbind can detach its listener
   * without reading the activity's fields, which unbind clears first.
   */
  private View ivLeftView;

  private View pinpaiView;

  private View chexiView;

  private View yanseView;

  private View twoBoxView;

  private View threeBoxView;

  private View pikaView;

  private View suvView;

  private View mpvView;

  private View speedHandView;

  private View speedAutoView;

  private View addCarView;

  /**
   * Uses the window's decor view as the lookup root, so the layout must already be set on the
   * activity when this runs or the required lookups fail.
   */
  @UiThread
  public AddSubscribtionActivity_ViewBinding(AddSubscribtionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Runs every lookup in order; the first view that is missing or of the wrong type aborts the
   * constructor with an exception that quotes the description string passed with it.
   */
  @UiThread
  public AddSubscribtionActivity_ViewBinding(final AddSubscribtionActivity target, View source) {
    this.target = target;

    // Scratch variable, reused for each clickable view between its lookup and the storing of its
    // listener.
    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The description names both the field and the click method, so a failed lookup reports both
    // uses of this id.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // ButterKnife's debouncing listener drops a rapid repeat click instead of calling doClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls the same handler with the clicked view, so onViewClicked must tell
        // the twelve sources apart by view id.
        target.onViewClicked(p0);
      }
    });
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.pinpaiSel = Utils.findRequiredViewAsType(source, R.id.pinpai_sel, "field 'pinpaiSel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pinpai, "field 'pinpai' and method 'onViewClicked'");
    target.pinpai = Utils.castView(view, R.id.pinpai, "field 'pinpai'", RelativeLayout.class);
    pinpaiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.chexiSel = Utils.findRequiredViewAsType(source, R.id.chexi_sel, "field 'chexiSel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chexi, "field 'chexi' and method 'onViewClicked'");
    target.chexi = Utils.castView(view, R.id.chexi, "field 'chexi'", RelativeLayout.class);
    chexiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.yanseSel = Utils.findRequiredViewAsType(source, R.id.yanse_sel, "field 'yanseSel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.yanse, "field 'yanse' and method 'onViewClicked'");
    target.yanse = Utils.castView(view, R.id.yanse, "field 'yanse'", RelativeLayout.class);
    yanseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.chexingSel = Utils.findRequiredViewAsType(source, R.id.chexing_sel, "field 'chexingSel'", TextView.class);
    // chexing is bound with no listener; taps are handled only on the type chips below it (twoBox,
    // threeBox, pika, suv, mpv).
    target.chexing = Utils.findRequiredViewAsType(source, R.id.chexing, "field 'chexing'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.two_box, "field 'twoBox' and method 'onViewClicked'");
    target.twoBox = Utils.castView(view, R.id.two_box, "field 'twoBox'", TextView.class);
    twoBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_box, "field 'threeBox' and method 'onViewClicked'");
    target.threeBox = Utils.castView(view, R.id.three_box, "field 'threeBox'", TextView.class);
    threeBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pika, "field 'pika' and method 'onViewClicked'");
    target.pika = Utils.castView(view, R.id.pika, "field 'pika'", TextView.class);
    pikaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.suv, "field 'suv' and method 'onViewClicked'");
    target.suv = Utils.castView(view, R.id.suv, "field 'suv'", TextView.class);
    suvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mpv, "field 'mpv' and method 'onViewClicked'");
    target.mpv = Utils.castView(view, R.id.mpv, "field 'mpv'", TextView.class);
    mpvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The price, age and distance labels and their FreeSeekBar controls are bound without any
    // listener here, so any seek handling has to be attached by the activity itself.
    target.titlePrice = Utils.findRequiredViewAsType(source, R.id.title_price, "field 'titlePrice'", TextView.class);
    target.priceSel = Utils.findRequiredViewAsType(source, R.id.price_sel, "field 'priceSel'", TextView.class);
    target.priceSeek = Utils.findRequiredViewAsType(source, R.id.price_seek, "field 'priceSeek'", FreeSeekBar.class);
    target.titleAge = Utils.findRequiredViewAsType(source, R.id.title_age, "field 'titleAge'", TextView.class);
    target.ageSel = Utils.findRequiredViewAsType(source, R.id.age_sel, "field 'ageSel'", TextView.class);
    target.ageSeek = Utils.findRequiredViewAsType(source, R.id.age_seek, "field 'ageSeek'", FreeSeekBar.class);
    target.titleDistance = Utils.findRequiredViewAsType(source, R.id.title_distance, "field 'titleDistance'", TextView.class);
    target.distanceSel = Utils.findRequiredViewAsType(source, R.id.distance_sel, "field 'distanceSel'", TextView.class);
    target.distanceSeek = Utils.findRequiredViewAsType(source, R.id.distance_seek, "field 'distanceSeek'", FreeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.speed_hand, "field 'speedHand' and method 'onViewClicked'");
    target.speedHand = Utils.castView(view, R.id.speed_hand, "field 'speedHand'", TextView.class);
    speedHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed_auto, "field 'speedAuto' and method 'onViewClicked'");
    target.speedAuto = Utils.castView(view, R.id.speed_auto, "field 'speedAuto'", TextView.class);
    speedAutoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The scroll view is bound only as a field and has no click handling.
    target.scrollViewSub = Utils.findRequiredViewAsType(source, R.id.scrollView_sub, "field 'scrollViewSub'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.add_car, "field 'addCar' and method 'onViewClicked'");
    target.addCar = Utils.castView(view, R.id.add_car, "field 'addCar'", StateButton.class);
    addCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // loading is the last required lookup, so every field above is already set before it can fail.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
  }

  /**
   * Releases what the constructor set up; callers overriding this must still call it, as the
   * CallSuper annotation requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddSubscribtionActivity target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call take the exception path above.
    this.target = null;

    // Nulls each activity field so the activity no longer refers to views from the discarded
    // layout.
    target.title = null;
    target.ivLeft = null;
    target.rightTv = null;
    target.pinpaiSel = null;
    target.pinpai = null;
    target.chexiSel = null;
    target.chexi = null;
    target.yanseSel = null;
    target.yanse = null;
    target.chexingSel = null;
    target.chexing = null;
    target.twoBox = null;
    target.threeBox = null;
    target.pika = null;
    target.suv = null;
    target.mpv = null;
    target.titlePrice = null;
    target.priceSel = null;
    target.priceSeek = null;
    target.titleAge = null;
    target.ageSel = null;
    target.ageSeek = null;
    target.titleDistance = null;
    target.distanceSel = null;
    target.distanceSeek = null;
    target.speedHand = null;
    target.speedAuto = null;
    target.scrollViewSub = null;
    target.addCar = null;
    target.loading = null;

    // Removing the listeners stops taps on these views from reaching the activity after unbinding,
    // and nulling the fields releases the views held by this binding.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    pinpaiView.setOnClickListener(null);
    pinpaiView = null;
    chexiView.setOnClickListener(null);
    chexiView = null;
    yanseView.setOnClickListener(null);
    yanseView = null;
    twoBoxView.setOnClickListener(null);
    twoBoxView = null;
    threeBoxView.setOnClickListener(null);
    threeBoxView = null;
    pikaView.setOnClickListener(null);
    pikaView = null;
    suvView.setOnClickListener(null);
    suvView = null;
    mpvView.setOnClickListener(null);
    mpvView = null;
    speedHandView.setOnClickListener(null);
    speedHandView = null;
    speedAutoView.setOnClickListener(null);
    speedAutoView = null;
    addCarView.setOnClickListener(null);
    addCarView = null;
  }
}
