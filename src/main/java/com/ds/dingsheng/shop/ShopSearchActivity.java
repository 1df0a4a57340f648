/*
 * Search screen whose layout is activity_shop_search. Its cancel view calls onBackPressed, which
 * gives the same result as the system back key.
 */
package com.ds.dingsheng.shop;

import android.view.View;
import android.widget.TextView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;

public class ShopSearchActivity extends BaseActivity {
    private TextView tvCancel;
    public static boolean isGo;
    @Override
    protected void initView() {
        tvCancel = fd(R.id.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_search;
    }
}
