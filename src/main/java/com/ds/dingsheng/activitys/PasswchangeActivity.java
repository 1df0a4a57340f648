/*
 * Lets the signed-in user either set a first login password or change an existing one. initView
 * reads the account and a stored "has password" flag from SPUtils, then wires the button to one of
 * two flows. If the flag is "true", the old-password field is shown and the button starts
 * changePw; otherwise the field is hidden and the button starts addPw. Each task posts a form to
 * the server on a background thread and buffers the whole response there. onPostExecute then
 * parses the JSON on the main thread and reports the outcome with TopToast.
 */
package com.ds.dingsheng.activitys;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.InputView;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  修改密码界面
 */
public class PasswchangeActivity extends BaseActivity {
    private InputView inputOldPw, inputNewPw, inputConfirmPw;
    private Button btnChangePwDone;
    /**
     * Login account read from SPUtils and sent as the "phone" form field; it stays null if reading
     * it throws, because the exception is only printed.
     */
    private String account;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passwchange;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true,
                "修改密码", false, false);
        inputOldPw = fd(R.id.input_oldpw);
        inputNewPw = fd(R.id.input_newpw);
        inputConfirmPw = fd(R.id.input_confirmpw);
        btnChangePwDone = fd(R.id.btn_changepwdone);
        try {
            account = SPUtils.getLoginUser(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is compared as the string "true"; any other stored value takes the add-password
        // path and hides the old-password field.
        if (SPUtils.getIsHave(this).equals("true")) {
            inputOldPw.setVisibility(View.VISIBLE);
            btnChangePwDone.setOnClickListener(view -> {
                String oldPw = inputOldPw.getInputStr();
                String newPw = inputNewPw.getInputStr();
                // Only the old password is checked for emptiness here; the new and confirm values
                // are left to UserUtils.changePw, and a false result stops the click.
                if (oldPw.isEmpty()) {
                    TopToast.initTopToast(PasswchangeActivity.this,
                            "请输入完整信息");
                    return;
                }
                if (!UserUtils.changePw(PasswchangeActivity.this,
                        newPw, inputConfirmPw.getInputStr())) {
                    return;
                }
                // A new task object is built for every click, because an AsyncTask instance can be
                // executed only once.
                new changePw(account, oldPw, newPw).execute();
            });
        } else {
            inputOldPw.setVisibility(View.GONE);
            btnChangePwDone.setOnClickListener(view -> {
                String newPw = inputNewPw.getInputStr();
                if (!UserUtils.changePw(PasswchangeActivity.this,
                        newPw, inputConfirmPw.getInputStr())) {
                    return;
                }
                new addPw(account, newPw).execute();
            });
        }
    }

    /**
     * 修改密码
     */
    private class changePw extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Set only when the call returns, so it stays null after a failed request, and
         * onPostExecute treats that null as a network delay.
         */
        private Response response;
        private String phone, oldPw, newPw;

        public changePw(String phone, String oldPw, String newPw) {
            this.phone = phone;
            this.oldPw = oldPw;
            this.newPw = newPw;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // The time field is the current epoch milliseconds divided by 1000 with integer
                // division, so for example 5,250 ms is sent as "5". The salt and sign fields are
                // sent unchanged.
                FormBody formBody = new FormBody.Builder()
                        .add("phone", phone)
                        .add("old_password", oldPw)
                        .add("new_password", newPw)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://api-host.example/api/app/change_password")
                        .post(formBody)
                        .build();
                // execute() blocks until the server answers, which is allowed here because
                // doInBackground runs off the main thread.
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
                if (response == null) {
                    TopToast.initTopToast(PasswchangeActivity.this,
                            "网络延迟，请稍后重试");
                    return;
                }
                String resStr = response.body().string();
                // A raw-text check runs before JSON parsing, so a "System Error" reply shows a
                // maintenance toast instead of failing in new JSONObject.
                if (resStr.contains("System Error")) {
                    TopToast.initTopToast(PasswchangeActivity.this,
                            "系统维护，请稍后重试");
                    return;
                }
                JSONObject json = new JSONObject(resStr);
                // In this endpoint's reply, err equal to "false" is the failure branch. The
                // message "old is no equal new" shows the wrong-old-password toast, and any other
                // message shows a generic system-error toast.
                if (json.getString("err").equals("false")) {
                    if (json.getString("message").equals("old is no equal new")) {
                        TopToast.initTopToast(PasswchangeActivity.this,
                                "原密码输入错误");
                    } else {
                        TopToast.initTopToast(PasswchangeActivity.this,
                                "系统错误，请稍后重试");
                    }
                } else {
                    // On success the stored user is removed first, and the completion dialog is
                    // shown only if removeUser reports true; otherwise a network-delay toast is
                    // shown.
                    if (SPUtils.removeUser(PasswchangeActivity.this)) {
                        new BottomDialog(R.layout.dialog_done, PasswchangeActivity.this)
                                .show(getSupportFragmentManager(), "pw");
                    } else {
                        TopToast.initTopToast(PasswchangeActivity.this,
                                "网络延迟，请稍后重试");
                    }
                }
            } catch (JSONException | IOException e) {
                // A missing "err" or "message" key, or a body that is not JSON, ends here with
                // only a stack trace and no toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加密码
     */
    private class addPw extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;
        private String phone, newPw;

        public addPw(String phone, String newPw) {
            this.phone = phone;
            this.newPw = newPw;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // Unlike changePw, this form carries a single "password" field, because the
                // account has no old password to verify.
                FormBody formBody = new FormBody.Builder()
                        .add("phone", phone)
                        .add("password", newPw)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://api-host.example/api/app/add_password")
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
            try {
                if (response == null) {
                    TopToast.initTopToast(PasswchangeActivity.this,
                            "网络延迟，请稍后重试");
                    return;
                }
                String resStr = response.body().string();
                JSONObject json = new JSONObject(resStr);
                // For this endpoint, err equal to "true" means success, the reverse of the failure
                // check in changePw.
                if (json.getString("err").equals("true")) {
                    // Saving the flag as "true" makes the next visit to this screen take the
                    // change-password path with the old-password field visible.
                    if (SPUtils.saveIsHavePw(PasswchangeActivity.this, "true")) {
                        TopToast.initTopToast(PasswchangeActivity.this,
                                "添加密码成功，可以通过账号密码方式登录");
                        finish();
                    } else {
                        TopToast.initTopToast(PasswchangeActivity.this,
                                "网络延迟，请稍后重试");
                    }
                } else {
                    TopToast.initTopToast(PasswchangeActivity.this,
                            "网络延迟，请稍后重试");
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
    }

}
