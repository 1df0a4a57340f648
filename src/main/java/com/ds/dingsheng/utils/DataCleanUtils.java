/*
 * Measures and empties the app's internal cache directory, plus the external one only while
 * external storage is mounted. Sizes come from FileSizeUtil.getSize and are turned into display
 * text by the platform Formatter.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存大小与清除(内部缓存 + 外部缓存)
 */
public class DataCleanUtils {
    public static String getTotalCacheSize(Context context) {
        long size = FileSizeUtil.getSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += FileSizeUtil.getSize(context.getExternalCacheDir());
        }
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 只删目录里的内容，缓存目录本身保留
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Children are emptied first, then the directory itself is removed by the delete
            // below, since File.delete only removes empty directories.
            if (f.isDirectory()) deleteDir(f);
            f.delete();
        }
    }
}
