/*
 * Launches gallery pickers and camera or video capture for an Activity. Capture calls first record
 * the target file path in a static field, then start the camera with a FileProvider Uri for that
 * file, so the Activity's onActivityResult can find the result through mTempPhotoPath or
 * mTempVideoPath. Pickers return with TO_TAKE_FILE and both captures with TO_TAKE_PHOTO, so the
 * request code alone does not tell a photo from a video.
 */
package com.ds.dingsheng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import static com.ds.dingsheng.constants.AllConstants.FILE_PROVIDER;
import static com.ds.dingsheng.constants.AllConstants.TO_TAKE_FILE;
import static com.ds.dingsheng.constants.AllConstants.TO_TAKE_PHOTO;

/**
 * 打开相册/相机/视频库/录像，结果回到 activity 的 onActivityResult
 */
public class GetPhoto {
    /**
     * Shared static state: empty until a capture starts, and each new capture overwrites it.
     */
    public static String mTempPhotoPath = "";//拍照保存路径
    public static String mTempVideoPath = "";//录像保存路径

    public static void toPhotoGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, TO_TAKE_FILE);
    }

    public static void toCameras(Context context, Activity activity) {
        // Named by the current time in milliseconds inside the app-specific pictures directory.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        mTempPhotoPath = file.getAbsolutePath();
        activity.startActivityForResult(capture(context, MediaStore.ACTION_IMAGE_CAPTURE, file), TO_TAKE_PHOTO);
    }

    public static void toVideoLibrary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, TO_TAKE_FILE);
    }

    public static void toVideo(Context context, Activity activity) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4");
        mTempVideoPath = file.getAbsolutePath();
        activity.startActivityForResult(capture(context, MediaStore.ACTION_VIDEO_CAPTURE, file), TO_TAKE_PHOTO);
    }

    // 相机写入 FileProvider 提供的 Uri
    private static Intent capture(Context context, String action, File file) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write and read access to the provider Uri for this request.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
