/*
 * Measures and clears cache folders. getCacheSize sums file lengths recursively and turns the byte
 * count into short text, deleteFolderFile removes contents depth first, and getTempFile returns a
 * file in the cache's temp folder named after the last segment of a path.
 */
package com.dorlevel.idujing.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存文件的大小计算和清理
 */
public class DataCleanManager {

    /**
     * 文件夹（或文件）的大小，格式化后的文字，如"1.50MB"
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, so that file's own length
        // is counted instead.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * 删除文件夹里的所有文件
     *
     * @param deleteThisPath 是否把这个文件夹也删掉
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Every child is deleted together with its own folder, because a folder must be
                // empty before delete succeeds.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 格式化大小（字节）：B、KB、MB、GB，保留两位小数
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Example: 1572864 bytes is divided twice to give 1.5 with i = 2, so the result is
        // "1.50MB"; GB is the last unit, so anything larger stays in GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Plain bytes are shown as a whole number, e.g. 512 gives "512B".
        if (i == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 下载文件解密后的临时文件，放在缓存目录，与下载文件同名
     */
    public static File getTempFile(Context context, String downPath) {
        File dir = new File(context.getCacheDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, new File(downPath).getName());
    }
}
