/*
 * Checks how a comment with three replies is shown. One reply answers another reply and holds
 * text, an image and more text. Under the post, the comment's row shows its first reply and a
 * count of three. Tapping the quote opens the all-replies screen, which shows the title, the
 * count, the comment's own text and each reply in order.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.LikeTest.content;
import static com.ds.dingsheng.activitys.LikeTest.row;
import static com.ds.dingsheng.activitys.LikeTest.tap;
import static com.ds.dingsheng.activitys.LikeTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AllcommentActivityTest extends AppTest {

    @Test
    public void seeAllRepliesToCommentShowsCountTitleAndList() {
        registerAndLogin("13900100005", "abc12345");
        ForumServer.User me = ForumServer.userByPhone("13900100005");
        ForumServer.User author = ForumServer.addUser("13900100006", null, "h10楼主");
        ForumServer.Post post = ForumServer.addPost(author, "湖人", "h10全部回复帖", "<p>看回复</p>");
        ForumServer.Comment comment = ForumServer.addComment(author, post, "h10评论");
        ForumServer.Comment first = ForumServer.addReply(author, comment, "h10回复一");
        // A reply to a reply, so the list prefixes it with 回复@ and the replied-to author's name.
        // Its content is split into parts, and the last part is the text after the image.
        ForumServer.addReply(me, first, "<p>h10回复二</p><img src=\"/static/h10.png\"/><p>h10再说</p>");
        ForumServer.addReply(author, comment, "h10回复三");

        EssaycontentActivity page = ReadPostTest.open(post);
        RecyclerView rv = page.findViewById(R.id.rv_essaycomment);
        // One item only, because replies appear inside their comment's row rather than as rows of
        // their own.
        waitUntil("the comment", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("h10楼主：h10回复一", text(row(rv, 0), R.id.tv_replyone));
        assertEquals("共3条回复", text(row(rv, 0), R.id.tv_replymore));
        tap(row(rv, 0).findViewById(R.id.tv_quotecontent));

        AllcommentActivity all = LikeTest.next(AllcommentActivity.class);
        RecyclerView replies = all.findViewById(R.id.rv_commentcontent);
        // Three replies give four items, and only the first three rows are read as replies below.
        waitUntil("the replies", () -> replies.getAdapter().getItemCount() == 4);
        assertEquals("3条回复", text(all, R.id.tv_title));
        assertEquals("3", text(all, R.id.tv_commentnum));
        // The first child of the content layout holds the comment's own text.
        assertEquals("h10评论", ((TextView) ((LinearLayout) all.findViewById(R.id.ll_essaycontent)).getChildAt(0)).getText().toString());
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) list.add(content(row(replies, i)));
        assertEquals(List.of("h10回复一", "回复@h10楼主:h10回复二", "h10回复三"), list);
        LinearLayout parts = row(replies, 1).findViewById(R.id.ll_commentcontent);
        assertEquals("h10再说", ((TextView) parts.getChildAt(parts.getChildCount() - 1)).getText().toString());
    }
}
