/*
 * Registers a new account by phone number. The code button checks the number, starts a 60-second
 * lockout and asks the JPush SMS SDK to text a code. The register button checks the inputs and the
 * terms box, verifies the SMS code with the same SDK, and only then runs the Register task.
 * Register posts the number and password to the register endpoint off the main thread. Back on the
 * main thread it turns the reply into a toast and, on success, switches the host's login tabs to
 * the first tab and clears the form. Both buttons share the account field and re-read it from the
 * phone box on each click.
 */
package com.ds.dingsheng.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.ThreadUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.RegisterClickText;
import com.ds.dingsheng.views.TopToast;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private Button mBtnCode, mBtnRegister;
    private EditText mEtRegisterPhone, mEtRegisterPw,
            mEtCode;
    private String account;
    private CheckBox mCbAccept;
    private TextView tvShowAccept;
    private Timer timer;
    /**
     * Seconds left on the resend lockout; countDown starts from 60, and its last tick puts the
     * value back to 60 for the next request.
     */
    private int i = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mBtnCode = fd(R.id.btn_code);
        mBtnCode.setOnClickListener(this);
        changeBg(R.id.btn_code, R.color.mainColor);

        mEtCode = fd(R.id.et_code);
        mEtRegisterPhone = fd(R.id.et_registerphone);
        mEtRegisterPw = fd(R.id.et_registerpw);
        mBtnRegister = fd(R.id.btn_register);
        mBtnRegister.setOnClickListener(this);

        mCbAccept = fd(R.id.cb_accept);
        tvShowAccept = fd(R.id.tv_showaccept);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String clickText = "我已阅读并接受《版权声明》和《隐私保护》";
        spannableStringBuilder.append(clickText);
        RegisterClickText loginAgree = new RegisterClickText(mContext, "loginagree");
        // Offsets count characters of the fixed string: 7 to 13 covers the first bracketed title
        // with its brackets (positions 7 to 12), and 14 to 20 covers the second (14 to 19), so
        // changing the text means changing these numbers.
        spannableStringBuilder.setSpan(loginAgree, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RegisterClickText privacy = new RegisterClickText(mContext, "privacy");
        spannableStringBuilder.setSpan(privacy, 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets taps on the spans reach the RegisterClickText handlers;
        // without it the text does not respond to clicks.
        tvShowAccept.setMovementMethod(LinkMovementMethod.getInstance());
        tvShowAccept.setText(spannableStringBuilder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                account = mEtRegisterPhone.getText().toString().trim();
                // An invalid number gets a toast and starts neither the lockout nor the SMS
                // request.
                if (!UserUtils.phoneIsTrue(account)) {
                    TopToast.initTopToast(mContext, "无效手机号");
                } else {
                    // The lockout starts before the SMS call, so the button is already unclickable
                    // while the request is in flight.
                    countDown();
                    SMSSDK.getInstance().setDebugMode(true);
                    SMSSDK.getInstance().initSdk(mContext);
                    SMSSDK.getInstance().getSmsCodeAsyn(account, "1", new SmscodeListener() {
                        @Override
                        public void getCodeSuccess(String s) {

                        }

                        @Override
                        public void getCodeFail(int i, String s) {

                        }
                    });
                }
                break;
            case R.id.btn_register:
                account = mEtRegisterPhone.getText().toString().trim();
                String password = mEtRegisterPw.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // Registration goes ahead only if UserUtils.registerUser returns true for the
                // three values, and the terms box is checked after that, so its toast appears only
                // for inputs that pass.
                if (UserUtils.registerUser(mContext, account, code, password)) {
                    if (!mCbAccept.isChecked()) {
                        TopToast.initTopToast(mContext, "请阅读并接受相关条款");
                    } else {
                        // 先校验短信验证码，通过后再注册
                        SMSSDK.getInstance().checkSmsCodeAsyn(account, code, new SmscheckListener() {
                            @Override
                            public void checkCodeSuccess(String s) {
                                // Register receives the values captured at this click, not the
                                // fields as they are when the check returns.
                                new Register(account, password, code).execute();
                            }

                            @Override
                            public void checkCodeFail(int i, String s) {
                                TopToast.initTopToast(mContext, "验证码输入错误，请重新输入");
                            }
                        });
                    }
                }
                break;
        }
    }

    // Disables the code button and counts down once per second before it can be used again
    private void countDown() {
        // Each call makes a new Timer that first fires after one second and then every second.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks arrive on the Timer's background thread, so the decrement and all button
                // updates are posted to the UI thread.
                ThreadUtils.runOnUiThread(() -> {
                    i--;
                    mBtnCode.setText(String.format("重新发送（%d）", i));
                    // Worked example: the button shows 60 at once and 59 after the first tick.
                    // After the sixtieth tick i is 0, so the timer stops, i resets to 60 and the
                    // button is re-enabled with its normal label and colour.
                    if (i <= 0) {
                        timer.cancel();
                        i = 60;
                        mBtnCode.setClickable(true);
                        mBtnCode.setText("发送验证码");
                        changeBg(R.id.btn_code, R.color.mainColor);
                    }
                });
            }
        }, 1000, 1000);
        // These lines run at once on the calling thread, so the button is disabled and shows the
        // starting count before the first tick.
        mBtnCode.setClickable(false);
        mBtnCode.setText(String.format("重新发送（%d）", i));
        changeBg(R.id.btn_code, R.color.searchWordColor);
    }

    /**
     * Keeps its own copies of the inputs; doInBackground leaves the result in the response field
     * instead of returning it, and onPostExecute reads it from there.
     */
    private class Register extends AsyncTask<String, String, String> {

        private String account;
        private String password;
        private String code;
        private OkHttpClient client;
        private Response response;

        public Register(String userName, String passWord, String code) {
            this.account = userName;
            this.password = passWord;
            this.code = code;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();

                FormBody requestBody = new FormBody.Builder()
                        .add("userName", account)
                        .add("pass", password)
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.app-host.example/api/app/register")
                        .post(requestBody)
                        .build();

                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The return value is unused; this null reaches onPostExecute as s.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // response stays null when the call throws before it is assigned, and that case is
                // reported as a network problem.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    return;
                }
                String responseData = response.body().string();
                // Any reply whose err field is not exactly this string counts as success; a reply
                // without err makes getString throw and lands in the catch below.
                if (new JSONObject(responseData).getString("err").equals("user is isset")) {
                    TopToast.initTopToast(mContext, "手机号已注册");
                    return;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                return;
            }

            TopToast.initTopToast(mContext, "注册成功，请登录");
            // 登录页的标签在宿主（MainActivity 的我的页或 LoginActivity）里
            ((TabLayout) getActivity().findViewById(R.id.tab_login)).getTabAt(0).select();
            // Clearing the fields and unticking the box leaves the form empty for the next
            // registration.
            mEtCode.setText("");
            mEtRegisterPhone.setText("");
            mEtRegisterPw.setText("");
            mCbAccept.setChecked(false);
        }
    }
}
