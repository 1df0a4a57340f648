/*
 * Lets the user write feedback text, attach pictures and post both to the server. Pictures arrive
 * through onActivityResult, which reads the source chosen in the picture dialog and recorded by
 * getPicFromDialog. Paths that pass a size check are added to the list shown in a three-column
 * grid. Sending without pictures posts the emoji-converted text at once. With pictures, it first
 * uploads them through uploadMultiFile and waits for a what==2 message on a fresh Handler, then
 * appends one img tag per uploaded URL and posts the result. After the server confirms, the done
 * dialog calls getDoneFromDialog, which clears the form.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.adapters.NinePicNewAdapter;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FileSizeUtil;
import com.ds.dingsheng.utils.FileUtil;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.AlertDialog;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements BottomDialog.MyFgListener, BottomDialog.DoneListener {

    private NinePicNewAdapter adapter;
    private RecyclerView rvNinePic;
    private ArrayList<String> listNinePic;
    private TextView tvEtSum;
    public static Button mBtnSend;
    private EditText etFdcontent;
    /**
     * Static copy of the raw, unconverted text, updated on every change; the posted text is read
     * from the input field instead.
     */
    public static String content=""; //反馈内容
    /**
     * Picture source chosen in the dialog: 1 is a gallery pick, 2 a camera shot, and any other
     * value makes onActivityResult add nothing.
     */
    private int result;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        initNavBar(true,R.drawable.ic_back,true,"意见反馈",false,false);

        rvNinePic=fd(R.id.rv_ninepic);
        listNinePic=new ArrayList<>();

        adapter=new NinePicNewAdapter(this,this,listNinePic);
        rvNinePic.setLayoutManager(new GridLayoutManager(this,3));
        rvNinePic.setAdapter(adapter);

        // Guests send their feedback with id -1.
        if(!SPUtils.isLoginUser(this)){myId=-1;}
        tvEtSum=fd(R.id.tv_etsum);

        mBtnSend=fd(R.id.btn_send);
        mBtnSend.setOnClickListener(v -> {
            // Text-only feedback must not be empty after trimming and conversion; with pictures
            // attached, empty text is accepted because the img tags form the content.
            if(listNinePic.isEmpty()){
                String fdcontent=etFdcontent.getText().toString().trim();
                // If conversion throws, the trimmed original text is kept.
                try{fdcontent=EmojiUtil.emojiConvert(fdcontent);}catch (UnsupportedEncodingException e){e.printStackTrace();}
                if(fdcontent.isEmpty()){TopToast.initTopToast(FeedbackActivity.this,"请输入反馈内容");return;}
                new feedback(fdcontent).execute();
            }else{
                // The Handler is created on the main thread, so its handleMessage runs there;
                // uploadMultiFile and imgURL come from the base activity.
                initHandle();
                uploadMultiFile(handler,listNinePic,"");
            }
        });

        etFdcontent=fd(R.id.et_fbcontent);
        etFdcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBtnSend.setClickable(true);
                // The counter shows the length against 200, for example 37/200. The button is
                // enabled and coloured mainColor, then disabled and greyed again if the text is
                // now empty.
                content=s.toString(); tvEtSum.setText(s.length()+"/200");

                changeBg(R.id.btn_send,R.color.mainColor);
                if(content.isEmpty()){mBtnSend.setClickable(false);changeBg(R.id.btn_send,R.color.myNewsTabUnselect);}
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initHandle(){
        handler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if(msg.what==2){
                    String fdcontent=etFdcontent.getText().toString().trim();
                    try{fdcontent=EmojiUtil.emojiConvert(fdcontent);}catch (UnsupportedEncodingException e){e.printStackTrace();}
                    // Each uploaded URL becomes an img tag after the text; two URLs give text<img
                    // src="u1"/><img src="u2"/>.
                    for (int i=0;i<imgURL.size();i++){
                        String s="<img src=\""+imgURL.get(i)+"\"/>";
                        fdcontent+=s;
                    }
                    new feedback(fdcontent).execute();
                    // Drops any further what==2 messages still queued on this handler.
                    handler.removeMessages(2);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera adds nothing.
        if(resultCode== RESULT_CANCELED){return;}
        String photo=null;
        if(result==1){
            if(data!=null){
                Uri uri=data.getData();
                // The gallery URI is turned into a file path only on KitKat or newer.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    photo=FileUtil.getFilePathByUri(this,uri);
                }
                // The picture is added only when imgIsBigDefault returns true for its size. It
                // then joins the grid, and the send button takes mainColor even if no text was
                // typed; this changes only the colour, not whether the button is clickable.
                if(FileSizeUtil.imgIsBigDefault(this,FileSizeUtil.getFileOrFileHolderSize(photo,3))) {
                    listNinePic.add(photo);
                    adapter.notifyDataSetChanged();
                    changeBg(R.id.btn_send,R.color.mainColor);
                }
            }
        }else if(result==2){
            // The camera writes to GetPhoto.mTempPhotoPath, so that path is read rather than the
            // intent data.
            photo=GetPhoto.mTempPhotoPath;
            if(FileSizeUtil.imgIsBigDefault(this,FileSizeUtil.getFileOrFileHolderSize(photo,3))) {
                listNinePic.add(photo);
                adapter.notifyDataSetChanged();
                changeBg(R.id.btn_send,R.color.mainColor);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 接受添加图片按钮信息
     */
    @Override
    public void getPicFromDialog(int i) { result=i;}

    /**
     * Runs after the done dialog and resets the form. Setting the text to null also fires the
     * watcher with empty text, which disables the button again.
     */
    @Override
    public void getDoneFromDialog(boolean b){
        mBtnSend.setClickable(false);
        changeBg(R.id.btn_send,R.color.myNewsTabUnselect);
        etFdcontent.setText(null);
        listNinePic.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts id and content as a form and reports the reply on the UI thread.
     */
    private class feedback extends AsyncTask<String,String,String>{
        private OkHttpClient client;
        private String content;
        private Response response;
        public feedback(String content){ this.content=content;}
        @Override
        protected String doInBackground(String... strings) {
            try {
                client=new OkHttpClient();
                FormBody body=new FormBody.Builder()
                        .add("id",""+myId)
                        .add("content",content)
                        .build();
                Request request=new Request.Builder()
                        .url("https://www.appserver.example/api/app/feedback")
                        .post(body)
                        .build();
                response=client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
           try{
               if(response==null){TopToast.initTopToast(FeedbackActivity.this,"网络延迟，请稍后重试");return;}
               String responseData=response.body().string();
               // A raw body containing System Error is reported before any JSON parsing. Otherwise
               // only err equal to "true" shows the done dialog, and other replies show nothing.
               if(responseData.contains("System Error")){TopToast.initTopToast(FeedbackActivity.this,"系统错误，请稍后重试");return;}
               JSONObject jsonObject=new JSONObject(responseData);
               if (jsonObject.getString("err").equals("true")){
                   BottomDialog dialog=new BottomDialog(R.layout.dialog_done,FeedbackActivity.this);
                   dialog.show(getSupportFragmentManager(),"feedback");
               }
           }catch (JSONException | IOException e){
               e.printStackTrace();
           }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==AllConstants.TO_TAKE_PHOTO){
            // An empty grant array, as when the request is interrupted, counts as a denial.
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GetPhoto.toCameras(this,this);
            }else{
                AlertDialog.showAlertDialog(this,"您已拒绝了获取摄像头权限，请手动设置");
            }
        }else if(requestCode==AllConstants.TO_TAKE_FILE){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GetPhoto.toPhotoGallery(this);
            }else{
                AlertDialog.showAlertDialog(this,"您已拒绝了获取相册权限，请手动设置");
            }
        }
    }
}
