/*
 * Pager whose touch interception catches IllegalArgumentException from the base pager, logs it and
 * declines to intercept, so a failing multi-touch gesture on a child page does not crash the
 * screen.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用的 ViewPager：PhotoView 双指缩放时系统 ViewPager 会抛 IllegalArgumentException，这里吞掉
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the event with the child view.
            return false;
        }
    }
}
