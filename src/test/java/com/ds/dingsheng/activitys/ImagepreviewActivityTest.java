/*
 * Opens a post with two pictures, taps one and checks the preview screen: the page it opens at,
 * which dot is lit, and that swiping moves the lit dot. It then long-presses a picture to save it.
 * The storage request is answered first with a denial and then with a grant, and afterwards
 * exactly one picture file must be on external storage.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.ImagePreviewAdapter;
import com.ds.dingsheng.server.ForumServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImagepreviewActivityTest extends AppTest {

    @Test
    public void tapPictureSwipeBetweenAndSaveOneByLongPress() {
        ForumServer.User author = ForumServer.addUser("13900090005", null, "h9摄影");
        ForumServer.Post post = ForumServer.addPost(author, "跑步", "h9晨跑照片",
                "<p>早上好</p><img src=\"/static/h9/run1.png\"/><img src=\"/static/h9/run2.png\"/>");
        EssaycontentActivity essay = ReadPostTest.open(post);
        LinearLayout body = essay.findViewById(R.id.ll_essaycontent);
        // The third child of the post body is tapped; the preview below must open at page 1, the
        // second of the two picture addresses.
        body.getChildAt(2).performClick();
        Intent open = nextStarted();
        // Relative image paths reach the preview as full addresses on the media host, in the order
        // they appear in the post.
        assertEquals(List.of("https://www.media.example/static/h9/run1.png", "https://www.media.example/static/h9/run2.png"),
                open.getStringArrayListExtra("imageList"));

        ImagepreviewActivity preview = start(ImagepreviewActivity.class, open);
        ViewPager pager = preview.findViewById(R.id.vp_imagebrowse);
        LinearLayout dots = preview.findViewById(R.id.ll_bottom);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        pager.setCurrentItem(0);
        idle();
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // storage is asked for first: denied, nothing is saved; allowed, the picture is saved
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both answers go through the same long-press, dialog and request steps; only the grant
        // round also grants the permissions to the application, so that the save can go ahead.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            pager.findViewWithTag(ImagePreviewAdapter.getNameByPosition(1, 0)).performLongClick();
            idle();
            TextView save = ((DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("download")).getView().findViewById(R.id.tv_dialogreport);
            assertEquals("保存图片", save.getText().toString());
            save.performClick();
            idle();
            assertArrayEquals(storage, shadowOf(preview).getLastRequestedPermission().requestedPermissions);
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            // The answer is fed in by hand with request code 1, one result per requested
            // permission.
            preview.onRequestPermissionsResult(1, storage, new int[]{answer, answer});
            if (answer == PackageManager.PERMISSION_DENIED) {
                // Gives a late toast about a second to appear before the test asserts that none
                // was shown.
                LikeTest.settle();
                assertNull("nothing saved without the grant", ShadowToast.getTextOfLatestToast());
            }
        }
        waitForToast("保存成功");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "sample_app").listFiles();
        // One file, not two: the denied round must have saved nothing.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
