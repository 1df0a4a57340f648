/*
 * Tests replying to a post from CommentActivity: first the empty, sensitive-word and blank-text
 * errors, then a reply with one picture, then a quote reply to that comment, and last the author
 * seeing the replies in the message centre. Each reply screen is started from the intent the post
 * page launched. Its result is fed back to the post page, which is how the page learns of the new
 * comment and refreshes its list.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.LikeTest.content;
import static com.ds.dingsheng.activitys.LikeTest.dialog;
import static com.ds.dingsheng.activitys.LikeTest.row;
import static com.ds.dingsheng.activitys.LikeTest.tap;
import static com.ds.dingsheng.activitys.LikeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.NewsReplyFragment;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentActivityTest extends AppTest {

    /** Sends the reply screen's text and hands its result back to the post, as the phone would. */
    private static void send(EssaycontentActivity page, Intent opened, CommentActivity reply, String text) {
        type(reply.getWindow().getDecorView(), R.id.et_replycontent, text);
        click(reply, R.id.tv_send);
        waitUntil("the reply sent", reply::isFinishing);
        // The result is delivered against the same intent that opened the reply screen, so
        // Robolectric matches it to the post page's pending request.
        shadowOf(page).receiveResult(opened, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
    }

    /** Adds the picture to the reply from the gallery, as the phone's gallery hands it back. */
    private static void pickFromGallery(CommentActivity reply, File picture) {
        click(reply, R.id.btn_photo);
        tap(dialog(reply, "choicepic").findViewById(R.id.btn_photofile));
        // The gallery result carries the file's Uri as its data.
        shadowOf(reply).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void replyToPostWithPictureAndQuoteCommentShowUnderPostAndReachAuthor() throws Exception {
        registerAndLogin("13900100007", "abc12345");
        ForumServer.User author = ForumServer.addUser("13900100008", "abc12345", "h10作者");
        ForumServer.Post post = ForumServer.addPost(author, "跑步", "h10回帖帖", "<p>来回帖</p>");
        // Both permissions are granted up front so the gallery and camera choices open without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        EssaycontentActivity page = ReadPostTest.open(post);
        click(page, R.id.tv_issuecomment);
        Intent opened = nextStarted();
        CommentActivity reply = start(CommentActivity.class, opened);
        // A reply to the post itself shows no quoted text.
        assertEquals(View.GONE, reply.findViewById(R.id.tv_replyquotecon).getVisibility());
        click(reply, R.id.tv_send);
        waitForToast("请输入评论内容");
        type(reply.getWindow().getDecorView(), R.id.et_replycontent, "我想赌 博");
        click(reply, R.id.tv_send);
        waitForToast("内容存在敏感词");
        // Whitespace-only text gets a different toast from empty text. The screen must stay open
        // with send clickable again.
        type(reply.getWindow().getDecorView(), R.id.et_replycontent, "   ");
        click(reply, R.id.tv_send);
        waitForToast("发表失败，请稍后重试");
        assertFalse(reply.isFinishing());
        assertTrue(reply.findViewById(R.id.tv_send).isClickable());

        File picture = new File(reply.getCacheDir(), "h10.png");
        // The picture file holds only the four bytes that begin a PNG signature.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        pickFromGallery(reply, picture);
        click(reply, R.id.btn_photo);
        tap(dialog(reply, "choicepic").findViewById(R.id.btn_phototake));
        // A camera shot after the gallery picture is refused, because a reply takes one picture
        // only, and the list keeps a single item.
        shadowOf(reply).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        waitForToast("只能评论单张图片！");
        assertEquals(1, ((RecyclerView) reply.findViewById(R.id.rv_ninepic)).getAdapter().getItemCount());
        type(reply.getWindow().getDecorView(), R.id.et_replycontent, "h10带图回帖");
        touch(reply.findViewById(R.id.tv_send));
        touch(reply.findViewById(R.id.tv_send));   // a second tap while the picture uploads sends nothing more
        waitUntil("the reply sent", reply::isFinishing);
        shadowOf(page).receiveResult(opened, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());

        RecyclerView rv = page.findViewById(R.id.rv_essaycomment);
        waitUntil("the reply under the post", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("h10带图回帖", content(row(rv, 0)));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.layout_nine_grid).getVisibility());
        List<ForumServer.Comment> saved = ForumServer.comments(post.id);
        // Pulls the uploaded path out of the src attribute of the stored HTML to check that the
        // server kept the file.
        String upload = saved.get(0).content.replaceAll(".*src=\"([^\"]+)\".*", "$1");
        assertNotNull(ForumServer.upload(upload));

        ReadPostTest.open(ForumServer.addPost(author, "跑步", "h10另一帖", "<p>另一帖</p>"));   // opened on top, then back
        tap(row(rv, 0).findViewById(R.id.tv_reply));
        opened = nextStarted();
        reply = start(CommentActivity.class, opened);
        // The quote shows the replier's name and text, plus [图片] because the comment has a
        // picture.
        assertEquals("用户0007：h10带图回帖[图片]", text(reply, R.id.tv_replyquotecon));
        pickFromGallery(reply, picture);
        send(page, opened, reply, "h10引用回复");
        waitUntil("the quote under the comment", () -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tv_replyone).equals("用户0007：h10引用回复[图片]"));
        RecyclerView reloaded = ReadPostTest.open(post).findViewById(R.id.rv_essaycomment);
        waitUntil("the quote as the post loads it", () -> reloaded.getAdapter().getItemCount() == 1 && text(row(reloaded, 0), R.id.tv_replyone).equals("用户0007：h10引用回复[图片]"));
        // The quote reply is stored as the post's second comment, with top pointing at the first,
        // and no other comment was added.
        assertEquals(saved.get(0).id, ForumServer.comments(post.id).get(1).top);
        assertEquals(2, ForumServer.comments(post.id).size());

        // Switches to the post's author, whose message centre should list the replies.
        SPUtils.removeUser(page);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        login(main, "13900100008", "abc12345");
        MynewsActivity news = start(MynewsActivity.class);
        RecyclerView notices = fragment(news, NewsReplyFragment.class).getView().findViewById(R.id.rv_newspostbackcontent);
        waitUntil("the reply in the message centre", () -> notices.getAdapter().getItemCount() == 2);
        assertEquals("帖子：h10回帖帖", text(row(notices, 0), R.id.tv_newspostbacktitle));
        assertEquals("收到1条新回复", text(row(notices, 0), R.id.tv_newpostbacknum));
    }
}
