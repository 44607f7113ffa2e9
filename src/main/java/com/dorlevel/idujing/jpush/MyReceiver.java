/*
 * Receives push-service broadcasts and logs each one along with a dump of its extras. Only a
 * custom message acts: when its JSON extra carries a phone_id that differs from this device's MAC,
 * it broadcasts com.dorlevel.idujing.jpush_logout so another part of the app can sign the user
 * out. The other actions are only logged. The outer catch swallows any exception, so a malformed
 * intent just ends handling silently.
 */
package com.dorlevel.idujing.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.util.CommonTools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        try {
            // If the intent has no extras, bundle is null and printBundle throws
            // NullPointerException. The outer catch then swallows it, and no branch runs.
            Bundle bundle = intent.getExtras();
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only logged here, not stored.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                CommonTools.log("[MyReceiver] 接收到推送下来的自定义消息: " + bundle);
                // If the extra is absent, new JSONObject throws, and the inner catch prints the
                // stack trace without sending a logout.
                String content = bundle.getString("cn.jpush.android.EXTRA");
                try {
                    JSONObject json = new JSONObject(content);
                    // A logout is sent only when the object has at least one key and phone_id is
                    // not this device's MAC. A missing phone_id makes getString throw, which lands
                    // in the inner catch, so no logout is sent.
                    if (null != json && json.length() > 0 && !CommonTools.getDeviceMac(IDuJingApplication
                            .getInstance()).equals(json.getString("phone_id"))) {
                        CommonTools.log("准备被踢吧");
                        context.sendBroadcast(new Intent("com.dorlevel.idujing.jpush_logout"));
                        CommonTools.log("被踢成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the notification id is missing.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false, so an intent without the flag is logged as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                if (!connected) CommonTools.log("重新唤醒长连接");
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Reads each key with the getter matching its known type: int for the notification id,
        // boolean for the connection flag. The JSON extra is expanded into one line per JSON key,
        // and every other key uses getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra is skipped with an info log and adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    // For an extra of {"phone_id":"x"}, this appends
                    // "\nkey:cn.jpush.android.EXTRA, value: [phone_id - x]".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Parsing fails before any line is appended, so this key contributes nothing
                    // to the dump.
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                // A non-String value comes back from getString as null and prints as "null".
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
