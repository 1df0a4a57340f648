/*
 * A ClickableSpan that opens UserActivity for the stored user id and draws its text in
 * quoteUserColor without an underline.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.UserActivity;

/**
 * 回复里可点击的“@昵称”，点击进入该用户主页
 */
public class MyClickText extends ClickableSpan {

    private Context context;
    private int userId;

    public MyClickText(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("essayuserid", userId);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, which applies the link colour and underline, so these two settings
        // take effect.
        ds.setUnderlineText(false);
        ds.setColor(context.getResources().getColor(R.color.quoteUserColor));
    }
}
