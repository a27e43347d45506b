/*
 * Connects the views of the add-car screen's layout to fields of AddManagerCarsActivity through
 * the Butterknife helpers, and sends clicks on fifteen of them to the activity's single
 * onViewClicked method. The two-argument constructor looks each id up under a root view, casts it
 * to the field's declared type and stores it on the activity. For each clickable view it also
 * keeps its own reference and attaches a debouncing listener. unbind later reverses all of this:
 * it nulls the activity fields, detaches every listener and drops its references, and it may run
 * only once per binding.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

/**
 * Holds the bound activity and the fifteen clickable views between construction and unbind, so
 * that unbind can detach exactly the listeners it attached.
 */
public class AddManagerCarsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  private AddManagerCarsActivity target;
  /**
   * This field and the fourteen below keep the raw clickable views so unbind can clear their
   * listeners even after it has nulled the activity's matching fields.
   */
  private View ivLeftView;
  private View checkTimeEtView;
  private View saveTimeEtView;
  private View brandRlView;
  private View twoBoxView;
  private View threeBoxView;
  private View pikaView;
  private View suvView;
  private View mpvView;
  private View resetView;
  private View addToView;
  private View imgPassFaceView;
  private View imgPassBackView;
  private View imgIdFaceView;
  private View imgIdBackView;

  @UiThread
  public AddManagerCarsActivity_ViewBinding(AddManagerCarsActivity activity) {
    // Uses the window's decor view as the search root, so the lookups cover the whole window; the
    // activity's content layout must already be set, or the required lookups fail.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public AddManagerCarsActivity_ViewBinding(final AddManagerCarsActivity activity, View view) {
    this.target = activity;
    // findRequiredView fails when the id is absent under the root, and the description string is
    // used in that error message; castView then checks the found view against the field's type.
    View view2 = Utils.findRequiredView(view, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    activity.ivLeft = Utils.castView(view2, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    this.ivLeftView = view2;
    // Butterknife's debouncing listener ignores a click that arrives while an earlier click, on
    // this or any other such view, has not yet been re-enabled, so a double tap calls
    // onViewClicked only once.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener here passes the clicked view to the same handler, so the activity must
        // tell the sources apart by the view's id.
        activity.onViewClicked(v);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call; it is used for views that
    // get no click listener and so need no separate reference.
    activity.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    activity.carsNumEt = Utils.findRequiredViewAsType(view, R.id.cars_num_et, "field 'carsNumEt'", AutoCheckEditText.class);
    activity.carsNumLayout = Utils.findRequiredViewAsType(view, R.id.cars_num_layout, "field 'carsNumLayout'", TextInputLayout.class);
    activity.carsNickEt = Utils.findRequiredViewAsType(view, R.id.cars_nick_et, "field 'carsNickEt'", AutoCheckEditText.class);
    activity.carsNickLayout = Utils.findRequiredViewAsType(view, R.id.cars_nick_layout, "field 'carsNickLayout'", TextInputLayout.class);
    activity.carsLastNumEt = Utils.findRequiredViewAsType(view, R.id.cars_last_num_et, "field 'carsLastNumEt'", AutoCheckEditText.class);
    activity.carsLastNumLayout = Utils.findRequiredViewAsType(view, R.id.cars_last_num_layout, "field 'carsLastNumLayout'", TextInputLayout.class);
    // checkTimeEt is bound as a TextView with a click handler rather than as an editable field, so
    // taps on it go to onViewClicked like the buttons do.
    View view3 = Utils.findRequiredView(view, R.id.check_time_et, "field 'checkTimeEt' and method 'onViewClicked'");
    activity.checkTimeEt = Utils.castView(view3, R.id.check_time_et, "field 'checkTimeEt'", TextView.class);
    this.checkTimeEtView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.save_time_et, "field 'saveTimeEt' and method 'onViewClicked'");
    activity.saveTimeEt = Utils.castView(view4, R.id.save_time_et, "field 'saveTimeEt'", TextView.class);
    this.saveTimeEtView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.pinpai = Utils.findRequiredViewAsType(view, R.id.pinpai, "field 'pinpai'", TextView.class);
    // The brand row is clickable as a whole RelativeLayout, while pinpai above is bound without a
    // listener.
    View view5 = Utils.findRequiredView(view, R.id.brand_rl, "field 'brandRl' and method 'onViewClicked'");
    activity.brandRl = Utils.castView(view5, R.id.brand_rl, "field 'brandRl'", RelativeLayout.class);
    this.brandRlView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    // Neither chexingSel nor its container chexing gets a listener; only the five options below
    // do.
    activity.chexingSel = Utils.findRequiredViewAsType(view, R.id.chexing_sel, "field 'chexingSel'", TextView.class);
    activity.chexing = Utils.findRequiredViewAsType(view, R.id.chexing, "field 'chexing'", RelativeLayout.class);
    // The five options twoBox, threeBox, pika, suv and mpv follow one pattern: a clickable
    // TextView followed by a non-clickable ImageView with the matching name plus "Im".
    View view6 = Utils.findRequiredView(view, R.id.two_box, "field 'twoBox' and method 'onViewClicked'");
    activity.twoBox = Utils.castView(view6, R.id.two_box, "field 'twoBox'", TextView.class);
    this.twoBoxView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.twoBoxIm = Utils.findRequiredViewAsType(view, R.id.two_box_im, "field 'twoBoxIm'", ImageView.class);
    View view7 = Utils.findRequiredView(view, R.id.three_box, "field 'threeBox' and method 'onViewClicked'");
    activity.threeBox = Utils.castView(view7, R.id.three_box, "field 'threeBox'", TextView.class);
    this.threeBoxView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.threeBoxIm = Utils.findRequiredViewAsType(view, R.id.three_box_im, "field 'threeBoxIm'", ImageView.class);
    View view8 = Utils.findRequiredView(view, R.id.pika, "field 'pika' and method 'onViewClicked'");
    activity.pika = Utils.castView(view8, R.id.pika, "field 'pika'", TextView.class);
    this.pikaView = view8;
    view8.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.pikaIm = Utils.findRequiredViewAsType(view, R.id.pika_im, "field 'pikaIm'", ImageView.class);
    View view9 = Utils.findRequiredView(view, R.id.suv, "field 'suv' and method 'onViewClicked'");
    activity.suv = Utils.castView(view9, R.id.suv, "field 'suv'", TextView.class);
    this.suvView = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.suvIm = Utils.findRequiredViewAsType(view, R.id.suv_im, "field 'suvIm'", ImageView.class);
    View view10 = Utils.findRequiredView(view, R.id.mpv, "field 'mpv' and method 'onViewClicked'");
    activity.mpv = Utils.castView(view10, R.id.mpv, "field 'mpv'", TextView.class);
    this.mpvView = view10;
    view10.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.mpvIm = Utils.findRequiredViewAsType(view, R.id.mpv_im, "field 'mpvIm'", ImageView.class);
    activity.drivingPassInfo = Utils.findRequiredViewAsType(view, R.id.driving_pass_info, "field 'drivingPassInfo'", TextView.class);
    activity.driverPassInfo = Utils.findRequiredViewAsType(view, R.id.driver_pass_info, "field 'driverPassInfo'", TextView.class);
    // bottomLine is stored as a plain View with no cast, so it needs no particular widget type.
    activity.bottomLine = Utils.findRequiredView(view, R.id.bottom_line, "field 'bottomLine'");
    // reset and addTo are both bound as StateButton, so the layout must use that widget for these
    // ids or the cast fails.
    View view11 = Utils.findRequiredView(view, R.id.reset, "field 'reset' and method 'onViewClicked'");
    activity.reset = Utils.castView(view11, R.id.reset, "field 'reset'", StateButton.class);
    this.resetView = view11;
    view11.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    View view12 = Utils.findRequiredView(view, R.id.add_to, "field 'addTo' and method 'onViewClicked'");
    activity.addTo = Utils.castView(view12, R.id.add_to, "field 'addTo'", StateButton.class);
    this.addToView = view12;
    view12.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    activity.bottomLayout = Utils.findRequiredViewAsType(view, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    // The four image views imgPassFace, imgPassBack, imgIdFace and imgIdBack are all clickable and
    // share the same handler.
    View view13 = Utils.findRequiredView(view, R.id.img_pass_face, "field 'imgPassFace' and method 'onViewClicked'");
    activity.imgPassFace = Utils.castView(view13, R.id.img_pass_face, "field 'imgPassFace'", ImageView.class);
    this.imgPassFaceView = view13;
    view13.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    View view14 = Utils.findRequiredView(view, R.id.img_pass_back, "field 'imgPassBack' and method 'onViewClicked'");
    activity.imgPassBack = Utils.castView(view14, R.id.img_pass_back, "field 'imgPassBack'", ImageView.class);
    this.imgPassBackView = view14;
    view14.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    // Here the id is id_img_face while the field is imgIdFace, so renaming either one needs care
    // to keep them matched.
    View view15 = Utils.findRequiredView(view, R.id.id_img_face, "field 'imgIdFace' and method 'onViewClicked'");
    activity.imgIdFace = Utils.castView(view15, R.id.id_img_face, "field 'imgIdFace'", ImageView.class);
    this.imgIdFaceView = view15;
    view15.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    View view16 = Utils.findRequiredView(view, R.id.id_img_back, "field 'imgIdBack' and method 'onViewClicked'");
    activity.imgIdBack = Utils.castView(view16, R.id.id_img_back, "field 'imgIdBack'", ImageView.class);
    this.imgIdBackView = view16;
    view16.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    // The last five views get no listeners; seriesList, drawerLayout, loading and scrollView are
    // only stored on the activity for its own use.
    activity.seriesList = Utils.findRequiredViewAsType(view, R.id.series_list, "field 'seriesList'", RecyclerView.class);
    activity.carDriverNumEt = Utils.findRequiredViewAsType(view, R.id.cars_driver_num_et, "field 'carDriverNumEt'", AutoCheckEditText.class);
    activity.drawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    activity.loading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'loading'", LoadingDialog.class);
    activity.scrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddManagerCarsActivity activity = this.target;
    // A null target means an earlier unbind already ran, which leads to the exception below.
    if(activity != null) {
      // Clearing the target first makes any later call fail at the check above.
      this.target = null;
      // Nulling the activity fields lets the activity drop its view references; after this, code
      // in the activity that reads these fields sees null.
      activity.ivLeft = null;
      activity.title = null;
      activity.carsNumEt = null;
      activity.carsNumLayout = null;
      activity.carsNickEt = null;
      activity.carsNickLayout = null;
      activity.carsLastNumEt = null;
      activity.carsLastNumLayout = null;
      activity.checkTimeEt = null;
      activity.saveTimeEt = null;
      activity.pinpai = null;
      activity.brandRl = null;
      activity.chexingSel = null;
      activity.chexing = null;
      activity.twoBox = null;
      activity.twoBoxIm = null;
      activity.threeBox = null;
      activity.threeBoxIm = null;
      activity.pika = null;
      activity.pikaIm = null;
      activity.suv = null;
      activity.suvIm = null;
      activity.mpv = null;
      activity.mpvIm = null;
      activity.drivingPassInfo = null;
      activity.driverPassInfo = null;
      activity.bottomLine = null;
      activity.reset = null;
      activity.addTo = null;
      activity.bottomLayout = null;
      activity.imgPassFace = null;
      activity.imgPassBack = null;
      activity.imgIdFace = null;
      activity.imgIdBack = null;
      activity.seriesList = null;
      activity.carDriverNumEt = null;
      activity.drawerLayout = null;
      activity.loading = null;
      activity.scrollView = null;
      // Each listener captured the activity, so a view that outlives the activity would keep it
      // alive until its listener is removed here.
      this.ivLeftView.setOnClickListener(null);
      this.ivLeftView = null;
      this.checkTimeEtView.setOnClickListener(null);
      this.checkTimeEtView = null;
      this.saveTimeEtView.setOnClickListener(null);
      this.saveTimeEtView = null;
      this.brandRlView.setOnClickListener(null);
      this.brandRlView = null;
      this.twoBoxView.setOnClickListener(null);
      this.twoBoxView = null;
      this.threeBoxView.setOnClickListener(null);
      this.threeBoxView = null;
      this.pikaView.setOnClickListener(null);
      this.pikaView = null;
      this.suvView.setOnClickListener(null);
      this.suvView = null;
      this.mpvView.setOnClickListener(null);
      this.mpvView = null;
      this.resetView.setOnClickListener(null);
      this.resetView = null;
      this.addToView.setOnClickListener(null);
      this.addToView = null;
      this.imgPassFaceView.setOnClickListener(null);
      this.imgPassFaceView = null;
      this.imgPassBackView.setOnClickListener(null);
      this.imgPassBackView = null;
      this.imgIdFaceView.setOnClickListener(null);
      this.imgIdFaceView = null;
      this.imgIdBackView.setOnClickListener(null);
      this.imgIdBackView = null;
      // All fifteen stored views are now detached and nulled, so this binding holds no views and
      // no activity.
      return;
    }
    else {
      // A second unbind fails loudly instead of silently doing nothing.
      throw new IllegalStateException("Bindings already cleared.");
    }
  }
}
