/*
 * Robolectric tests for SharePopupWindow on a plain Activity. Each test builds the popup with a
 * fresh ShareAction, using the decor view as the root and the anchor, and shows a page link. It
 * then clicks a button in the popup's content view and checks the latest toast or the clipboard.
 * showShareDetailed is tested in link mode, and showShare in both its default and link modes.
 */
package com.ralbelio.www.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralbelio.www.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {

    /**
     * Only the page URL and the "资讯" argument are set here, and every other argument is null.
     */
    private SharePopupWindow showLink(Activity activity, String pageUrl) {
        View root = activity.getWindow().getDecorView();
        SharePopupWindow popup = new SharePopupWindow(activity, new ShareAction(activity), root);
        popup.showShareDetailed(root, pageUrl, null, null, null, null, null, null, "资讯", SharePopupWindow.MODE_LINK);
        return popup;
    }

    @Test
    public void qqShareReportsSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopupWindow popup = showLink(activity, "http://127.0.0.1:8089/news/1");

        popup.getContentView().findViewById(R.id.qq).performClick();
        // Idling the main looper lets the work queued by the click run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsThePageLinkOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopupWindow popup = showLink(activity, "http://127.0.0.1:8089/news/2");

        popup.getContentView().findViewById(R.id.copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the page URL.
        assertEquals("http://127.0.0.1:8089/news/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制到了剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyFromTheSimpleShareGivesItsLinkInEitherMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A new popup is built for each mode, and each must put the same link on the clipboard.
        for (int mode : new int[]{SharePopupWindow.MODE_DEFAULT, SharePopupWindow.MODE_LINK}) {
            SharePopupWindow popup = new SharePopupWindow(activity, new ShareAction(activity), root);
            popup.showShare(root, null, "保养指南", null, null, "资讯", "http://127.0.0.1:8089/news/3", "夏季", mode);
            popup.getContentView().findViewById(R.id.copy).performClick();
            assertEquals("http://127.0.0.1:8089/news/3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}
