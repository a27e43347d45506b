package com.ralbelio.www.views.widgets;

import android.support.design.widget.AppBarLayout;

/**
 * Listener that reports the state of the app bar: EXPANDED at offset 0, IDLE once the whole
 * scroll range is used up, and COLLAPSEDING in between. Each state is reported once when entered.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

  /**
   * Starting as COLLAPSEDING means a first offset of 0 or of the full range is reported, while a
   * first offset in between is not reported until the state changes.
   */
  private State state = State.COLLAPSEDING;

  public enum State {
    EXPANDED,
    IDLE,
    COLLAPSEDING
  }

  public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // Offset 0 is tested before the range, so a bar with a scroll range of 0 reports EXPANDED,
    // never IDLE.
    if (verticalOffset == 0) {
      if (state != State.EXPANDED) {
        onStateChanged(appBarLayout, State.EXPANDED);
      }
      state = State.EXPANDED;
    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
      if (state != State.IDLE) {
        onStateChanged(appBarLayout, State.IDLE);
      }
      state = State.IDLE;
    } else {
      if (state != State.COLLAPSEDING) {
        onStateChanged(appBarLayout, State.COLLAPSEDING);
      }
      state = State.COLLAPSEDING;
    }
  }
}
