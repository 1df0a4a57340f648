/*
 * Shows the fragment_instant layout and adds no behavior, since initView is empty.
 */
package com.ds.dingsheng.fragments;

import android.os.Bundle;
import android.view.View;

import com.ds.dingsheng.R;

/**
 * 社区、即时界面
 */
public class InstantFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_instant;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {

    }
}
