/*
 * Shows the message screen as three tabs backed by a ViewPager: followers, replies and system
 * messages. initData fills the title and fragment lists in matching order before the adapter is
 * built. Unread counts from the fannum and systemnum extras then become tab badges, and selecting
 * or swiping to a tab hides its badge. The screen opens on the replies tab.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.ds.dingsheng.fragments.NewsFansFragment;
import com.ds.dingsheng.fragments.NewsReplyFragment;
import com.ds.dingsheng.fragments.NewsSystemFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;
import java.util.List;

public class MynewsActivity extends BaseActivity{
    private Intent intent;
    private ViewPager mVpMynewsContent;
    private SlidingTabLayout slidMynews;
    private NewsSystemFragment fgSystemcontent;
    private NewsFansFragment fgNewsFans;
    private TabLayoutPagerAdapter mTabAdapter;
    private List<Fragment> mListTabFg;
    private List<String> mListTabTitle;
    /**
     * Static, so the latest counts are shared by every instance of this screen.
     */
    private static int fansNum;
    private static int systemNum;

    @Override
    protected void initView(){
        initNavBar(true,R.drawable.ic_back,true,"我的消息",false,false);
        intent=getIntent();
        mListTabTitle = new ArrayList<>();
        mListTabFg = new ArrayList<>();

        // The fans and system fragments are kept in fields, while the reply fragment is created
        // inline; all three are added to mListTabFg in initData.
        fgNewsFans = new NewsFansFragment();
        fgSystemcontent = new NewsSystemFragment();

        // Must run before the adapter is created, because the adapter is built from these lists.
        initData();
        View decorView = getWindow().getDecorView();
        //从decorView中获取控件
        mVpMynewsContent = decorView.findViewById(R.id.vp_mynewscontent);
        mTabAdapter = new TabLayoutPagerAdapter(getSupportFragmentManager(),mListTabFg,mListTabTitle);
        mVpMynewsContent.setAdapter(mTabAdapter);
        slidMynews = decorView.findViewById(R.id.slid_mynews);
        slidMynews.setViewPager(mVpMynewsContent);
        // Both this listener and the page listener below hide the badge, so it clears whether the
        // tab is tapped or the page is swiped.
        slidMynews.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                slidMynews.hideMsg(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mVpMynewsContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                slidMynews.hideMsg(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        fansNum=intent.getIntExtra("fannum",0);
        // A nonzero fannum count gets a badge on tab 0 in the main color, offset by the tab
        // layout's width plus 24.
        if (fansNum!=0){
            MsgView msgView = slidMynews.getMsgView(0);
            if (msgView!=null){
                msgView.setBackgroundColor(getResources().getColor(R.color.mainColor));
            }
            slidMynews.showMsg(0,fansNum);
            slidMynews.setMsgMargin(0,slidMynews.getWidth()+24,10);
        }
        systemNum=intent.getIntExtra("systemnum",0);
        // A nonzero systemnum count gets a badge the same way, with its own indices and an offset
        // of 16.
        if (systemNum!=0){
            MsgView msgView = slidMynews.getMsgView(2);
            if (msgView!=null){
                msgView.setBackgroundColor(getResources().getColor(R.color.mainColor));
            }
            slidMynews.showMsg(3,systemNum);
            slidMynews.setMsgMargin(3,slidMynews.getWidth()+16,10);
        }
        // Index 1 is the replies tab.
        slidMynews.setCurrentTab(1);
    }

    private void initData(){
        // Titles and fragments share indices, so 关注我 pairs with NewsFansFragment, 回复 with
        // NewsReplyFragment and 系统消息 with NewsSystemFragment.
        String[] title=new String[]{"关注我","回复","系统消息"};
        for (String x : title) {
            mListTabTitle.add(x);
        }
        mListTabFg.add(fgNewsFans);
        mListTabFg.add(new NewsReplyFragment());
        mListTabFg.add(fgSystemcontent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mynews;
    }

}
