/*
 * Shows a web page, given by a URL extra, in a full-width web view that is added at runtime, with
 * a progress bar, pull-to-refresh and a share button. onCreate reads the title and URL extras,
 * configures the view and its two clients, then calls loadUrl. Pull-to-refresh and taps on in-page
 * links go through the same loadUrl. The page title is shared state: a title extra fixes it,
 * otherwise NewsWebChromeClient fills it in from the loaded page, and share() passes it to the
 * share popup. onDestroy detaches and destroys the web view and clears the static config callback
 * that onCreate set.
 */
package com.ralbelio.www.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.share.SharePopupWindow;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.DyjWebView;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutEx;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own refresh listener and as the click listener for the back and share icons.
 */
public class NewsDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private LinearLayout contentLayout;
    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private DyjWebView webView;
    private ProgressBar progressBar;

    private WebSettings webSettings;
    private ShareAction shareAction;
    private SharePopupWindow shareHelper;

    @Override
    public void onRefresh() {
        // Reloads the URL from the intent extra, not the page the user navigated to, because
        // in-page navigation never updates webUrl.
        loadUrl(webUrl);
    }


    /**
     * Set once from EXTRA_WEB_URL; refresh reloads it and share sends it, even after in-page
     * navigation.
     */
    private String webUrl;
    /**
     * 网页标题
     */
    private String pageTitle;
    /**
     * 是否传递标题
     */
    private boolean hasPageTitle;
    private TextView titleView;
    /**
     * Intent keys; only EXTRA_WEB_URL and EXTRA_TITLE_TEXT are read by this activity.
     */
    public static final String EXTRA_WEB_URL="web_url";
    public static final String EXTRA_URL="url";
    public static final String EXTRA_ICON="icon";
    public static final String EXTRA_TITLE="title";
    public static final String EXTRA_TITLE_TEXT="titleText";
    private View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as rootView because the share popup is created with it and shown over it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, null);
        setContentView(rootView);
        titleView = findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        String titleText = intent.getStringExtra(EXTRA_TITLE_TEXT);
        // A non-empty title extra fixes the title and sets hasPageTitle; otherwise a default label
        // shows until the page reports its own title.
        if(!TextUtils.isEmpty(titleText)){
            hasPageTitle=true;
            titleView.setText(titleText);
            pageTitle = titleText;
        }else{
            titleView.setText("资讯");
        }
        ImageView ivLeft = findViewById(R.id.iv_left);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);
        ImageView rightImage = findViewById(R.id.right_image);
        rightImage.setImageResource(R.drawable.ic_share_black);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        contentLayout = rootView.findViewById(R.id.webview_content);
        progressBar = rootView.findViewById(R.id.webview_pb);
        progressBar.setMax(100);

        // Registered before the web view is created and reset to null in onDestroy.
        DyjWebView.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        // Built in code rather than from the layout, sized App.screenWidth wide by full height,
        // and added to the webview_content container.
        webView = new DyjWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(App.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentLayout.addView(webView);
        webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);//设置内置的缩放控件（若为false，则该WebView不可缩放）  
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true); //开启H5(APPCache)缓存功能
        // LOAD_DEFAULT uses a cached copy while it is valid and otherwise fetches from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setWebChromeClient(new NewsWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same web view through loadUrl, which shows the
                // progress bar again. Returning true stops the web view from handling the URL
                // itself, and exceptions are only printed.
                try {
                    loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner when a page finishes, whether or not a pull started
                // the load.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The spinner is also stopped on a load error, so a failed refresh does not keep
                // spinning.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        webUrl = getIntent().getStringExtra(EXTRA_WEB_URL);

        // finish() does not return here, so the loadUrl call below still runs with the empty value
        // and only hides the web view and the bar.
        if (TextUtils.isEmpty(webUrl)) {
            AppUtils.showToast(getApplicationContext(), "链接非法", Toast.LENGTH_SHORT);
            finish();
        }

        // The refresh gesture starts only when the web view is scrolled to its top; otherwise the
        // page scrolls.
        swipeRefreshLayout.setOnChildScrollUpListener(() -> !webView.isTop());
        swipeRefreshLayout.setOnRefreshListener(this);

        loadUrl(webUrl);
    }

    /**
     * A null, empty or whitespace-only URL hides the web view and the progress bar. Any other URL
     * shows both and loads it, and the bar stays visible until onProgressChanged reports 100.
     */
    private void loadUrl(String url) {
        if (url == null || url.trim().equals("")) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // Removed from its parent before destroy(); set to null so a second pass skips this block.
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        DyjWebView.setConfigCallback(null);
        // Releases the share library's state for this activity.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.right_image:
                share(webUrl);
                break;
        }
    }

    /**
     * Takes the page title unless a title extra fixed it, accepts JavaScript alerts without
     * showing them, and drives the progress bar.
     */
    final class NewsWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(!hasPageTitle){
                pageTitle=title;
                titleView.setText(title);
                // -1 repeats the marquee forever; it only scrolls while the view is selected and
                // lays out text horizontally, hence the next three calls.
                titleView.setMarqueeRepeatLimit(-1);
                titleView.setHorizontallyScrolling(true);
                titleView.setFocusableInTouchMode(true);
                titleView.setSelected(true);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming and returning true marks the alert as handled, so the page continues and
            // no dialog appears.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Hidden at 100; the next loadUrl shows it again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Returns at once for an empty URL. Otherwise it requests the two storage permissions with
     * request code 100. Only on RESULT_SKIPPED does it build the share action and popup on first
     * use and show the link share with pageTitle; other result codes do nothing.
     */
    private void share(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        Subscription permission = AppUtils.requestPermissions(this, resultDispatcher, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((resultCode) -> {
                    if (resultCode == AppUtils.RESULT_SKIPPED) {
                        if (shareAction == null) {
                            shareAction = new ShareAction(this);
                        }
                        if(shareHelper==null){
                            shareHelper = new SharePopupWindow(this, shareAction, rootView);
                        }

                        shareHelper.showShareDetailed(rootView, url, null, null, null, null, null, null, pageTitle, SharePopupWindow.MODE_LINK);
                    }
                }, Throwable::printStackTrace);
        // Tracked in BaseActivity's destroySubscriptions list with the activity's other
        // subscriptions.
        destroySubscriptions.add(permission);
    }
}
