/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code through
 * the JPush SMS SDK, then submits the code with a new password. A 60-second countdown on the code
 * button blocks repeat requests. A Timer drives it, and its ticks run on the UI thread. The static
 * isSend flag carries the pending state to a new instance of the screen. Once the SDK confirms the
 * code, ChangePw posts the account and password to the forget_password endpoint in the background
 * and shows a toast chosen by the reply's err field, leaving the screen on success.
 */
package com.ds.dingsheng.activitys;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.InputView;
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

public class ChangeActivity extends BaseActivity implements View.OnClickListener{

    private InputView mInputAccount,mInputCode,mInputPw,mInputConfirmPw;
    private Button mBtnCode,mBtnChangePwDone;
    private String account;
    /**
     * Static, so it outlives the activity instance; it is set when a code is requested and cleared
     * when the countdown ends or the code checks out.
     */
    private static boolean isSend;
    /**
     * Seconds left before another code may be requested; each timer tick takes one off, and it
     * goes back to 60 when it reaches zero.
     */
    private int countDownSeconds = 60;
    private Timer timer;

    @Override
    protected void initView() {
        initNavBar(true,R.drawable.ic_back,true,"忘记密码",false,false);

        mBtnCode = fd(R.id.btn_code);
        mBtnCode.setOnClickListener(this);
        mBtnChangePwDone = fd(R.id.btn_changepwdone);
        mBtnChangePwDone.setOnClickListener(this);
        mInputAccount = fd(R.id.input_account);
        mInputCode = fd(R.id.input_code);
        mInputCode.setInputNum();
        mInputPw = fd(R.id.input_pw);
        mInputConfirmPw = fd(R.id.input_confirmpw);

        // Reopening the screen while a code is pending restarts the countdown from this instance's
        // fresh value of 60, so the button stays locked.
        if (isSend){
            countDown();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){

            // 获取短信验证码
            case R.id.btn_code:
                account = mInputAccount.getInputStr();
                // Empty input and an invalid phone number each stop here with a toast, and no code
                // is requested.
                if (account.isEmpty()){
                    TopToast.initTopToast(this,"请输入手机号");
                }else if (!UserUtils.phoneIsTrue(account)){
                    TopToast.initTopToast(this,"请输入正确的手机号");
                }else {
                    // The countdown starts before the SDK call, so the button is locked even if
                    // the request fails; both SDK callbacks are empty, so neither outcome is
                    // shown.
                    isSend = true;
                    countDown();
                    // 获取验证码
                    SMSSDK.getInstance().setDebugMode(true);
                    SMSSDK.getInstance().initSdk(this);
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

            // 完成按钮
            case R.id.btn_changepwdone:

                account = mInputAccount.getInputStr();
                final String code = mInputCode.getInputStr();
                final String password = mInputPw.getInputStr();
                String confirmPassword = mInputConfirmPw.getInputStr();

                // Only a true result from UserUtils.forgetPw lets the code check run; the four
                // inputs are passed as read.
                if (!UserUtils.forgetPw(this,account,code,password,confirmPassword)){
                    return;
                }else {
                    // 检测验证码
                    SMSSDK.getInstance().checkSmsCodeAsyn(account,code, new SmscheckListener() {
                        @Override
                        public void checkCodeSuccess(String s) {
                            // Clearing isSend means a later instance will not restart the
                            // countdown; the Timer of this instance keeps ticking.
                            isSend = false;
                            // 验证码正确
                            new ChangePw(account,password).execute();
                        }

                        @Override
                        public void checkCodeFail(int i, String s) {
                            TopToast.initTopToast(ChangeActivity.this,"验证码输入错误，请重新输入");
                        }
                    });
                }

                break;
        }
    }

    // 更改密码
    private class ChangePw extends AsyncTask<String,String,String>{

        private OkHttpClient client;
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * request throws, which onPostExecute reports as a network delay.
         */
        private Response response;
        private String account,password;

        public ChangePw(String username, String password){
            account = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(String... strings) {
            // 耗时操作
            try{
                client = new OkHttpClient();
                // The time field is the current time in whole seconds, e.g. 5,500 ms divides to 5.
                FormBody body = new FormBody.Builder()
                        .add("userName",account)
                        .add("pass",password)
                        .add("salt",""+salt)
                        .add("sign",sendSign)
                        .add("time",""+ TimeUtils.date2Millis(TimeUtils.getNowDate())/1000)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum.example/api/app/forget_password")
                        .post(body)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e){
                e.printStackTrace();
            }
            // The return value is unused; the outcome travels through the response field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (response == null){

                    TopToast.initTopToast(ChangeActivity.this,"网络延迟，请稍后重试");

                }else {
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    // The err field picks the message: an unregistered-number value, the literal
                    // true for success, anything else a generic error. A missing err key throws
                    // JSONException, which is only printed, so no toast appears.
                    if (jsonObject.getString("err").equals("username is noset")){
                        TopToast.initTopToast(ChangeActivity.this,"该手机号未注册");
                    }else if (jsonObject.getString("err").equals("true")){
                        TopToast.initTopToast(ChangeActivity.this,"修改密码成功");
                        // Leaving through onBackPressed hands the caller RESULT_OK.
                        onBackPressed();
                    }else {
                        TopToast.initTopToast(ChangeActivity.this,"系统错误，请稍后重试");
                    }
                }
            }catch (JSONException | IOException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changepw;
    }

    /**
     * The first tick fires after 1000 ms, then every 1000 ms. Example: the button first shows 60,
     * then 59 after one second; on the sixtieth tick the counter hits 0, the timer is cancelled,
     * the counter returns to 60, isSend is cleared and the button is clickable again.
     */
    private void countDown(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the counter and button are changed
                // on the UI thread.
                runOnUiThread(()->{
                    countDownSeconds--;
                    mBtnCode.setText(String.format("重新发送（%d）",countDownSeconds));
                    if (countDownSeconds<=0){
                        timer.cancel();
                        countDownSeconds = 60;
                        isSend = false;
                        mBtnCode.setClickable(true);
                        mBtnCode.setText("手机验证码");
                    }
                });
            }
        },1000,1000);
        // Lock and label the button at once instead of waiting a second for the first tick.
        mBtnCode.setClickable(false);
        mBtnCode.setText(String.format("重新发送（%d）",countDownSeconds));
    }

    @Override
    public void onBackPressed() {
        // Every exit, including the success path, reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
