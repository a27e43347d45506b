/*
 * Connects SearchActivity's six @BindView fields to views found by id under a source view, and
 * clears them again on unbind. Each lookup is required, so a missing id or a view of the wrong
 * class throws when the binding is made.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.www.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    target.subscription = Utils.findRequiredView(source, R.id.subscription, "field 'subscription'");
    target.titleUp = Utils.findRequiredViewAsType(source, R.id.title_up, "field 'titleUp'", RelativeLayout.class);
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.titleSearchBar = Utils.findRequiredViewAsType(source, R.id.title_search_bar, "field 'titleSearchBar'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.subscription = null;
    target.titleUp = null;
    target.titleLine = null;
    target.titleSearchBar = null;
    target.recyclerView = null;
  }
}
