/*
 * Returns the device model and the Android release string from Build.
 */
package com.dorlevel.idujing.playutil.utils;

import android.os.Build;

/**
 * 手机信息
 */
public class SystemUtil {

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    // Android系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
