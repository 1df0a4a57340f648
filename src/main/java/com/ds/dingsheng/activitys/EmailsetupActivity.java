/*
 * Binds a new email address to the account in two steps: the user asks for a code, then enters it
 * with the address to confirm. The code button starts a one-second countdown and a background
 * thread that creates a code, stores the address it went to and mails it. The confirm button
 * checks the typed code and address against those stored values, and only then starts an AsyncTask
 * that posts the address to the server. The code, its address and the countdown flag are static,
 * so a recreated screen still accepts the sent code and locks the button again.
 */
package com.ds.dingsheng.activitys;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.SendEmailCodeHelper;
import com.ds.dingsheng.utils.RandomNumberUtils;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.BottomDialog;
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

/**
 * 邮箱设置
 *
 */
public class EmailsetupActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnDoneemail, mBtnEmailCode;
    private InputView mInputEmail, inputCode;
    /**
     * Written by both buttons from the address field and read later by bindEmail on its background
     * thread, so the posted address is the one present at the last click.
     */
    public static String email;
    private Timer timer;
    private static long verificationCode;   // 静态，同 isSend：界面重建后仍认得已发出的验证码
    private static String codeEmail;   // 验证码发到的邮箱，同样在界面重建后仍在
    /**
     * Seconds left on the countdown; it is an instance field, so a recreated screen starts again
     * from 60.
     */
    private int i=60;
    /**
     * True from a code request until the countdown ends or a binding starts; initView reads it to
     * lock the button again after recreation.
     */
    private static boolean isSend;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emailsetup;
    }

    @Override
    protected void initView() {
        initNavBar(true,R.drawable.ic_back,true,"邮箱",false,false);
        mBtnDoneemail=fd(R.id.btn_doneemail);
        mBtnDoneemail.setOnClickListener(this);
        mInputEmail=fd(R.id.input_email);
        mBtnEmailCode=fd(R.id.btn_emailcode);
        mBtnEmailCode.setOnClickListener(this);
        inputCode=fd(R.id.input_code);
        if(isSend){countDown();}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_doneemail:
                email=mInputEmail.getInputStr();
                // UserUtils.bindingEmail decides whether the typed address may be used; on false
                // nothing else happens.
                if(!UserUtils.bindingEmail(this,email)){return;}

                int codeClient;
                try {
                    // Non-numeric or empty input throws here, and the same toast as for a wrong
                    // code is shown.
                    codeClient = Integer.parseInt(inputCode.getInputStr());
                }catch (NumberFormatException e){
                    TopToast.initTopToast(this,"验证码输入错误，请重新输入");
                    return;
                }
                if(verificationCode == 0 || codeClient != verificationCode || !email.equals(codeEmail)){
                    TopToast.initTopToast(this,"验证码输入错误，请重新输入");
                    return;
                }

                // Cleared before posting, so a later recreation of the screen no longer locks the
                // code button.
                isSend=false;
                new bindEmail().execute();
                break;

            case R.id.btn_emailcode:
                email=mInputEmail.getInputStr();
                if(!UserUtils.bindingEmail(this,email)){return;}
                // Set before countDown so that the lock is restored if the screen is recreated
                // while the code is being sent.
                isSend=true;
                countDown();
                sendEmailCode(email);
                break;
        }
    }


    /**
     * 倒计时
     */
    private void countDown(){
        // The first tick runs on the UI thread after one second and then every second,
        // decrementing i. The label reads 59, 58 and so on; at 0 the timer is cancelled, i is
        // reset to 60, isSend is cleared and the button becomes clickable again, so one cycle
        // lasts about 60 seconds.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    i--;
                    mBtnEmailCode.setText("重新发送（"+i+"）");
                    if(i<=0){
                        timer.cancel();
                        i=60;
                        isSend=false;
                        mBtnEmailCode.setClickable(true);
                        mBtnEmailCode.setText("发送验证码");
                    }
                });
            }
        },1000,1000);
        // The button is locked and shows the starting count at once, a second before the first
        // tick.
        mBtnEmailCode.setClickable(false);
        mBtnEmailCode.setText("重新发送（"+i+"）");
    }


    /**
     * 发送邮箱验证码
     * @param email :邮箱
     */
    private void sendEmailCode(final String email){
        try {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        //生成一个6位的随机数  作为邮箱验证码
                        verificationCode = RandomNumberUtils.getRandomNumber(6);
                        codeEmail = email;
                        // The code and target address are stored before the mail is sent; any
                        // failure here is only printed, and the countdown keeps running with no
                        // message shown.
                        SendEmailCodeHelper helper = new SendEmailCodeHelper(email);
                        helper.sendHtmlEmail(verificationCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts the address with the activity's myId, salt and sendSign values plus the current Unix
     * time in seconds, then reports the reply on the UI thread.
     */
    private class bindEmail extends AsyncTask<String,String,String>{
        private OkHttpClient client;
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try{
                client=new OkHttpClient();
                FormBody body=new FormBody.Builder()
                        .add("id",""+myId)
                        .add("email",email)
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time",""+ TimeUtils.date2Millis(TimeUtils.getNowDate())/1000)
                        .build();
                Request request=new Request.Builder()
                        .url("https://www.appserver.example/api/app/change_email")
                        .post(body)
                        .build();
                // On an IOException response stays null, which onPostExecute reports as a network
                // delay.
                response=client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
           try {
               if(response==null){TopToast.initTopToast(EmailsetupActivity.this,"网络延迟，请稍后重试");return;}
               JSONObject jsonObject=new JSONObject(response.body().string());
               // Only the string "true" in err saves the address locally and shows the done
               // dialog. A message of "sql is err" gives a system-error toast, and any other reply
               // shows nothing. A missing key throws JSONException, which is only printed.
               if(jsonObject.getString("err").equals("true")){
                   SPUtils.saveEmail(EmailsetupActivity.this,email);
                   BottomDialog dialog=new BottomDialog(R.layout.dialog_done,EmailsetupActivity.this);
                   dialog.show(getSupportFragmentManager(),"email");
               }else if(jsonObject.getString("message").equals("sql is err")){
                   TopToast.initTopToast(EmailsetupActivity.this,"系统错误，请稍后重试");
               }
           } catch (JSONException | IOException e) {
               e.printStackTrace();
           }
        }
    }


    @Override
    public void onBackPressed() {
       // RESULT_OK is returned on every back press, whether or not an address was bound.
       setResult(RESULT_OK);finish();
    }
}
