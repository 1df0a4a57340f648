/*
 * Reads one frame of a video with MediaMetadataRetriever, shows it as the poster of the given
 * player and returns it. The returned bitmap is never null, because a failed read falls back to a
 * blank placeholder.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

import cn.jzvd.JzvdStd;

/**
 * 视频封面：取视频第一帧，同时设为播放器封面
 */
public class CoverPicUtils {
    public static Bitmap getNetVideoBitmap(Context context, String videoUrl, JzvdStd jzvdStd) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally so the retriever is released whether or not the data source
                // could be opened.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 取不到帧时用黑色占位，调用方会直接压缩保存
        if (bitmap == null) bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565);
        jzvdStd.posterImageView.setImageBitmap(bitmap);
        return bitmap;
    }
}
