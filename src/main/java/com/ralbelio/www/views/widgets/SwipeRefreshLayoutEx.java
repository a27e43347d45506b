/*
 * Lets a ScrollUpChecker decide whether the child can scroll up, which SwipeRefreshLayout uses to
 * decide whether a downward pull may start a refresh.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 扩展 自带的SwipeRefreshLayout控件 使能自定义滑动到顶部的功能
 */

public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {


    public SwipeRefreshLayoutEx(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private ScrollUpChecker scrollUpChecker;

    /**
     * 设置自定义监听
     */
    public void setOnChildScrollUpListener(ScrollUpChecker checker) {
        // Passing null restores the superclass result of canChildScrollUp().
        scrollUpChecker = checker;
    }


    @Override
    public boolean canChildScrollUp() {
        // Without a checker it logs an error and uses the superclass check.
        if (scrollUpChecker == null) {
            Log.e(SwipeRefreshLayoutEx.class.getSimpleName(), "listener is not defined!");
            return super.canChildScrollUp();
        }
        // True blocks the pull-to-refresh gesture; false allows it.
        return (scrollUpChecker != null && scrollUpChecker.canScrollUp());
    }


    public interface ScrollUpChecker {

        boolean canScrollUp();
    }
}
