/*
 * Looks up the views of the car detail screen in a view hierarchy and stores each one in a field
 * of a NewCarDetailActivity, then hooks four clickable views up so that a tap reaches the
 * activity's onViewClicked. The constructor does all lookups and listener setup in one pass, and
 * it fails at once if an expected id is absent or has the wrong type. unbind reverses that work.
 * It clears every assigned activity field and detaches the four listeners through view references
 * that this object keeps. The binding is meant to be created once and unbound once; a second
 * unbind throws.
 */
package com.ralbelio.www.views;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;

/**
 * Implements Unbinder so the activity can hold this object and release the views through the one
 * unbind call without knowing which fields were set.
 */
public class NewCarDetailActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the "still bound" flag: non-null from construction until unbind, which sets it to
   * null and uses that to reject a repeated call.
   */
  private NewCarDetailActivity target;

  /**
   * Holds the raw back-button view so unbind can remove its click listener after target.ivLeft has
   * already been set to null; the next three fields serve the same purpose for fav, share and
   * goToRecharge.
   */
  private View viewIvLeft;

  private View viewFav;

  private View viewShare;

  private View viewGoToRecharge;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be
   * inflated, for example by setContentView, before this runs; otherwise the first required lookup
   * fails.
   */
  @UiThread
  public NewCarDetailActivity_ViewBinding(NewCarDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source parameter allows binding against any view that contains these ids, not just the
   * decor view. Every lookup is required, so the layout must define all the ids used below with
   * matching view types.
   */
  @UiThread
  public NewCarDetailActivity_ViewBinding(final NewCarDetailActivity target, View source) {
    this.target = target;

    // Reused scratch reference for the four clickable views. Each of those is fetched untyped
    // first, so the same instance can be both cast into its field and given a listener.
    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id is
    // missing from source or the view is not of the given class. A layout change therefore fails
    // here with a readable message rather than later as a NullPointerException.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.carNum = Utils.findRequiredViewAsType(source, R.id.car_num, "field 'carNum'", TextView.class);
    target.carName = Utils.findRequiredViewAsType(source, R.id.car_name, "field 'carName'", TextView.class);
    target.carState = Utils.findRequiredViewAsType(source, R.id.car_state, "field 'carState'", TextView.class);
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.old_price, "field 'oldPrice'", TextView.class);
    target.carTime = Utils.findRequiredViewAsType(source, R.id.car_time, "field 'carTime'", TextView.class);
    target.mali = Utils.findRequiredViewAsType(source, R.id.mali, "field 'mali'", TextView.class);
    target.maliOld = Utils.findRequiredViewAsType(source, R.id.mali_old, "field 'maliOld'", TextView.class);
    target.pailiang = Utils.findRequiredViewAsType(source, R.id.pailiang, "field 'pailiang'", TextView.class);
    target.biansuxiang = Utils.findRequiredViewAsType(source, R.id.biansuxiang, "field 'biansuxiang'", TextView.class);
    target.biansuxiangOld = Utils.findRequiredViewAsType(source, R.id.biansuxiang_old, "field 'biansuxiangOld'", TextView.class);
    target.carRoadway = Utils.findRequiredViewAsType(source, R.id.car_roadway, "field 'carRoadway'", TextView.class);
    target.carUpTime = Utils.findRequiredViewAsType(source, R.id.car_up_time, "field 'carUpTime'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.carPaifang = Utils.findRequiredViewAsType(source, R.id.car_paifang, "field 'carPaifang'", TextView.class);
    target.contentScroll = Utils.findRequiredViewAsType(source, R.id.content_scroll, "field 'contentScroll'", NestedScrollView.class);
    // The description mentions both the field and onViewClicked so a missing iv_left reports both
    // uses. The cast happens on the next line against the same id.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    // castView checks the type separately from the lookup. For example, if iv_left were a TextView
    // in the layout, the error would name field 'ivLeft' and ImageView.
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    // Kept here because unbind clears target.ivLeft before it detaches listeners, so it cannot
    // reach the view through the activity at that point.
    viewIvLeft = view;
    // A DebouncingOnClickListener ignores a click that arrives before the main thread re-enables
    // clicks after the previous one, which keeps a double tap from running the handler twice. The
    // suppression is shared across listeners of this kind, so a fast tap on fav right after back
    // is also dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four clickable views call the same onViewClicked with the tapped view, so the
        // activity must tell them apart, presumably by v.getId(). Adding a fifth clickable view
        // means adding a case there as well.
        target.onViewClicked(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Same pattern as iv_left: lookup, typed cast into fav, keep the raw view, then attach a
    // forwarding listener.
    view = Utils.findRequiredView(source, R.id.fav, "field 'fav' and method 'onViewClicked'");
    target.fav = Utils.castView(view, R.id.fav, "field 'fav'", ImageView.class);
    viewFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Share button, wired exactly like fav.
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    // The recharge button is cast to the custom StateButton rather than a framework widget, so the
    // layout element for go_to_recharge must be that class or a subclass.
    view = Utils.findRequiredView(source, R.id.go_to_recharge, "field 'goToRecharge' and method 'onViewClicked'");
    target.goToRecharge = Utils.castView(view, R.id.go_to_recharge, "field 'goToRecharge'", StateButton.class);
    viewGoToRecharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // newHeader and oldHeader are both required here, so both must be present in the layout even
    // if the activity shows only one at a time.
    target.newHeader = Utils.findRequiredViewAsType(source, R.id.new_header, "field 'newHeader'", LinearLayout.class);
    target.oldHeader = Utils.findRequiredViewAsType(source, R.id.old_header, "field 'oldHeader'", LinearLayout.class);
    // Bound as a plain View with no type check, so any widget type at title_line is accepted.
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    // LoadingDialog is looked up as a view in the layout, which means it must be declared inside
    // this hierarchy rather than shown as a separate window.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'tagLayout'", LinearLayout.class);
    target.funcationsLayout = Utils.findRequiredViewAsType(source, R.id.funcations_layout, "field 'funcationsLayout'", LinearLayout.class);
    target.manufacturer = Utils.findRequiredViewAsType(source, R.id.manufacturer, "field 'manufacturer'", TextView.class);
    target.color = Utils.findRequiredViewAsType(source, R.id.color, "field 'color'", TextView.class);
    target.engine = Utils.findRequiredViewAsType(source, R.id.engine, "field 'engine'", TextView.class);
    target.gearbox = Utils.findRequiredViewAsType(source, R.id.gearbox, "field 'gearbox'", TextView.class);
    target.structure = Utils.findRequiredViewAsType(source, R.id.structure, "field 'structure'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.wheelBase = Utils.findRequiredViewAsType(source, R.id.wheel_base, "field 'wheelBase'", TextView.class);
    target.trunkVolume = Utils.findRequiredViewAsType(source, R.id.trunk_volume, "field 'trunkVolume'", TextView.class);
    target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextView.class);
    target.displacement = Utils.findRequiredViewAsType(source, R.id.displacement, "field 'displacement'", TextView.class);
    target.breathe = Utils.findRequiredViewAsType(source, R.id.breathe, "field 'breathe'", TextView.class);
    target.cylinder = Utils.findRequiredViewAsType(source, R.id.cylinder, "field 'cylinder'", TextView.class);
    target.maxHorsepower = Utils.findRequiredViewAsType(source, R.id.max_horsepower, "field 'maxHorsepower'", TextView.class);
    target.maxTorque = Utils.findRequiredViewAsType(source, R.id.max_torque, "field 'maxTorque'", TextView.class);
    target.fuelType = Utils.findRequiredViewAsType(source, R.id.fuel_type, "field 'fuelType'", TextView.class);
    target.fuelSign = Utils.findRequiredViewAsType(source, R.id.fuel_sign, "field 'fuelSign'", TextView.class);
    target.oilDrive = Utils.findRequiredViewAsType(source, R.id.oil_drive, "field 'oilDrive'", TextView.class);
    target.emissionStandard = Utils.findRequiredViewAsType(source, R.id.emission_standard, "field 'emissionStandard'", TextView.class);
    target.driveMode = Utils.findRequiredViewAsType(source, R.id.drive_mode, "field 'driveMode'", TextView.class);
    target.powerType = Utils.findRequiredViewAsType(source, R.id.power_type, "field 'powerType'", TextView.class);
    target.frontSuspensionType = Utils.findRequiredViewAsType(source, R.id.front_suspension_type, "field 'frontSuspensionType'", TextView.class);
    target.behindSuspensionType = Utils.findRequiredViewAsType(source, R.id.behind_suspension_type, "field 'behindSuspensionType'", TextView.class);
    target.frontBrakingType = Utils.findRequiredViewAsType(source, R.id.front_braking_type, "field 'frontBrakingType'", TextView.class);
    target.behindFrontBrakingType = Utils.findRequiredViewAsType(source, R.id.behind_front_braking_type, "field 'behindFrontBrakingType'", TextView.class);
    target.parkingBrakingType = Utils.findRequiredViewAsType(source, R.id.parking_braking_type, "field 'parkingBrakingType'", TextView.class);
    target.frontTyreModel = Utils.findRequiredViewAsType(source, R.id.front_tyre_model, "field 'frontTyreModel'", TextView.class);
    target.parkingTyreModel = Utils.findRequiredViewAsType(source, R.id.parking_tyre_model, "field 'parkingTyreModel'", TextView.class);
    target.mainSrs = Utils.findRequiredViewAsType(source, R.id.main_srs, "field 'mainSrs'", TextView.class);
    target.frontBackSrs = Utils.findRequiredViewAsType(source, R.id.front_back_srs, "field 'frontBackSrs'", TextView.class);
    target.frontBackHeadSts = Utils.findRequiredViewAsType(source, R.id.front_back_head_sts, "field 'frontBackHeadSts'", TextView.class);
    target.tirePressureCheck = Utils.findRequiredViewAsType(source, R.id.tire_pressure_check, "field 'tirePressureCheck'", TextView.class);
    target.centralLocking = Utils.findRequiredViewAsType(source, R.id.central_locking, "field 'centralLocking'", TextView.class);
    target.remoteBoot = Utils.findRequiredViewAsType(source, R.id.remote_boot, "field 'remoteBoot'", TextView.class);
    target.abs = Utils.findRequiredViewAsType(source, R.id.abs, "field 'abs'", TextView.class);
    target.esp = Utils.findRequiredViewAsType(source, R.id.esp, "field 'esp'", TextView.class);
    target.childSeat = Utils.findRequiredViewAsType(source, R.id.child_seat, "field 'childSeat'", TextView.class);
    target.autoSkylight = Utils.findRequiredViewAsType(source, R.id.auto_skylight, "field 'autoSkylight'", TextView.class);
    target.panoramaSkylight = Utils.findRequiredViewAsType(source, R.id.panorama_skylight, "field 'panoramaSkylight'", TextView.class);
    target.autoDoor = Utils.findRequiredViewAsType(source, R.id.auto_door, "field 'autoDoor'", TextView.class);
    target.autoTrunk = Utils.findRequiredViewAsType(source, R.id.auto_trunk, "field 'autoTrunk'", TextView.class);
    target.autoWindshieldWiper = Utils.findRequiredViewAsType(source, R.id.auto_windshield_wiper, "field 'autoWindshieldWiper'", TextView.class);
    target.backWindshield = Utils.findRequiredViewAsType(source, R.id.back_windshield, "field 'backWindshield'", TextView.class);
    target.frontBackAutoWindow = Utils.findRequiredViewAsType(source, R.id.front_back_auto_window, "field 'frontBackAutoWindow'", TextView.class);
    target.autoRearviewMirror = Utils.findRequiredViewAsType(source, R.id.auto_rearview_mirror, "field 'autoRearviewMirror'", TextView.class);
    target.rearviewMirrorWarm = Utils.findRequiredViewAsType(source, R.id.rearview_mirror_warm, "field 'rearviewMirrorWarm'", TextView.class);
    target.multifunctionSteeringWheel = Utils.findRequiredViewAsType(source, R.id.multifunction_steering_wheel, "field 'multifunctionSteeringWheel'", TextView.class);
    target.cruiseControl = Utils.findRequiredViewAsType(source, R.id.cruise_control, "field 'cruiseControl'", TextView.class);
    target.airCondition = Utils.findRequiredViewAsType(source, R.id.air_condition, "field 'airCondition'", TextView.class);
    target.autoAirCondition = Utils.findRequiredViewAsType(source, R.id.auto_air_condition, "field 'autoAirCondition'", TextView.class);
    target.gps = Utils.findRequiredViewAsType(source, R.id.gps, "field 'gps'", TextView.class);
    target.carBackingRadar = Utils.findRequiredViewAsType(source, R.id.car_backing_radar, "field 'carBackingRadar'", TextView.class);
    target.backEyeCamera = Utils.findRequiredViewAsType(source, R.id.back_eye_camera, "field 'backEyeCamera'", TextView.class);
    target.leatherSeat = Utils.findRequiredViewAsType(source, R.id.leather_seat, "field 'leatherSeat'", TextView.class);
    target.backSeatHeater = Utils.findRequiredViewAsType(source, R.id.back_seat_heater, "field 'backSeatHeater'", TextView.class);
    // Another untyped View, like titleLine.
    target.funcationsUpLine = Utils.findRequiredView(source, R.id.funcations_up_line, "field 'funcationsUpLine'");
    // The image pager, pictureSum and pictureIndex are only bound here; filling the pager and
    // updating the index text is left to the activity.
    target.headViewPage = Utils.findRequiredViewAsType(source, R.id.head_view_page, "field 'headViewPage'", ViewPager.class);
    target.pictureSum = Utils.findRequiredViewAsType(source, R.id.picture_sum, "field 'pictureSum'", TextView.class);
    target.pictureIndex = Utils.findRequiredViewAsType(source, R.id.picture_index, "field 'pictureIndex'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so the remaining steps can still reach the activity after the field is
    // set to null.
    NewCarDetailActivity target = this.target;
    // A second call finds target null and throws, so the caller must unbind exactly once,
    // typically when the activity is destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the binding no longer references the activity even if a
    // later step throws.
    this.target = null;

    // Every field set in the constructor is set to null here, so views touched after unbind show
    // up as NullPointerExceptions rather than as a leaked hierarchy. A newly bound field must be
    // added to both lists.
    target.ivHead = null;
    target.carNum = null;
    target.carName = null;
    target.carState = null;
    target.carPrice = null;
    target.oldPrice = null;
    target.carTime = null;
    target.mali = null;
    target.maliOld = null;
    target.pailiang = null;
    target.biansuxiang = null;
    target.biansuxiangOld = null;
    target.carRoadway = null;
    target.carUpTime = null;
    target.location = null;
    target.carPaifang = null;
    target.contentScroll = null;
    target.ivLeft = null;
    target.title = null;
    target.fav = null;
    target.share = null;
    target.titleLayout = null;
    target.goToRecharge = null;
    target.newHeader = null;
    target.oldHeader = null;
    target.titleLine = null;
    target.loading = null;
    target.tagLayout = null;
    target.funcationsLayout = null;
    target.manufacturer = null;
    target.color = null;
    target.engine = null;
    target.gearbox = null;
    target.structure = null;
    target.size = null;
    target.wheelBase = null;
    target.trunkVolume = null;
    target.weight = null;
    target.displacement = null;
    target.breathe = null;
    target.cylinder = null;
    target.maxHorsepower = null;
    target.maxTorque = null;
    target.fuelType = null;
    target.fuelSign = null;
    target.oilDrive = null;
    target.emissionStandard = null;
    target.driveMode = null;
    target.powerType = null;
    target.frontSuspensionType = null;
    target.behindSuspensionType = null;
    target.frontBrakingType = null;
    target.behindFrontBrakingType = null;
    target.parkingBrakingType = null;
    target.frontTyreModel = null;
    target.parkingTyreModel = null;
    target.mainSrs = null;
    target.frontBackSrs = null;
    target.frontBackHeadSts = null;
    target.tirePressureCheck = null;
    target.centralLocking = null;
    target.remoteBoot = null;
    target.abs = null;
    target.esp = null;
    target.childSeat = null;
    target.autoSkylight = null;
    target.panoramaSkylight = null;
    target.autoDoor = null;
    target.autoTrunk = null;
    target.autoWindshieldWiper = null;
    target.backWindshield = null;
    target.frontBackAutoWindow = null;
    target.autoRearviewMirror = null;
    target.rearviewMirrorWarm = null;
    target.multifunctionSteeringWheel = null;
    target.cruiseControl = null;
    target.airCondition = null;
    target.autoAirCondition = null;
    target.gps = null;
    target.carBackingRadar = null;
    target.backEyeCamera = null;
    target.leatherSeat = null;
    target.backSeatHeater = null;
    target.funcationsUpLine = null;
    target.headViewPage = null;
    target.pictureSum = null;
    target.pictureIndex = null;

    // Listeners are detached through the kept references, because the activity fields for these
    // views are already null. Removing them drops the anonymous listeners that capture the
    // activity.
    viewIvLeft.setOnClickListener(null);
    viewIvLeft = null;
    viewFav.setOnClickListener(null);
    viewFav = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewGoToRecharge.setOnClickListener(null);
    // After this the object holds no views or activity, and any further unbind call hits the check
    // above.
    viewGoToRecharge = null;
  }
}
