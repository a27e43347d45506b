/*
 * Full-screen share sheet. The constructor inflates share_popwindow and wires its buttons.
 * showShare or showShareDetailed stores the content and shows the window centred. Each button
 * click hands the stored title, description, url and image to a ShareAction for one platform, or
 * copies the url, and then dismisses. update and dismiss are overridden to run a slide animation
 * on share_ll first and to do the base work only after it ends. In MODE_LINK each share method
 * overwrites the title, description and url fields, and those values persist until the next
 * showShareDetailed.
 */
package com.ralbelio.www.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.Field;

public class SharePopupWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Only MODE_LINK changes behaviour. In any other mode title, description and url are the
	 * tagline, shareDescription and pageUrl given to showShareDetailed; the MODE_LINK branches
	 * put the app's name in place of the title.
	 */
	public static final int MODE_LINK = 10;
	public static final int MODE_DEFAULT = 0;

	private int mode = 0;

	// 控件
	private Context context;
	private View contentView;
	private TextView wxCircleView;
	private TextView sinaWeiboView;
	private TextView wxFriendView;
	private TextView qqView;
	private TextView qzoneView;
	private TextView copyView;
	private Button cancelButton;

	// 分享信息
	private String title;
	/**
	 * url is what every share and copyLink send. showShareDetailed sets url from pageUrl, title
	 * from tagline and description from shareDescription.
	 */
	private String url;
	private String imageUrl;

	private int state = 0;

	// 分享信息
	private String tagline;
	private String subtitle;
	private String author;
	private String sourceName;
	private String sourceUrl;
	private String shareDescription;
	private String description;
	// 页面链接
	private String pageUrl = null;

	private int unusedCode;
	private String unusedText;
	private boolean unusedFlag;

	/**
	 * True from the start of update or dismiss until its slide animation ends.
	 */
	private boolean animating = false;

	/**
	 * Null until the first click unless the three-argument constructor supplies one; every share
	 * method calls through it.
	 */
	private ShareAction shareAction;
	private ShareCallbackListener shareListener;

	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	public static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
	public static String SINA_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";

	// 使用传入的 ShareAction
	public SharePopupWindow(Context context, ShareAction shareAction, View parent) {
		// Runs the two-argument constructor first, then stores the given ShareAction so that
		// onClick uses it instead of building one.
		this(context, parent);
		this.shareAction = shareAction;
	}

	// 弹出窗口
	public SharePopupWindow(Context context, View parent) {
		super(context);
		this.context = context;
		// Inflating with a null root drops the layout root's own params; the window's MATCH_PARENT
		// size sets the extent instead.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.share_popwindow, null);
		wxCircleView = (TextView) contentView.findViewById(R.id.wx_circle);
		sinaWeiboView = (TextView) contentView.findViewById(R.id.sina_weibo);
		wxFriendView = (TextView) contentView.findViewById(R.id.wx_friend);
		qqView = (TextView) contentView.findViewById(R.id.qq);
		qzoneView = (TextView) contentView.findViewById(R.id.qzone);
		copyView = (TextView) contentView.findViewById(R.id.copy);

		cancelButton = (Button) contentView.findViewById(R.id.cancel);

		wxCircleView.setOnClickListener(this);
		sinaWeiboView.setOnClickListener(this);
		wxFriendView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		qzoneView.setOnClickListener(this);
		copyView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background is what lets setOutsideTouchable and focus close the window on an
		// outside touch or the back key.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(contentView);

		// 有状态栏高度时通过反射让弹窗布局延伸到整个屏幕
		if (App.statusBarHeight > 0) {
			try {
				// Private platform field read by reflection; if it is missing or inaccessible, the
				// exception's stack trace is printed and the field keeps its default.
				Field field_isLayoutInScreen = PopupWindow.class
						.getDeclaredField("mLayoutInScreen");
				field_isLayoutInScreen.setAccessible(true);
				field_isLayoutInScreen.set(this, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 简单分享
	 */
	public void showShare(View parent, String imageUrl, String tagline,
			String subtitle, String author, String sourceName,
			String sourceUrl, String shareDescription, int mode) {
		// The source link serves as the page link, so MODE_LINK shares and copies it.
		showShareDetailed(parent, sourceUrl, imageUrl, tagline, subtitle, author,
				sourceName, sourceUrl, shareDescription, mode);
	}

	// 详细的分享
	public void showShareDetailed(View parent, String pageUrl,
			String imageUrl, String tagline, String subtitle, String author,
			String sourceName, String sourceUrl, String shareDescription,
			int mode) {
		// Everything is stored before showing because the click handlers read these fields later.
		this.imageUrl = imageUrl;
		this.tagline = tagline;
		this.subtitle = subtitle;
		this.author = author;
		this.sourceName = sourceName;
		this.sourceUrl = sourceUrl;
		this.shareDescription = shareDescription;
		this.mode = mode;
		this.pageUrl = pageUrl;
		// Every call resets title, description and url from the arguments, which undoes any
		// MODE_LINK overwrite left by an earlier share.
		this.title = tagline;
		this.description = shareDescription;
		this.url = pageUrl;
		// Calling update after showing starts the slide-in; the base PopupWindow.update runs only
		// once the animation ends.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();
	}

	/**
	 * Shows the window with whatever content fields are already set and stores no new share data.
	 */
	public void showAtCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();
	}

	@Override
	public void update() {

		// 动画
		animating = true;
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_bottom);
		// The end callback posts super.update through a Handler on the current thread's looper, so
		// the base update runs on a later message and not inside the animation callback.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				// 动画结束后再刷新
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						SharePopupWindow.super.update();
					}
				});
			}
		});
		contentView.findViewById(R.id.share_ll).startAnimation(animation);
	}

	@Override
	public void dismiss() {

		// 动画
		animating = true;
		// The window stays attached during slide_out_to_bottom, and an OnDismissListener from
		// setDismissListener fires only after the posted super.dismiss runs.
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						SharePopupWindow.super.dismiss();
					}
				});
			}
		});
		contentView.findViewById(R.id.share_ll).startAnimation(animation);
	}

	@Override
	public void onClick(View v) {

		// Each click gets a new ShareCallbackListener. Without a ShareAction from the constructor,
		// the first click builds one, which later clicks reuse.
		if (shareAction != null) {
			shareListener = new ShareCallbackListener(context);
		} else {
			// When no ShareAction was given, the context passed to the constructor must be an
			// Activity.
			shareAction = new ShareAction((Activity) context);
			shareListener = new ShareCallbackListener(context);
		}

		// Every branch ends in dismiss, so one click shares at most once and closes the sheet;
		// cancel only dismisses.
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.wx_circle:
			shareToWeixinCircle();
			dismiss();
			break;
		case R.id.wx_friend:
			shareToWeixin();
			dismiss();
			break;
		case R.id.qq:
			shareToQq();
			dismiss();
			break;
		case R.id.qzone:
			shareToQzone();
			dismiss();
			break;
		case R.id.sina_weibo:
			shareToSina();
			dismiss();
			break;
		case R.id.copy:
			copyLink();
			dismiss();
			break;
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * 复制链接
	 */
	private void copyLink() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			url = pageUrl;
			break;
		}

		// Puts url on the system clipboard as plain text labelled "url", replacing the current
		// primary clip, and then toasts.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("url", url);
		cmb.setPrimaryClip(clip);

		Toast.makeText(context, "复制到了剪贴板", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 微信分享
	 */
	private void shareToWeixin() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			// MODE_LINK sets the title field from the web_link_url string resource and resets
			// description and url, and these writes persist into later clicks.
			title = context.getString(R.string.web_link_url);
			description = shareDescription;
			url = pageUrl;
			break;
		}

		// The title also goes in as share text; the UMWeb card carries url, title, description and
		// thumbnail.
		shareAction.withText(title);
		UMWeb web = new UMWeb(url);
		web.setDescription(description);
		web.setTitle(title);

		// With no imageUrl, the bundled logo drawable is the thumbnail; otherwise the image is
		// taken from that url string.
		if (imageUrl == null)
			web.setThumb(new UMImage(context, R.drawable.logo));
		else
			web.setThumb(new UMImage(context, imageUrl));

		// share() hands off to the platform, and results come back through the
		// ShareCallbackListener created in this click.
		shareAction.setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
				.withMedia(web).share();

	}

	private void shareToWeixinCircle() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			title = context.getString(R.string.web_link_url);
			description = shareDescription;
			url = pageUrl;
			break;
		}

		// Unlike the other targets, the circle card's description is the title followed directly
		// by the description, so "Hi" and "there" give "Hithere"; no withText is set here.
		UMWeb web = new UMWeb(url);
		web.setDescription(title + description);
		web.setTitle(title);

		if (imageUrl == null)
			web.setThumb(new UMImage(context, R.drawable.logo));
		else
			web.setThumb(new UMImage(context, imageUrl));

		shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(shareListener).withMedia(web).share();
	}

	private void shareToQq() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			title = context.getString(R.string.web_link_url);
			description = shareDescription;
			url = pageUrl;
			break;
		}

		// Same steps as shareToWeixin, but aimed at the QQ platform.
		shareAction.withText(title);
		UMWeb web = new UMWeb(url);
		web.setDescription(description);
		web.setTitle(title);

		if (imageUrl == null)
			web.setThumb(new UMImage(context, R.drawable.logo));
		else
			web.setThumb(new UMImage(context, imageUrl));

		shareAction.setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
				.withMedia(web).share();
	}

	private void shareToQzone() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			title = context.getString(R.string.web_link_url);
			description = shareDescription;
			url = pageUrl;
			break;
		}

		// Same steps as shareToQq, but aimed at QZONE.
		shareAction.withText(title);
		UMWeb web = new UMWeb(url);
		web.setDescription(description);
		web.setTitle(title);

		if (imageUrl == null)
			web.setThumb(new UMImage(context, R.drawable.logo));
		else
			web.setThumb(new UMImage(context, imageUrl));

		shareAction.setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener)
				.withMedia(web).share();
	}

	private void shareToSina() {

		// 不同模式
		switch (mode) {
		case MODE_LINK:
			title = context.getString(R.string.web_link_url);
			description = shareDescription;
			url = pageUrl;
			break;
		}

		// The SINA text joins title and url with no separator, so title "Read" and url "u1" give
		// "Readu1".
		shareAction.withText(title + url);
        UMWeb web = new UMWeb(url);
		web.setDescription(description);
		web.setTitle(title);

		if (imageUrl == null)
			web.setThumb(new UMImage(context, R.drawable.logo));
		else
			web.setThumb(new UMImage(context, imageUrl));

		shareAction.setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
				.withMedia(web).share();
	}

	/**
	 * Wraps setOnDismissListener with no added logic.
	 */
	public void setDismissListener(OnDismissListener onDismissListener) {
		this.setOnDismissListener(onDismissListener);
	}
}
