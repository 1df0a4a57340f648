/*
 * Seeds the forum backend with an author, a post whose body is a video tag followed by a
 * paragraph, a text-only post and one comment on the video post, then drives the app as a user
 * would. The main screen's video tab must list the video post first with an inline player, and
 * tapping that row must open the video content screen for the post's id. That screen is checked
 * for title, author, its own player's source and the trailing paragraph, and a manual refresh
 * after the comment is detached must leave the comment list empty.
 */
package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.views.JzvdStd;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class VideoFeedTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void videoTabListsVideoPostsWithPlayersAndOpensOne() {
        ForumServer.User author = ForumServer.addUser("13900090002", null, "h9视频作者");
        ForumServer.Post video = ForumServer.addPost(author, "英超", "h9扣篮集锦",
                "<video src=\"/uploads/h9dunk.mp4\" style=\"display: block;\" controls=\"\"></video><p>看这一记扣篮</p>");
        // A post in the same section without a video; the list is later awaited to hold more than
        // one item, yet position 0 must still be the video post.
        ForumServer.addPost(author, "英超", "h9文字帖", "<p>没有视频</p>");
        ForumServer.Comment comment = ForumServer.addComment(author, video, "h9好球");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_video);
        VBasketballFragment basketball = null;
        // Picks the child fragment whose arguments carry showid 2; every child must have
        // arguments, and if none matches the lookup at the next line throws on null.
        for (Fragment f : fragment(main, VideoFragment.class).getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("showid") == 2) basketball = (VBasketballFragment) f;
        RecyclerView rv = basketball.getView().findViewById(R.id.rv_issue);
        // Both conditions are needed: the adapter can report items before layout has bound a
        // holder, and findViewHolderForAdapterPosition returns null until then.
        waitUntil("the videos", () -> rv.getAdapter().getItemCount() > 1 && rv.findViewHolderForAdapterPosition(0) != null);

        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("h9扣篮集锦", text(row, R.id.tv_essaytitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_video).getVisibility());
        JzvdStd player = row.findViewById(R.id.jzvd_video);
        // The same relative src resolves to a different host here than in the detail page's player
        // checked further down.
        assertEquals("https://www.static-host.example/uploads/h9dunk.mp4", player.jzDataSource.getCurrentUrl().toString());

        // The click only records the started intent; the test reads it and starts the activity
        // itself with that intent.
        row.performClick();
        Intent open = nextStarted();
        assertEquals(VideocontentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.id, open.getIntExtra("essayid", 0));
        VideocontentActivity page = start(VideocontentActivity.class, open);
        waitUntil("the video post", () -> text(page.getWindow().getDecorView(), R.id.tv_videocontenttitle).equals("h9扣篮集锦"));
        assertEquals("h9视频作者", text(page.getWindow().getDecorView(), R.id.tv_videousername));
        JzvdStd big = page.findViewById(R.id.jzvd_contentvideo);
        assertEquals("https://media.community.example/uploads/h9dunk.mp4", big.jzDataSource.getCurrentUrl().toString());
        LinearLayout body = page.findViewById(R.id.ll_essaycontent);
        // The paragraph that follows the video in the post body ends up as the last child of the
        // body layout.
        assertEquals("看这一记扣篮", ((TextView) body.getChildAt(body.getChildCount() - 1)).getText().toString());

        // its comment gone from the server, a pull to refresh empties the list
        RecyclerView comments = page.findViewById(R.id.rv_essaycomment);
        // Waits for exactly one comment row, so the later empty list shows the refresh replaced
        // what was loaded.
        waitUntil("the comment", () -> comments.getChildCount() == 1);
        comment.pid = 0;
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_essay);
        // Set first so the wait below sees the flag drop when the refresh completes; setRefreshing
        // alone does not call the listener, so the private listener is fetched and invoked
        // directly.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("the empty refresh", () -> !swipe.isRefreshing());
        assertEquals(0, comments.getChildCount());
    }
}
