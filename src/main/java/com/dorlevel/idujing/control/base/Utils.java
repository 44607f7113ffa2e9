package com.dorlevel.idujing.control.base;

/**
 * 时间工具
 */
public class Utils {

    /**
     * "m:ss"或"h:mm:ss"转为秒
     */
    public static int getTime(String time) {
        int second = 0;
        String[] parts = time.split(":");
        for (String part : parts) {
            second = second * 60 + Integer.parseInt(part.trim());
        }
        return second;
    }

    /**
     * 毫秒转为"mm:ss"，一小时以上为"h:mm:ss"
     */
    public static String showTime(int time) {
        int second = time / 1000;
        int hour = second / 3600;
        int minute = second / 60 % 60;
        second = second % 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }
}
