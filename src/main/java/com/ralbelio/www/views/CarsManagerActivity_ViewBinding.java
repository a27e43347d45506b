/*
 * Looks up CarsManagerActivity's views in a root view, assigns them to its fields and routes
 * clicks on the back icon, settings text and add button to onViewClicked. unbind reverses this by
 * nulling every field and detaching the three listeners.
 */
package com.ralbelio.www.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;
import com.ralbelio.www.views.widgets.TitleBarWithStatebar;

public class CarsManagerActivity_ViewBinding implements Unbinder {
    private CarsManagerActivity target;

    /**
     * Clickable views are kept here so unbind can detach their listeners after the activity's
     * fields are nulled.
     */
    private View ivLeftView;
    private View rightLongTvView;
    private View addCarView;

    @UiThread
    public CarsManagerActivity_ViewBinding(CarsManagerActivity target) {
        // With no root given, the lookup searches the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CarsManagerActivity_ViewBinding(final CarsManagerActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout; the description string goes into that error
        // message.
        view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
        target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        ivLeftView = view;
        // Debouncing drops a second click that comes in quick succession, so a double tap cannot
        // open a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.right_long_tv, "field 'rightLongTv' and method 'onViewClicked'");
        target.rightLongTv = Utils.castView(view, R.id.right_long_tv, "field 'rightLongTv'", TextView.class);
        rightLongTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.rightImage = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'rightImage'", ImageView.class);
        target.titleUp = Utils.findRequiredViewAsType(source, R.id.title_up, "field 'titleUp'", RelativeLayout.class);
        // Kept as a plain View, so no cast is needed.
        target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarWithStatebar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayoutLoading.class);
        view = Utils.findRequiredView(source, R.id.add_car, "field 'addCar' and method 'onViewClicked'");
        target.addCar = Utils.castView(view, R.id.add_car, "field 'addCar'", StateButton.class);
        addCarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingDialog.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarsManagerActivity target = this.target;
        // A second unbind call fails loudly instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the null check above catches any later call.
        this.target = null;

        target.ivLeft = null;
        target.title = null;
        target.rightTv = null;
        target.rightLongTv = null;
        target.rightImage = null;
        target.titleUp = null;
        target.titleLine = null;
        target.titleBar = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.addCar = null;
        target.loading = null;

        // Detaching the listeners stops the views from holding the activity through the anonymous
        // click handlers.
        ivLeftView.setOnClickListener(null);
        ivLeftView = null;
        rightLongTvView.setOnClickListener(null);
        rightLongTvView = null;
        addCarView.setOnClickListener(null);
        addCarView = null;
    }
}
