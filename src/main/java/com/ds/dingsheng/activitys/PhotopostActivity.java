/*
 * Builds and publishes an image-and-text post made of a title, a chosen topic and rich-editor
 * content with inline images. Pressing send drives a chain of handler messages: 1 uploads any
 * inserted images, 2 turns the editor into an HTML-like string, and 3 validates the fields and
 * starts the UpData task. The isClick flag blocks repeat sends while an upload or post is under
 * way, and messages 0 and 2 clear it again. The topic comes back through the static
 * TopicschoiceActivity.choice, which onResume reads and onDestroy clears. Images are added through
 * a bottom dialog: getPicFromDialog records the source, and onActivityResult inserts the returned
 * image.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.helpers.FilterHelper;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FileSizeUtil;
import com.ds.dingsheng.utils.FileUtil;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.AlertDialog;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.RichTextEditor;
import com.ds.dingsheng.views.TopToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文贴发布页面
 */
public class PhotopostActivity extends BaseActivity implements View.OnClickListener, BottomDialog.MyFgListener {

    private EditText mEtTitle;
    private EditText mEtTopics;
    private TextView mTvSend;
    private ImageView ivPhoto;
    private RichTextEditor richTE;
    /**
     * Filled in handler message 2 and read by message 3 in the same chain; being static, it is
     * shared by every instance of this page.
     */
    private static String contents;
    private Intent intent;
    /**
     * True from the start of an image upload or post until message 0 or 2 arrives; while true, the
     * send button only shows a "please wait" toast.
     */
    private boolean isClick;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photopost;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_close, true, "图文贴", false, false);
        initHandle();
        intent = getIntent();
        // A fresh list is made for each page, so getEditData never sees addresses left over from
        // an earlier post.
        imgURL = new ArrayList<>();
        richTE = fd(R.id.richTE);
        ivPhoto = fd(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);
        mEtTitle = fd(R.id.et_photoposttitle);
        // While the title has focus the window pans instead of resizing; otherwise it resizes so
        // the layout shrinks above the keyboard.
        mEtTitle.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        mEtTopics = fd(R.id.et_phototopics);
        // Returning true for every event consumes the touch, so the field never takes focus and
        // cannot be typed into; its text is set only in onStart and onResume.
        mEtTopics.setOnTouchListener((view, motionEvent) -> {
            // 抬起手指时才打开话题页，一次点击只打开一个
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
            Intent intent = new Intent(PhotopostActivity.this, TopicschoiceActivity.class);
            intent.putExtra("photoOrVideo", "photo");
            startActivity(intent);
            return true;
        });
        mTvSend = fd(R.id.tv_send);
        mTvSend.setOnClickListener(this);
    }

    private void initHandle() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // With no images the upload is skipped and message 2 is sent at once, so
                        // text-only posts go straight to building the content.
                        if (richTE.imagePaths.size() > 0) {
                            uploadMultiFile(handler, richTE.imagePaths, "");
                            isClick = true;//上传图片时不再重复发送
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                        break;
                    case 0://图片上传失败，可再次发送
                        isClick = false;
                        mTvSend.setClickable(true);
                        break;
                    case 2:
                        isClick = false;//图片已上传，下面的检查不通过时可改了再发
                        mTvSend.setClickable(true);
                        // Built here rather than at click time so that, when there are images, it
                        // runs after their upload and can use the uploaded addresses.
                        contents = getEditData();
                        handler.sendEmptyMessage(3);
                        break;
                    case 3:
                        String topics = mEtTopics.getText().toString();
                        String title = mEtTitle.getText().toString();
                        // The sensitive-word check runs on the raw title, before emoji conversion;
                        // the checks then run in order title, topic, content, and only the first
                        // failure is shown.
                        if (FilterHelper.isSafe(title)) {
                            try {
                                title = EmojiUtil.emojiConvert(title);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (title.isEmpty()) {
                                TopToast.initTopToast(PhotopostActivity.this, "请输入标题！");
                            } else {
                                if (topics.isEmpty()) {
                                    TopToast.initTopToast(PhotopostActivity.this, "请选择话题！");
                                } else {
                                    if (contents.isEmpty()) {
                                        TopToast.initTopToast(PhotopostActivity.this, "请输入内容！");
                                    } else {
                                        String username = SPUtils.getUserName(PhotopostActivity.this);
                                        // Line breaks become HTML breaks, so "a\nb" is sent as
                                        // "a<br>b".
                                        String htmlContents = contents.replace("\n", "<br>");
                                        new UpData(topics, username, title, htmlContents, "", PhotopostActivity.this).execute();
                                        // Stays true after the post starts, so further clicks only
                                        // show the wait toast; removeMessages drops any other
                                        // queued message 3 so the post is not submitted twice.
                                        isClick = true;
                                        handler.removeMessages(3);
                                    }
                                }
                            }
                        } else {
                            TopToast.initTopToast(PhotopostActivity.this, "标题存在敏感词");
                        }
                        break;
                }
            }
        };
    }

    /**
     * 将编辑器内容拼接为字符串，图片替换为已上传的地址
     */
    private String getEditData() {
        // Items arrive in editor order, and each one holds either text or an image path.
        List<RichTextEditor.EditData> editList = richTE.buildEditData();
        StringBuilder content = new StringBuilder();
        // Counts images only, so the n-th image uses imgURL.get(n); for text "a", an image and
        // text "b" with imgURL ["u1"], the result is a<img src="u1"/>b.
        int imageIndex = 0;
        for (RichTextEditor.EditData itemData : editList) {
            if (itemData.inputStr != null) {
                content.append(itemData.inputStr);
            } else if (itemData.imagePath != null) {
                // If no addresses are present, image items are left out of the string entirely;
                // any non-empty list is expected to hold one address per image, in order.
                if (imgURL.size() > 0) {
                    content.append("<img src=\"").append(imgURL.get(imageIndex)).append("\"/>");
                    imageIndex++;
                }
            }
        }
        String toString = content.toString();
        try {
            // If conversion throws, the stack trace is printed and the unconverted string is
            // returned.
            toString = EmojiUtil.emojiConvert(toString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return toString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo:
                new BottomDialog(R.layout.dialog_photopost, this).show(getSupportFragmentManager(), "choicepic");
                break;
            case R.id.tv_send:
                // Disabling the button here stops further clicks until message 0 or 2 makes it
                // clickable again.
                if (isClick) {
                    mTvSend.setClickable(false);
                    TopToast.initTopToast(this, "正在发布中，请耐心等待~");
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;
        }
    }

    /**
     * Set by getPicFromDialog from the bottom dialog: 1 means the result carries a content URI, 2
     * means the image was saved to GetPhoto.mTempPhotoPath.
     */
    private int result;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns before super is called, and nothing is inserted.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (result == 1) {
            if (data != null) {
                Uri uri = data.getData();
                String path = null;
                // Below KitKat the path stays null and is passed on as null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = FileUtil.getFilePathByUri(this, uri);
                }
                // The image is inserted only when imgIsBigDefault returns true for the file size
                // measured with unit argument 3.
                if (FileSizeUtil.imgIsBigDefault(this, FileSizeUtil.getFileOrFileHolderSize(path, 3))) {
                    richTE.insertImage(path);
                }
            }
        } else if (result == 2) {
            if (FileSizeUtil.imgIsBigDefault(this, FileSizeUtil.getFileOrFileHolderSize(GetPhoto.mTempPhotoPath, 3))) {
                richTE.insertImage(GetPhoto.mTempPhotoPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getPicFromDialog(int i) {
        result = i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared topic so the next publish page does not start with this page's choice.
        TopicschoiceActivity.choice = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onResume runs after onStart, so a topic picked on the topic page replaces this extra.
        if (intent.getStringExtra("topickey") != null) {
            mEtTopics.setText(intent.getStringExtra("topickey"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TopicschoiceActivity.choice != null) {
            mEtTopics.setText(TopicschoiceActivity.choice);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission is granted, the gallery or camera launch that was waiting for it is
        // retried; a denial shows a dialog asking the user to allow it in settings.
        if (requestCode == AllConstants.TO_TAKE_FILE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetPhoto.toPhotoGallery(this);
            } else {
                AlertDialog.showAlertDialog(this, "您已拒绝了获取相册权限，请手动设置");
            }
        } else if (requestCode == AllConstants.TO_TAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetPhoto.toCameras(this,this);
            } else {
                AlertDialog.showAlertDialog(this, "您已拒绝了获取摄像头权限，请手动设置");
            }
        }
    }
}
