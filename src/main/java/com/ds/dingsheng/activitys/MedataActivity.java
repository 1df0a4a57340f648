/*
 * Shows and edits the user's profile: name, head picture, gender and signature arrive as intent
 * extras, are bound to the views, and are posted to the server when the done button is pressed.
 * Gender and picture-source choices come back from BottomDialog fragments through the two listener
 * callbacks, and the picked picture arrives in onActivityResult, which fills list. On done, a new
 * picture is uploaded first through uploadMultiFile, and the handler built by initHandler then
 * starts changeData with the uploaded path. Without a new picture, changeData starts directly, or
 * the screen just closes if nothing changed. A successful save returns the new values with result
 * code 2.
 */
package com.ds.dingsheng.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.FilterHelper;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FileUtil;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.AlertDialog;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * 个人资料界面
 */

public class MedataActivity extends BaseActivity implements View.OnClickListener, BottomDialog.MyDialogFgListener, BottomDialog.MyFgListener{
    private Button btnMeDataDone;
    private CircleImageView mCivMedataPic;
    private Intent intent;
    /**
     * Paths of the newly picked head picture. onActivityResult clears it before each add, so it
     * holds at most one entry, and a non-empty list is what makes the done button upload first.
     */
    private ArrayList<String> list;
    private TextView mTvShowGender;
    private EditText mEtChangeName;
    private RelativeLayout mRlChangePic;
    private RelativeLayout mRlChangeName;
    private RelativeLayout mRlChangeGender;
    private RelativeLayout llSign;
    private FrameLayout flTop;
    /**
     * Picture source set by getPicFromDialog; onActivityResult reads 1 as gallery and 2 as camera.
     */
    private int result;
    private EditText etChangeSign;
    /**
     * urlHead, gender, name and sign keep the values received in the extras; the done button
     * compares the edited fields against them to decide whether any request is needed.
     */
    private String urlHead;
    private int gender;
    private String name;
    private String sign;
    /**
     * Loading dialog created in changeData.onPreExecute; kept as a field so that both
     * onPostExecute and onDestroy can dismiss it.
     */
    private Dialog dialog;


    @Override
    protected void initView(){
        initNavBar(true,R.drawable.ic_back,true,"个人资料",false,false);
        intent=getIntent();
        // Without a userName extra only a toast is shown and the rest of the setup is skipped, so
        // no views are bound and no click listeners are attached.
        if (intent.getStringExtra("userName")==null){
            TopToast.initTopToast(this,"网络延迟，请重新打开");
            return;
        }
        flTop=fd(R.id.fl_top);
        flTop.setElevation(0);
        list=new ArrayList<>();
        mRlChangePic=fd(R.id.rl_changepic);
        mRlChangeName=fd(R.id.rl_changename);
        mRlChangeGender=fd(R.id.rl_changegender);
        llSign=fd(R.id.ll_sign);
        mRlChangePic.setOnClickListener(this);
        mRlChangeName.setOnClickListener(this);
        mRlChangeGender.setOnClickListener(this);
        llSign.setOnClickListener(this);
        mEtChangeName = fd(R.id.et_changename);
        mEtChangeName.setOnClickListener(this);
        mTvShowGender = fd(R.id.tv_showgender);
        mCivMedataPic = fd(R.id.civ_medatapic);
        btnMeDataDone=fd(R.id.btn_medatadone);
        btnMeDataDone.setOnClickListener(this);
        //数据绑定
        name=intent.getStringExtra("userName");
        mEtChangeName.setText(name);
        urlHead=intent.getStringExtra("headPic");
        // An empty headPic shows the bundled default image directly instead of loading a URL.
        if (urlHead.isEmpty()){
            mCivMedataPic.setImageResource(R.mipmap.default_img);
        }
        else {
            loadImage(urlHead, mCivMedataPic, R.mipmap.default_img);
        }

        gender = intent.getIntExtra("gender", 0);
        // Gender codes map to labels: 0 is secret (保密), 1 is male, and any other value shows
        // female. The done button maps the label back, so a female label always saves as 2.
        if (gender==0) {
            mTvShowGender.setText("保密");
        } else if (gender==1) {
            mTvShowGender.setText("男");
        } else {
            mTvShowGender.setText("女");
        }
        sign = intent.getStringExtra("sign");
        etChangeSign = fd(R.id.et_changesign);
        etChangeSign.setOnClickListener(this);
        etChangeSign.setText(sign);
        // Both text fields start non-focusable, so the first tap arrives as a click and onClick
        // opens the keyboard through KeyboardUtils.
        etChangeSign.setFocusable(false);
        mEtChangeName.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //更改头像
            case R.id.rl_changepic:
                //弹出提示窗
                new BottomDialog(R.layout.dialog_photopost, this).show(getSupportFragmentManager(), "choicepic");
                break;
            //修改用户名
            case R.id.rl_changename:
                // Tapping the row moves the cursor to the end of the name before opening the
                // keyboard, while tapping the field itself opens the keyboard without moving the
                // cursor.
                showSoftInput(mEtChangeName);
                break;
            case R.id.et_changename:
                KeyboardUtils.showSoftInput(mEtChangeName);
                break;
            //修改性别
            case R.id.rl_changegender:
                // The chosen label comes back through getDataFromDialogFg and is written to
                // mTvShowGender.
                new BottomDialog(R.layout.dialog_choice, this).show(getSupportFragmentManager(), "choicegender");
                break;
            case R.id.ll_sign:
                showSoftInput(etChangeSign);
                break;
            case R.id.et_changesign:
                KeyboardUtils.showSoftInput(etChangeSign);
                break;
            case R.id.btn_medatadone:
                //点击完成，上传图片
                int newgender;
                // Gender is read back from the shown label, not kept as a number; any label other
                // than 保密 or 男 becomes 2.
                if (mTvShowGender.getText().toString().equals("保密")) {
                    newgender = 0;
                } else if (mTvShowGender.getText().toString().equals("男")) {
                    newgender = 1;
                } else {
                    newgender = 2;
                }
                String newName = mEtChangeName.getText().toString().trim();
                String newSign = etChangeSign.getText().toString();
                // The checks run in this order and stop at the first failure: empty name after
                // trimming, sensitive words in the name, sensitive words in the signature, then
                // allowed characters in the name only. The signature may be empty.
                if (newName.isEmpty()){
                    TopToast.initTopToast(this,"请输入用户名");
                    return;
                }
                if (!FilterHelper.isSafe(newName)){
                    TopToast.initTopToast(this,"用户名存在敏感词");
                    return;
                }
                if (!FilterHelper.isSafe(newSign)){
                    TopToast.initTopToast(this,"个性签名存在敏感词");
                    return;
                }
                if (!FilterHelper.isHaveChar(newName)){
                    TopToast.initTopToast(this,"用户名只能包含汉字、字母、数字及下划线");
                    return;
                }
                // With a new picture, the upload runs first and the text is sent from the handler
                // afterwards, so the unchanged-values check does not apply on this path.
                if (list.size()>0){  //如果是更改了头像
                    initHandler(newgender);
                    uploadMultiFile(handler,list,"");
                }else{
                    // If nothing was edited, the screen closes without setResult. The comparison
                    // uses the raw field text before emoji conversion.
                    if (newName.equals(name)&&newgender==gender&&newSign.equals(sign)){
                        finish();
                    }else {
                        try {
                            // Emoji are converted before sending; if the conversion throws, any
                            // value not yet converted is sent as typed.
                            newName=EmojiUtil.emojiConvert(newName);
                            newSign=EmojiUtil.emojiConvert(newSign);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A full URL has its scheme and host cut off, so only the path is sent.
                        // onPostExecute puts a host back in front of headImgUrl.
                        if (urlHead.contains("www")){
                            urlHead=urlHead.substring(urlHead.indexOf("/", 8));
                        }
                        new changeData(this, newgender, urlHead, newName,newSign).execute();
                    }
                }
                break;
            default:
        }
    }

    //设置文字输入
    private void showSoftInput(EditText et){
        // Puts the cursor after the current text so that typing appends to it.
        et.setSelection(et.getText().length());
        KeyboardUtils.showSoftInput(et);
    }

    /**
     * gender is captured as it was when done was pressed, while the name and signature are read
     * again from the fields when the message arrives.
     */
    private void initHandler(final int gender){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only message code 2 starts the save, and the first entry of imgURL is sent as
                // the new head image path.
                if (msg.what==2){
                    String newName = mEtChangeName.getText().toString().trim();
                    String newSign = etChangeSign.getText().toString();
                    try {
                        newName=EmojiUtil.emojiConvert(newName);
                        newSign=EmojiUtil.emojiConvert(newSign);
                        new changeData(MedataActivity.this, gender, imgURL.get(0), newName,newSign).execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Drops any further queued code-2 messages so this handler does not start the
                    // save twice.
                    handler.removeMessages(2);
                }
            }
        };

    }

    //更改用户资料
    private class changeData extends AsyncTask<String, String, String> {
        private int gender;
        private String headImgUrl,name,sign;
        private Context context;
        private OkHttpClient client;
        /**
         * Stays null when the request throws IOException; onPostExecute treats null as a network
         * failure.
         */
        private Response response;

        public changeData(Context context, int gender, String headImgUrl,String name,String sign) {
            this.context = context;
            this.gender = gender;
            this.headImgUrl = headImgUrl;
            this.name = name;
            this.sign=sign;
        }

        @Override
        protected void onPreExecute() {
            LoadDialog.Builder builder = new LoadDialog.Builder(MedataActivity.this)
                    .setMessage("加载中")
                    .setCancelable(true)
                    .setCancelOutSide(false);
            dialog = builder.create();
            // The dialog is shown only while the activity is still alive.
            if (ActivityHelper.isSurvive(MedataActivity.this)) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                //访问网络
                client = new OkHttpClient();
                // The id, salt and sign values come from inherited members. time is the current
                // time in whole seconds, so 12,345 ms becomes 12.
                FormBody requestBody = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("head_img", headImgUrl)//路径
                        .add("sex", gender + "")
                        .add("name", name)
                        .add("self", sign)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                        .build();
                Request request = new Request.Builder().url("https://www.api.example/api/app/modify").post(requestBody).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null response means the request threw, so only a retry toast is shown.
                if (response==null){
                    TopToast.initTopToast(MedataActivity.this,"网络延迟，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                String str = jsonObject.getString("err");
                // Only an err of success counts. Any other value shows a generic error and leaves
                // the screen open for another try.
                if (str.equals("success")) {
                    TopToast.initTopToast(MedataActivity.this, "修改成功");
                    // The stored name keeps the converted form, while the returned extras get the
                    // recovered text.
                    SPUtils.changeName(context,name);
                    Intent data=new Intent();
                    try {
                        name=EmojiUtil.emojiRecovery(name);
                        sign=EmojiUtil.emojiRecovery(sign);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The caller reads these four extras together with result code 2. gender is
                    // the numeric code that was sent, not the label.
                    data.putExtra("userName",name);
                    data.putExtra("headPic","https://www.fs.example"+headImgUrl);
                    data.putExtra("gender",gender);
                    data.putExtra("sign",sign);
                    setResult(2,data);
                    finish();
                }else{
                    TopToast.initTopToast(MedataActivity.this,"系统错误,请稍后重试");
                }
                if (ActivityHelper.isSurvive(MedataActivity.this)) {
                    dialog.dismiss();
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture changes nothing, so any earlier choice stays in list.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (result) {
            case 1:
                //相册返回的数据
                if (data!=null){
                    Uri uri = data.getData();
                    String imgPath = null;
                    // Below KitKat no path is resolved, so list keeps its previous contents and
                    // loadImage receives null.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                        imgPath=FileUtil.getFilePathByUri(MedataActivity.this, uri);
                        list.clear();   //新选的头像替换之前选的
                        list.add(imgPath);
                    }
                    loadImage(imgPath, mCivMedataPic, R.mipmap.default_img);
                }
                break;
            case 2:
                //拍照返回的数据
                list.clear();   //新选的头像替换之前选的
                // The camera writes to GetPhoto's temp path, so that path is what gets queued for
                // upload.
                list.add(GetPhoto.mTempPhotoPath);
                loadImage(GetPhoto.mTempPhotoPath, mCivMedataPic, R.mipmap.default_img);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //对话框fragment返回的数据
    @Override
    public void getDataFromDialogFg(String gender,String male,String female) {
        // Of the three strings from the dialog, the first non-null one becomes the label. If all
        // three are null, the label stays unchanged.
        if (gender!=null){
            mTvShowGender.setText(gender);
        }else if (male!=null){
            mTvShowGender.setText(male);
        }else if (female!=null){
            mTvShowGender.setText(female);
        }
    }

    //销毁activity的时候，将dialog也销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog stays null until a save has started.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void getPicFromDialog(int id) {
        // Only records the choice; onActivityResult later uses it to pick the gallery or camera
        // branch.
        this.result=id;
    }

    //判断是否要打开界面
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. On grant, the gallery or camera opens at once;
        // otherwise an alert asks the user to enable the permission by hand.
        if (requestCode == AllConstants.TO_TAKE_FILE) {
            //获取相册权限
            if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetPhoto.toPhotoGallery(MedataActivity.this);
            } else{
                AlertDialog.showAlertDialog(this, "您已拒绝了获取相册权限，请手动设置");
            }
        }else if (requestCode==AllConstants.TO_TAKE_PHOTO){
            //获取摄像头权限
            if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetPhoto.toCameras(this,MedataActivity.this);
            } else{
               AlertDialog.showAlertDialog(this, "您已拒绝了获取摄像头权限，请手动设置");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medata;
    }

}
