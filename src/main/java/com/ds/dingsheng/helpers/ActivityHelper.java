/*
 * Single static check that an Activity is non-null, not finishing and not destroyed.
 */
package com.ds.dingsheng.helpers;

import android.app.Activity;

public class ActivityHelper {
    /**
     * 异步回调里使用 activity 前判断它是否还在(未结束、未销毁)
     */
    public static boolean isSurvive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
