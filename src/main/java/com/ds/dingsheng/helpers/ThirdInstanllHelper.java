/*
 * Reports whether an app package is installed; each public method checks one fixed package name
 * through PackageManager.
 */
package com.ds.dingsheng.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 分享/第三方登录前判断客户端是否安装
 */
public class ThirdInstanllHelper {
    public static boolean isWeixinAvailable(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboAvailable(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that maps to
     * false; other exceptions are not caught.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
