// Stand-in for the Umeng share SDK's UMShareAPI, which is not served. Third-party login reaches no
// platform: getPlatformInfo answers with the identity in IDENTITY below, under the keys that the
// platforms' answers use.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_INFO = 2;

    /**
     * The user every login answers with: uid, name, iconurl and accessToken; WEIXIN also gets them as
     * openid, screen_name, profile_image_url, SINA its token as accesstoken.
     */
    private static final Map<String, String> IDENTITY = new HashMap<>();

    static {
        IDENTITY.put("uid", "stub-third-party-uid");
        IDENTITY.put("name", "Stub User");
        IDENTITY.put("iconurl", "http://127.0.0.1:8089/static/avatar.png");
        IDENTITY.put("accessToken", "stub-third-party-token");
    }

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Tells the listener onStart at once, then onComplete with the identity on the main thread.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<>(IDENTITY);
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("openid", IDENTITY.get("uid"));
            data.put("screen_name", IDENTITY.get("name"));
            data.put("profile_image_url", IDENTITY.get("iconurl"));
        } else if (platform == SHARE_MEDIA.SINA) {
            data.put("accesstoken", IDENTITY.get("accessToken"));
        }
        handler.post(() -> listener.onComplete(platform, ACTION_GET_INFO, data));
    }

    /**
     * No platform activity is started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the answers not yet delivered.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
