/*
 * Connects HomeFragment's view fields and its click handler to the inflated layout, and releases
 * them again. The constructor looks up each view by id; a missing or wrongly typed view fails with
 * an exception naming the field. The title, arrow and car-manager views get debouncing listeners
 * that all call onViewClicked, and these views are kept so unbind can detach them. unbind clears
 * every bound field and listener, and a second call throws.
 */
package com.ralbelio.www.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as cleared.
     */
    private HomeFragment target;

    /**
     * Kept only so unbind can remove these views' click listeners.
     */
    private View titleClickView;
    private View arrClickView;
    private View carManagerClickView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
        target.titleBg = Utils.findRequiredView(source, R.id.title_bg, "field 'titleBg'");
        View view1 = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onViewClicked'");
        target.title = Utils.castView(view1, R.id.title, "field 'title'", TextView.class);
        titleClickView = view1;
        // DebouncingOnClickListener filters rapid repeated clicks, and all three views route into
        // the same onViewClicked, which branches on the view id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.arr, "field 'arr' and method 'onViewClicked'");
        target.arr = Utils.castView(view2, R.id.arr, "field 'arr'", ImageView.class);
        arrClickView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.car_manager, "field 'carManager' and method 'onViewClicked'");
        target.carManager = Utils.castView(view3, R.id.car_manager, "field 'carManager'", TextView.class);
        carManagerClickView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", TitleBarWithStatebar.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind fails instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.titleBg = null;
        target.title = null;
        target.arr = null;
        target.carManager = null;
        target.titleLayout = null;
        target.loading = null;

        // Removing the listeners stops the views from holding a reference to the fragment after
        // unbinding.
        this.titleClickView.setOnClickListener(null);
        this.titleClickView = null;
        this.arrClickView.setOnClickListener(null);
        this.arrClickView = null;
        this.carManagerClickView.setOnClickListener(null);
        this.carManagerClickView = null;
    }
}
