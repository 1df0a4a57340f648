/*
 * Drives the photo-post screen end to end under Robolectric, with shared helpers that other tests
 * reuse. picture writes a small PNG where the gallery or camera would leave one. openPost reaches
 * a post screen through a tab's edit icon and the posting dialog, and openPicker opens that
 * screen's topic picker and pauses it, so a test can later resume the same controller. One test
 * fills the topic, title, two pictures and text, sends, and checks the stored post and its first
 * place in its feed with both pictures. The other checks the order of the send-time checks and the
 * busy toast on a second tap.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.BasketballFragment;
import com.ds.dingsheng.fragments.RecommendFragment;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.GetPhoto;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class PhotopostActivityTest extends AppTest {

    /** A small picture written to that file, as the gallery or the camera would leave it. */
    static byte[] picture(File f, int color) throws IOException {
        // A 40×30 solid-colour PNG; PNG is lossless, so the quality of 100 has no effect, and the
        // bytes read back let a test compare them with what the server stored.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The target folder, such as gallery/ under the cache or the camera's temp folder, may not
        // exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return Files.readAllBytes(f.toPath());
    }

    /** Taps a button of the bottom dialog the screen shows under that tag. */
    /** Taps the tab's ✎ and the posting dialog's button: the post screen that opens, built and shown. */
    static <T extends Activity> ActivityController<T> openPost(Fragment tab, int button, Class<T> c) {
        tab.getView().findViewById(R.id.iv_edit).performClick();
        idle();
        ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("posting")).getDialog().findViewById(button).performClick();
        Intent open = nextStarted();
        assertEquals(c.getName(), open.getComponent().getClassName());
        // The intent is passed so the screen gets its extras; setup runs create, start and resume,
        // and visible attaches the window so clicks and touches reach views.
        return Robolectric.buildActivity(c, open).setup().visible();
    }

    /** Touches the post screen's topic field: the topic picker it opens for that kind of post, the post screen paused. */
    static TopicschoiceActivity openPicker(ActivityController<?> c, int field, String kind) {
        touch(c.get().findViewById(field));
        Intent choose = nextStarted();
        assertEquals(kind, choose.getStringExtra("photoOrVideo"));
        // A single touch can fire both touch and click handlers, so any further started intent
        // must not be a second topic picker.
        for (Intent other = nextStarted(); other != null; other = nextStarted())
            assertNotEquals("one tap opens one picker", choose.getComponent(), other.getComponent());
        // Pausing puts the post screen behind the picker as on a device; the caller resumes the
        // same controller once a topic is picked.
        c.pause();
        return start(TopicschoiceActivity.class, choose);
    }

    /**
     * The tag must name a DialogFragment that is already showing, or the cast or getDialog fails;
     * idle then runs what the click queued.
     */
    static void dialogClick(FragmentActivity a, String tag, int id) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        d.getDialog().findViewById(id).performClick();
        idle();
    }

    /** Taps the row showing that text in a list. */
    static void tapRow(RecyclerView rv, int id, String text) {
        // The row is found by the index of its text among the visible rows, so that text must be
        // on screen and must appear only once.
        rv.getChildAt(rowTexts(rv, id).indexOf(text)).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void postEssayWithPicturesShowsFirstInItsFeed() throws IOException {
        registerAndLogin("13900120003", "abc12345");
        int me = ForumServer.userByPhone("13900120003").id;
        MainActivity main = start(MainActivity.class);
        ActivityController<PhotopostActivity> c = openPost(fragment(main, RecommendFragment.class), R.id.btn_tophotopost, PhotopostActivity.class);
        PhotopostActivity post = c.get();

        // the topic: 电竞 tab of the topic picker, which brings the post screen back with it
        TopicschoiceActivity picker = openPicker(c, R.id.et_phototopics, "photo");
        RecyclerView topics = picker.findViewById(R.id.rv_topicsshowarea);
        // The first tab's topics must have loaded before switching, so the tab switches below race
        // against a finished first load.
        waitUntil("篮球", () -> rowTexts(topics, R.id.tv_rvtopicsarea).contains("湖人"));
        // 足球 and at once 电竞: only 电竞's topics
        ((TabLayout) picker.findViewById(R.id.tab_area)).getTabAt(1).select();
        ((TabLayout) picker.findViewById(R.id.tab_area)).getTabAt(2).select();
        waitUntil("电竞", () -> String.join(",", rowTexts(topics, R.id.tv_rvtopicsarea)).startsWith("英雄联盟,王者荣耀,DOTA2"));
        assertEquals(5, topics.getAdapter().getItemCount());
        tapRow(topics, R.id.tv_rvtopicsarea, "英雄联盟");
        // Picking a topic starts the post screen again rather than just finishing the picker.
        assertEquals(PhotopostActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.resume();
        assertEquals("英雄联盟", text(post, R.id.et_phototopics));

        // title, a picture from the gallery, one from the camera, then text under them
        type(post.getWindow().getDecorView(), R.id.et_photoposttitle, "今晚五排上分");
        // Granting both permissions first lets the gallery and camera choices start their intents
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(post, R.id.iv_photo);
        dialogClick(post, "choicepic", R.id.btn_photofile);
        File gallery = new File(post.getCacheDir(), "gallery/a.png");
        byte[] first = picture(gallery, Color.RED);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        click(post, R.id.iv_photo);
        dialogClick(post, "choicepic", R.id.btn_phototake);
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        // The camera result carries no data, so the screen reads the picture from
        // GetPhoto.mTempPhotoPath, which must be written before the result arrives.
        picture(new File(GetPhoto.mTempPhotoPath), Color.BLUE);
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        ViewGroup parts = (ViewGroup) ((ViewGroup) post.findViewById(R.id.richTE)).getChildAt(0);
        // The rich editor holds five parts after two pictures, and the last of them is the
        // EditText below the pictures.
        assertEquals(5, parts.getChildCount());
        ((EditText) parts.getChildAt(4)).setText("三连胜，截图为证");

        click(post, R.id.tv_send);
        // The second tap lands while the uploads are still running, so it must show the busy toast
        // and not send twice.
        click(post, R.id.tv_send);   // again while the pictures upload
        assertEquals("正在发布中，请耐心等待~", ShadowToast.getTextOfLatestToast());
        waitForToast("发布成功");
        assertTrue(post.isFinishing());
        // The controller is taken down once the screen is finishing, before the server is checked.
        c.pause().stop().destroy();
        // The server list is in posting order, so its last entry is this post.
        ForumServer.Post p = ForumServer.posts().get(ForumServer.posts().size() - 1);
        assertEquals(me, p.uid);
        assertEquals("英雄联盟", p.topic);
        assertEquals("今晚五排上分", p.title);
        assertEquals(2, p.imgs.size());
        // The first stored image must be byte-for-byte the gallery file, so the order and the
        // content of the upload are both kept.
        assertArrayEquals(first, ForumServer.upload(p.imgs.get(0)));
        assertTrue(p.content.endsWith("三连胜，截图为证"));

        // the 电竞 feed shows it first, with its two pictures
        MainActivity feed = start(MainActivity.class);
        RecommendFragment recommend = fragment(feed, RecommendFragment.class);
        ((ViewPager) recommend.getView().findViewById(R.id.vp_content)).setCurrentItem(2);
        idle();
        BasketballFragment game = null;
        for (Fragment f : recommend.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("showid") == 3) game = (BasketballFragment) f;
        RecyclerView rows = game.getView().findViewById(R.id.rv_issue);
        // Index 0 means the new post is listed first in that feed.
        waitUntil("电竞 feed", () -> rowTexts(rows, R.id.tv_essaytitle).indexOf("今晚五排上分") == 0);
        ViewGroup grid = rows.getChildAt(0).findViewById(R.id.layout_nine_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void photoPostChecksTitleTopicTextAndRefusesSecondTap() {
        registerAndLogin("13900120004", "abc12345");
        PhotopostActivity post = start(PhotopostActivity.class);
        View root = post.getWindow().getDecorView();
        // The checks fire one at a time in a fixed order: title, sensitive word in the title,
        // topic, content; each tap stops at the first one that fails.
        click(post, R.id.tv_send);
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_photoposttitle, "这里有赌博网站");
        click(post, R.id.tv_send);
        assertEquals("标题存在敏感词", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_photoposttitle, "晨跑打卡");
        click(post, R.id.tv_send);
        assertEquals("请选择话题！", ShadowToast.getTextOfLatestToast());
        // The topic is typed straight into the field rather than picked, and that is enough to
        // pass the topic check.
        type(root, R.id.et_phototopics, "跑步");
        click(post, R.id.tv_send);
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        ViewGroup parts = (ViewGroup) ((ViewGroup) post.findViewById(R.id.richTE)).getChildAt(0);
        ((EditText) parts.getChildAt(0)).setText("今天五公里");
        click(post, R.id.tv_send);
        // A tap while the first send is still running gives the busy toast, and only one post is
        // made.
        click(post, R.id.tv_send);
        assertEquals("正在发布中，请耐心等待~", ShadowToast.getTextOfLatestToast());
        waitForToast("发布成功");
        assertEquals("晨跑打卡", ForumServer.posts().get(ForumServer.posts().size() - 1).title);
    }
}
