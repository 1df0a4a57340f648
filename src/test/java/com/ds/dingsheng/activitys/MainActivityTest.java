package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.CommunityFragment;
import com.ds.dingsheng.fragments.RecommendFragment;
import com.ds.dingsheng.fragments.UnloginmeFragment;
import com.ds.dingsheng.fragments.VideoFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    private static boolean shown(FragmentManager fm, Class<?> c) {
        for (Fragment f : fm.getFragments()) if (c.isInstance(f) && f.isVisible()) return true;
        return false;
    }

    @Test
    public void tabsShowRecommendCommunityVideoAndLoggedOutMe() {
        MainActivity main = start(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(shown(fm, RecommendFragment.class));

        click(main, R.id.rb_community);
        assertTrue(shown(fm, CommunityFragment.class));
        click(main, R.id.rb_video);
        assertTrue(shown(fm, VideoFragment.class));
        click(main, R.id.rb_me);
        assertTrue(shown(fm, UnloginmeFragment.class));
    }
}
