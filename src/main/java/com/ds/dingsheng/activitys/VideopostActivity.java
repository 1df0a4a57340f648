/*
 * Collects a topic, a title, optional body text and an optional video for a new post, checks them,
 * and sends them either as a text-only post or as a video post. A video is picked through
 * BottomDialog. The dialog's choice arrives in getPicFromDialog and decides in onActivityResult
 * whether the path comes from GetPhoto.mTempVideoPath or from a returned Uri resolved by
 * GetPathForUri. An accepted video gets a player preview and a JPEG cover in the external cache
 * directory. Sending with a video hands a VideopostHandler to uploadMultiFile together with the
 * cover, and that handler finishes the post using the static videoUrl, progressBar and the title
 * and content fields. The topic arrives from the opening intent or from TopicschoiceActivity's
 * static choice field.
 */
package com.ds.dingsheng.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jzvd.Jzvd;

import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.helpers.FilterHelper;
import com.ds.dingsheng.utils.CoverPicUtils;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FileSizeUtil;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.AlertDialog;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.JzvdStd;
import com.ds.dingsheng.views.TopToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class VideopostActivity extends BaseActivity implements BottomDialog.MyFgListener {

    private EditText etVideoTitle,etVideoContent;
    private RelativeLayout rlVideo;
    private JzvdStd jzvdPost;
    private TextView mTvSelectVideo;
    private ImageView ivDelete;
    private Intent intent;
    /**
     * Path of the accepted video, or empty when there is none. It is static so VideopostHandler
     * can read it when it uploads the file, and an empty value sends the Send button down the
     * text-only path.
     */
    static String videoUrl = "";
    /**
     * Last choice reported by BottomDialog through getPicFromDialog. onActivityResult treats 2 as
     * reading GetPhoto.mTempVideoPath and any other value as resolving the returned Uri.
     */
    private int result;
    private EditText mEtTopics;
    private Button btnSend;
    /**
     * Holds one path, the JPEG cover written in onActivityResult; it is the list uploaded first
     * when a video post is sent.
     */
    private ArrayList<String> videoCover;

    /**
     * True from the moment a send starts, after which further taps only show a wait message;
     * VideopostHandler sets it back to false when it receives message 0.
     */
    boolean isClick;
    /**
     * Kept in fields rather than locals because VideopostHandler rewrites content and reads title
     * when it publishes the video post.
     */
    String content;
    String title;
    /**
     * Static so VideopostHandler can hide it after message 0; it is shown only on the video path.
     */
    public static ProgressBar progressBar;
    /**
     * The HTML video tag last built by VideopostHandler for message 3.
     */
    static String video;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videopost;
    }

    @Override
    protected void initView() {
        progressBar = fd(R.id.pb_up);
        initNavBar(true, R.drawable.ic_close, true, "视频贴", false, false);
        intent = getIntent();
        // 新打开的页面还没有选视频，清掉上一个页面留下的路径
        videoUrl = "";
        // The write-storage permission is requested with code 1 whenever it is not yet granted.
        // Nothing below waits for the answer, so the page is built either way.
        if (ContextCompat.checkSelfPermission(VideopostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VideopostActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        mEtTopics = fd(R.id.et_videotopics);
        // Returning true consumes the touch, so the field never takes focus. The topic is picked
        // in TopicschoiceActivity and written back in onResume. Only the lifting finger opens it,
        // so one tap opens one picker.
        mEtTopics.setOnTouchListener((view,event) -> {
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            Intent intent = new Intent(VideopostActivity.this,TopicschoiceActivity.class);
            intent.putExtra("photoOrVideo","video");
            startActivity(intent);
            return true;
        });
        etVideoContent = fd(R.id.et_videocontent);
        etVideoTitle = fd(R.id.et_videotitle);
        btnSend = fd(R.id.btn_send);
        // Checks run in this order: sensitive words in the title, then topic, then title, then
        // video or body; only the first failing check shows a message. The title is
        // emoji-converted before its empty check, and if the conversion throws, the title stays as
        // typed.
        btnSend.setOnClickListener((view) -> {
            if (isClick) TopToast.initTopToast(VideopostActivity.this, "正在发布中，请耐心等待~");
            else {
                String topic = mEtTopics.getText().toString();
                title = etVideoTitle.getText().toString();
                if (FilterHelper.isSafe(title)) {
                    try {
                        title = EmojiUtil.emojiConvert(title);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    content = etVideoContent.getText().toString();
                    if(topic.isEmpty()) TopToast.initTopToast(VideopostActivity.this,"请选择话题！");
                    else {
                        if (title.isEmpty()) TopToast.initTopToast(VideopostActivity.this,"请输入标题！");
                        else {
                            // Without a video the body is required and is posted at once with an
                            // empty cover argument; with a video the body may be empty.
                            if (videoUrl.isEmpty()) {
                                if (content.isEmpty()) TopToast.initTopToast(VideopostActivity.this,"请选择视频或输入内容！");
                                else {
                                    try {
                                        // After conversion each newline becomes <br>, so a
                                        // two-line body is sent as one line joined by <br>.
                                        content = EmojiUtil.emojiConvert(content);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    new UpData( topic, SPUtils.getUserName(VideopostActivity.this),
                                            title, content.replace("\n", "<br>"),"", VideopostActivity.this).execute();
                                    isClick = true;
                            }
                        }else{
                                // The body is not converted here; VideopostHandler converts it at
                                // message 3. The handler is assigned before the upload because
                                // VideopostHandler starts the video upload and removes messages
                                // through owner.handler. The cover list is sent here with an empty
                                // video path.
                                handler = new VideopostHandler(this,topic);
                                progressBar.setVisibility(View.VISIBLE);
                                uploadMultiFile(handler,videoCover,"");
                                isClick = true;
                            }
                        }
                    }
                } else TopToast.initTopToast(VideopostActivity.this, "标题存在敏感词");
            }
        });
        mTvSelectVideo = fd(R.id.tv_selectvideo);
        // The dialog reports its choice through getPicFromDialog, and onActivityResult reads that
        // choice when the picker returns.
        mTvSelectVideo.setOnClickListener(view -> new BottomDialog(R.layout.dialog_photopost, VideopostActivity.this)
                .show(getSupportFragmentManager(), "choicevideo"));
        jzvdPost = fd(R.id.jzvd_videopost);
        rlVideo = fd(R.id.rl_video);
        ivDelete = fd(R.id.iv_deletevideo);
        // Raised above its siblings so the delete icon stays on top of the player and can be
        // tapped.
        ivDelete.bringToFront();
        // Clearing videoUrl switches Send back to the text-only path. videoCover keeps its old
        // path, but the code only sends it when videoUrl is set.
        ivDelete.setOnClickListener(view -> {
            rlVideo.setVisibility(View.GONE);
            mTvSelectVideo.setVisibility(View.VISIBLE);
            videoUrl = "";
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick keeps the previous video, if any, and returns before
        // super.onActivityResult is called.
        if (resultCode == RESULT_CANCELED) return;
        // result holds whatever getPicFromDialog last stored, so this branch depends on the dialog
        // having reported before the picker returned.
        if (result == 2) {
            videoUrl = GetPhoto.mTempVideoPath;
            if (videoUrl.isEmpty()) {
                rlVideo.setVisibility(View.GONE);
                mTvSelectVideo.setVisibility(View.VISIBLE);
            } else{
                // The size from getFileOrFileHolderSize is judged by videoIsBigDefault, and that
                // boolean alone decides whether the video is kept.
                double fileSize = FileSizeUtil.getFileOrFileHolderSize(videoUrl, 3);
                boolean withinLimit = FileSizeUtil.videoIsBigDefault(VideopostActivity.this, fileSize);
                // The preview and cover are built only when videoIsBigDefault returns true.
                // Otherwise the video is neither shown nor posted.
                if(withinLimit) {
                    jzvdPost.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
                    // The file is named by the current millisecond count, so each accepted pick
                    // writes a new cover file instead of overwriting the last one.
                    File file = new File(getExternalCacheDir(), System.currentTimeMillis()+".jpeg");
                    Bitmap bitmap = CoverPicUtils.getNetVideoBitmap(VideopostActivity.this, videoUrl, jzvdPost);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        // Quality 100 is the highest JPEG setting. The stream is flushed and
                        // closed before the path is stored.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A fresh list each time, so picking again replaces the cover rather than
                    // adding a second one.
                    videoCover = new ArrayList<>();
                    videoCover.add(file.getAbsolutePath());
                    rlVideo.setVisibility(View.VISIBLE);
                    mTvSelectVideo.setVisibility(View.GONE);
                } else videoUrl = "";
            }
        } else {
            // This may yield null when GetPathForUri matches no branch; such a video, like one
            // over the size limit, is not taken.
            videoUrl = GetPathForUri.getPath(this, data.getData());
            // A null path counts as size 0 and is rejected by the short-circuit in withinLimit, so
            // videoIsBigDefault is never called with it.
            double fileSize = videoUrl == null ? 0 : FileSizeUtil.getFileOrFileHolderSize(videoUrl, 3);
            boolean withinLimit = videoUrl != null && FileSizeUtil.videoIsBigDefault(VideopostActivity.this, fileSize);
            if(withinLimit) {
                // Same preview and cover steps as in the branch above.
                jzvdPost.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
                File file = new File(getExternalCacheDir(), System.currentTimeMillis()+".jpeg");
                Bitmap bitmap = CoverPicUtils.getNetVideoBitmap(VideopostActivity.this, videoUrl, jzvdPost);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                videoCover = new ArrayList<>();
                videoCover.add(file.getAbsolutePath());
                rlVideo.setVisibility(View.VISIBLE);
                mTvSelectVideo.setVisibility(View.GONE);
            } else videoUrl = "";
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns a picked Uri into a filesystem path, or null when none of its branches applies.
     */
    public static class GetPathForUri {
        /**根据Uri获取文件真实路径
         * @param context 上下文
         * @param mUri 转换的Uri
         * @return 实际文件路径
         */
        @SuppressLint("NewApi")
        public static String getPath(final Context context, final Uri mUri) {
                // DocumentProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, mUri)) {
                    // ExternalStorageProvider
                    if (isExternalStorageDocument(mUri)) {
                        // For example, "primary:DCIM/a.mp4" gives the external storage root plus
                        // "/DCIM/a.mp4". Any volume other than primary falls through to the final
                        // null.
                        final String docId = DocumentsContract.getDocumentId(mUri);
                        final String[] split = docId.split(":");
                        final String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            return Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    }
                    // DownloadsProvider
                    else if (isDownloadsDocument(mUri)) {
                        // A numeric download id is looked up in the public downloads. Newer
                        // systems also give "raw:<path>", which is the path itself, or other
                        // non-numeric ids, which return null.
                        final String id = DocumentsContract.getDocumentId(mUri);
                        if (id.startsWith("raw:")) return id.substring(4);
                        if (!TextUtils.isDigitsOnly(id)) return null;
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        return getDataColumn(context, contentUri, null, null);
                    }
                    // MediaProvider
                    else if (isMediaDocument(mUri)) {
                        // For example, "video:42" selects the video table and queries the row
                        // whose _id is 42.
                        final String docId = DocumentsContract.getDocumentId(mUri);
                        final String[] split = docId.split(":");
                        final String type = split[0];
                        Uri contentUri;
                        if ("image".equals(type)) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        else if ("video".equals(type)) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        else if ("audio".equals(type)) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        else contentUri = null;
                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[]{split[1]};
                        return getDataColumn(context, contentUri, selection, selectionArgs);
                    }
                } else if ("content".equalsIgnoreCase(mUri.getScheme())) return getDataColumn(context, mUri, null, null);
                else if ("file".equalsIgnoreCase(mUri.getScheme())) return mUri.getPath();
            // Reached by document Uris of other authorities and by schemes other than content and
            // file.
            return null;
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param context The context.
         * @param mUri The Uri to query.
         * @param selection (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        public static String getDataColumn(Context context, Uri mUri, String selection,
                                           String[] selectionArgs) {

            // Only the first row's _data value is returned; the result is null when the query
            // gives no cursor or no rows. The finally block closes the cursor on the return path
            // and on the exception path alike.
            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = {column};

            try {
                cursor = context.getContentResolver().query(mUri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }


        /**是否是外部存储文件,依据Uri的authority判断
         * @param mUri the Uri to check
         * @return 是否是外部存储文件
         */
        public static boolean isExternalStorageDocument(Uri mUri) {
            // Calling equals on the constant makes a null authority return false instead of
            // throwing; the two checks below work the same way.
            return "com.android.externalstorage.documents".equals(mUri.getAuthority());
        }

        /**是否是Downloads文件,依据Uri的authority判断
         * @param mUri the Uri to check
         * @return 是否是Downloads文件
         */
        public static boolean isDownloadsDocument(Uri mUri) {
            return "com.android.providers.downloads.documents".equals(mUri.getAuthority());
        }

        /**是否是媒体文件,依据Uri的authority判断
         * @param mUri the Uri to check
         * @return 是否是媒体文件
         */
        public static boolean isMediaDocument(Uri mUri) {
            return "com.android.providers.media.documents".equals(mUri.getAuthority());
        }
    }

    @Override
    public void getPicFromDialog(int fromDialog) {
        // Only stores the choice; onActivityResult reads it when the picker returns.
        result = fromDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A topic passed in by the opener fills the field on each start. onResume runs after
        // onStart, so a topic picked in TopicschoiceActivity overrides it.
        if (intent.getStringExtra("topickey") != null) mEtTopics.setText(intent.getStringExtra("topickey"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // choice is a static set by TopicschoiceActivity and persists until onDestroy clears it.
        if (TopicschoiceActivity.choice != null) mEtTopics.setText(TopicschoiceActivity.choice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next post page does not start with this page's topic.
        TopicschoiceActivity.choice = null;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback in every player when the page leaves the foreground.
        Jzvd.releaseAllVideos();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A grant opens the matching picker, and a denial
        // shows a dialog asking the user to allow it by hand.
        if (requestCode == AllConstants.TO_TAKE_FILE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                GetPhoto.toVideoLibrary(this);
            else AlertDialog.showAlertDialog(VideopostActivity.this, "您已拒绝了获取视频文件权限，请手动设置");
        } else if (requestCode == AllConstants.TO_TAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                GetPhoto.toVideo(this,this);
            else AlertDialog.showAlertDialog(VideopostActivity.this, "您已拒绝了获取摄像头权限，请手动设置");
        }
    }
}
