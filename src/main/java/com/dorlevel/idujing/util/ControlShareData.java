/*
 * Keeps string settings in their own private SharedPreferences file. The file is opened once
 * through init, and reads or writes only take effect after that; before it, reads return an empty
 * string and writes are dropped.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功放（蓝牙设备）的设置，单独的文件，退出登录清除ShareData时保留
 */
public class ControlShareData {
    private static final String SP_NAME = "idujing_control_sharedata";
    private static SharedPreferences sp;

    public static void init(Context c) {
        if (sp == null) {
            sp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getShareStringData(String key) {
        if (sp == null) {
            return "";
        }
        return sp.getString(key, "");
    }

    public static void setShareStringData(String key, String data) {
        if (sp != null) {
            // commit writes to storage before returning, on the calling thread.
            sp.edit().putString(key, data).commit();
        }
    }
}
