/*
 * Shows a shopping cart built from three fixed arrays and keeps a total of the checked rows.
 * initView inflates one row per title and wires its check box and its minus and plus buttons. Each
 * of these calls countTotal, which reads the arrays and the checks array again. The four arrays
 * must keep the same length, because every loop walks titles.length and indexes all of them by the
 * same position.
 */
package com.ds.dingsheng.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;

/**
 * Shopping cart. Titles, prices and counts pair by index; checked rows add price x count to the
 * total.
 */
public class ShopCatActivity extends BaseActivity {
    private LinearLayout catlist;
    private TextView cattotal;
    /**
     * titles, prices and nums are parallel arrays: index i describes one cart row.
     */
    String[] titles = {"手办 限定版", "模型潮玩 盲盒", "游戏周边 抱枕"};
    double[] prices = {299.0, 59.0, 89.9};
    int[] nums = {1, 2, 1};
    /**
     * Sized from titles at construction and filled in initView; countTotal needs every slot set,
     * so it must not run before the loop below completes.
     */
    CheckBox[] checks = new CheckBox[titles.length];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopcat;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true, "购物车", false, false);
        catlist = fd(R.id.catlist);
        cattotal = fd(R.id.cattotal);
        for (int i = 0; i < titles.length; i++) {
            // A copy of i per row, so each button listener changes its own row's count.
            final int pos = i;
            View view = LayoutInflater.from(this).inflate(R.layout.shopcat_item, catlist, false);
            ((TextView) view.findViewById(R.id.cattitle)).setText(titles[i]);
            ((TextView) view.findViewById(R.id.catprice)).setText(String.format("¥%.2f", prices[i]));
            TextView num = view.findViewById(R.id.catnum);
            num.setText(nums[i] + "");
            checks[i] = view.findViewById(R.id.catcheck);
            checks[i].setOnCheckedChangeListener((buttonView, isChecked) -> countTotal());
            // The count never goes below 1.
            view.findViewById(R.id.catminus).setOnClickListener(v -> {
                if (nums[pos] > 1) nums[pos]--;
                num.setText(nums[pos] + "");
                countTotal();
            });
            view.findViewById(R.id.catplus).setOnClickListener(v -> {
                // No upper limit on the count.
                nums[pos]++;
                num.setText(nums[pos] + "");
                countTotal();
            });
            catlist.addView(view);
        }
        // Sets the first total; with no box checked it shows 0.00.
        countTotal();
    }

    private void countTotal() {
        double total = 0;
        for (int i = 0; i < titles.length; i++) {
            // Example: only the second row checked with count 2 gives 59.0 × 2 = 118.0, shown as
            // 合计：¥118.00.
            if (checks[i].isChecked()) total += prices[i] * nums[i];
        }
        cattotal.setText(String.format("合计：¥%.2f", total));
    }
}
