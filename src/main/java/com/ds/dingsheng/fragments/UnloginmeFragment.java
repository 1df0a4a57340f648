/*
 * Shows the account area for a user who is not logged in: login and register tabs over a
 * ViewPager, plus feedback and settings buttons. initView finds the views and builds the pager
 * adapter over two still-empty lists. initData then fills those lists and binds the TabLayout to
 * the ViewPager. The TabLayout is held in a public static field, so other classes can reach it.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.FeedbackActivity;
import com.ds.dingsheng.activitys.SetupActivity;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 未登录的用户中心模块
 */
public class UnloginmeFragment extends BaseFragment implements View.OnClickListener {

    //标题集合
    private List<String> mListTitle;

    //fragment容器
    private List<Fragment> mListFg;

    //登录区域数据显示
    public static TabLayout mTlLogin;

    //显示内容fragment
    private ViewPager mVp;

    //viewPager适配器
    private TabLayoutPagerAdapter mTlTopicsAdapter;

    //未登录下的意见反馈
    private TextView mTvFeedback;
    
    //设置
    private ImageView mIvSetup;

    //TabLayout实例
    private TabLayout.Tab mTab;
    
    @Override
    protected void initView(final View v, final Bundle savedInstanceState) {
        mTlLogin = fd(R.id.tab_login);
        mVp = fd(R.id.fg_logincontent);

        mListTitle = new ArrayList<>();
        mListFg = new ArrayList<>();

        // The adapter is created over the two lists while they are empty; initData fills them
        // before the adapter is set on the pager.
        mTlTopicsAdapter = new TabLayoutPagerAdapter(getChildFragmentManager(), mListFg, mListTitle);

        mTvFeedback = fd(R.id.tv_feedback);
        mTvFeedback.setOnClickListener(this);

        mIvSetup = fd(R.id.iv_setup);
        mIvSetup.setOnClickListener(this);

        initData();
    }

    private void initData() {

        //设置标题
        mListTitle.add("登录");
        mListTitle.add("注册");

        //添加登录和注册页面
        mListFg.add(new LoginFragment());
        mListFg.add(new RegisterFragment());

        //Tab标签数据
        for (int i = 0; i < mListTitle.size(); i++) {
            mTab = mTlLogin.newTab();
            mTab.setText(mListTitle.get(i).trim());
            mTlLogin.addTab(mTab);
        }
        mVp.setAdapter(mTlTopicsAdapter);

        //绑定ViewPager
        mTlLogin.setupWithViewPager(mVp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unloginme;
    }

    @Override
    public void onClick(View view) {
        // Only the feedback text and the settings icon are handled; any other id falls through to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.tv_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.iv_setup:
                startActivity(new Intent(mContext, SetupActivity.class));
                break;
                default:
        }
    }
}
