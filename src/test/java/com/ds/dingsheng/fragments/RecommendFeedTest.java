/*
 * Robolectric helpers and a test for the recommend tab's category feeds. tab() selects a page in
 * the SlidingTabLayout and finds its BasketballFragment by a "showid" one higher than the tab
 * index. row, loading, dragToEnd and pullDown read and drive the RecyclerView and
 * SwipeRefreshLayout the way a finger would. The test seeds eleven esports posts and empties the
 * general category for its run. It checks newest-first order, paging by ten with a footer row,
 * refreshes that redraw rows without stale pictures or video, and the empty state. The hidden
 * topics are restored in finally.
 */
package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.server.ForumServer;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class RecommendFeedTest extends AppTest {

    static BasketballFragment tab(MainActivity main, int index) {
        RecommendFragment rec = fragment(main, RecommendFragment.class);
        SlidingTabLayout tabs = rec.getView().findViewById(R.id.slid_mynews);
        ((View) tabs.getTitleView(index).getParent()).performClick();
        idle();
        for (Fragment f : rec.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("showid") == index + 1) return (BasketballFragment) f;
        fail("no page " + index);
        // Never reached, since fail() throws; the return is there only to satisfy the compiler.
        return null;
    }

    /** The text of a view in the row at that position, scrolled into sight. */
    public static String row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into sight and laid out first.
        rv.scrollToPosition(position);
        idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Whether the list's last row, in sight, says it is loading more. */
    public static boolean loading(RecyclerView rv) {
        // The footer is the adapter's last item; when it is not laid out the holder is null and
        // the method answers false.
        RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return footer != null && ((TextView) footer.itemView.findViewById(R.id.tv_loadmore)).getText().toString().equals("正在加载...");
    }

    /** A finger drags the list up, again and again, until it shows its end or starts loading more. */
    public static void dragToEnd(RecyclerView rv) {
        // Each drag runs from 5 px above the bottom, through the middle, to 5 px from the top
        // within 300 ms; for an 800 px list that is 795, 400 and 5.
        float x = rv.getWidth() / 2f, h = rv.getHeight();
        // At most 30 drags are made, stopping early when the list cannot scroll further or its
        // footer shows loading.
        for (int n = 0; n < 30 && rv.canScrollVertically(1) && !loading(rv); n++) {
            long t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 5, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, h / 2, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 5, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 5, 0));
            idle();
        }
    }

    /** What a pull past the threshold ends in: the spinner shows and the layout tells its listener. */
    public static void pullDown(SwipeRefreshLayout swipe) {
        // setRefreshing(true) alone does not call the refresh listener, so the listener is read
        // from the private field "mListener" and called directly.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
    }

    public static boolean dialogShowing() {
        // True while any dialog shown so far is still open, such as one shown while a page loads.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    @Test
    public void categoryTabsListNewestFirstLoadMoreRefreshAndEmptyCategory() {
        ForumServer.User author = ForumServer.addUser("13900090001", null, "h9作者");
        // The posts are added oldest first, so "h9帖子11" is the newest.
        for (int i = 1; i <= 11; i++) ForumServer.addPost(author, "王者荣耀", "h9帖子" + i, "<p>第" + i + "帖</p>");
        // the 综合 category, emptied for this test
        Map<ForumServer.Post, String> hidden = new HashMap<>();
        for (ForumServer.Post p : ForumServer.posts())
            if (List.of("健身", "跑步", "影视", "音乐").contains(p.topic)) hidden.put(p, p.topic);
        hidden.keySet().forEach(p -> p.topic = "h9下架");
        try {
            MainActivity main = start(MainActivity.class);
            BasketballFragment esports = tab(main, 2);
            RecyclerView rv = esports.getView().findViewById(R.id.rv_issue);
            // A page holds ten posts plus the footer row, so eleven items means the first page has
            // arrived.
            waitUntil("the first page", () -> rv.getAdapter().getItemCount() == 11);
            assertEquals("h9帖子11", row(rv, 0, R.id.tv_essaytitle));
            assertEquals("h9帖子10", row(rv, 1, R.id.tv_essaytitle));

            dragToEnd(rv);
            waitUntil("the next page", () -> rv.getAdapter().getItemCount() > 11);
            // Position 10 holds the oldest seeded post, the first row of the second page.
            assertEquals("h9帖子1", row(rv, 10, R.id.tv_essaytitle));
            long esportsPosts = ForumServer.posts().stream().filter(p -> List.of("英雄联盟", "王者荣耀", "DOTA2", "绝地求生", "CS2").contains(p.topic)).count();
            // One more idle lets any late page arrive before the count is checked.
            idle();
            // After two pages the list holds at most twenty posts plus the footer; with fifteen
            // esports posts, for example, it holds sixteen items.
            assertEquals(Math.min(20, esportsPosts) + 1, rv.getAdapter().getItemCount());

            ForumServer.addPost(author, "王者荣耀", "h9新帖", "<p>刚发的</p><img src=\"/static/h9.png\"/>");
            rv.scrollToPosition(0);
            // The list is back at the top before the pull, as a real pull-to-refresh needs.
            idle();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) esports.getView();
            pullDown(swipe);
            // A refresh reloads only the first page, so the count returns to eleven with the new
            // post first.
            waitUntil("the refreshed first page", () -> rv.getAdapter().getItemCount() == 11 && "h9新帖".equals(row(rv, 0, R.id.tv_essaytitle)));
            assertEquals("h9帖子11", row(rv, 1, R.id.tv_essaytitle));
            // again: a post without pictures shows none, in whichever row view it is drawn
            pullDown(swipe);
            // Waiting for the spinner to stop makes sure the check reads the finished refresh, not
            // the list from before it.
            waitUntil("the second refresh", () -> !swipe.isRefreshing() && "h9帖子11".equals(row(rv, 1, R.id.tv_essaytitle)));
            assertEquals(0, ((ViewGroup) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_nine_grid)).getChildCount());
            // nor a video: a post without one above a video post, in whichever row view it is drawn
            ForumServer.addPost(author, "王者荣耀", "h9视频帖", "<video src=\"/uploads/h9.mp4\"></video>");
            pullDown(swipe);
            waitUntil("the video first", () -> !swipe.isRefreshing() && "h9视频帖".equals(row(rv, 0, R.id.tv_essaytitle)));
            ForumServer.addPost(author, "王者荣耀", "h9文字帖", "<p>没有视频</p>");
            pullDown(swipe);
            waitUntil("the text first", () -> !swipe.isRefreshing() && "h9文字帖".equals(row(rv, 0, R.id.tv_essaytitle)));
            // The text post's row may be drawn in a view that held the video post, yet its video
            // area must stay hidden.
            assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_video).getVisibility());

            RecyclerView empty = tab(main, 3).getView().findViewById(R.id.rv_issue);
            // The emptied category shows only its footer, reading no more, with no dialog left
            // open.
            waitUntil("the empty state", () -> empty.getAdapter().getItemCount() == 1 && !dialogShowing()
                    && "没有更多了".equals(row(empty, 0, R.id.tv_loadmore)));
        } finally {
            // Runs even when an assertion fails, so later tests see the general category's posts
            // again.
            hidden.forEach((p, topic) -> p.topic = topic);
        }
    }
}
