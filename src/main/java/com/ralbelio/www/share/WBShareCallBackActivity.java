/*
 * Passes every activity result to UMShareAPI after the base handling, so the share library can
 * process results that come back to this activity.
 */
package com.ralbelio.www.share;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
