/*
 * Shows the shop's home tab: a one-time notification bottom dialog, three buttons that open the
 * cart, category and personal shop screens, and a list of ten placeholder products. BaseFragment
 * calls initView with the layout named by getLayoutId, and init then looks views up through fd, so
 * that layout must contain every id used there.
 */
package com.ds.dingsheng.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.BaseFragment;
import com.ds.dingsheng.views.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class BuyFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton shopcat, shoparea, my;
    private ListView listView;
    private List<IndexListViewClass> listViewClassList;
    private IndexListViewAdapter adapter;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
     init();
    }

    private void init() {
        // The dialog object is built on every init, but it is shown only when the child fragment
        // manager holds no fragment tagged "notification".
        BottomDialog dialog = new BottomDialog(R.layout.dialog_notifition, mContext);
        if (getChildFragmentManager().findFragmentByTag("notification") == null)   // 转屏重建时已随界面恢复
            dialog.show(getChildFragmentManager(), "notification");
        shopcat = fd(R.id.shopcat);
        shoparea = fd(R.id.shoparea);
        my = fd(R.id.my);
        shopcat.setOnClickListener(this);
        shoparea.setOnClickListener(this);
        my.setOnClickListener(this);
        listView = fd(R.id.listView);
        listViewClassList = new ArrayList<>();
        // Titles run from 商品0 to 商品9; IndexListViewAdapter draws positions 3 and 8 with a
        // different layout that shows no title.
        for (int i = 0; i < 10; i++) {
            listViewClassList.add(new IndexListViewClass("商品" + i));
        }
        adapter = new IndexListViewAdapter(mContext, R.layout.listview_item, listViewClassList);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcat:
                startActivity(new Intent(mContext, ShopCatActivity.class));
                break;
            case R.id.shoparea:
                startActivity(new Intent(mContext, ShopAreaActivity.class));
                break;
            case R.id.my:
                startActivity(new Intent(mContext, MyShopActivity.class));
                break;
        }
    }
}
