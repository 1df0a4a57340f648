/*
 * Checks that feedback needs text, then sends text with two gallery pictures and reads what
 * reached the backend. addPicture taps the add cell, picks from the choicepic dialog and answers
 * the gallery request with a file; the test calls it twice. It then parses the stored content for
 * img tags and fetches each upload to compare its bytes with the file written.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.SetupActivityTest.openSettings;
import static com.ds.dingsheng.activitys.SetupActivityTest.startNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedbackActivityTest extends AppTest {

    /** Taps the grid's add cell, picks 从相册选择 and returns the picture from the gallery. */
    private static void addPicture(FeedbackActivity a, File picture) {
        RecyclerView grid = a.findViewById(R.id.rv_ninepic);
        // The last cell of the grid is the add cell, so each new picture is added through it.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_ninepic).performClick();
        idle();
        a.getSupportFragmentManager().findFragmentByTag("choicepic").getView().findViewById(R.id.btn_photofile).performClick();
        idle();
        // Taking the started intent removes it from the recorded starts, so the second call finds
        // only the second gallery request.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    @Test
    public void feedbackWithTextAndPicturesReachesBackend() throws Exception {
        SetupActivity setup = openSettings("13900140051");
        click(setup, R.id.item_feedback);
        FeedbackActivity feedback = startNext(FeedbackActivity.class);
        click(feedback, R.id.btn_send);
        waitForToast("请输入反馈内容");

        // Granted before any picture is picked; both files are tiny byte arrays in the cache, so
        // their contents can be compared after upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File one = new File(feedback.getCacheDir(), "one.jpg"), two = new File(feedback.getCacheDir(), "two.png");
        Files.write(one.toPath(), new byte[]{1, 2, 3});
        Files.write(two.toPath(), new byte[]{4, 5});
        addPicture(feedback, one);
        addPicture(feedback, two);
        // Two pictures plus the add cell make three items.
        assertEquals(3, ((RecyclerView) feedback.findViewById(R.id.rv_ninepic)).getAdapter().getItemCount());
        type(feedback.getWindow().getDecorView(), R.id.et_fbcontent, "图片加载太慢");
        click(feedback, R.id.btn_send);
        waitUntil("the done dialog", () -> feedback.getSupportFragmentManager().findFragmentByTag("feedback") != null);

        List<ForumServer.Feedback> all = ForumServer.feedback();
        ForumServer.Feedback sent = all.get(all.size() - 1);
        assertEquals(ForumServer.userByPhone("13900140051").id, sent.uid());
        assertTrue(sent.content().startsWith("图片加载太慢<img src=\""));
        // The typed text comes first, then one img tag per picture in the order added: the first
        // match must be the three-byte file and the second the two-byte one.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"/>").matcher(sent.content());
        assertTrue(img.find());
        assertArrayEquals(new byte[]{1, 2, 3}, ForumServer.upload(img.group(1)));
        assertTrue(img.find());
        assertArrayEquals(new byte[]{4, 5}, ForumServer.upload(img.group(1)));
    }
}
