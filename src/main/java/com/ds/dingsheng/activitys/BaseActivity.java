/*
 * Shared base for the app's screens. onCreate sets the subclass layout, reads the stored user id
 * and salt, and builds the request signature before it calls initView, so subclasses can use myId,
 * salt and sendSign inside initView. Helpers cover view lookup, the nav bar, image loading and
 * phone masking. The detail-page bottom bar, the like and share records and the two AsyncTasks all
 * post the same id, salt, sign and time fields, with time in Unix seconds. Uploaded URLs and the
 * like flag sit in static fields shared by every screen, and uploads report back through the
 * caller's Handler with what 0, 2 or 3.
 */
package com.ds.dingsheng.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.JsonUrl;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ds.dingsheng.constants.AllConstants.KEY;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Stored user id, read in onCreate before initView. It is sent as id or uid in every request
     * built here.
     */
    protected int myId;
    protected String salt;
    protected String sendSign;
    protected Handler handler;
    //上传后的图片地址和视频地址
    public static List<String> imgURL = new ArrayList<>();
    /**
     * Holds the first URL returned by a video upload. It is static, so every screen reads the same
     * value.
     */
    public static String videoURL;
    //详情页点赞：1为本页点过赞，3为未操作
    public static int isGood;

    /**
     * Layout resource set as the content view before initView runs.
     */
    protected abstract int getLayoutId();

    /**
     * Called last in onCreate, after myId, salt and sendSign are ready.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        myId = SPUtils.getUserId(this);
        // If reading the salt throws, the error is only logged and salt stays null, so the string
        // concatenation below inserts the text "null".
        try {
            salt = SPUtils.getUserSalt(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is the MD5 of the user id, salt and KEY joined as text. It is computed
        // once per screen and reused by every request below.
        sendSign = StringToMD5.StringToMD5(myId + salt + KEY);
        initView();
    }

    /**
     * 通过id获取控件
     *
     * @param id 控件id
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T fd(int id) {
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException surfaces at the assignment.
        return (T) findViewById(id);
    }

    /**
     * 初始化导航栏(layout_navbar)，左边按钮等同返回键
     */
    protected void initNavBar(boolean showLeft, int leftIcon, boolean showTitle, String title, boolean showRight, boolean showRightText) {
        // All four nav bar views are used without a null check, so the layout must include them.
        ImageView ivLeft = fd(R.id.iv_left);
        ivLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        // The icon is set even when the button is hidden.
        ivLeft.setImageResource(leftIcon);
        ivLeft.setOnClickListener(v -> onBackPressed());
        TextView tvTitle = fd(R.id.tv_title);
        tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        fd(R.id.iv_right).setVisibility(showRight ? View.VISIBLE : View.GONE);
        fd(R.id.tv_right).setVisibility(showRightText ? View.VISIBLE : View.GONE);
    }

    //修改整个模块的背景颜色
    protected void changeBg(int view, int color) {
        View v = fd(view);
        // The view's background must be a GradientDrawable, such as a shape drawable, or the cast
        // throws. color is a color resource id, not an ARGB value.
        GradientDrawable myGrad = (GradientDrawable) v.getBackground();
        myGrad.setColor(ContextCompat.getColor(this, color));
    }

    /**
     * The same placeholder is shown while loading, when loading fails and when url is null.
     */
    protected void loadImage(String url, ImageView imageView, int placeholder) {
        Glide.with(this).load(url).placeholder(placeholder).error(placeholder).fallback(placeholder).into(imageView);
    }

    //手机号中间四位隐藏
    protected String initPhone(String phone) {
        // Null and numbers shorter than 11 characters come back unchanged.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7, so 13812345678 becomes
        // 138****5678.
        return String.format("%s****%s", phone.substring(0, 3), phone.substring(7));
    }

    /**
     * Only opens the login screen; the current screen stays on the back stack.
     */
    protected void unLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 详情页底部栏(layout_bottomissue)：点赞、评论、分享、更多
     */
    protected void initBottomIssue(int id, String zan, int hightlight, int share) {
        TextView tvGood = fd(R.id.tv_issuegood);
        // 本页点过赞后重绘底部栏时仍显示点赞后的状态，点赞数只加一次
        boolean isZan = !zan.equals("false") || isGood == 1;
        Drawable drawable;
        // Liked when the server value is anything other than "false", or when this page has
        // already liked (isGood 1).
        if (isZan) {
            drawable = getDrawable(R.mipmap.maincolorgrey_good);
            tvGood.setTextColor(getResources().getColor(R.color.selectColor));
        } else {
            drawable = getDrawable(R.mipmap.grey_good);
            tvGood.setTextColor(getResources().getColor(R.color.commentNumColor));
        }
        // setCompoundDrawables needs explicit bounds or the icon is not drawn, so the drawable's
        // minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvGood.setCompoundDrawables(drawable, null, null, null);
        // The server count is raised by one only when the server said "false" but this page has
        // liked. For example zan "false", isGood 1 and hightlight 7 show 8, while zan "true" shows
        // 7.
        tvGood.setText(String.valueOf(zan.equals("false") && isGood == 1 ? hightlight + 1 : hightlight));
        // A like is sent at most once: it needs a logged-in user, a server value of "false" and no
        // local like. The click sets isGood, redraws the bar through this same method, then posts
        // to the like URL. isGood is static and is not reset here.
        tvGood.setOnClickListener(v -> {
            if (!SPUtils.isLoginUser(this)) {
                unLogin();
            } else if (zan.equals("false") && isGood != 1) {
                isGood = 1;
                initBottomIssue(id, zan, hightlight, share);
                sendEssayRequest(id, JsonUrl.ESSAYGOOD_URL);
            }
        });

        fd(R.id.tv_issuecomment).setOnClickListener(v -> {
            if (SPUtils.isLoginUser(this)) {
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("essayid", id);
                // Passes the post id under "essayid" and uses request code 1.
                startActivityForResult(intent, 1);
            } else {
                unLogin();
            }
        });

        TextView tvShare = fd(R.id.tv_issueshare);
        tvShare.setText(String.format("分享 %d", share));
        tvShare.setOnClickListener(v -> {
            new GetUrlHelper(id).execute();
            new BottomDialog(R.layout.dialog_shareessay, this).show(getSupportFragmentManager(), "shareessay");
        });

        fd(R.id.iv_issuemore).setOnClickListener(v -> {
            new GetUrlHelper(id).execute();
            // 举报对象为本帖，类型1
            BottomDialog.essayId = id;
            BottomDialog.reportId = id;
            BottomDialog.type = 1;
            new BottomDialog(R.layout.dialog_reportessay, this).show(getSupportFragmentManager(), "reportessay");
        });
    }

    /**
     * 分享成功后记录分享(转发)操作
     */
    protected void shareDone() {
        // The post id comes from ThirdLoginHelper.essayId, not from a parameter, so that field
        // must hold the shared post when this runs.
        sendEssayRequest(ThirdLoginHelper.essayId, JsonUrl.SHARE_URL);
    }

    //点赞和分享记录：帖子id、用户id、salt、sign、time
    private void sendEssayRequest(int essayId, String url) {
        // Keys and values are parallel lists: the nth key pairs with the nth value, so both must
        // be appended in the same order.
        List<String> key = new ArrayList<>();
        key.add("id");
        key.add("uid");
        key.add("salt");
        key.add("sign");
        key.add("time");
        List<String> value = new ArrayList<>();
        value.add(essayId + "");
        value.add(myId + "");
        value.add(salt + "");
        value.add(sendSign + "");
        // Integer division turns milliseconds into whole seconds, dropping the remainder.
        value.add(TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "");
        new AsyncTaskHelper(this, key, value, url).execute();
    }

    /**
     * 上传文件：videoPath为空时上传imgPaths的图片，完成后存入imgURL并发送消息2；
     * 否则只上传视频，完成后存入videoURL并发送消息3；上传失败时发送消息0
     */
    protected void uploadMultiFile(Handler handler, List<String> imgPaths, String videoPath) {
        // videoPath must not be null, or isEmpty throws. An empty string selects the image branch,
        // so images and a video are never sent in the same request.
        if (videoPath.isEmpty()) {
            new upLoadFile(handler, imgPaths, 2).execute();
        } else {
            new upLoadFile(handler, Collections.singletonList(videoPath), 3).execute();
        }
    }

    /**
     * Multipart upload of the form fields id, salt, sign and time plus one "file" part per path,
     * all in one POST. The result reaches the handler on the main thread from onPostExecute.
     */
    private class upLoadFile extends AsyncTask<String, String, String> {
        private Handler handler;
        private List<String> paths;
        private int what;

        upLoadFile(Handler handler, List<String> paths, int what) {
            this.handler = handler;
            this.paths = paths;
            this.what = what;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MultipartBody.Builder body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id", "" + myId)
                        .addFormDataPart("salt", "" + salt)
                        .addFormDataPart("sign", "" + sendSign)
                        .addFormDataPart("time", "" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000);
                for (String path : paths) {
                    File file = new File(path);
                    // Every file goes under the same field name "file" as a generic binary part,
                    // in list order.
                    body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
                }
                Request request = new Request.Builder().url(JsonUrl.UPLOAD_URL).post(body.build()).build();
                // A new OkHttpClient is made for each upload. An IOException makes the method
                // return null, which onPostExecute treats as a network failure.
                Response response = new OkHttpClient().newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Each failure path shows a toast and then sends message 0, so the caller can stop
            // waiting.
            if (s == null) {
                TopToast.initTopToast(BaseActivity.this, "网络延迟，请稍后重试");
                handler.sendEmptyMessage(0);
                return;
            }
            // A body containing "System Error" is treated as maintenance before any JSON parsing.
            if (s.contains("System Error")) {
                TopToast.initTopToast(BaseActivity.this, "系统维护，请稍后重试");
                handler.sendEmptyMessage(0);
                return;
            }
            try {
                // url为上传后的地址数组，顺序与上传的文件一致
                JSONArray array = new JSONObject(s).getJSONArray("url");
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
                // For what 3 only the first URL is kept. Otherwise the whole list replaces imgURL
                // rather than being appended to it.
                if (what == 3) {
                    videoURL = urls.get(0);
                } else {
                    imgURL = urls;
                }
                handler.sendEmptyMessage(what);
            } catch (JSONException e) {
                e.printStackTrace();
                TopToast.initTopToast(BaseActivity.this, "上传失败，请稍后重试");
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 发布帖子(图文贴、视频贴)，成功后关闭发帖页面
     */
    protected class UpData extends AsyncTask<String, String, String> {
        private String topic;
        private String userName;
        private String title;
        private String content;
        private String img;
        private Activity activity;
        private Dialog dialog;

        /**
         * @param img 视频封面地址，没有则为""
         */
        public UpData(String topic, String userName, String title, String content, String img, Activity activity) {
            this.topic = topic;
            this.userName = userName;
            this.title = title;
            this.content = content;
            this.img = img;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadDialog.Builder(activity).setMessage("发布中").setCancelable(false).setCancelOutSide(false).create();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                FormBody body = new FormBody.Builder()
                        .add("id", "" + myId)
                        .add("name", "" + userName)
                        .add("topic", topic)
                        .add("title", title)
                        .add("content", content)
                        .add("video_img", img)
                        .add("salt", "" + salt)
                        .add("sign", "" + sendSign)
                        .add("time", "" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000)
                        .build();
                Request request = new Request.Builder().url(JsonUrl.ESSAYPOST_URL).post(body).build();
                Response response = new OkHttpClient().newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed only while the activity is alive; the toasts below run
            // either way.
            if (ActivityHelper.isSurvive(activity)) {
                dialog.dismiss();
            }
            if (s == null) {
                TopToast.initTopToast(activity, "网络延迟，请稍后重试");
                return;
            }
            if (s.contains("System Error")) {
                TopToast.initTopToast(activity, "系统维护，请稍后重试");
                return;
            }
            try {
                // Success means err equals "true", and any other value counts as failure. A
                // missing err key lands in the catch with no toast.
                if (new JSONObject(s).getString("err").equals("true")) {
                    TopToast.initTopToast(activity, "发布成功");
                    activity.finish();
                } else {
                    TopToast.initTopToast(activity, "发布失败，请稍后重试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
