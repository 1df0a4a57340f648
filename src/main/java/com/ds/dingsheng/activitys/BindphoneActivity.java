/*
 * Binding screen shown after a third-party sign-in. The user enters a phone number and requests an
 * SMS code; once the SMS SDK accepts the code, BindLogin posts the number to one of three login
 * URLs chosen by the what extra. what 1 and 2 add the passed nickname as the qq or wechat field,
 * and any other value uses the plain code-login URL. On success the returned user is saved, the
 * nickname is stored for what 1 or 2, and MainActivity starts in a fresh task. The code button is
 * locked for a 60-second countdown driven by a Timer whose ticks run on the UI thread.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.ds.dingsheng.R;
import com.ds.dingsheng.constants.JsonUrl;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import static com.ds.dingsheng.constants.AllConstants.ERROR;
import static com.ds.dingsheng.constants.AllConstants.THIRD_NAME;
import static com.ds.dingsheng.constants.AllConstants.WHAT;

/**
 * 描述  第三方登录后绑定手机号界面
 * "what" 1 为QQ，2 为微信，"name" 为其昵称；微博授权不带昵称（what 为0），只按手机号登录
 */
public class BindphoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPhone, mEtCode;
    private Button mBtnCode, mBtnBind;
    private Timer timer;
    /**
     * Seconds left in the resend countdown; reset to 60 when it reaches 0.
     */
    private int i = 60;
    private int what;
    /**
     * phone is re-read from the field on every click, so the bind step uses the number in the
     * field at that moment.
     */
    private String name, phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true, "绑定手机号", false, false);
        // Defaults to 0 when the extra is missing, which selects the plain code-login URL below.
        what = getIntent().getIntExtra(WHAT, 0);
        name = getIntent().getStringExtra(THIRD_NAME);
        mEtPhone = fd(R.id.et_phone);
        mEtCode = fd(R.id.et_code);
        mBtnCode = fd(R.id.btn_code);
        mBtnCode.setOnClickListener(this);
        mBtnBind = fd(R.id.btn_bind);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        phone = mEtPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_code:
                if (!UserUtils.phoneIsTrue(phone)) {
                    TopToast.initTopToast(this, "请输入正确的手机号");
                    return;
                }
                SMSSDK.getInstance().setDebugMode(true);
                SMSSDK.getInstance().initSdk(this);
                // The countdown below starts as soon as the request is made, without waiting for
                // either callback.
                SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String s) {

                    }

                    @Override
                    public void getCodeFail(int i, String s) {

                    }
                });
                countDown();
                break;
            case R.id.btn_bind:
                String code = mEtCode.getText().toString().trim();
                if (!UserUtils.changePhone(this, phone, code)) {
                    return;
                }
                // The server request runs only after the SDK accepts the code.
                SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
                    @Override
                    public void checkCodeSuccess(String s) {
                        new BindLogin(phone).execute();
                    }

                    @Override
                    public void checkCodeFail(int i, String s) {
                        TopToast.initTopToast(BindphoneActivity.this, "验证码输入错误，请重新输入");
                    }
                });
                break;
        }
    }

    /**
     * 绑定第三方账号并登录
     */
    private class BindLogin extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * The response is kept in a field rather than returned, because onPostExecute reads its
         * body.
         */
        private Response response;
        private String phone;
        private Dialog dialog;

        public BindLogin(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadDialog.Builder(BindphoneActivity.this)
                    .setMessage("加载中")
                    .setCancelOutSide(false)
                    .setCancelable(false)
                    .create();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // Every path sends userName; what decides the URL and whether a qq or wechat field
                // is added.
                FormBody.Builder builder = new FormBody.Builder().add("userName", phone);
                String url = JsonUrl.CODELOGIN_URL;
                if (what == 1) {
                    builder.add("qq", name);
                    url = JsonUrl.QQLOGIN_URL;
                } else if (what == 2) {
                    builder.add("wechat", name);
                    url = JsonUrl.WECHATLOGIN_URL;
                }
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns null. onPostExecute checks the response field instead, where null
            // means the call threw.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            try {
                if (response == null) {
                    TopToast.initTopToast(BindphoneActivity.this, "网络延迟，请稍后重试");
                    return;
                }
                String result = response.body().string();
                // A body containing the ERROR constant is reported as maintenance before JSON
                // parsing.
                if (result.contains(ERROR)) {
                    TopToast.initTopToast(BindphoneActivity.this, "系统维护，请稍后重试");
                    return;
                }
                JSONObject object = new JSONObject(result);
                String err = object.getString("err");
                // "phonefalse" means the number is not registered and "false" means binding
                // failed. Any other err value counts as success, and the user fields are read.
                if (err.equals("phonefalse")) {
                    TopToast.initTopToast(BindphoneActivity.this, "该手机号未注册");
                } else if (err.equals("false")) {
                    TopToast.initTopToast(BindphoneActivity.this, "绑定失败，请稍后重试");
                } else if (SPUtils.saveUser(BindphoneActivity.this, object.getString("phone"),
                        object.getString("name"), object.getInt("id"), object.getString("salt"))) {
                    // The nickname is stored only for the login kind it came from.
                    if (what == 1) SPUtils.saveQq(BindphoneActivity.this, name);
                    if (what == 2) SPUtils.saveWechat(BindphoneActivity.this, name);
                    Intent intent = new Intent(BindphoneActivity.this, MainActivity.class);
                    // Clearing the task means back from the main screen does not return to the
                    // login or binding screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A false result from saveUser is reported as a network delay.
                    TopToast.initTopToast(BindphoneActivity.this, "网络延迟，请稍后重试");
                }
            } catch (Exception e) {
                // Any exception, such as a missing JSON key, is only logged; the dialog is already
                // dismissed.
                e.printStackTrace();
            }
        }
    }

    /**
     * The first tick comes after one second and the rest follow every second. Each tick decrements
     * i on the UI thread and updates the label. The first tick shows 59, and the 60th reaches 0,
     * cancels the timer, restores 60 and re-enables the button.
     */
    private void countDown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    i--;
                    mBtnCode.setText("重新发送（" + i + "）");
                    if (i <= 0) {
                        timer.cancel();
                        i = 60;
                        mBtnCode.setClickable(true);
                        mBtnCode.setText("发送验证码");
                    }
                });
            }
        }, 1000, 1000);
        // The button is locked at once, before the first tick.
        mBtnCode.setClickable(false);
        mBtnCode.setText("重新发送（" + i + "）");
    }
}
