package com.ds.dingsheng.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.jcodec.api.FrameGrab;
import org.jcodec.scale.AWTUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the phone stand-in: the phone's own services, for a user who allows. The permission dialog (allow, and the
 * grant stays), the gallery and the camera (with the file that `pick` gives; a video's first frame, decoded by
 * jcodec, is what MediaMetadataRetriever gives for it), and the download service (it fetches each enqueued URL into
 * its destination and reports the download complete).
 */
final class Device {
    private Device() {}

    private static Activity picker;
    private static Intent pending;
    private static int downloads;

    /** The download service: fetches what the app enqueued since, and reports each download complete. */
    static void download(Activity top) throws Exception {
        DownloadManager dm = (DownloadManager) top.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        for (; downloads < sdm.getRequestCount(); downloads++) {
            DownloadManager.Request req = sdm.getRequest(downloads);
            File to = new File(shadowOf(req).getDestination().getPath());
            to.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(req).getUri().toString()).openStream()) {
                shadowOf(req).setTotalSize(Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING));
            }
            shadowOf(req).setBytesSoFar(to.length());
            shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("[downloads] " + shadowOf(req).getUri() + " -> " + to + " (" + to.length() + " bytes)");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(req).getId()));
        }
    }

    /** The permission dialog, the gallery or the camera opens for a request that leaves the app; false for any other. */
    static boolean opens(Activity from, Intent intent) {
        String a = String.valueOf(intent.getAction());
        if (a.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {   // the permission dialog: the user allows
            String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            System.out.println("[permission dialog] allowed " + String.join(", ", asked));
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
            return true;
        }
        if (!a.equals(Intent.ACTION_PICK) && !a.equals(MediaStore.ACTION_IMAGE_CAPTURE) && !a.equals(MediaStore.ACTION_VIDEO_CAPTURE)) return false;
        picker = from;
        pending = intent;
        System.out.println((a.equals(Intent.ACTION_PICK) ? "[gallery]" : "[camera]") + " open: pick <file>, or back");
        return true;
    }

    /** The user chooses the file in the gallery, or takes it with the camera. */
    static void pick(File file) throws Exception {
        if (pending == null) throw new IllegalStateException("no gallery or camera is open");
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        Intent request = pending;
        pending = null;
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File got = file;
        if (out != null) {   // the camera writes where the app said
            Object paths = ReflectionHelpers.callStaticMethod(FileProvider.class, "getPathStrategy",
                    ReflectionHelpers.ClassParameter.from(Context.class, picker),
                    ReflectionHelpers.ClassParameter.from(String.class, out.getAuthority()));
            got = ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ReflectionHelpers.ClassParameter.from(Uri.class, out));
            got.getParentFile().mkdirs();
            Files.copy(file.toPath(), got.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (String.valueOf(request.getData()).contains("video") || MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction())) {
            try {
                BufferedImage frame = AWTUtil.toBufferedImage(FrameGrab.getFrameFromFile(got, 0));
                int[] argb = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
                // the first frame: getFrameAtTime() asks the shadow for the one at 1 µs
                ShadowMediaMetadataRetriever.addFrame(got.getAbsolutePath(), 1,
                        Bitmap.createBitmap(argb, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
            } catch (Exception e) {   // not a video that jcodec reads: the app gets no frame, as from a phone that has none
                System.out.println("[gallery] no frame decoded from " + file + ": " + e);
            }
        }
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(got)));
    }

    /** Back while the gallery or camera is open: it closes with nothing chosen. False when none is open. */
    static boolean cancel() {
        if (pending == null) return false;
        shadowOf(picker).receiveResult(pending, Activity.RESULT_CANCELED, null);
        pending = null;
        return true;
    }
}
