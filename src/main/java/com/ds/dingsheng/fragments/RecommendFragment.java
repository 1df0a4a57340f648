/*
 * Builds the recommend screen: a ViewPager of four BasketballFragment pages under a sliding tab
 * strip titled 篮球, 足球, 电竞 and 综合. Each page gets a showid argument from 1 to 4 in title order, and
 * that argument is the only thing that tells the pages apart. The first tab title is drawn bold
 * when the view is built, and both the tab listener and the page-change listener set it back to
 * normal weight.
 */
package com.ds.dingsheng.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页fragment，包含篮球、足球、电竞、综合四个tab
 */

public class RecommendFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    //顶部tab控件
    private SlidingTabLayout slidMynews;

    //tab相关
    private List<Fragment>mListTabFg;
    private List<String>mListTabTitle;
    private TabLayoutPagerAdapter mTabAdapter;
    private ViewPager vpContent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        initTopTab();

        mListTabTitle = new ArrayList<>();
        mListTabFg = new ArrayList<>();
        mListTabTitle.add("篮球");
        mListTabTitle.add("足球");
        mListTabTitle.add("电竞");
        mListTabTitle.add("综合");

        //添加fragment，setArgument向fragment传递参数，每个tab都是BasketballFragment,仅仅用id区分同一个类
        for(int i = 1;i <= mListTabTitle.size();i++){
            // i runs from 1 to the title count, so the four pages get showid 1, 2, 3 and 4 in the
            // same order as the titles; adding a title adds a page.
            Bundle bundle = new Bundle();
            bundle.putInt("showid",i);
            BasketballFragment fragment = new BasketballFragment();
            fragment.setArguments(bundle);
            mListTabFg.add(fragment);
        }

        //获取viewpager
        vpContent = fd(R.id.vp_content);

        //设置mTabAdapter
        mTabAdapter = new TabLayoutPagerAdapter(getChildFragmentManager(),mListTabFg,mListTabTitle);
        // The child fragment manager is used because these pages are nested inside this fragment.
        vpContent.setAdapter(mTabAdapter);

        //绑定viewpage和tablayout
        slidMynews = fd(R.id.slid_mynews);
        slidMynews.setViewPager(vpContent);

        slidMynews.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {//tab点击事件
                // Selecting any tab, tab 0 included, sets tab 0's title back to normal weight; no
                // other title's typeface is changed here.
                slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        //设置viewpage改变事件
        vpContent.addOnPageChangeListener(this);

        // Applied after the pager, tab strip and listeners are wired, so the first title starts
        // bold until a tab or page is selected.
        slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Selecting a page gives the same reset as the tab listener, turning the first title back
        // to normal weight.
        slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
