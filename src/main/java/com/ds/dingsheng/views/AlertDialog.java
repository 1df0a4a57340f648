/*
 * Shows a dialog with the given message. Its positive button opens this app's system details
 * settings page and its negative button only dismisses it.
 */
package com.ds.dingsheng.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限被拒绝后的提示框，可跳转到应用设置页手动开启
 */
public class AlertDialog {

    public static void showAlertDialog(Activity activity, String message) {
        // The fully qualified androidx builder is needed because this class has the same simple
        // name.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
