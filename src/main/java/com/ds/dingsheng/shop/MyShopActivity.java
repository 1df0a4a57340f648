/*
 * Personal shop page: a four-column grid of eight shortcuts built from the texts and imgs arrays,
 * and a back button that starts MainActivity and closes this screen. initView fills shoplists
 * before creating the adapter, so the adapter receives the full list.
 */
package com.ds.dingsheng.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MyShopActivity extends BaseActivity implements View.OnClickListener {
    private MyShopAdapter shopAdapter;
    private List<MyShopClass> shoplists = new ArrayList<>();
    private RecyclerView toolrecycler;
    private ImageView myback;
    /**
     * texts and imgs are parallel arrays where entry i pairs a label with its icon, so both need
     * the same length, here 8.
     */
    String[] texts = {"我的收藏", "优惠券", "地址管理", "购买人信息", "信用卡", "建议反馈", "在线客服","我的圈子"};
    int[] imgs={R.mipmap.sc,R.mipmap.yhq,R.mipmap.dz,R.mipmap.grxx,R.mipmap.xyk,R.mipmap.fk,R.mipmap.kf,R.mipmap.friend};
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_shop;
    }

    @Override
    protected void initView() {
        initDate();
        toolrecycler = fd(R.id.toolrecycler);
        shopAdapter = new MyShopAdapter(shoplists, this);
        // Four columns turn the eight entries into two rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        toolrecycler.setLayoutManager(layoutManager);
        toolrecycler.setAdapter(shopAdapter);
        myback=fd(R.id.myback);
        myback.setOnClickListener(this);
    }

    private void initDate() {
        for (int i = 0; i < texts.length; i++) {
            MyShopClass myShopClass=new MyShopClass(texts[i],imgs[i]);
            shoplists.add(myShopClass);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myback:
                // Starts MainActivity with no flags, then finishes, so this screen leaves the back
                // stack.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
}
