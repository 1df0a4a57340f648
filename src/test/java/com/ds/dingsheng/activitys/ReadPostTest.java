/*
 * Drives the post page end to end against ForumServer. It seeds an author, a reader, a post with
 * two paragraphs and two images, twelve comments and one reply, then opens EssaycontentActivity.
 * It checks the body, both comment orders with paging, the menu refresh, pull to refresh and the
 * bottom bar. open starts the page from an intent carrying the post id and is reused by ShareTest;
 * comments reads the first text of every row; more scrolls to the end and taps show-more.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.views.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ReadPostTest extends AppTest {

    /**
     * Returns only after the body layout has at least one child, so callers can read the title and
     * body right away without waiting again.
     */
    static EssaycontentActivity open(ForumServer.Post post) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EssaycontentActivity.class);
        it.putExtra("essayid", post.id);
        it.putExtra("isgone", "ungone");
        EssaycontentActivity page = start(EssaycontentActivity.class, it);
        waitUntil("the post", () -> ((LinearLayout) page.findViewById(R.id.ll_essaycontent)).getChildCount() > 0);
        return page;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the adapter's rows are bound. Every position must have a laid-out view
     * holder, or findViewHolderForAdapterPosition gives null and the loop throws. Child 0 of each
     * row's content layout holds the comment text.
     */
    private static List<String> comments(RecyclerView rv) {
        idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            LinearLayout content = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_commentcontent);
            l.add(((TextView) content.getChildAt(0)).getText().toString());
        }
        return l;
    }

    /** Scrolls to the bottom, where "more comments" shows, and taps it. */
    private static void more(EssaycontentActivity page) {
        ScrollView scroll = page.findViewById(R.id.scroll_comment);
        // The offset is content height minus viewport height, the largest valid y: a 3000-pixel
        // child in a 1200-pixel view scrolls to 1800. Idling lets the scroll settle so show-more
        // is in place before the click.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        idle();
        click(page, R.id.tv_showmore);
    }

    @Test
    public void readPostWithPicturesCommentsInNewAndHotOrderMorePagesAndBottomBar() {
        ForumServer.User author = ForumServer.addUser("13900090003", null, "h9楼主");
        ForumServer.User reader = ForumServer.addUser("13900090004", null, "h9读者");
        ForumServer.Post post = ForumServer.addPost(author, "湖人", "h9图文帖",
                "<p>第一段</p><img src=\"/static/h9/a.png\"/><p>第二段</p><img src=\"/static/h9/b.png\"/>");
        // Comments are spaced one second apart starting a minute ago, so comment 12 is the newest
        // and comment 1 the oldest. Only comment 1 gets a user array, holding the reader, and that
        // puts it first in hot order as asserted below.
        long t0 = System.currentTimeMillis() - 60000;
        for (int i = 1; i <= 12; i++)
            ForumServer.addComment(i % 2 == 0 ? reader : author, post, "h9评论" + i, i == 1 ? new ForumServer.User[]{reader} : new ForumServer.User[0]).time = t0 + i * 1000;
        // Adds the reply under the comment at index 11 of the server's list for this post.
        ForumServer.addReply(author, ForumServer.comments(post.id).get(11), "h9回复");

        EssaycontentActivity page = open(post);
        assertEquals("h9图文帖", text(page, R.id.tv_essaycontenttitle));
        assertEquals("h9楼主", text(page, R.id.tv_essayusername));
        LinearLayout body = page.findViewById(R.id.ll_essaycontent);
        // The HTML becomes four children in source order: text, image, text, image.
        assertEquals(4, body.getChildCount());
        assertEquals("第一段", ((TextView) body.getChildAt(0)).getText().toString());
        assertTrue(body.getChildAt(1) instanceof ImageView);
        assertEquals("第二段", ((TextView) body.getChildAt(2)).getText().toString());
        assertTrue(body.getChildAt(3) instanceof ImageView);

        RecyclerView rv = page.findViewById(R.id.rv_essaycomment);
        // A page holds ten comments: the first load shows 10 of the 12, newest first, and
        // show-more adds the other 2, ending with the oldest.
        waitUntil("the newest comments", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("h9评论12", comments(rv).get(0));
        more(page);
        waitUntil("the older comments", () -> rv.getAdapter().getItemCount() == 12);
        assertEquals("h9评论1", comments(rv).get(11));

        // The label names the order that the next tap switches to. After the tap the label shows
        // the other text, and the list reloads in hot order.
        assertEquals("最热回复", text(page, R.id.tv_replytime));
        click(page, R.id.ll_change);
        assertEquals("最新回复", text(page, R.id.tv_replytime));
        waitUntil("the hottest comments", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("h9评论1", comments(rv).get(0));
        // its row showed the newest comment, which has a reply: its own count of 0 opens no reply list
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_commentnum).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        more(page);
        waitUntil("the rest in hot order", () -> rv.getAdapter().getItemCount() == 12);
        // A set of all row texts with size 12 shows that the second hot page repeats nothing from
        // the first.
        assertEquals(12, new HashSet<>(comments(rv)).size());

        // 刷新 in the menu loads the post and its first page again, once
        click(page, R.id.iv_issuemore);
        // The menu dialog is found by its tag. Refresh must rebuild the four body children and
        // reset the comments to the first page, so the next show-more gives exactly 12 distinct
        // rows and not a page appended twice.
        LikeTest.tap(LikeTest.dialog(page, "reportessay").findViewById(R.id.tv_dialogrefresh));
        waitUntil("the post and its first page again", () -> body.getChildCount() == 4 && rv.getAdapter().getItemCount() >= 10);
        more(page);
        waitUntil("both pages once", () -> rv.getAdapter().getItemCount() == 12);
        assertEquals(12, new HashSet<>(comments(rv)).size());
        // the comments gone from the server, a pull to refresh empties the list
        for (ForumServer.Comment c : ForumServer.comments(post.id)) c.pid = 0;
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_essay);
        // setRefreshing does not notify the listener, so the private mListener is fetched by
        // reflection and called directly, as a user's pull would call it.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("the empty refresh", () -> !swipe.isRefreshing());
        // An empty adapter leaves the RecyclerView with no child views at all.
        assertEquals(0, rv.getChildCount());

        // No one is logged in here. The like and share counts read zero and the menu still opens,
        // but the comment button starts LoginActivity.
        assertEquals("0", text(page, R.id.tv_issuegood));
        assertEquals("分享 0", text(page, R.id.tv_issueshare));
        click(page, R.id.iv_issuemore);
        assertTrue(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("reportessay")).getDialog().isShowing());
        click(page, R.id.tv_issuecomment);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
