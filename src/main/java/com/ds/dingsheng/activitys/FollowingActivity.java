/*
 * Shows two tabs, following and followers, for either the signed-in user or another user, as
 * chosen by the launching intent. initView prepares the tab and pager views, then initData fills
 * the title and fragment lists, attaches the adapter, links the tabs to the pager and selects the
 * starting tab. On back, the shown user id is returned with result code 4.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.ds.dingsheng.fragments.BeFollowedFragment;
import com.ds.dingsheng.fragments.FollowcontentFragment;
import com.ds.dingsheng.fragments.UserBeFollowedFragment;
import com.ds.dingsheng.fragments.UserFollowFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 关注和粉丝
 *
 */
public class FollowingActivity extends BaseActivity {

    private TabLayout mTabFollow;
    private List<Fragment> mTabFollowFg;
    private List<String> mTabFollowTitle;
    private ViewPager mVpFollow;
    private TabLayout.Tab tab;
    private TabLayoutPagerAdapter mTabFollowAdapter;
    private Intent it;
    private FollowcontentFragment mFgFollowcontent;
    private BeFollowedFragment fgBeFollowed;
    private UserFollowFragment fgUserFollow;
    private UserBeFollowedFragment fgUserBeFollow;
    private ImageView mIvFollowback;
    private int userId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_following;
    }

    @Override
    protected void initView() {
        mTabFollow=fd(R.id.tab_follow);
        mTabFollowTitle=new ArrayList<>();
        mTabFollowFg=new ArrayList<>();
        mVpFollow=fd(R.id.vp_followcontent);
        mTabFollowAdapter=new TabLayoutPagerAdapter(getSupportFragmentManager(),mTabFollowFg,mTabFollowTitle);
        mIvFollowback=fd(R.id.iv_followback);
        mIvFollowback.setOnClickListener(v->onBackPressed());

        it=getIntent();
        initData();
    }

    private void initData(){
        mTabFollowTitle.add("关注");
        mTabFollowTitle.add("粉丝");

        Bundle bundle=new Bundle();
        // showid defaults to 0 when absent and is passed only to the other-user fragments.
        userId=it.getIntExtra("showid",0);
        bundle.putInt("showid",userId);

        // The intent must carry userorme and showfollow, because equals is called on them directly
        // and a missing extra throws. Any value other than me selects the other-user fragments.
        if(it.getStringExtra("userorme").equals("me")){
            mFgFollowcontent=new FollowcontentFragment();
            mTabFollowFg.add(mFgFollowcontent);
            fgBeFollowed=new BeFollowedFragment();
            mTabFollowFg.add(fgBeFollowed);
        }else{
            fgUserFollow=new UserFollowFragment();
            fgUserFollow.setArguments(bundle);
            mTabFollowFg.add(fgUserFollow);
            fgUserBeFollow=new UserBeFollowedFragment();
            fgUserBeFollow.setArguments(bundle);
            mTabFollowFg.add(fgUserBeFollow);
        }

        // Titles and fragments are both filled in matching order before the adapter is set on the
        // pager: index 0 is following, index 1 is followers.
        for (int i=0;i<mTabFollowTitle.size();i++){
            tab=mTabFollow.newTab();
            tab.setText(mTabFollowTitle.get(i).trim());
            mTabFollow.addTab(tab,i);
        }
        mVpFollow.setAdapter(mTabFollowAdapter);
        mTabFollow.setupWithViewPager(mVpFollow);

        // Selection runs after setupWithViewPager so that the pager moves with the tab; any value
        // other than following opens the followers tab.
        if(it.getStringExtra("showfollow").equals("following")){
            Objects.requireNonNull(mTabFollow.getTabAt(0)).select();
        }else{
            Objects.requireNonNull(mTabFollow.getTabAt(1)).select();
        }
    }

    @Override
    public void onBackPressed() {
        // essayuserid carries the shown id, or 0 when none was passed, with result code 4 whether
        // back comes from the icon or the system.
        Intent intent=new Intent();
        intent.putExtra("essayuserid",userId);
        setResult(4,intent);
        finish();
    }
}
