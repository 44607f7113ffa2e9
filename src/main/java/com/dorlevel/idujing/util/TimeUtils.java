/*
 * Measures time from beginTimeCalculate and adds it through LocalData.addTime. Nothing is recorded
 * before begin runs, and the start is never reset.
 */
package com.dorlevel.idujing.util;

import android.content.Context;

/**
 * 类说明：计时并记录时长
 */
public class TimeUtils {

    private static long sColdStartTime = 0;

    public static void beginTimeCalculate() {

        sColdStartTime = System.currentTimeMillis();
    }

    public static void getTimeCalculate(Context mContext) {

        if (sColdStartTime > 0) {
            LocalData.addTime(mContext, System.currentTimeMillis() - sColdStartTime);
        }
    }
}
