/*
 * Shows short toasts pinned to the top or bottom edge and centred horizontally. Both public
 * methods go through one helper that adds the same distance from the edge.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 顶部/底部提示：错误提示用顶部，成功提示用底部
 */
public class TopToast {

    public static void initTopToast(Context context, String msg) {
        show(context, msg, Gravity.TOP);
    }

    public static void initBottomToast(Context context, String msg) {
        show(context, msg, Gravity.BOTTOM);
    }

    private static void show(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // 距屏幕边缘约 80dp，避开导航栏
        int offset = (int) (80 * context.getResources().getDisplayMetrics().density);
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, offset);
        toast.show();
    }
}
