/*
 * Robolectric tests that post a video from start to finish and check the video post screen's
 * validation. The first test logs in and opens the post screen from the video tab. It picks a
 * topic through the picker's search and has a gallery video refused for size before taking a
 * camera recording. It then sends through the in-process ForumServer, checks the stored post, and
 * plays it from the basketball video feed. The second test checks the order of the send checks,
 * and that a later post screen starts without the video chosen on an earlier one.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.TopicsearchFragment;
import com.ds.dingsheng.fragments.VBasketballFragment;
import com.ds.dingsheng.fragments.VideoFragment;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.GetPhoto;

import cn.jzvd.Jzvd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class VideopostActivityTest extends AppTest {

    /**
     * Casts the found view to TextView, so it fails with a ClassCastException if the id belongs to
     * another kind of view, or a NullPointerException if the id is absent.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void postVideoThenItShowsInTheVideoFeedAndPlays() throws Exception {
        // The phone number appears in no other test in these files, so this account cannot clash
        // with accounts registered elsewhere.
        registerAndLogin("13900120005", "abc12345");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_video);
        // The controller is kept so the post screen can be resumed after the topic picker hands
        // control back.
        ActivityController<VideopostActivity> c = PhotopostActivityTest.openPost(fragment(main, VideoFragment.class), R.id.btn_tovideopost, VideopostActivity.class);
        VideopostActivity post = c.get();

        // the topic, found by the picker's search
        TopicschoiceActivity picker = PhotopostActivityTest.openPicker(c, R.id.et_videotopics, "video");
        click(picker, R.id.iv_right);
        type(picker.getWindow().getDecorView(), R.id.et_topicssearch, "湖");
        idle();
        RecyclerView found = fragment(picker, TopicsearchFragment.class).getView().findViewById(R.id.rv_topicssearch);
        // The search results can arrive after idle(), so the test polls until the row text shows
        // up instead of reading the list once.
        waitUntil("湖人", () -> rowTexts(found, R.id.tv_rvtopicsarea).contains("湖人"));
        PhotopostActivityTest.tapRow(found, R.id.tv_rvtopicsarea, "湖人");
        // The tap only records an intent to start the post screen; that intent is checked but not
        // launched, and resuming the existing controller is what makes the chosen topic appear.
        assertEquals(VideopostActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.resume();
        assertEquals("湖人", text(post, R.id.et_videotopics));
        type(post.getWindow().getDecorView(), R.id.et_videotitle, "湖人绝杀集锦");
        type(post.getWindow().getDecorView(), R.id.et_videocontent, "最后两秒的三分");

        // a video over 100M from the gallery is refused; one recorded with the camera is taken, with a cover
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(post, R.id.tv_selectvideo);
        PhotopostActivityTest.dialogClick(post, "choicevideo", R.id.btn_photofile);
        File big = new File(post.getCacheDir(), "big.mp4");
        // 101L << 20 is 101 × 1,048,576 = 105,906,176 bytes, just over 100 MiB; setLength makes
        // the file that long without writing any content.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(101L << 20); }
        // The gallery pick is answered through the shadow, which delivers RESULT_OK with the file
        // Uri to the screen's activity-result handling.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("视频不能超过100M", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, post.findViewById(R.id.rl_video).getVisibility());
        click(post, R.id.tv_selectvideo);
        PhotopostActivityTest.dialogClick(post, "choicevideo", R.id.btn_phototake);
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        // The camera answer carries no data intent, so the screen must read the recording from
        // GetPhoto.mTempVideoPath; the bytes are written there first and compared with the upload
        // later.
        File recorded = new File(GetPhoto.mTempVideoPath);
        byte[] video = "a recorded clip".getBytes();
        Files.write(recorded.toPath(), video);
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_video).getVisibility());

        // a send while the backend is out of reach fails, and can be sent again
        PeopleTest.offline(() -> {
            click(post, R.id.btn_send);
            waitForToast("网络延迟，请稍后重试");
        });
        click(post, R.id.btn_send);
        // The second click lands while the first send is still running and gets only the
        // in-progress toast, so a single post is sent.
        click(post, R.id.btn_send);
        assertEquals("正在发布中，请耐心等待~", ShadowToast.getTextOfLatestToast());
        waitForToast("发布成功");
        assertTrue(post.isFinishing());
        // The post screen is taken through pause, stop and destroy before a fresh MainActivity is
        // started for the feed.
        c.pause().stop().destroy();
        // The newest entry in ForumServer.posts() is taken to be the post just sent.
        ForumServer.Post p = ForumServer.posts().get(ForumServer.posts().size() - 1);
        assertEquals("湖人", p.topic);
        assertEquals("湖人绝杀集锦", p.title);
        // The uploaded bytes equal the bytes written to the recording path, so the clip is stored
        // unchanged; a cover must also have been uploaded.
        assertArrayEquals(video, ForumServer.upload(p.video));
        assertNotNull(ForumServer.upload(p.cover));
        // Only the end of the content is compared, because the stored content may hold more before
        // the typed text.
        assertTrue(p.content.endsWith("最后两秒的三分"));

        // the 篮球 video feed shows it first; its player plays the uploaded file
        MainActivity feed = start(MainActivity.class);
        click(feed, R.id.rb_video);
        VBasketballFragment basketball = null;
        // Each child fragment must carry arguments, or getArguments() returns null and the loop
        // throws; the page whose "showid" is 1 is the basketball feed.
        for (Fragment f : fragment(feed, VideoFragment.class).getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("showid") == 1) basketball = (VBasketballFragment) f;
        RecyclerView rows = basketball.getView().findViewById(R.id.rv_issue);
        // An index of 0 means the new post is the first row of the feed.
        waitUntil("video feed", () -> rowTexts(rows, R.id.tv_essaytitle).indexOf("湖人绝杀集锦") == 0);
        Jzvd player = rows.getChildAt(0).findViewById(R.id.jzvd_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith(p.video));
        player.startButton.performClick();
        idle();
        // on mobile data the player first asks; go on
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Jzvd.CURRENT_JZVD is the library's static record of the active player; the PREPARING
        // state means playback has begun loading the file.
        assertEquals(player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
    }

    /**
     * Checks that a video left on a finished screen does not carry over, which picks are refused,
     * and the order in which send reports missing or bad fields.
     */
    @Test
    public void videoPostChecksInTurnAndTakesTextAfterAnEarlierScreenHadAVideo() throws IOException {
        registerAndLogin("13900120006", "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideopostActivity earlier = start(VideopostActivity.class);
        click(earlier, R.id.tv_selectvideo);
        PhotopostActivityTest.dialogClick(earlier, "choicevideo", R.id.btn_photofile);
        File clip = new File(earlier.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "clip".getBytes());
        shadowOf(earlier).receiveResult(shadowOf(earlier).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // This earlier screen picked a clip and then finished; the later screen below must still
        // send with no video.
        earlier.finish();

        VideopostActivity post = start(VideopostActivity.class);
        View root = post.getWindow().getDecorView();
        // a video from Downloads is taken, until removed; one whose file is not found, or one over 100M, is not
        File big = new File(post.getCacheDir(), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(101L << 20); }
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = downloads;
        // DocumentsContract.isDocumentUri accepts only an authority backed by a provider
        // registered for PROVIDER_INTERFACE, so the downloads authority is registered for the
        // first Uri to count as a document.
        shadowOf(post.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // The three picks are a downloads document whose id is "raw:" plus the clip's path, a
        // content Uri from another authority whose file cannot be found, and the oversized file.
        Uri[] chosen = {DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + clip.getAbsolutePath()),
                Uri.parse("content://com.other.app/video/7"), Uri.fromFile(big)};
        for (int i = 0; i < chosen.length; i++) {
            click(post, R.id.tv_selectvideo);
            PhotopostActivityTest.dialogClick(post, "choicevideo", R.id.btn_photofile);
            shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(chosen[i]));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, post.findViewById(R.id.rl_video).getVisibility());
            // Only the first pick is shown; deleting it at once means the later picks are judged
            // from a screen with no video.
            if (i == 0) click(post, R.id.iv_deletevideo);
        }
        type(root, R.id.et_videotitle, "赌博直播");
        click(post, R.id.btn_send);
        // The sensitive-word check on the title comes first, before the topic is even checked.
        assertEquals("标题存在敏感词", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_videotitle, "");
        click(post, R.id.btn_send);
        // With the title cleared and no topic, the topic toast appears, so topic is checked before
        // the empty title.
        assertEquals("请选择话题！", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_videotopics, "国足");
        click(post, R.id.btn_send);
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_videotitle, "国足集训名单");
        click(post, R.id.btn_send);
        // No video is held and no content has been typed, so the screen asks for one or the other.
        assertEquals("请选择视频或输入内容！", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_videocontent, "名单公布了");
        click(post, R.id.btn_send);
        click(post, R.id.btn_send);
        assertEquals("正在发布中，请耐心等待~", ShadowToast.getTextOfLatestToast());
        waitForToast("发布成功");
        ForumServer.Post p = ForumServer.posts().get(ForumServer.posts().size() - 1);
        assertEquals("国足集训名单", p.title);
        // A null video shows that neither the deleted pick nor the clip from the earlier screen
        // was sent.
        assertEquals(null, p.video);
    }
}
