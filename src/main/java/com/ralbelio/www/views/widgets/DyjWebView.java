/*
 * Extends WebView to pass scroll changes to an optional ScrollListener and to track, from
 * over-scroll callbacks, whether content rests at its top. That state is read through isTop and
 * getStatus and reset through setIsTop. A static helper uses reflection to replace the
 * WindowManager held by an internal WebView config callback.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

public class DyjWebView extends WebView {
    private ScrollListener scrollListener;


    /**
     * Starts as STATE_TOP, so the first clamped over-scroll near the top sets top at once.
     */
    private int status = STATE_TOP;//记录webview滑动状态

    public static final int STATE_DOWN = 0;//点击或者向下滑动

    public static final int STATE_TOP = 1;//滑动顶端

    public boolean top = false;

    public DyjWebView(Context context) {
        super(context);
    }

    public DyjWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DyjWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ScrollListener {
        void onScroll(WebView view, int dx, int dy, int oldX, int oldY);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void loadUrl(String url) {

        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    //通过反射替换WebView内部配置回调持有的WindowManager
    public static void setConfigCallback(WindowManager windowManager) {

        // Walks mWebViewCore, mBrowserFrame and sConfigCallback by each field's declared type; if
        // any is absent, getDeclaredField throws and the empty catch makes the call a no-op.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e){
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Near the top means scrollY at most 10 with a clamped vertical over-scroll. From
        // STATE_DOWN, the first such event only sets status, the second sets top, and later ones
        // return early.
        if (scrollY <= 10 && clampedY) {//滑动到顶端
            if (status == STATE_TOP) {
                if (top) {
                    return;
                }
                top = true;
            }
            status = STATE_TOP;
        } else if (status == STATE_TOP) {
            top = false;
            status = STATE_DOWN;
        }
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void setIsTop(boolean isTop) {
        this.top = isTop;
    }

    public boolean isTop() {
        return top;
    }

    public int getStatus () {
        return status;
    }

}
