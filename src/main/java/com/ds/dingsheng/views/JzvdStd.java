/*
 * Subclasses the library player without changes so layouts can refer to it under this package.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 项目里用的视频播放器，沿用饺子播放器 JzvdStd 的界面和行为
 */
public class JzvdStd extends cn.jzvd.JzvdStd {

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
