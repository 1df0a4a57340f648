/*
 * A ScrollView that forwards every scroll position change to at most one listener, set or replaced
 * through setScrollChangeListener.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带滚动监听的 ScrollView（系统的 setOnScrollChangeListener 要 API 23）
 */
public class ScrollView extends android.widget.ScrollView {
    private ScrollChangeListener listener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener may be null, and it is called only after the parent has handled the change.
        if (listener != null) {
            listener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChange(ScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
