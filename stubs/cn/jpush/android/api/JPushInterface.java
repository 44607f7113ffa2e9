// Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), not the real SDK.
// Plain stand-in: no push service is reached, the calls are only logged. Members: only those the
// app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.d(TAG, "setAlias " + sequence + " " + alias);
    }

    public static void stopPush(Context context) {
        Log.d(TAG, "stopPush");
    }

    public static void resumePush(Context context) {
        Log.d(TAG, "resumePush");
    }
}
