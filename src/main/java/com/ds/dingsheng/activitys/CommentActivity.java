/*
 * Lets the user write a reply to a post, optionally quoting an earlier reply and attaching at most
 * one picture. initData reads the quoted text from the Intent, shows it with colored spans and
 * fills replyId and rlevel. The picture comes from the gallery or the camera; BottomDialog reports
 * which one through getPicFromDialog before onActivityResult reads it. On send, the text is
 * checked against the sensitive-word filter and emoji-converted; with a picture, the upload comes
 * first and the returned URLs are appended as img tags. essayComment then posts to the reply
 * endpoint and, on success, returns result code 3 with extras describing the reply.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.adapters.NinePicAdapter;
import com.ds.dingsheng.helpers.FilterHelper;
import com.ds.dingsheng.menus.NinePicMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FileSizeUtil;
import com.ds.dingsheng.utils.FileUtil;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.AlertDialog;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener,BottomDialog.MyFgListener {

    private RecyclerView rvNinePic;
    /**
     * Kept parallel to urlList: the grid shows listNinePic while urlList holds the file paths to
     * upload, so both change at the same position.
     */
    public List<NinePicMenu> listNinePic;
    private NinePicAdapter adapter;
    private EditText etReplyContent;
    private TextView mTvSend;
    private Intent mIntent;
    /**
     * Source picked in BottomDialog, 1 for gallery and 2 for camera; onActivityResult branches on
     * it.
     */
    private int result;
    /**
     * Read from the quotecomment extra, not the isquote extra that initData checks; it is only
     * passed back in the result Intent.
     */
    private boolean isQuote;
    private TextView mTvQuoteCon;
    private ImageView mBtnPhoto;
    private Dialog dialog;
    /**
     * Both stay "0" unless initData finds a quote; essayComment treats a replyId of 0 as a reply
     * that quotes no comment.
     */
    private String replyId = "0"; // 跟贴id
    private String rlevel = "0"; // 跟贴层数
    public ArrayList<String> urlList = new ArrayList<>(); //图片资源列表
    /**
     * Seconds, set just before each essayComment starts and read on its background thread.
     */
    private long time; // 当前时间

    @Override
    protected void initView() {

        rvNinePic = fd(R.id.rv_ninepic);

        listNinePic = new ArrayList<>();

        adapter = new NinePicAdapter(this,listNinePic,R.layout.rvitem_nineimg);
        // Removing the clicked position from both lists keeps them aligned, and notifyItemRemoved
        // updates only that cell.
        adapter.setOnItemClickListener((view, childView, position) -> {
            urlList.remove(position);
            listNinePic.remove(position);
            adapter.notifyItemRemoved(position);
        });
        rvNinePic.setLayoutManager(new GridLayoutManager(this,3));
        rvNinePic.setAdapter(adapter);

        etReplyContent = fd(R.id.et_replycontent);
        mTvSend = fd(R.id.tv_send);
        mTvSend.setOnClickListener(this);
        mIntent = getIntent();
        isQuote = mIntent.getBooleanExtra("quotecomment",false);
        initNavBar(true,R.drawable.ic_back,true,"回帖",false,false);
        mTvQuoteCon = fd(R.id.tv_replyquotecon);
        mBtnPhoto = fd(R.id.btn_photo);
        mBtnPhoto.setOnClickListener(this);
        // 初始化数据
        initData();
    }

    private void initData(){
        // 是否为引用回复
        if (mIntent.getBooleanExtra("isquote",false)){
            // 用户名及帖子标题
            String quoteNameTitle = mIntent.getStringExtra("quotename") + "：";
            // 帖子内容
            String quoteCon = mIntent.getStringExtra("quotecontent");
            // If emoji recovery throws, the strings are shown as they were received.
            try {
                // emoji解码
                quoteNameTitle = EmojiUtil.emojiRecovery(quoteNameTitle);
                quoteCon = EmojiUtil.emojiRecovery(quoteCon);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 去除图片显示+字符串拼接
            if (quoteCon.contains("<img")){
                // Example: if cutStringByImgTag returns "hi", "<img src=a/>", "bye", the result is
                // "hi[图片]bye", so pictures appear as a text placeholder in the quote.
                String finalQuoteCon = "";
                List<String> listImgTag = StringUtils.cutStringByImgTag(quoteCon);
                for (int i = 0;i<listImgTag.size();i++){
                    // 图片替换成“[图片]”
                    if (listImgTag.get(i).contains("<img")){
                        finalQuoteCon += "[图片]";
                    }else {
                        finalQuoteCon += listImgTag.get(i);
                    }
                }
                quoteCon = finalQuoteCon;
            }

            SpannableString spannableString = new SpannableString(quoteNameTitle + quoteCon);
            // The name with its trailing colon takes the first color and the rest the second; a
            // name "Tom：" of length 4 colors 0 to 4, and the content runs from 4 to the end.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.quoteUserColor)),0,quoteNameTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.searchWordColor)),quoteNameTitle.length(),(quoteNameTitle+quoteCon).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvQuoteCon.setText(spannableString);

            // Int extras default to 0, so a missing id or level is sent as "0".
            replyId = mIntent.getIntExtra("quoteid",0)+"";
            rlevel = mIntent.getIntExtra("quotenum",0)+"";
        }else { // 非引用回复，隐藏引用内容
            mTvQuoteCon.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_send: // 发送回帖
                // 检测内容中是否包含敏感词
                String str = etReplyContent.getText().toString();
                // Emptiness is checked on the text alone, so a reply with a picture but no text is
                // refused.
                if (str.isEmpty()){
                    TopToast.initTopToast(this,"请输入评论内容");
                }else {
                    // The filter sees the text before emoji conversion, and a hit returns before
                    // anything is sent.
                    if (!FilterHelper.isSafe(str)) {

                        TopToast.initTopToast(this,"内容存在敏感词");
                        return;
                    }

                    // Text-only replies are posted at once; otherwise the picture is uploaded
                    // first and posting continues in the handler.
                    if (urlList.isEmpty()) {
                        try {
                            str = EmojiUtil.emojiConvert(str);
                            time = TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000;
                            new essayComment(mIntent.getIntExtra("essayid",0),""+SPUtils.getUserName(this),str,replyId,rlevel).execute();
                            // Disabled so the reply is not sent twice while the request runs;
                            // onPostExecute enables it again.
                            mTvSend.setClickable(false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The handler goes to uploadMultiFile; message 2 means the upload finished
                        // and message 0 that it failed.
                        handler = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                if (msg.what == 2) {

                                    // The text is read again when the upload completes, so edits
                                    // made during the upload are included.
                                    String str = etReplyContent.getText().toString();
                                    try {
                                        // emoji转换
                                        str = EmojiUtil.emojiConvert(str);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // Each URL in imgURL is appended as an img tag, e.g. text "hi"
                                    // with one URL u becomes hi<img src="u"/>.
                                    for (int i = 0; i < imgURL.size(); i++) {
                                        str += "<img src=\"" + imgURL.get(i) + "\"/>";
                                    }
                                    time = TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000;
                                    new essayComment(mIntent.getIntExtra("essayid", 0), "" + SPUtils.getUserName(CommentActivity.this), str, replyId, rlevel).execute();
                                    mTvSend.setClickable(false);
                                    // Drops any further queued message 2 so the reply is not
                                    // posted a second time.
                                    handler.removeMessages(2);
                                } else if (msg.what == 0) {
                                    mTvSend.setClickable(true);//图片上传失败，可再次发送
                                }

                            }
                        };
                        uploadMultiFile(handler, urlList,"");
                        // Disabled during the upload; message 0 or a finished essayComment enables
                        // it again.
                        mTvSend.setClickable(false);//上传图片时不再重复发送
                    }
                }
                break;
            case R.id.btn_photo: // 发帖添加图片
                // This local BottomDialog hides the dialog field, which stays reserved for the
                // loading dialog of essayComment.
                BottomDialog dialog = new BottomDialog(R.layout.dialog_photopost,this);
                dialog.show(getSupportFragmentManager(),"choicepic");
                break;
        }
    }

    // 获取回调数据
    @Override
    public void getPicFromDialog(int res) {
        // Only stored here; it takes effect in the next onActivityResult.
        result = res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 判断是否取消了选择图片或拍摄照片
        if (resultCode == RESULT_CANCELED){
            // A cancelled picker or camera adds nothing and skips the super call.
            return;
        }

        if (result == 1){ // 相册
            if (data != null) {
                // 获取Uri,转为file
                Uri uri = data.getData();
                String fileUrl = FileUtil.getFilePathByUri(this, uri);
                // 检测图片
                if (!TextUtils.isEmpty(fileUrl)) {

                    // One picture per reply: while one is attached, any further pick is refused
                    // with a toast.
                    if (urlList.size() == 1){
                        TopToast.initTopToast(this,"只能评论单张图片！");
                        return;
                    }

                    // The file is added only when imgIsBigDefault returns true for its size.
                    if (FileSizeUtil.imgIsBigDefault(this, FileSizeUtil.getFileOrFileHolderSize(fileUrl, 3))) {
                        urlList.add(fileUrl);
                        listNinePic.add(new NinePicMenu(fileUrl));
                        adapter.notifyItemInserted(urlList.size() - 1);
                    }
                }
            }

        }else if (result == 2){ // 拍照

            if (urlList.size() == 1){
                TopToast.initTopToast(this,"只能评论单张图片！");
                return;
            }

            // The camera writes to the path GetPhoto keeps in mTempPhotoPath, so the result Intent
            // is not read here.
            String path = GetPhoto.mTempPhotoPath;
            if (FileSizeUtil.imgIsBigDefault(this,FileSizeUtil.getFileOrFileHolderSize(path,3))){
                urlList.add(path);
                listNinePic.add(new NinePicMenu(path));
                adapter.notifyItemInserted(urlList.size()-1);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 权限申请
        if (requestCode == AllConstants.TO_TAKE_FILE) {
            // An empty grant array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetPhoto.toPhotoGallery(this);
            } else {
                AlertDialog.showAlertDialog(this,"您已拒绝了获取相册权限，请手动设置");
            }
        } else if (requestCode == AllConstants.TO_TAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                GetPhoto.toCameras(this,this);
            } else {
                AlertDialog.showAlertDialog(this,"您已拒绝了获取摄像头权限，请手动设置");
            }
        }
    }

    private class essayComment extends AsyncTask<String,String,String>{

        private OkHttpClient client;
        /**
         * Stays null if the request throws, which onPostExecute reports as a network delay.
         */
        private Response response;
        private int essayId;
        private String userName;
        private String content;
        private String replyId; // 回复的id
        private String rlevel;

        public essayComment (int essayId,String userName,String content,String replyId,String rlevel){
            this.essayId = essayId;
            this.userName = userName;
            this.content = content;
            this.replyId = replyId;
            this.rlevel = rlevel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 加载对话框显示
            LoadDialog.Builder builder = new LoadDialog.Builder(CommentActivity.this).setMessage("发表中").setCancelable(false).setCancelOutSide(false);
            // Kept in the activity's dialog field so onPostExecute can dismiss it; back and
            // outside touches cannot close it.
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // 耗时操作
            try{
                client = new OkHttpClient();
                // time is the activity field set just before execute, in seconds.
                FormBody body = new FormBody.Builder()
                        .add("pid",""+essayId)
                        .add("content",content)
                        .add("name",userName)
                        .add("replyid",replyId)
                        .add("rlevel",rlevel)
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time",""+time)
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.forum.example/api/app/reply")
                        .post(body)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据

            }catch (IOException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {


            try {
                // Dismisses the dialog and re-enables sending, and the early return skips the
                // shared tail.
                if (response == null){

                    TopToast.initTopToast(CommentActivity.this,"网络延迟，请稍后重试");
                    dialog.dismiss();
                    mTvSend.setClickable(true);
                    return;

                }else {
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);

                    // Only the literal err value true counts as success; any other value keeps the
                    // typed content on this page.
                    if (jsonObject.getString("err").equals("true")) {
                        TopToast.initTopToast(CommentActivity.this, "发表成功");
                        Intent intent = new Intent();
                        intent.putExtra("quotecomment", isQuote);
                        // A replyId of 0 adds unquotecomment; it came from an int extra or the "0"
                        // default, so parseInt gets a number.
                        if (Integer.parseInt(replyId) == 0) {
                            intent.putExtra("unquotecomment", true);
                        }
                        // The content, emoji-converted and with any img tags, is returned only for
                        // replies that are not quotes.
                        if (!isQuote) {
                            intent.putExtra("commentcon", content);
                        }
                        // Result code 3 with the extras above tells the caller what was posted.
                        setResult(3, intent);

                        finish();
                    }else {
                        // 发表失败时留在本页，内容还在，可再次发送
                        TopToast.initTopToast(CommentActivity.this, "发表失败，请稍后重试");
                    }
                }
            }catch (JSONException | IOException e){
                e.printStackTrace();
            }
            // Runs after success, failure or a parse error, so the loading dialog is closed
            // whatever happened above.
            dialog.dismiss();
            mTvSend.setClickable(true);
        }
    }


}
