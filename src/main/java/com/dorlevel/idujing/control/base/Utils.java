/*
 * Converts between "m:ss" or "h:mm:ss" strings and seconds, and formats milliseconds as "mm:ss".
 */
package com.dorlevel.idujing.control.base;

/**
 * 时间的转换
 */
public class Utils {

    /**
     * "m:ss" 或 "h:mm:ss" 转为秒数
     */
    public static int getTime(String time) {
        // Example: "1:02:03" gives ((1 * 60) + 2) * 60 + 3 = 3723. A part that is not a number
        // throws NumberFormatException.
        String[] s = time.split(":");
        int seconds = 0;
        for (String part : s) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    /**
     * 毫秒数显示为 "mm:ss"，如0为"00:00"
     */
    public static String showTime(int time) {
        // Minutes do not wrap into hours: 3723000 ms is 3723 s and shows as "62:03".
        int seconds = time / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
