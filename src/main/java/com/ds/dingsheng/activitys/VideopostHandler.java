/*
 * Handles upload messages for the post that the Send button started with a video, on the thread
 * that created it. It reads the owner's title, content and static videoUrl and hands each next
 * step back through owner.handler.
 */
package com.ds.dingsheng.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Drives the video post after the cover upload. Message 2 uploads the video file and message 3
 * publishes the post; message 0, a failed upload, lets the post be sent again.
 */
class VideopostHandler extends Handler {
    final VideopostActivity owner;
    final String topic;

    VideopostHandler(VideopostActivity activity, String havechoiceTopic) {
        owner = activity;
        topic = havechoiceTopic;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3) {
            // The tag points at BaseActivity.videoURL and is placed before the body, so the post
            // shows the player above the text.
            String video = "<video src=\"" + BaseActivity.videoURL + "\"" + "style=\"display: block; width: 80%; *rgin-right: auto; *rgin-left: auto;\" \n" +
                    "\t" + "controls=\"\" autobuffer=\"\"></video>";
            VideopostActivity.video = video;
            try {
                // On the video path the body is converted here and not in the Send listener.
                owner.content = new StringBuilder(EmojiUtil.emojiConvert(owner.content)).toString().replace("\n", "<br>");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // isClick stays true after publishing, so the page does not send the same post twice.
            owner.new UpData(topic, SPUtils.getUserName(owner), owner.title, video + owner.content, BaseActivity.imgURL.get(0), owner).execute();
            owner.isClick = true;
            // Removing pending messages with the same code keeps one result from starting a second
            // publish or a second upload.
            owner.handler.removeMessages(3);
        } else if (msg.what == 2) {
            // An empty list with the video path makes this second upload carry only the video.
            owner.uploadMultiFile(owner.handler, new ArrayList<String>(), VideopostActivity.videoUrl);
            owner.handler.removeMessages(2);
        } else if (msg.what == 0) {
            // 上传失败：可以再点发布重试
            owner.isClick = false;
            VideopostActivity.progressBar.setVisibility(View.GONE);
        }
    }
}
