/*
 * A horizontal, vertically centred row with 16 dp side padding and a 48 dp minimum height. It
 * inflates view_setupitem and takes its title from the setupTitle attribute.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;

/**
 * 设置页的一行：左边标题（app:setupTitle），右边箭头，整行可点击
 */
public class SetupItem extends LinearLayout {

    public SetupItem(Context context) {
        this(context, null);
    }

    public SetupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Three times the 16 dp padding, so 48 dp.
        setMinimumHeight(padding * 3);
        // 点击水波纹
        TypedValue value = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a drawable resource id, so
        // the whole row shows the theme's press feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        setBackgroundResource(value.resourceId);
        LayoutInflater.from(context).inflate(R.layout.view_setupitem, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SetupItem);
        TextView tvTitle = findViewById(R.id.tv_setuptitle);
        tvTitle.setText(typedArray.getString(R.styleable.SetupItem_setupTitle));
        typedArray.recycle();
    }
}
