/*
 * Sums file or directory sizes recursively and checks picture and video sizes in megabytes against
 * fixed limits, showing a TopToast message when a limit is exceeded.
 */
package com.ds.dingsheng.utils;

import android.content.Context;

import com.ds.dingsheng.views.TopToast;

import java.io.File;

import static com.ds.dingsheng.constants.AllConstants.VIDEO_SIZE;

/**
 * 文件大小检测
 */
public class FileSizeUtil {
    private static final int IMG_MAX = 10; // 图片大小上限(M)

    /**
     * 文件或文件夹大小
     * @param sizeType 1:B 2:KB 3:MB 4:GB，保留两位小数
     */
    public static double getFileOrFileHolderSize(String filePath, int sizeType) {
        double size = getSize(new File(filePath));
        // Divides by 1024 once per step above bytes: sizeType 3 on 5,242,880 bytes gives 5242880 /
        // 1024 / 1024 = 5.0, while sizeType 1 or less keeps bytes.
        for (int i = 1; i < sizeType; i++) size /= 1024;
        // Rounds to two decimals, e.g. 1.23456 becomes round(123.456) = 123, then 1.23.
        return Math.round(size * 100) / 100.0;
    }

    static long getSize(File file) {
        // A plain file, or a path that does not exist, reports File.length, and directories add up
        // all nested files.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) size += getSize(f);
        return size;
    }

    /** 图片不超过上限时返回true，否则提示 */
    public static boolean imgIsBigDefault(Context context, double sizeMb) {
        // The comparison is strict, so exactly 10 MB still passes.
        if (sizeMb > IMG_MAX) {
            TopToast.initTopToast(context, "图片不能超过" + IMG_MAX + "M");
            return false;
        }
        return true;
    }

    /** 视频不超过上限时返回true，否则提示 */
    public static boolean videoIsBigDefault(Context context, double sizeMb) {
        if (sizeMb > VIDEO_SIZE) {
            TopToast.initTopToast(context, "视频不能超过" + VIDEO_SIZE + "M");
            return false;
        }
        return true;
    }
}
