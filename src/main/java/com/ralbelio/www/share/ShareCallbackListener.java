package com.ralbelio.www.share;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c_2;

import java.lang.ref.WeakReference;

public class ShareCallbackListener implements UMShareListener {

	/**
	 * Weak, so the listener does not keep the Context alive; get() returns null once it has been
	 * collected.
	 */
	private WeakReference<Context> contextRef;

	public ShareCallbackListener(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public void onStart(c_2 platform) {

	}

	@Override
	public void onResult(c_2 platform) {
        // Success is shown only for QQ and QZONE.
        if(platform == c_2.QQ || platform == c_2.QZONE) {
			Toast.makeText(contextRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(c_2 platform, Throwable t) {
		if(t != null) {
        	Toast.makeText(contextRef.get(), t.getMessage(), Toast.LENGTH_SHORT).show();
        	if(platform == c_2.QQ) {
        		
            } else if (platform == c_2.QZONE) {

            }
		} else {
			// Without a throwable, failure is shown only for QQ, QZONE and both WeChat targets.
			if(platform == c_2.QQ || platform == c_2.QZONE
					|| platform == c_2.WEIXIN_CIRCLE || platform == c_2.WEIXIN) {
				Toast.makeText(contextRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCancel(c_2 platform) {
		Toast.makeText(contextRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
	}
}
