/*
 * Walks a topic area from the community tab. It opens an area and checks its recommend and latest
 * tabs, then follows and unfollows it and checks that the community lists reflect each change. It
 * also covers an area with no posts, refresh and paging in a larger area, and the post button.
 * page reads a tab's list by fragment index. dragToEnd sends whole touch sequences through the
 * root view, so the area's header takes the drag before the list does.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.CommunityFragment;
import com.ds.dingsheng.fragments.CommunityFragmentTest;
import com.ds.dingsheng.fragments.RecommendFeedTest;
import com.ds.dingsheng.server.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class TopicscontentActivityTest extends AppTest {

    private static RecyclerView page(TopicscontentActivity a, int tab) {
        // The tab number is used as the fragment's position in the manager's list, so it assumes
        // the fragments were added in tab order.
        return a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rv_topicscontent);
    }

    private static String text(TopicscontentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger drags the list up on the screen until it shows its end: the area's head folds away first. */
    private static void dragToEnd(RecyclerView rv) {
        Rect shown = new Rect();
        // At most 30 swipes, stopping as soon as the list can no longer scroll down.
        for (int n = 0; n < 30 && rv.canScrollVertically(1); n++) {
            rv.getGlobalVisibleRect(shown);
            long t = SystemClock.uptimeMillis();
            // A swipe starts 5 px above the visible bottom, passes the centre, reaches 5 px below
            // the top and lifts there. With a shown rect from 200 to 1800 the y values are 1795,
            // 1000, 205 and 205, with each event 100 ms after the last.
            int[] ys = {shown.bottom - 5, shown.centerY(), shown.top + 5, shown.top + 5};
            for (int i = 0; i < 4; i++)
                rv.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, shown.centerX(), ys[i], 0));
            idle();
        }
    }

    @Test
    public void openTopicAreaFollowUnfollowAndPostInIt() {
        registerAndLogin("13900120002", "abc12345");
        int me = ForumServer.userByPhone("13900120002").id;
        // Expected order is newest time first, with ties going to the higher id, as the latest tab
        // sorts.
        List<ForumServer.Post> lakers = ForumServer.posts().stream().filter(p -> p.topic.equals("湖人"))
                .sorted(Comparator.comparingLong((ForumServer.Post p) -> -p.time).thenComparingInt(p -> -p.id)).collect(Collectors.toList());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        click(c.get(), R.id.rb_community);
        RecyclerView list = fragment(c.get(), CommunityFragment.class).getView().findViewById(R.id.rv_right);
        waitUntil("篮球", () -> CommunityFragmentTest.areas(list).size() == 3);
        Intent open = CommunityFragmentTest.openArea(list, "湖人");
        // Main is paused while the area is in front and resumed after Back, so the community tab
        // refreshes on return.
        c.pause();
        TopicscontentActivity area = start(TopicscontentActivity.class, open);
        assertEquals("欢迎来到湖人专区", text(area, R.id.tv_topicsintro));
        // The header's count must equal the number of posts on the server with this topic.
        assertEquals("帖子：" + lakers.size(), text(area, R.id.tv_topicspostnum));
        List<String> titles = lakers.stream().map(p -> p.title).collect(Collectors.toList());
        // Recommend order is not fixed, so the test only checks that every shown title belongs to
        // this topic.
        waitUntil("推荐", () -> !rowTexts(page(area, 0), R.id.tv_essaytitle).isEmpty()
                && titles.containsAll(rowTexts(page(area, 0), R.id.tv_essaytitle)));
        waitUntil("最新", () -> {
            page(area, 1).scrollToPosition(0);   // read from the top, wherever an earlier test's player left the list
            return rowTexts(page(area, 1), R.id.tv_essaytitle).indexOf(lakers.get(0).title) == 0;
        });

        // follow: the button turns, and the community row it came from is followed too
        assertEquals(" 关注", text(area, R.id.tv_topicsfollow));
        // The follow label starts with a space. After the tap it must change, and the server must
        // hold a topic follow for this user and area id.
        click(area, R.id.tv_topicsfollow);
        waitUntil("取消关注", () -> text(area, R.id.tv_topicsfollow).equals("取消关注"));
        assertTrue(ForumServer.has("topic", me, open.getIntExtra("showtopicsareaid", 0)));
        area.onBackPressed();
        c.resume();
        // After resuming, the community row's intent must carry "true" as showisfollow.
        assertEquals("true", CommunityFragmentTest.openArea(list, "湖人").getStringExtra("showisfollow"));

        // unfollow from 我的关注: the list empties on return
        click(c.get(), R.id.rb_myfollow);
        waitUntil("我的关注", () -> CommunityFragmentTest.areas(list).equals(List.of("湖人")));
        Intent mine = CommunityFragmentTest.openArea(list, "湖人");
        c.pause();
        TopicscontentActivity followed = start(TopicscontentActivity.class, mine);
        assertEquals("取消关注", text(followed, R.id.tv_topicsfollow));
        click(followed, R.id.tv_topicsfollow);
        waitUntil("关注", () -> text(followed, R.id.tv_topicsfollow).equals(" 关注"));
        assertFalse(ForumServer.has("topic", me, open.getIntExtra("showtopicsareaid", 0)));
        followed.onBackPressed();
        c.resume();
        // Once the only followed area is unfollowed, the followed list is hidden.
        waitUntil("no followed areas", () -> list.getVisibility() == View.GONE);
        // a community tab opened later still shows its areas
        MainActivity later = start(MainActivity.class);
        click(later, R.id.rb_community);
        RecyclerView laterList = fragment(later, CommunityFragment.class).getView().findViewById(R.id.rv_right);
        waitUntil("篮球", () -> CommunityFragmentTest.areas(laterList).size() == 3);
        // an area with no posts: its empty pages leave no loading dialog up
        start(TopicscontentActivity.class, CommunityFragmentTest.openArea(laterList, "勇士"));
        waitUntil("勇士's empty pages", () -> !RecommendFeedTest.dialogShowing());
        // an area of eleven posts: a pull at its top shows the first page again
        ForumServer.User fan = ForumServer.addUser("13900120012", null, "火箭迷");
        // Eleven posts are added in order, so the eleventh is the newest and heads the first page.
        for (int i = 1; i <= 11; i++) ForumServer.addPost(fan, "火箭", "火箭帖" + i, "<p>第" + i + "帖</p>");
        RecyclerView rockets = page(start(TopicscontentActivity.class, CommunityFragmentTest.openArea(laterList, "火箭")), 0);
        waitUntil("火箭's first page", () -> rockets.getAdapter().getItemCount() == 11);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rockets.getParent();
        RecommendFeedTest.pullDown(swipe);
        waitUntil("the refresh", () -> !swipe.isRefreshing());
        // The refresh keeps the same 11 items with the newest on top, so it replaces the page
        // instead of appending to it.
        assertEquals(11, rockets.getAdapter().getItemCount());
        assertEquals("火箭帖11", RecommendFeedTest.row(rockets, 0, R.id.tv_essaytitle));
        // its end loads the eleventh post, once
        dragToEnd(rockets);
        // Waits for at least 12, then settles pending work and asserts exactly 12, so reaching the
        // end triggers a single load.
        waitUntil("火箭's second page", () -> rockets.getAdapter().getItemCount() >= 12);
        LikeTest.settle();
        assertEquals(12, rockets.getAdapter().getItemCount());

        // the post button opens posting with this topic
        TopicscontentActivity again = start(TopicscontentActivity.class, open);
        click(again, R.id.iv_right);
        // The posting dialog is found by its tag. Its photo button starts PhotopostActivity with
        // this area's topic already filled in.
        DialogFragment posting = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("posting");
        posting.getDialog().findViewById(R.id.btn_tophotopost).performClick();
        Intent post = nextStarted();
        assertEquals(PhotopostActivity.class.getName(), post.getComponent().getClassName());
        PhotopostActivity photo = start(PhotopostActivity.class, post);
        assertEquals("湖人", ((TextView) photo.findViewById(R.id.et_phototopics)).getText().toString());
    }
}
