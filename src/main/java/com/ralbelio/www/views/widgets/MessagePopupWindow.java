/*
 * Shows a drop-down list of MessageData titles below an anchor, with the current entry ticked, and
 * reports the entry the user taps. The constructor builds the list and fills the inner adapter.
 * showAt picks the ticked row, sizes the list and plays the enter animations, and dismiss plays
 * the exit animations before dismissNow closes the window. A row tap first stores the choice in
 * App.userPrefs on an io thread. Then, on the main thread, it notifies the listener, pushes a
 * state to MainActivity, moves the tick and closes the window.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.views.MainActivity;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

/**
 * 消息中心筛选popwindow
 */

public class MessagePopupWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

  private RecyclerView recyclerView;
  public MessageAdapter adapter;
  private OnMessageSelectedListener selectListener;
  private final LinearLayoutManager layoutManager;
  private Context context;
  private View rootView;
  private View baseView;
  private LinearLayout topLayout;
  /**
   * Number of rows the list shows before it scrolls; a fractional value shows part of the next
   * row.
   */
  private float maxVisibleItems = 6.6f;
  private boolean locked = false;
  private boolean dismissing = false;
  /**
   * Holds pending row-tap tasks; dismissNow clears them, so a save still running when the window
   * closes no longer reaches its completion step.
   */
  private CompositeSubscription disposables = new CompositeSubscription();

  public MessagePopupWindow(Context context, View anchor, PopupWindow.OnDismissListener listener,
      OnMessageSelectedListener selectListener, List<MessageData> data) {
    this(context, anchor, listener, selectListener, data, false);
  }

  public MessagePopupWindow(Context context, View anchor, PopupWindow.OnDismissListener listener,
      OnMessageSelectedListener selectListener,List<MessageData> data, boolean testMode) {
    super(context);

    this.context = context;
    this.selectListener = selectListener;
    // API levels above M use the android_n layout and keep the window's default height; older
    // levels stretch the window to full height.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.checkbox_popwindow_android_n, null);
    } else {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.checkbox_popwindow, null);
      this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    baseView = rootView.findViewById(R.id.ll_base);
    topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);

    layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);

    adapter = new MessageAdapter(context);
    recyclerView.setAdapter(adapter);
    adapter.addAllItems(data);

    baseView.setOnClickListener(this);

    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setAnimationStyle(0);
    // Animation style 0 turns off the window animations, so only the view animations in showAt and
    // dismiss play.
    this.setBackgroundDrawable(new BitmapDrawable());

    this.setFocusable(true);
    this.setOutsideTouchable(true);
    this.setContentView(rootView);

    this.setTouchInterceptor(this);

    // This listener fires only when super.dismiss runs in dismissNow, after the exit animation.
    setOnDismissListener(listener);
  }

  private void setSelectedIndex(int selectedIndex) {
    this.adapter.setSelectedIndex(selectedIndex);
  }

  /**
   * Replaces the adapter's list in place, and null leaves it empty; the ticked index is left as it
   * was.
   */
  public void setMessages(List<MessageData> data) {
    if (adapter != null) {
      adapter.getItems().clear();
      if (data != null) {
        adapter.getItems().addAll(data);
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Nothing is shown when the adapter is empty. A null data, or one that indexOf does not find by
   * equals, ticks row 0.
   */
  public void showAt(View anchor, MessageData data) {
    if (adapter.getDataCount() > 0) {
      if (data == null) {
        adapter.setSelectedIndex(0);
      } else {
        int index = adapter.getItems().indexOf(data);
        if (index >= 0) {
          adapter.setSelectedIndex(index);
        } else {
          adapter.setSelectedIndex(0);
        }
      }

      updateHeight();
      baseView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
      topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));
      showAsDropDown(anchor, 0, 0);
      update();
    }
  }

  public void setMaxVisibleItems(float maxVisibleItems) {
    this.maxVisibleItems = maxVisibleItems;
  }

  public void lock() {
    this.locked = true;
  }

  /**
   * Example with a 48 px item height and maxVisibleItems 6.6: 3 rows give 3 × 48 = 144 px, and 10
   * rows give 6.6 × 48 = 316.8, truncated to 316 px.
   */
  private void updateHeight() {
    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
    if (adapter.getDataCount() < maxVisibleItems) {
      params.height = (int) (adapter.getDataCount() * context.getResources()
          .getDimension(R.dimen.popwindow_item_height));
    } else {
      params.height = (int) (maxVisibleItems * context.getResources()
          .getDimension(R.dimen.popwindow_item_height));
    }
    recyclerView.setLayoutParams(params);
  }

  @Override
  public void dismiss() {
    // Set first so onTouch consumes touches from this point on.
    dismissing = true;

    topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top));
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        dismissing = true;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        dismissing = false;
        new Handler().post(MessagePopupWindow.this::dismissNow);
      }
    });
    rootView.startAnimation(animation);
  }

  private void dismissNow() {
    // Drops the finished fade from the view and unsubscribes pending row taps before the window is
    // removed.
    rootView.clearAnimation();
    disposables.clear();
    super.dismiss();
  }

  @Override
  public void onClick(View v) {
    if (!dismissing) {
      switch (v.getId()) {
        // Only the background layer closes the window; list rows handle their own taps.
        case R.id.ll_base:
          dismiss();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return dismissing;
  }

  public void setSelectListener(OnMessageSelectedListener selectListener) {
    this.selectListener = selectListener;
  }

  public interface OnMessageSelectedListener {

    void onMessageSelected(MessageData data);
  }

  public class MessageAdapter extends BaseRecyclerAdapter<MessageData> {

    private int selectedIndex;

    public MessageAdapter(final Context context) {
      super(context, R.layout.checkbox_popwindow_item, false);
    }

    /**
     * Only stores the index. Rows change after the next rebind, such as notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
      this.selectedIndex = index;
    }

    @Override
    protected void onViewHolderCreated(int viewType, final ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, final MessageData data,
        final int position) {

      /**
       * 筛选条件
       */
      if (viewType == 0) {

        TextView textview = (TextView) holder.findView(R.id.type);

        // The ticked row gets one text colour and the selected icon on its right; other rows get
        // the other colour and no icon, which also resets recycled views.
        if (selectedIndex == position) {
          textview.setTextColor(MessagePopupWindow.this.context.getResources().getColor(R.color.ff030303));
          textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_setting_selected, 0);
        } else {
          textview.setTextColor(MessagePopupWindow.this.context.getResources().getColor(R.color.ff333333));
          textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        textview.setText(data.title);

        holder.findView(R.id.pop_item).setOnClickListener(v ->
            disposables.add(Observable.just(0)
                .map(integer -> {
                  // Runs on the io scheduler; everything else waits for completion, so a failure
                  // here is only printed and the window stays open.
                  App.userPrefs.setCarInfoSelectedTitle(data);
                  return true;
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {}, Throwable::printStackTrace, () -> {
                  // Uses the position captured when this row was bound. The selection listener is
                  // called with no null check, so it must be set before any row is tapped.
                  selectListener.onMessageSelected(getItems().get(position));
                  MainActivity.instance.stateSubject.onNext("HOME_fragment");
                  setSelectedIndex(position);
                  notifyDataSetChanged();
                  MessagePopupWindow.this.dismiss();
                })));
      }
    }
  }
}
