/*
 * Checks the main screen's bottom tabs and its update prompt. shown looks through the fragment
 * manager for a visible fragment of a class, and updateDialog scans the dialogs Robolectric
 * recorded for a showing AlertDialog. The update test first waits for the version answer with the
 * server's default version and expects no prompt. It then serves another version, accepts the
 * prompt, and checks the single download request and that an old APK file is removed.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.CommunityFragment;
import com.ds.dingsheng.fragments.RecommendFragment;
import com.ds.dingsheng.fragments.UnloginmeFragment;
import com.ds.dingsheng.fragments.VideoFragment;
import com.ds.dingsheng.server.ForumServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

    private static boolean shown(FragmentManager fm, Class<?> c) {
        // Only a visible instance counts, so a fragment that is added but hidden does not make a
        // tab pass.
        for (Fragment f : fm.getFragments()) if (c.isInstance(f) && f.isVisible()) return true;
        return false;
    }

    @Test
    public void tabsShowRecommendCommunityVideoAndLoggedOutMe() {
        MainActivity main = start(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(shown(fm, RecommendFragment.class));

        click(main, R.id.rb_community);
        assertTrue(shown(fm, CommunityFragment.class));
        click(main, R.id.rb_video);
        assertTrue(shown(fm, VideoFragment.class));
        click(main, R.id.rb_me);
        assertTrue(shown(fm, UnloginmeFragment.class));
    }

    private static AlertDialog updateDialog() {
        // Returns null when no AlertDialog is showing, which the first half of the update test
        // relies on.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        return null;
    }

    @Test
    public void updateOfferedOnlyForAnotherVersionAndStartsApkDownload() throws Exception {
        MainActivity same = start(MainActivity.class);
        // Read by reflection: once versionMenu is set, the version answer has been handled, so the
        // lack of a dialog afterwards means none is coming.
        waitUntil("the version answer", () -> ReflectionHelpers.getField(same, "versionMenu") != null);
        assertEquals(null, updateDialog());

        ForumServer.setVersion("v1.1.0");
        try {
            MainActivity main = start(MainActivity.class);
            waitUntil("the update dialog", () -> updateDialog() != null);
            AlertDialog update = updateDialog();
            File old = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-release.apk");
            Files.write(old.toPath(), new byte[]{1});   // left by an earlier update
            assertEquals("发现新版本，是否立即更新?", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
            // Exactly one request, aimed at the APK address and at a file named app-release.apk.
            assertEquals(1, shadowOf(dm).getRequestCount());
            DownloadManager.Request req = shadowOf(dm).getRequest(0);
            assertEquals("https://www.app-host.example/android/app-release.apk", shadowOf(req).getUri().toString());
            assertTrue(shadowOf(req).getDestination().getPath().endsWith("/app-release.apk"));
            assertFalse(old.exists());   // else the download goes under another name and the old one is installed
        } finally {
            // Restored in finally, so a failed assertion does not leave the backend on the newer
            // version for later tests.
            ForumServer.setVersion("v1.0.9");
        }
    }
}
