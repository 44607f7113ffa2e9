// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), not the real SDK.
// Plain stand-in: nothing is sent anywhere; the calls are only logged. Members: only those the app
// calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "UmengStandIn";

    public static void onResume(Context context) {
        Log.v(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.v(TAG, "onEvent " + eventId);
    }
}
