/*
 * Appends a given line to a log file for the current day under idujing/log on external storage.
 * The method is synchronized, so concurrent callers do not interleave their writes, and any
 * failure is swallowed.
 */
package com.dorlevel.idujing.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加到外部存储 idujing/log/ 下当天的文件里；写不进去时什么也不做
 */
public class LogUtil {

    public static synchronized void saveCrashInfoFile(String line) {
        FileWriter writer = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/idujing/log/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name comes from the current date, so each day starts a new file.
            String name = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".log";
            // true opens the file in append mode; no newline is added, so callers must include
            // their own.
            writer = new FileWriter(new File(dir, name), true);
            writer.write(line);
        } catch (Throwable ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
