/*
 * Robolectric tests drive the News tab of MainActivity and NewsDetailActivity against the test
 * server held by the base class. The first test follows one path through the app. It opens tab 3
 * and waits for the first category and the banner, then picks the second category from the tab
 * strip and swipes up until a second page arrives. It then builds the article screen from the
 * twelfth row's started intent, and finally shares the article and reads the clipboard. The second
 * test stops the server before forcing a refresh, and the third starts the article screen with no
 * URL extra.
 */
package com.ralbelio.www.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.NewsDetailActivity;
import com.ralbelio.www.views.widgets.SwipeRefreshLayoutLoading;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the News tab's banner, categories with further pages, an article page and its share. */
public class NewsJobTest extends JobTestBase {

    /**
     * Returns null while the page's fragment has no view, so a wait condition that calls this
     * keeps polling instead of throwing.
     */
    private static RecyclerView category(ViewPager pager, int index) {
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        return page == null ? null : page.findViewById(R.id.recyclerViewList);
    }

    @Test
    public void bannerCategoriesWithPagesAndAnArticleThatIsShared() {
        Activity main = launchMain();
        ((MainActivity) main).switchTab(3);
        // The pager is looked up only after this wait, since switchTab alone does not guarantee it
        // is in the layout yet.
        waitFor("the news pager", () -> main.findViewById(R.id.real_news_viewpager) != null);
        ViewPager pager = main.findViewById(R.id.real_news_viewpager);
        // The null check comes first because shownTexts receives the list directly; index 0 is the
        // first category of the pager.
        waitFor("the featured news", () -> category(pager, 0) != null && shownTexts(category(pager, 0)).contains("会员保养八折"));
        ImageView banner = main.findViewById(R.id.news_banner);
        // The banner counts as loaded only once its drawable is a TransitionDrawable; any other
        // drawable, or none, keeps the wait going.
        waitFor("the banner image", () -> banner.getDrawable() instanceof TransitionDrawable);

        // the second category, "全部内容", from the tab strip; its next page comes on swiping up at the end
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.news_tabs)).getChildAt(0);
        // The strip's first child holds the tab views; child 1 must read 全部内容 before it is
        // clicked, which ties tab 1 to pager page 1 checked below.
        assertEquals("全部内容", shownTexts(tabs.getChildAt(1)).get(0));
        tabs.getChildAt(1).performClick();
        // Taken once, right after the click; every later wait re-reads this same list object.
        RecyclerView all = category(pager, 1);
        waitFor("all news", () -> shownTexts(all).contains("机油多久换一次？"));
        assertEquals(1, pager.getCurrentItem());
        // One base time for all gestures: each swipe is stamped 5000 ms after the one before, so
        // swipe 2 is at now + 10000 and no two gestures share an event time.
        long now = SystemClock.uptimeMillis();
        // At most four swipes, stopping early once the second page's title shows; the wait after
        // the loop still fails if none of them loaded it.
        for (int i = 0; i < 4 && !shownTexts(all).contains("推荐好友得保养券"); i++) {
            swipeUp(all, now + i * 5000);
        }
        waitFor("the second page", () -> shownTexts(all).contains("推荐好友得保养券"));
        // Two pages give 12 items, so position 11 used below is the last row.
        assertEquals(12, ((BaseRecyclerAdapter<?>) all.getAdapter()).getDataCount());

        // a row opens its article
        all.getLayoutManager().findViewByPosition(11).findViewById(R.id.cars_news_rl).performClick();
        // The row click only records an intent on the shadow activity; the article screen is built
        // from that intent by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        // The expected address is the test server's base plus the article page, so the row's URL
        // must come from that server's data.
        String url = server.base + "news/212.html";
        assertEquals(url, open.getStringExtra("web_url"));
        Activity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // The WebView is the first child of the webview_content container, and its last loaded URL
        // must equal the web_url extra.
        WebView web = (WebView) ((ViewGroup) article.findViewById(R.id.webview_content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shows(article, "资讯"));

        // share: the sheet, then "copy link" puts the article's address on the clipboard
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        article.findViewById(R.id.right_image).performClick();
        waitFor("the share sheet", () -> shadowOf(App.instance).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(App.instance).getLatestPopupWindow();
        // The copy entry must put the article URL as the clipboard's first item and confirm it
        // with a toast.
        sheet.getContentView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制到了剪贴板", toast());
    }

    @Test
    public void aNewsRefreshThatCannotReachTheServerEnds() {
        Activity main = launchMain();
        ((MainActivity) main).switchTab(3);
        waitFor("the news banner", () -> main.findViewById(R.id.news_banner) != null
                && ((ImageView) main.findViewById(R.id.news_banner)).getDrawable() instanceof TransitionDrawable);
        // Stopping the server after the banner has loaded makes the refresh below fail at the
        // network while the screen is already filled.
        server.stop();
        View pull = main.findViewById(R.id.news_banner);
        // Climbs parents from the banner to the nearest SwipeRefreshLayoutLoading; the banner must
        // sit inside one, or the climb runs off the top of the view hierarchy.
        while (!(pull instanceof SwipeRefreshLayoutLoading)) {
            pull = (View) pull.getParent();
        }
        SwipeRefreshLayoutLoading layout = (SwipeRefreshLayoutLoading) pull;
        // Setting the spinner on and calling onRefresh directly starts a refresh without a
        // gesture; the refresh must then end and show the 读取数据错误 toast.
        layout.setRefreshing(true);
        layout.onRefresh();
        waitFor("the refresh to end", () -> !layout.isRefreshing());
        assertTrue(toasts().contains("读取数据错误"));
    }

    @Test
    public void anArticleWithoutAnAddressIsRefused() {
        // The intent carries no web_url extra, so the screen must show 链接非法 and already be
        // finishing once setup returns.
        Activity article = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(App.instance, NewsDetailActivity.class)).setup().get();
        assertEquals("链接非法", toast());
        assertTrue(article.isFinishing());
    }
}
