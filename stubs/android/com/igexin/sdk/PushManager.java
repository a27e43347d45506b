// Stand-in for the Getui push SDK's PushManager, which is not served. No push server is reached: the
// stand-in makes this device's client id once (kept in its own preferences) and, after a short
// "connection" time, hands it to the registered intent service's onReceiveClientId on the main
// thread, as the SDK does once it has registered. A feedback message is answered with a
// FeedbackCmdMessage (action 10006) to the same service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.message.FeedbackCmdMessage;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";
    /**
     * How long the stand-in "connects" before it hands the client id over.
     */
    static final long CONNECT_MILLIS = 500;

    private static PushManager instance;

    private Handler handler;
    /**
     * The application the state below belongs to; a new one (a new process) starts afresh.
     */
    private Context context;
    private String clientId;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private boolean handedOver;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Makes the client id the first time (later calls keep it).
     */
    public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
        attach(context);
        if (clientId == null) {
            SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
        }
        handOver();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        attach(context);
        if (intentServiceClass != serviceClass) {
            intentServiceClass = serviceClass;
            intentService = null;
        }
        handOver();
    }

    /**
     * The client id, or null before initialize.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /**
     * Accepted once the SDK is initialized; the result reaches the intent service as a
     * FeedbackCmdMessage.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        final String cid;
        final Handler handler;
        final Context app;
        synchronized (this) {
            cid = clientId;
            handler = this.handler;
            app = this.context;
        }
        if (cid == null || taskid == null || messageid == null) {
            return false;
        }
        Log.d(TAG, "feedback " + actionid + " for task " + taskid + ", message " + messageid);
        final FeedbackCmdMessage message = new FeedbackCmdMessage(context.getPackageName(), taskid,
                String.valueOf(actionid), "ok", System.currentTimeMillis(), cid);
        handler.post(() -> {
            GTIntentService service = service();
            if (service != null) {
                service.onReceiveCommandResult(app, message);
            }
        });
        return true;
    }

    private void attach(Context context) {
        Context app = context.getApplicationContext();
        if (app != this.context) {
            this.context = app;
            handler = new Handler(Looper.getMainLooper());
            clientId = null;
            intentServiceClass = null;
            intentService = null;
            handedOver = false;
        }
    }

    /**
     * Once both the client id and the intent service are there, hands the id over a single time.
     */
    private void handOver() {
        if (handedOver || clientId == null || intentServiceClass == null) {
            return;
        }
        handedOver = true;
        final String cid = clientId;
        final Handler handler = this.handler;
        final Context app = context;
        Thread connect = new Thread(() -> {
            try {
                Thread.sleep(CONNECT_MILLIS);
            } catch (InterruptedException ignored) {
            }
            handler.post(() -> {
                GTIntentService service = service();
                if (service != null) {
                    service.onReceiveClientId(app, cid);
                }
            });
        }, "getui-stand-in");
        connect.setDaemon(true);
        connect.start();
    }

    private synchronized GTIntentService service() {
        if (intentService == null && intentServiceClass != null) {
            try {
                intentService = intentServiceClass.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create " + intentServiceClass.getName(), e);
            }
        }
        return intentService;
    }
}
