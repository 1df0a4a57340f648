/*
 * Shares a post to WeChat, QQ and Weibo from the post page's share dialog, and a video post from
 * the video page's own buttons. Before the apps are installed each button only shows a toast. Once
 * they are installed, each share launches an intent carrying the post's link, and a successful
 * reply from the app is logged on the server as a "forward". GetUrlHelper.url is a single static
 * link, so the test waits for it to name the post in front and pauses and resumes the post page
 * around the video page.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.LikeTest.dialog;
import static com.ds.dingsheng.activitys.LikeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.Intent;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.phone.Apps;
import com.ds.dingsheng.server.ForumServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    /**
     * Prefix of a post's share link; the post id is appended, so post 42 gives this prefix
     * followed by 42.
     */
    private static final String LINK = "https://www.forum.example/index/post/";

    /**
     * Opens the share dialog from the bottom bar, finds it by tag and taps one of its icons.
     */
    private static void share(EssaycontentActivity page, int icon) {
        click(page, R.id.tv_issueshare);
        tap(dialog(page, "shareessay").findViewById(icon));
    }

    @Test
    public void sharePostToWechatQqAndWeiboFromShareDialogAndVideoPage() {
        registerAndLogin("13900100009", "abc12345");
        int me = ForumServer.userByPhone("13900100009").id;
        ForumServer.User author = ForumServer.addUser("13900100010", null, "h10作者");
        ForumServer.Post post = ForumServer.addPost(author, "湖人", "h10分享帖", "<p>分享</p>");
        ForumServer.Post video = ForumServer.addPost(author, "湖人", "h10视频帖", "<video src=\"/uploads/h10.mp4\"></video>");

        EssaycontentActivity page = ReadPostTest.open(post);
        share(page, R.id.iv_sharewechat);
        share(page, R.id.iv_shareqq);
        share(page, R.id.iv_sharesina);
        // Each missing app gets its own toast and no intent is started.
        assertTrue(ShadowToast.showedToast("手机未安装微信客户端"));
        assertTrue(ShadowToast.showedToast("手机未安装QQ客户端"));
        assertTrue(ShadowToast.showedToast("手机未安装微博客户端"));

        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) Apps.install(app);
        // The link is fetched after the page opens, so sharing waits until the static url names
        // this post.
        waitUntil("the post's link", () -> (LINK + post.id).equals(GetUrlHelper.url));
        share(page, R.id.iv_shareqq);
        Intent qq = nextStarted();
        assertEquals(LINK + post.id, qq.getStringExtra("targetUrl"));
        // Answering the QQ intent with RESULT_OK is what logs the share: the server must then
        // record a forward by this user for the post.
        shadowOf(page).receiveResult(qq, Activity.RESULT_OK, new Intent());
        waitUntil("the share logged", () -> ForumServer.has("forward", me, post.id));
        share(page, R.id.iv_sharewechat);
        // This WeChat share gets no reply and is not logged, so the post's count later reaches 2
        // from its two QQ shares alone.
        assertEquals(LINK + post.id, nextStarted().getStringExtra("_wxwebpageobject_webpageUrl"));

        getInstrumentation().callActivityOnPause(page);   // the video page opens over the post
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VideocontentActivity.class)
                .putExtra("essayid", video.id).putExtra("videourl", video.video).putExtra("isgone", "ungone");
        VideocontentActivity videoPage = start(VideocontentActivity.class, it);
        // The video page writes its own link into the same static url, replacing the post's.
        waitUntil("the video post's link", () -> (LINK + video.id).equals(GetUrlHelper.url));
        click(videoPage, R.id.civ_videowechat);
        assertEquals(LINK + video.id, nextStarted().getStringExtra("_wxwebpageobject_webpageUrl"));
        wechatAnswers(new SendMessageToWX.Resp());   // the WeChat app reports the share done
        waitUntil("the WeChat share logged", () -> ForumServer.count("forward", video.id) == 1);
        click(videoPage, R.id.civ_videosina);
        Intent weibo = nextStarted();
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.readFromBundle(weibo.getExtras());
        // The Weibo message is rebuilt from the intent's extras to read the web page link.
        assertEquals(LINK + video.id, ((WebpageObject) message.mediaObject).actionUrl);
        // Error code 0 in the reply marks success and raises the video's forwards from 1 (the
        // WeChat share) to 2.
        shadowOf(videoPage).receiveResult(weibo, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        waitUntil("the share logged", () -> ForumServer.count("forward", video.id) == 2);

        // back on the post under the video page: its share is its own
        getInstrumentation().callActivityOnResume(page);
        share(page, R.id.iv_shareqq);
        Intent qqAgain = nextStarted();
        // The resumed post page must again share its own post: the QQ summary is its title, and
        // this reply brings its forwards to 2.
        assertEquals(post.title, qqAgain.getStringExtra("summary"));
        shadowOf(page).receiveResult(qqAgain, Activity.RESULT_OK, new Intent());
        waitUntil("the post's second share logged", () -> ForumServer.count("forward", post.id) == 2);
    }

}
