/*
 * Shows share outcomes as short toasts and holds the Context only weakly, so the listener does not
 * keep it alive. A success toast appears only for QQ and QZONE, and a cancel toasts for every
 * platform.
 */
package com.ralbelio.www.share;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

public class ShareCallbackListener implements UMShareListener {

	private WeakReference<Context> contextRef;

	public ShareCallbackListener(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {

	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
        if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
			Toast.makeText(contextRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		// With a Throwable, its message is shown for any platform; without one, only QQ, QZONE,
		// WEIXIN_CIRCLE and WEIXIN get the failure toast.
		if(t != null) {
        	Toast.makeText(contextRef.get(), t.getMessage(), Toast.LENGTH_SHORT).show();
        	if(platform == SHARE_MEDIA.QQ) {
        		
            } else if (platform == SHARE_MEDIA.QZONE) {

            }
		} else {
			if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE
					|| platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN) {
				Toast.makeText(contextRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Toast.makeText(contextRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
	}
}
