/*
 * A Dialog with no title bar and a transparent window background, built by a Builder that holds
 * the message and both cancel flags and applies them in create. Each create call inflates a new
 * dialog_loading view and returns a new dialog.
 */
package com.ds.dingsheng.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ds.dingsheng.R;

/**
 * 加载中对话框（转圈 + 文字），通过 Builder 创建
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, which is why this runs in the
        // constructor and setContentView only in create.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Both options default to true, so a dialog built without these setters closes on back and
         * on an outside touch.
         */
        private boolean cancelable = true;
        private boolean cancelOutSide = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        // 返回键能否取消
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // 点击外部能否取消
        public Builder setCancelOutSide(boolean cancelOutSide) {
            this.cancelOutSide = cancelOutSide;
            return this;
        }

        public LoadDialog create() {
            LoadDialog dialog = new LoadDialog(context);
            // With a null root, layout parameters on the layout's root element are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tvMsg = view.findViewById(R.id.tv_loadmsg);
            tvMsg.setText(message);
            dialog.setContentView(view);
            // setCanceledOnTouchOutside(true) also turns cancelable on, so it goes first
            dialog.setCanceledOnTouchOutside(cancelOutSide);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
