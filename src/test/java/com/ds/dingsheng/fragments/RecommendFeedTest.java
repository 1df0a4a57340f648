package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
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
        return null;
    }

    /** The text of a view in the row at that position, scrolled into sight. */
    static String row(RecyclerView rv, int position, int id) {
        rv.scrollToPosition(position);
        idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** What a pull past the threshold ends in: the spinner shows and the layout tells its listener. */
    static void pullDown(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
    }

    static boolean dialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    @Test
    public void categoryTabsListNewestFirstLoadMoreRefreshAndEmptyCategory() {
        ForumServer.User author = ForumServer.addUser("13900090001", null, "h9作者");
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
            waitUntil("the first page", () -> rv.getAdapter().getItemCount() == 11);
            assertEquals("h9帖子11", row(rv, 0, R.id.tv_essaytitle));
            assertEquals("h9帖子10", row(rv, 1, R.id.tv_essaytitle));

            rv.smoothScrollToPosition(10);
            waitUntil("the next page", () -> rv.getAdapter().getItemCount() > 11);
            assertEquals("h9帖子1", row(rv, 10, R.id.tv_essaytitle));

            ForumServer.addPost(author, "王者荣耀", "h9新帖", "<p>刚发的</p>");
            rv.scrollToPosition(0);
            idle();
            pullDown((SwipeRefreshLayout) esports.getView());
            waitUntil("the refreshed first page", () -> rv.getAdapter().getItemCount() == 11 && "h9新帖".equals(row(rv, 0, R.id.tv_essaytitle)));
            assertEquals("h9帖子11", row(rv, 1, R.id.tv_essaytitle));

            RecyclerView empty = tab(main, 3).getView().findViewById(R.id.rv_issue);
            waitUntil("the empty state", () -> empty.getAdapter().getItemCount() == 1 && !dialogShowing()
                    && "没有更多了".equals(row(empty, 0, R.id.tv_loadmore)));
        } finally {
            hidden.forEach((p, topic) -> p.topic = topic);
        }
    }
}
