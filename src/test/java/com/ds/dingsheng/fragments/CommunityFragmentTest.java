/*
 * Robolectric tests of the community tab, which shows a list of groups, each holding a grid of
 * topic areas. The helpers flatten that nested layout into strings and tap areas by name. The test
 * checks the groups under each category tab, and that the followed tab needs a login. It then
 * follows an area from its page and sees it listed under the followed tab.
 */
package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.activitys.TopicscontentActivity;
import com.ds.dingsheng.server.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragmentTest extends AppTest {

    /** Each shown group as "group: topic topic ...". */
    public static List<String> areas(RecyclerView rv) {
        // Only rows that are laid out count as children, so rows scrolled out of sight are
        // missing; a basketball row reads "NBA:湖人 勇士 火箭", and a row with its title hidden reads
        // just its topics.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView group = row.findViewById(R.id.tv_righttitle);
            String title = group.getVisibility() == View.VISIBLE ? group.getText() + ":" : "";
            l.add(title + String.join(" ", rowTexts(row.findViewById(R.id.rv_areaitem), R.id.tv_title)));
        }
        return l;
    }

    /** Taps the topic area with that name; returns the intent that opens it. */
    public static Intent openArea(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView grid = rv.getChildAt(i).findViewById(R.id.rv_areaitem);
            // The index in rowTexts is used as the grid's child index, so both must list the
            // children in the same order.
            int at = rowTexts(grid, R.id.tv_title).indexOf(name);
            if (at >= 0) {
                grid.getChildAt(at).performClick();
                idle();
                return nextStarted();
            }
        }
        // Fails the test when no laid-out group holds the name.
        throw new AssertionError("no area " + name);
    }

    @Test
    public void browseAreasAndTopicsAndFollowedAreasOnlyWhenLoggedIn() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_community);
        RecyclerView rv = fragment(main, CommunityFragment.class).getView().findViewById(R.id.rv_right);
        // The groups load after the tab opens, so the test polls until all three basketball groups
        // are laid out.
        waitUntil("篮球", () -> areas(rv).size() == 3);
        assertEquals(List.of("NBA:湖人 勇士 火箭", "CBA:广东宏远 辽宁本钢", "街球:野球场"), areas(rv));
        click(main, R.id.rb_footballl);
        waitUntil("足球", () -> areas(rv).equals(List.of("五大联赛:英超 西甲 意甲", "中国足球:中超 国足")));
        click(main, R.id.rb_game);
        waitUntil("电竞", () -> areas(rv).equals(List.of("MOBA:英雄联盟 王者荣耀 DOTA2", "射击:绝地求生 CS2")));
        click(main, R.id.rb_all);
        waitUntil("综合", () -> areas(rv).equals(List.of("运动生活:健身 跑步", "休闲娱乐:影视 音乐")));
        click(main, R.id.rb_myfollow);
        // Logged out, the followed tab only shows a login toast.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // logged in: follow 英超 from its area page, then 我的关注 lists it
        registerAndLogin("13900120001", "abc12345");
        // A controller is used so this MainActivity can be paused while the area page runs and
        // resumed afterwards.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        click(c.get(), R.id.rb_community);
        RecyclerView list = fragment(c.get(), CommunityFragment.class).getView().findViewById(R.id.rv_right);
        click(c.get(), R.id.rb_footballl);
        waitUntil("足球", () -> areas(list).size() == 2);
        Intent open = openArea(list, "英超");
        assertEquals("五大联赛", open.getStringExtra("showtopics"));
        // The area intent carries its group name and a follow flag as strings; "false" means not
        // yet followed.
        assertEquals("false", open.getStringExtra("showisfollow"));
        c.pause();
        TopicscontentActivity area = start(TopicscontentActivity.class, open);
        click(area, R.id.tv_topicsfollow);
        waitUntil("取消关注", () -> ((TextView) area.findViewById(R.id.tv_topicsfollow)).getText().toString().equals("取消关注"));
        // The follow is checked on the server as a "topic" record for this user and the area id
        // from the intent.
        assertTrue(ForumServer.has("topic", ForumServer.userByPhone("13900120001").id, open.getIntExtra("showtopicsareaid", 0)));
        area.onBackPressed();
        c.resume();
        click(c.get(), R.id.rb_myfollow);
        // A followed area is listed without a group title, so its row reads just "英超".
        waitUntil("我的关注", () -> areas(list).equals(List.of("英超")));
        assertTrue(list.getVisibility() == View.VISIBLE);
    }
}
