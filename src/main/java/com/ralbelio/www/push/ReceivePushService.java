/*
 * Receives callbacks from the push SDK through GTIntentService, and most of them only log. A
 * pass-through message is acknowledged with sendFeedbackMessage, and its payload is decoded and
 * logged. The first non-empty client id is emitted once to MainActivity.instance through its
 * stateSubject. Command results are routed by action code to the set-tag or feedback handler, and
 * both of those only log. The static clientIdSet flag is shared by every instance of the service
 * in the process, and it is what stops a second forward.
 */
package com.ralbelio.www.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelio.www.views.MainActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class ReceivePushService extends GTIntentService {
    private static final String TAG = "GTIntentService";

    /**
     * Public and static, so it lives for the whole process and other classes can read or reset it;
     * once it is true, later client ids are only logged.
     */
    public static boolean clientIdSet = false;
    // 收到的透传测试消息计数
    private static int testMessageCount = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Sends feedback for this task and message with the code 90001 before the message is
        // inspected; the boolean result is only logged.
        boolean ret = PushManager.getInstance().sendFeedbackMessage(context,
                taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = "
                + (ret ? "success" : "failed"));
        Log.d(TAG, "onReceiveMessageData -> " + "appid = "
                + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid);
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // new String(byte[]) decodes with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            // The test text gets a suffix from the static counter, which increments after each
            // match: the first match gives "-0" and the second "-1".
            if (data.equals("收到一条透传测试消息")) {
                data = data + "-" + testMessageCount++;
            }

        }
        Log.d(TAG,
                "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientId);
        Log.e(TAG, "onReceiveClientId -> " + "hasSet = " + clientIdSet);
        // An empty or null id is ignored. The flag is set before MainActivity.instance is checked,
        // so an id that arrives while no activity instance exists is not forwarded by later calls
        // either.
        if (!clientIdSet && !TextUtils.isEmpty(clientId)) {
            clientIdSet = true;
            Log.e(TAG, "onReceiveClientId -> " + "MainActivity.mainActivity = " + MainActivity.instance);
            if (MainActivity.instance != null) {
                MainActivity.instance.stateSubject.onNext(clientId);
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Only action codes 10009 and 10006 are routed, and each is cast to the matching message
        // subclass; any other action is only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    // 通知到达
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    // 通知点击
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * Maps the result code to a text naming a resource key and logs sn, code and text without
     * showing anything. Unlisted codes keep the unknown-exception text, which is also what 20005
     * gives.
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "R.string.add_tag_unknown_exception";
        // The code string is parsed before the switch, so "20002" selects the frequency text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "R.string.add_tag_success";
                break;

            case 20001:
                text = "R.string.add_tag_error_count";
                break;

            case 20002:
                text = "R.string.add_tag_error_frequency";
                break;

            case 20003:
                text = "R.string.add_tag_error_repeat";
                break;

            case 20004:
                text = "R.string.add_tag_error_unbind";
                break;

            case 20005:
                text = "R.string.add_tag_unknown_exception";
                break;

            case 20006:
                text = "R.string.add_tag_error_null";
                break;

            case 20008:
                text = "R.string.add_tag_error_not_online";
                break;

            case 20009:
                text = "R.string.add_tag_error_black_list";
                break;

            case 20010:
                text = "R.string.add_tag_error_exceed";
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code
                + ", text = " + text);
    }

    /**
     * Reads every field of the feedback receipt and logs them in one message; it changes no state.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid
                + "\ntaskid = " + taskid + "\nactionid = " + actionid
                + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);

    }


}
