/*
 * ImageView that is always exactly as tall as it is wide, because onMeasure passes the width spec
 * for both dimensions and the parent's height constraint is never used.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高相等的正方形 ImageView
 */
public class WEqualsHImageView extends ImageView {

    public WEqualsHImageView(Context context) {
        super(context);
    }

    public WEqualsHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度跟随宽度
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
