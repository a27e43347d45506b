/*
 * A service with no binding interface: onBind returns null, so nothing can bind to it, and
 * START_STICKY asks the system to restart it after it is killed.
 */
package com.ralbelio.www.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务（PushManager.initialize 所用），连接由个推 SDK 自己维护
 */
public class AppPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
