/*
 * Converts between epoch milliseconds or Date values and text in a fixed set of patterns, and
 * names the weekday of a date string in Chinese. Every public method picks one pattern constant
 * and hands off to a private helper: dateToString, stringToDate or getWeek. Each helper builds a
 * fresh SimpleDateFormat in the default locale and time zone. getWeek also reuses the single
 * static Calendar.
 */
package com.dorlevel.idujing.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_YMDHMS1 = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_YMD = "yyyy-MM-dd";
    private static final String FORMAT_YMD1 = "MM/dd/yyyy";
    private static final String FORMAT_YMD2 = "MM.dd HH:mm";
    private static final String FORMAT_YMD3 = "yyyy.MM.dd";
    private static final String FORMAT_YMD4 = "MM月dd日 HH:mm";
    /**
     * The embedded newline splits the output over two lines, month-day first and hour-minute
     * second.
     */
    private static final String FORMAT_YMD5 = "MM-dd\nHH:mm";
    private static final String FORMAT_HMS = "HH:mm:ss";
    private static final String FORMAT_HM = "HH:mm";
    private static final String FORMAT_YMDHM = "yyMMdd-HHmm";
    private static final String FORMAT_MDHM = "MM-dd HH:mm";
    private static final String FORMAT_YMDHMSS = "yyyyMMddHHmmssSSS";

    /**
     * Only getWeek touches this, and it sets the time before reading, so any date left from an
     * earlier call does not matter.
     */
    private static Calendar cal = Calendar.getInstance();

    public static String dateToYMDHMS(Date date) {
        return dateToString(date.getTime(), FORMAT_YMDHMS);
    }

    public static String dateToYMDHMS(long date) {
        return dateToString(date, FORMAT_YMDHMS);
    }

    public static String dateToYMDHMS1(long date) {
        return dateToString(date, FORMAT_YMDHMS1);
    }

    public static String dateToYMD2(long date) {
        return dateToString(date, FORMAT_YMD2);
    }

    public static String dateToYMD4(long date) {
        return dateToString(date, FORMAT_YMD4);
    }

    public static String dateToYMD3(long date) {
        return dateToString(date, FORMAT_YMD3);
    }

    public static String dateToYMD5(long date) {
        return dateToString(date, FORMAT_YMD5);
    }

    public static String dateToYMD(long date) {
        return dateToString(date, FORMAT_YMD);
    }

    public static String dateToYMD1(long date) {
        return dateToString(date, FORMAT_YMD1);
    }

    public static Date YMDHMSToDate(String date) {
        return stringToDate(date, FORMAT_YMDHMS);
    }

    public static Date YMDHMS1ToDate(String date) {
        return stringToDate(date, FORMAT_YMDHMS1);
    }

    public static Date YMDToDate(String date) {
        return stringToDate(date, FORMAT_YMD);
    }

    public static String dateToHM(long date) {
        return dateToString(date, FORMAT_HM);
    }

    public static Date HMToDate(String date) {
        return stringToDate(date, FORMAT_HM);
    }

    public static Date HMSToDate(String date) {
        return stringToDate(date, FORMAT_HMS);
    }

    public static String dateToYMDHM(long date) {
        return dateToString(date, FORMAT_YMDHM);
    }

    public static String dateToMDHM(long date) {
        return dateToString(date, FORMAT_MDHM);
    }

    public static String dateToYMDHMSS(long date) {
        return dateToString(date, FORMAT_YMDHMSS);
    }

    /**
     * Unparseable text never yields null here: a ParseException returns the current time instead.
     */
    private static Date stringToDate(String date, String form) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(form);
        Date tmp;
        try {
            tmp = sdf.parse(date);
        } catch (ParseException e) {
            tmp = new Date();
        }
        return tmp;
    }

    /**
     * Formats in the device's default time zone, so the same millisecond value can give different
     * text on devices set to different zones.
     */
    private static String dateToString(long date, String form) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(form);
        return sdf.format(new Date(date));
    }

    public static String getWeekYMDHMS(String date) {
        return getWeek(date, FORMAT_YMDHMS);
    }

    public static String getWeekYMD1(String date) {
        return getWeek(date, FORMAT_YMD1);
    }

    private static String getWeek(String date, String form) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        sdf.applyPattern(form);
        // Stays the current time if parsing fails, so unparseable text returns today's weekday.
        Date tmp = new Date();
        try {
            tmp = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(tmp);
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one indexes weekDays
        // with Sunday at 0; a Wednesday gives 4 - 1 = 3, "周三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as "MM/dd/yyyy"; any exception, including the one
     * from a null argument, is swallowed and gives an empty string.
     */
    public static String getDate(String date) {
        String forma = "";
        SimpleDateFormat sdf = new SimpleDateFormat();
        try {
            sdf.applyPattern(FORMAT_YMDHMS);
            Date tmp = sdf.parse(date);
            // The same formatter is reused: applying the second pattern after parsing switches it
            // from reading to writing.
            sdf.applyPattern(FORMAT_YMD1);
            forma = sdf.format(tmp);
        } catch (Exception e) {
        }
        return forma;
    }

}
