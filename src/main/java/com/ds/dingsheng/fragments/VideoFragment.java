/*
 * Hosts a swipeable set of four video-list pages under a sliding tab strip. initView builds
 * parallel title and page lists, hands both to a pager adapter on the child fragment manager, and
 * links the tab strip to the ViewPager so swipes and tab taps stay in step. The first tab title
 * starts bold and is set back to normal on the first tab or page selection. Leaving the fragment
 * stops every video player.
 */
package com.ds.dingsheng.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    private SlidingTabLayout slidMynews;
    private List<Fragment> mListTabFg;
    private List<String> mListTabTitle;
    private TabLayoutPagerAdapter mTabAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView(View inflate, Bundle savedInstanceState) {
        initTopTab();
        //装填标题
        mListTabTitle = new ArrayList<>();
        //装填界面
        mListTabFg = new ArrayList<>();
        mListTabTitle.add("篮球");
        mListTabTitle.add("足球");
        mListTabTitle.add("电竞");
        mListTabTitle.add("综合");
        // Counting from 1 gives the pages showid values 1 to 4 in title order, so the page at
        // index n gets showid n+1. Adding a title here adds a matching page automatically.
        for(int i = 1 ; i<= mListTabTitle.size(); i++){
            Bundle bundle = new Bundle();
            bundle.putInt("showid",i);
            VBasketballFragment basketballfragment = new VBasketballFragment();
            basketballfragment.setArguments(bundle);
            mListTabFg.add(basketballfragment);
        }
        ViewPager vpContent = fd(R.id.vp_content);
        // Titles and pages are paired by index, so both lists must keep the same length and order.
        // The child fragment manager is used because these pages live inside this fragment.
        mTabAdapter = new TabLayoutPagerAdapter(getChildFragmentManager(), mListTabFg, mListTabTitle);
        vpContent.setAdapter(mTabAdapter);
        slidMynews = fd(R.id.slid_mynews);
        //设置ViewPager和TabLayout的滑动关联
        slidMynews.setViewPager(vpContent);
        slidMynews.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only title 0 is ever restyled. This and onPageSelected both clear its bold
                // whatever position was chosen.
                slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vpContent.addOnPageChangeListener(this);

        //设置第一个Tab字体加粗
        slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing all players on pause stops any playing video once this fragment is no longer
        // in front.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

       slidMynews.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
