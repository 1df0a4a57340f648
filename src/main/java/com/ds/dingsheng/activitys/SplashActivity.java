/*
 * Launch screen that applies the saved night mode, then either shows the first-launch dialog,
 * which cannot be cancelled, or goes straight to MainActivity and finishes.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.BottomDialog;

import static com.ds.dingsheng.constants.AllConstants.CENTER_ENTER;

/**
 * 启动页：首次启动弹出版权及隐私对话框，同意或仅浏览后进入首页；否则直接进入首页
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 按设置页保存的夜间模式启动
        AppCompatDelegate.setDefaultNightMode(SPUtils.getNight(this) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        if (SPUtils.getIsFirst(this)) {
            if (savedInstanceState != null) return;   // 转屏重建时，对话框已随界面恢复
            BottomDialog enter = new BottomDialog(R.layout.dialog_enter, this);
            enter.setCancelable(false);   // 同意或仅浏览后才关闭
            enter.show(getSupportFragmentManager(), CENTER_ENTER);
        } else {
            // Finishing removes the splash, so back from the main screen does not return here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
