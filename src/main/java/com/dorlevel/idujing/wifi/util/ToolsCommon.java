/*
 * Answers network questions from ConnectivityManager's active network and shows short toasts.
 */
package com.dorlevel.idujing.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ToolsCommon {

    /**
     * 是否有可用的网络
     */
    public static boolean isNetworkStatusOK(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Needs a connected link, not just an available network.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否为WiFi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checks only the network type, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which both callers treat as false.
        return cm.getActiveNetworkInfo();
    }

    public static void showTShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
