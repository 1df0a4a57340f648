/*
 * A clickable text span that opens the agreement screen when tapped, passing its key as an intent
 * extra. It draws itself in a fixed colour with no underline.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.AgreementActivity;

public class RegisterClickText extends ClickableSpan {

    private Context context;
    private String key;

    public RegisterClickText(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, AgreementActivity.class);
        // key is the only data handed over, under the extra name "toagreementkey".
        intent.putExtra("toagreementkey", key);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Removing the underline and setting the colour after super overrides the link styling
        // that super applies.
        ds.setUnderlineText(false);
        ds.setColor(context.getResources().getColor(R.color.mainUnColor));
    }
}
