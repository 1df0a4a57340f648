/*
 * Tests likes on posts, comments and replies, and holds small view helpers that other tests call
 * too. Each like button is tapped twice and must then show 1, so a second tap neither removes nor
 * adds a like. The test waits for the backend's record and compares the toast count with the one
 * taken before, so no toast may appear. row scrolls a list before reading its holder, settle waits
 * a fixed second, and next checks and starts the screen the last tap asked for.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.BasketballFragment;
import com.ds.dingsheng.server.ForumServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LikeTest extends AppTest {

    static View row(RecyclerView rv, int position) {
        // Scrolling and then letting the main loop run lays the row out;
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first text of a comment row (its content). */
    static String content(View row) {
        return ((TextView) ((LinearLayout) row.findViewById(R.id.ll_commentcontent)).getChildAt(0)).getText().toString();
    }

    /** The view of the dialog (BottomDialog) that shows under that tag. */
    static View dialog(FragmentActivity a, String tag) {
        // Returns the view of the DialogFragment shown under that tag; a tag with no fragment
        // fails with a NullPointerException.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    /** Lets the requests in flight answer (e.g. a toast they might show). */
    static void settle() {
        // Waits one second of wall-clock time through waitUntil, whose condition turns true only
        // once the deadline has passed.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("answers", () -> System.currentTimeMillis() > end);
    }

    /** The screen that the last tap started (for a result), started as the phone would. */
    static <T extends Activity> T next(Class<T> c) {
        Intent it = nextStarted();
        // Fails early if the last tap started a different screen from the one the caller expects.
        assertEquals(c.getName(), it.getComponent().getClassName());
        return start(c, it);
    }

    @Test
    public void likePostFromFeedAndFromBottomBarRaisesCountOnce() {
        registerAndLogin("13900100001", "abc12345");
        int me = ForumServer.userByPhone("13900100001").id;
        ForumServer.User author = ForumServer.addUser("13900100002", null, "h10楼主");
        ForumServer.Post feedPost = ForumServer.addPost(author, "湖人", "h10点赞帖", "<p>赞</p>");
        ForumServer.Post pagePost = ForumServer.addPost(author, "湖人", "h10详情帖", "<p>赞</p>");
        // Toasts are counted before any tapping; the equality at the end allows no toast at all
        // during the test.
        int toasts = ShadowToast.shownToastCount();

        MainActivity main = start(MainActivity.class);
        RecyclerView rv = fragment(main, BasketballFragment.class).getView().findViewById(R.id.rv_issue);
        waitUntil("the feed", () -> rv.getAdapter().getItemCount() > 2);
        assertEquals("h10点赞帖", text(row(rv, 1), R.id.tv_essaytitle));
        assertEquals("0", text(row(rv, 1), R.id.good_num));
        tap(row(rv, 1).findViewById(R.id.good_num));
        tap(row(rv, 1).findViewById(R.id.good_num));
        assertEquals("1", text(row(rv, 1), R.id.good_num));
        // The count on screen is checked first, then the backend is polled, since the like request
        // may still be in flight.
        waitUntil("the like", () -> ForumServer.has("zan", me, feedPost.id));

        EssaycontentActivity page = ReadPostTest.open(pagePost);
        assertEquals("0", text(page, R.id.tv_issuegood));
        click(page, R.id.tv_issuegood);
        click(page, R.id.tv_issuegood);
        assertEquals("1", text(page, R.id.tv_issuegood));
        waitUntil("the like", () -> ForumServer.has("zan", me, pagePost.id));
        // Gives late answers a second to show a toast before the counts are compared.
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void likeCommentAndItsReplyRaisesEachCountOnce() {
        registerAndLogin("13900100003", "abc12345");
        int me = ForumServer.userByPhone("13900100003").id;
        ForumServer.User author = ForumServer.addUser("13900100004", null, "h10楼主");
        ForumServer.Post post = ForumServer.addPost(author, "湖人", "h10评论点赞帖", "<p>评</p>");
        ForumServer.Comment comment = ForumServer.addComment(author, post, "h10评论");
        ForumServer.Comment reply = ForumServer.addReply(author, comment, "h10回复");
        int toasts = ShadowToast.shownToastCount();

        EssaycontentActivity page = ReadPostTest.open(post);
        RecyclerView rv = page.findViewById(R.id.rv_essaycomment);
        waitUntil("the comment", () -> rv.getAdapter().getItemCount() == 1);
        tap(row(rv, 0).findViewById(R.id.tv_commentgoodnum));
        tap(row(rv, 0).findViewById(R.id.tv_commentgoodnum));
        assertEquals("1", text(row(rv, 0), R.id.tv_commentgoodnum));
        waitUntil("the comment's like", () -> ForumServer.has("czan", me, comment.id));

        tap(row(rv, 0).findViewById(R.id.tv_commentnum));
        AllcommentActivity all = next(AllcommentActivity.class);
        // The like made on the post page already shows here as 1, and tapping it again keeps it at
        // 1.
        assertEquals("1", text(all, R.id.tv_commentgoodnum));
        click(all, R.id.tv_commentgoodnum);
        assertEquals("1", text(all, R.id.tv_commentgoodnum));
        RecyclerView replies = all.findViewById(R.id.rv_commentcontent);
        waitUntil("the reply", () -> replies.getAdapter().getItemCount() == 2);
        tap(row(replies, 0).findViewById(R.id.tv_commentgoodnum));
        tap(row(replies, 0).findViewById(R.id.tv_commentgoodnum));
        assertEquals("1", text(row(replies, 0), R.id.tv_commentgoodnum));
        waitUntil("the reply's like", () -> ForumServer.has("czan", me, reply.id));
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
