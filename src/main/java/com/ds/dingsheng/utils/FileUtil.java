/*
 * Gives utils callers an entry point for turning a Uri into a file path, delegating to the
 * resolver nested in VideopostActivity.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.net.Uri;

import com.ds.dingsheng.activitys.VideopostActivity;

public class FileUtil {
    /**
     * 根据Uri获取文件真实路径，与视频发布共用 VideopostActivity.GetPathForUri
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        return VideopostActivity.GetPathForUri.getPath(context, uri);
    }
}
