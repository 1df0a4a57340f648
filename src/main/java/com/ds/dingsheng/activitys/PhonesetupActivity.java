/*
 * Moves the account to a new phone number after that number is verified by an SMS code from the
 * JPush SMS SDK. The send-code button validates the new number, requests a code and starts a
 * 60-second countdown on the button. The done button validates the number and code and asks the
 * SDK to check the code. Only on success does it run changePhone, which posts the user id and new
 * number to the server. The isSend flag is static, so a new instance of this activity restarts the
 * countdown while a code is still considered pending.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.InputView;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  修改手机号界面
 */
public class PhonesetupActivity extends BaseActivity implements View.OnClickListener {
    private InputView inputNewPhone, inputCode, inputOldPhone;
    private Button mBtnCode, mBtnDone;

    /**
     * Public static field that is overwritten by each button press; the SDK callback reads it when
     * it fires, not when the request was made.
     */
    public static String newPhone;
    private Timer timer;
    /**
     * Seconds left in the countdown. It is an instance field, so a recreated activity restarts its
     * display from 60.
     */
    private int i = 60;

    private String oldPhone;
    /**
     * Static, so its value outlives this activity instance. It is set when a code is requested and
     * cleared when the countdown ends or the code check succeeds.
     */
    private static boolean isSend;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phonesetup;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true, "修改手机号", false, false);
        try {
            // If reading the stored login user throws, oldPhone stays null and the same-number
            // checks below never match.
            oldPhone = SPUtils.getLoginUser(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBtnCode = fd(R.id.btn_code);
        mBtnCode.setOnClickListener(this);

        mBtnDone = fd(R.id.btn_phonedone);
        mBtnDone.setOnClickListener(this);

        // 新手机号
        inputNewPhone = fd(R.id.input_newphone);
        inputNewPhone.setInputNum();
        inputNewPhone.setInputNum(11);
        // 验证码
        inputCode = fd(R.id.input_code);
        inputCode.setInputNum();
        inputCode.setInputNum(6);
        // 旧手机号
        inputOldPhone = fd(R.id.input_oldphone);
        inputOldPhone.setEtUnInput();
        inputOldPhone.setInputStr(initPhone(oldPhone));
        inputOldPhone.setEtColor();
        // Resumes the countdown display after the activity is recreated while a code is still
        // pending.
        if (isSend) countDown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                // 发送验证码
                newPhone = inputNewPhone.getInputStr();
                if (!UserUtils.phoneIsTrue(newPhone)) {
                    TopToast.initTopToast(PhonesetupActivity.this,
                            "请输入正确的手机号");
                    return;
                }
                // The same-number check happens before any SMS is requested. It is repeated on the
                // done button because the field can be edited after the code is sent.
                if (newPhone.equals(oldPhone)) {
                    TopToast.initTopToast(PhonesetupActivity.this,
                            "新手机号不能与旧手机号相同");
                    return;
                }
                // isSend is set before the SDK call, and both SDK callbacks are empty, so the
                // countdown starts even if sending the code fails.
                isSend = true;
                SMSSDK.getInstance().setDebugMode(true);
                SMSSDK.getInstance().initSdk(this);
                SMSSDK.getInstance().getSmsCodeAsyn(newPhone, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String s) {

                    }

                    @Override
                    public void getCodeFail(int i, String s) {

                    }
                });
                countDown();
                break;
            case R.id.btn_phonedone:
                String code = inputCode.getInputStr();
                newPhone = inputNewPhone.getInputStr();
                // UserUtils.changePhone validates the number and code together; a false result
                // stops the submit before the SDK is contacted.
                if (!UserUtils.changePhone(this, newPhone, code)) {
                    return;
                }
                if (newPhone.equals(oldPhone)) {
                    TopToast.initTopToast(PhonesetupActivity.this,
                            "新手机号不能与旧手机号相同");
                    return;
                }
                // The check runs asynchronously. Only checkCodeSuccess clears isSend and starts
                // the server update with myId and the current newPhone.
                SMSSDK.getInstance().checkSmsCodeAsyn(newPhone, code, new SmscheckListener() {
                    @Override
                    public void checkCodeSuccess(String s) {
                        isSend = false;
                        new changePhone(myId, newPhone).execute();
                    }

                    @Override
                    public void checkCodeFail(int i, String s) {
                        TopToast.initTopToast(PhonesetupActivity.this,
                                "验证码输入错误，请重新输入");
                    }
                });
                break;
        }
    }

    /**
     * 修改手机号码
     */
    private class changePhone extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;
        private int userId;
        private String newPhone;
        private Dialog dialog;

        public changePhone(int userId, String newPhone) {
            this.userId = userId;
            this.newPhone = newPhone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog cannot be cancelled by the user, so every path in onPostExecute
            // must dismiss it. The early returns do so themselves, and the other paths reach the
            // final dismiss.
            dialog = new LoadDialog.Builder(PhonesetupActivity.this)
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
                FormBody formBody = new FormBody.Builder()
                        .add("id", userId + "")
                        .add("phone", newPhone)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://api-host.example/api/app/change_phone")
                        .post(formBody)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (response == null) {
                    TopToast.initTopToast(PhonesetupActivity.this,
                            "网络延迟，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                String resStr = response.body().string();
                if (resStr.contains("System Error")) {
                    TopToast.initTopToast(PhonesetupActivity.this,
                            "系统维护，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                JSONObject json = new JSONObject(resStr);
                if (json.getString("err").equals("true")) {
                    // The new number is stored locally only after the server reports success, and
                    // then the completion dialog is shown.
                    SPUtils.changePhone(PhonesetupActivity.this, newPhone);
                    new BottomDialog(R.layout.dialog_done, PhonesetupActivity.this)
                            .show(getSupportFragmentManager(), "phone");
                } else {
                    // Only the "phone had used" message produces a toast; any other failure just
                    // closes the loading dialog.
                    if (json.getString("message").equals("phone had used")) {
                        TopToast.initTopToast(PhonesetupActivity.this,
                                "手机号已被注册");
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Each call creates a new Timer whose task runs one second after scheduling and every second
     * after that. Each tick hops to the UI thread to update the button. Starting from 60, the
     * first tick shows 59, and the 60th tick reaches 0. At 0 the timer is cancelled, i is reset to
     * 60, the button is re-enabled and isSend is cleared.
     */
    private void countDown() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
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
                        isSend = false;
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);
        // The button is made unclickable for the duration of the countdown, so a second code
        // cannot be requested until it ends.
        mBtnCode.setClickable(false);
        mBtnCode.setText("重新发送（" + i + "）");
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity with RESULT_OK, whether or not the phone number was
        // changed.
        setResult(RESULT_OK);
        finish();
    }

}
