/*
 * Receives JPush SDK broadcasts, logs every action with its extras, and acts only on custom
 * messages. The JSON of a custom message is parsed for cmd. checkRepeat then looks up that cmd and
 * its key (orderId for 11 and 12, id for 13) in the push-notice table and records the pair if it
 * is unseen. Only unseen messages are voiced, printed and forwarded by sendBroad to this app's
 * cmd-specific actions, which MyNoticeReceiver handles. Registration, notification, open,
 * rich-push and connection actions are only logged.
 */
package com.teldetro.wwtpos.receiver.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.teldetro.wwtpos.controller.activity.CollectionScanfQrcodeActivity;
import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.JPushNoticeInfo;
import com.teldetro.wwtpos.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JGReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception thrown while handling a broadcast, including one from a null extras
        // bundle, is caught here and dropped.
        try {
            Bundle bundle = intent.getExtras();
            LogUtils.i("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.i("[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtils.i("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // This custom message body is the JSON string that drives cmd dispatch and
                // deduplication.
                String jsonstr = bundle.getString("cn.jpush.android.MESSAGE");
                processCustomMessage(context, jsonstr);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtils.i("[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.i("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.i("[MyReceiver] 用户点击打开了通知");

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.i("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.i("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.i("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra key, using typed getters for the JPush keys whose types are
        // known and expanding the EXTRA JSON into one line per inner key.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA string is logged and skipped, adding nothing to the output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.i("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // For a malformed EXTRA string the error is logged, and any lines already
                    // appended stay in the output.
                    LogUtils.i("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }


    /**
     * 处理自定义消息：未处理过的消息播放语音、打印小票并按 cmd 转发广播
     */
    private void processCustomMessage(Context context, String message) {
        try {

            JSONObject jsonObject = new JSONObject(message);
            // optInt yields 0 when cmd is missing; such a message is still recorded by
            // checkRepeat, voiced and printed, and then dropped by sendBroad as an invalid cmd.
            int cmd = jsonObject.optInt("cmd");

            //判断此消息有没有在数据库保存过
            if(checkRepeat(context, cmd, message)){
                // For example, the first cmd 11 message with orderId A1 finds no row, is saved as
                // (11, A1) and proceeds; a later message with the same orderId finds the row and
                // returns here.
                LogUtils.i("消费已经被处理过了，不需要重复处理！");
                return;
            }else{
                LogUtils.i("新消息------>"+message);
                //播放语音
                NoticeManage.getInstance().playNotice(context, message);
                //打印小票
                PrintManage.getInstance().printPushMessage(context,message);

                // Voice and print run before the broadcast, and all three run only after the
                // message has been recorded, so a repeat delivery is skipped even if one of them
                // throws.
                sendBroad(context, message, cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送广播
     */
    private boolean sendBroad(Context context, String message, int cmd) {
        // cmd 11, 12 and 13 map to their in-app actions; cmd 11 also goes to the collection screens'
        // local MESSAGE_RECEIVED_ACTION. Any other cmd is logged and not forwarded.
        Intent msgIntent = new Intent();
        if (cmd == 11) {
            msgIntent.setAction("com.teldetro.wwtpos.CMD11_MESSAGE_RECEIVED_ACTION");
            // Besides the app-wide broadcast, cmd 11 is also posted through LocalBroadcastManager,
            // which delivers it only within this process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CollectionScanfQrcodeActivity.MESSAGE_RECEIVED_ACTION).putExtra(CollectionScanfQrcodeActivity.KEY_MESSAGE, message));
        } else if (cmd == 12) {
            msgIntent.setAction("com.teldetro.wwtpos.CMD12_MESSAGE_RECEIVED_ACTION");
        } else if (cmd == 13) {
            msgIntent.setAction("com.teldetro.wwtpos.CMD13_MESSAGE_RECEIVED_ACTION");
        } else {
            LogUtils.i("cmd 无效，不用转发广播 " + cmd);
            return true;
        }
        // MyNoticeReceiver reads the JSON back from this message extra.
        msgIntent.putExtra("message", message);
        // setPackage restricts delivery of the broadcast to components of this app.
        msgIntent.setPackage(context.getPackageName());
        context.sendBroadcast(msgIntent);
        return false;
    }


    /**
     * 检查数据是否重复，不重复则保存数据
     */
    private boolean checkRepeat(Context context, int cmd, String message) {

        // This stays false throughout: a duplicate is reported only through the early returns
        // below, and a parse or database failure also yields false, so the message is then treated
        // as new.
        boolean repeat = false;

        try {
            JSONObject jsonObject = new JSONObject(message);

            String code = "";
            // cmd 11 and 12 are keyed by orderId and cmd 13 by id; for any other cmd the key keeps
            // its initial value.
            if (cmd == 11) {
                code = jsonObject.optString("orderId");
                JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager()
                        .getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
                if(jPushNoticeInfo != null){
                    return true;
                }
            } else if (cmd == 12) {
                code = jsonObject.optString("orderId");
                JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager()
                        .getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
                if(jPushNoticeInfo != null){
                    return true;
                }
            } else if (cmd == 13) {
                code = jsonObject.optString("id");
                JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager()
                        .getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
                if(jPushNoticeInfo != null){
                    return true;
                }
            }
            //直接存入数据库 jPushNoticeInfo
            JPushNoticeInfo jPushNoticeInfo = new JPushNoticeInfo();
            jPushNoticeInfo.setCmd(cmd);
            jPushNoticeInfo.setCode(code);
            Model.getInstance().getDBManager().getjPushNoticeInfoDao().saveJPushNoticeInfo(jPushNoticeInfo);
            LogUtils.i("保存收到的推送成功 "+jPushNoticeInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeat;
    }
}
