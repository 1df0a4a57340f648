/*
 * Tests the post menu's collect, uncollect and copy-link actions, and the report flow for posts,
 * comments and replies. report taps a menu's 举报 item, then either picks a reason or types text and
 * sends it, and waits for the toast. reports lists what the server stored for one user as type,
 * target id and reason, followed by any text. The report test covers five preset reasons, a
 * duplicate, the daily cap, and a second user who is not capped.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.LikeTest.dialog;
import static com.ds.dingsheng.activitys.LikeTest.row;
import static com.ds.dingsheng.activitys.LikeTest.tap;
import static com.ds.dingsheng.activitys.LikeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CollectReportTest extends AppTest {

    @Test
    public void collectAndUncollectPostAndCopyItsLink() {
        registerAndLogin("13900100011", "abc12345");
        int me = ForumServer.userByPhone("13900100011").id;
        ForumServer.Post post = ForumServer.addPost(ForumServer.addUser("13900100012", null, "h10作者"), "湖人", "h10收藏帖", "<p>收藏</p>");

        EssaycontentActivity page = ReadPostTest.open(post);
        click(page, R.id.iv_issuemore);
        // The menu label follows the collected state: 收藏 before collecting, 取消收藏 after.
        assertEquals("收藏", text(dialog(page, "reportessay"), R.id.tv_collectessay));
        tap(dialog(page, "reportessay").findViewById(R.id.tv_collectessay));
        waitForToast("收藏成功");
        assertTrue(ForumServer.has("collect", me, post.id));
        click(page, R.id.iv_issuemore);
        assertEquals("取消收藏", text(dialog(page, "reportessay"), R.id.tv_collectessay));
        tap(dialog(page, "reportessay").findViewById(R.id.tv_collectessay));
        waitForToast("已取消收藏");
        assertFalse(ForumServer.has("collect", me, post.id));

        click(page, R.id.iv_issuemore);
        // The link is fetched when the menu opens and kept in GetUrlHelper.url, so copying waits
        // until it has arrived.
        waitUntil("the post's link", () -> ("https://www.forum.example/index/post/" + post.id).equals(GetUrlHelper.url));
        tap(dialog(page, "reportessay").findViewById(R.id.tv_copyessaylink));
        waitForToast("链接已复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.forum.example/index/post/" + post.id, clipboard.getText().toString());
    }

    /** In the showing menu, 举报 opens the reasons: tap a reason, or type a text and send it. */
    private static void report(FragmentActivity a, String menu, int item, int reason, String text, String toast) {
        // Clearing old toasts makes waitForToast see only this report's toast, since the same text
        // repeats across reports.
        ShadowToast.reset();
        tap(dialog(a, menu).findViewById(item));
        View reasons = dialog(a, "choicereason");
        if (text != null) type(reasons, R.id.et_reasonanother, text);
        tap(reasons.findViewById(reason));
        waitForToast(toast);
    }

    private static List<String> reports(ForumServer.User u) {
        // For example, a post reported with typed text reads 1/ plus the post id plus /6h10广告.
        return ForumServer.reports().stream().filter(r -> r.uid() == u.id)
                .map(r -> r.type() + "/" + r.tipId() + "/" + r.choose() + r.content()).collect(Collectors.toList());
    }

    @Test
    public void reportPostCommentAndReplyWithEachReasonAndFreeTextRepeatAndDailyLimit() {
        registerAndLogin("13900100013", "abc12345");
        ForumServer.User me = ForumServer.userByPhone("13900100013");
        ForumServer.User author = ForumServer.addUser("13900100014", "abc12345", "h10作者");
        ForumServer.Post first = ForumServer.addPost(author, "湖人", "h10举报帖一", "<p>一</p>");
        ForumServer.Post second = ForumServer.addPost(author, "湖人", "h10举报帖二", "<p>二</p>");
        ForumServer.Comment c1 = ForumServer.addComment(author, first, "h10评论一");
        ForumServer.Comment c2 = ForumServer.addComment(author, first, "h10评论二");
        ForumServer.Comment r1 = ForumServer.addReply(author, c1, "h10回复一");
        ForumServer.Comment r2 = ForumServer.addReply(author, c1, "h10回复二");
        // Making c1 a second older puts c2 in row 0 and c1 in row 1, as the expected reports below
        // show (c2 gets reason 2, c1 gets reason 3).
        c1.time -= 1000;

        EssaycontentActivity page = ReadPostTest.open(first);
        click(page, R.id.iv_issuemore);
        report(page, "reportessay", R.id.tv_reportessay, R.id.report_one, null, "举报成功");
        RecyclerView rv = page.findViewById(R.id.rv_essaycomment);
        waitUntil("the comments", () -> rv.getAdapter().getItemCount() == 2);
        tap(row(rv, 0).findViewById(R.id.iv_showdialog));
        report(page, "reportuser", R.id.tv_dialogreport, R.id.report_two, null, "举报成功");
        tap(row(rv, 1).findViewById(R.id.iv_showdialog));
        report(page, "reportuser", R.id.tv_dialogreport, R.id.report_three, null, "举报成功");

        tap(row(rv, 1).findViewById(R.id.tv_commentnum));
        AllcommentActivity all = LikeTest.next(AllcommentActivity.class);
        RecyclerView replies = all.findViewById(R.id.rv_commentcontent);
        waitUntil("the replies", () -> replies.getAdapter().getItemCount() == 3);
        tap(row(replies, 0).findViewById(R.id.iv_showdialog));
        report(all, "reportuser", R.id.tv_dialogreport, R.id.report_four, null, "举报成功");
        // The header's menu reports c1 itself, which was already reported from the post page, so
        // the server answers that it is a duplicate.
        click(all, R.id.iv_showdialog);
        report(all, "reportuser", R.id.tv_dialogreport, R.id.report_five, null, "您已举报，请勿重复操作");
        tap(row(replies, 1).findViewById(R.id.iv_showdialog));
        report(all, "reportuser", R.id.tv_dialogreport, R.id.report_five, null, "举报成功");

        EssaycontentActivity other = ReadPostTest.open(second);
        click(other, R.id.iv_issuemore);
        // Five reports were accepted (one post, two comments, two replies), so this sixth is
        // refused by the daily limit and not stored.
        report(other, "reportessay", R.id.tv_reportessay, R.id.btn_sendreason, "h10广告", "您今日举报次数已上限，请明日再操作");
        // In this order: 1 is a post, 3 a comment and 2 a reply; the last number is the reason
        // tapped, 1 to 5. The duplicate and the capped report are absent.
        assertEquals(List.of("1/" + first.id + "/1", "3/" + c2.id + "/2", "3/" + c1.id + "/3", "2/" + r1.id + "/4", "2/" + r2.id + "/5"), reports(me));

        // Logging in as the author shows that the limit is counted per user. The same typed report
        // is accepted and stored as reason 6 with its text.
        SPUtils.removeUser(page);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        login(main, "13900100014", "abc12345");
        other = ReadPostTest.open(second);
        click(other, R.id.iv_issuemore);
        report(other, "reportessay", R.id.tv_reportessay, R.id.btn_sendreason, "h10广告", "举报成功");
        assertEquals(List.of("1/" + second.id + "/6h10广告"), reports(author));
    }
}
