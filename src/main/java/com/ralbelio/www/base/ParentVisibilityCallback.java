package com.ralbelio.www.base;

/**
 * BaseFragment children call this with true from their own onPause.
 */
public interface ParentVisibilityCallback {

    /**
     * 父级可见性回调
     * 
     * @param pause
     *            是否是onPause触发
     */
    void onVisibilityChanged(boolean pause);
}
