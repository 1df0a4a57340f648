/*
 * A vertical, centred compound view inflated from view_myitem with a number above a title.
 * setSelectColor paints both texts in mainColor, and setUnSelectColor brings back the colours they
 * had when inflated.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;

/**
 * 我的页面的数字格子：上面数字，下面标题（app:myItemTitle），选中时变主题色
 */
public class MyItem extends LinearLayout {
    private TextView tvNumber, tvTitle;
    private ColorStateList numberColor, titleColor;

    public MyItem(Context context) {
        this(context, null);
    }

    public MyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_myitem, this);
        tvNumber = findViewById(R.id.tv_mynumber);
        tvTitle = findViewById(R.id.tv_mytitle);
        // 记下默认颜色，取消选中时还原
        numberColor = tvNumber.getTextColors();
        titleColor = tvTitle.getTextColors();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyItem);
        tvTitle.setText(typedArray.getString(R.styleable.MyItem_myItemTitle));
        typedArray.recycle();
    }

    public void setNumber(String number) {
        tvNumber.setText(number);
    }

    /**
     * Sets one colour for all states, replacing the stored lists until setUnSelectColor runs.
     */
    public void setSelectColor() {
        int color = getResources().getColor(R.color.mainColor);
        tvNumber.setTextColor(color);
        tvTitle.setTextColor(color);
    }

    public void setUnSelectColor() {
        tvNumber.setTextColor(numberColor);
        tvTitle.setTextColor(titleColor);
    }
}
