/*
 * Runs the login screen, which supports password login, one-time-code login (by SMS for a phone
 * number or by email for an address), and sign-in through QQ, Weibo and WeChat. onClick handles
 * every button: the code button checks the account, starts a 60-second countdown and sends the
 * code, and the login button picks an endpoint based on which field is filled, then runs the inner
 * Login task. Login posts a form on a background thread, then on the main thread reads the reply's
 * "err" field, saves the user through SPUtils and opens MainActivity in a new task. QQ sign-in
 * passes through static members in order: qqListener, then initLoginID, then getQQinfoListener,
 * which all use the activity and context that onCreate stores.
 */
package com.ds.dingsheng.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BindphoneActivity;
import com.ds.dingsheng.activitys.ChangeActivity;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.helpers.QQHelper;
import com.ds.dingsheng.helpers.SendEmailCodeHelper;
import com.ds.dingsheng.helpers.ThirdInstanllHelper;
import com.ds.dingsheng.helpers.ThirdJudgeHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.utils.RandomNumberUtils;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.UserUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.PasswordEditText;
import com.ds.dingsheng.views.TopToast;
import com.ds.dingsheng.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Held in a static field because it is created in the static initLoginID, which has no
     * fragment instance.
     */
    private static UserInfo qqInfo;
    /**
     * Static so the static QQ listeners can reach it; onCreate overwrites it each time a
     * LoginFragment is created.
     */
    private static Activity activity;
    private static Context context;
    private Button mBtnCode, mBtnLogin;
    /**
     * Stays 0 until sendEmailCode's thread generates a code; the email branch of the login button
     * rejects 0.
     */
    private long verificationCode;//发送邮箱的验证码
    /**
     * Binds the emailed code to one address, so a code sent to one address is refused if a
     * different account is typed before login.
     */
    private String codeAddress;//验证码发到的邮箱
    /**
     * Seconds left on the code button; countDown decrements it once a second and puts it back to
     * 60 when it reaches 0.
     */
    private int i = 60;
    private Timer timer;
    private TextView mTvChangePw, mTvToCodeLogin;
    private FrameLayout mFlCodeLogin;
    private EditText mEtPhone, mEtCode;
    /**
     * True while the code-login field is shown and the password field is hidden.
     */
    private boolean isClick;
    private PasswordEditText mPetLoginPw;
    /**
     * Kept as a field because the SMS check callback reads it later to build the phone login
     * request.
     */
    private String account;
    private ImageView ivLoginQq, ivLoginSina, ivLoginWechat;
    /**
     * Created and shown by Login.onPreExecute and dismissed in Login.onPostExecute.
     */
    private Dialog dialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mTvChangePw = fd(R.id.tv_changepw);
        mTvChangePw.setOnClickListener(this);
        mTvToCodeLogin = fd(R.id.tv_tocodelogin);
        mTvToCodeLogin.setOnClickListener(this);
        mFlCodeLogin = fd(R.id.fl_codelogin);
        mPetLoginPw = fd(R.id.pet_loginpw);
        mBtnCode = fd(R.id.btn_code);
        mBtnCode.setOnClickListener(this);
        mEtPhone = fd(R.id.et_phone);
        mBtnLogin = fd(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mEtCode = fd(R.id.et_code);
        // Sets the code button's starting color; countDown sets the same codeBg color again when a
        // countdown ends.
        changeBg(R.id.btn_code, R.color.codeBg);
        ivLoginQq = fd(R.id.login_qq);
        ivLoginSina = fd(R.id.login_sina);
        ivLoginWechat = fd(R.id.login_wechat);
        ivLoginWechat.setOnClickListener(this);
        ivLoginSina.setOnClickListener(this);
        ivLoginQq.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here for the static QQ callbacks, which run outside any fragment instance.
        activity = getActivity();
        context = getContext();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_code:
                account = mEtPhone.getText().toString().trim();
                // Invalid input returns before countDown, so a typo never locks the button for 60
                // seconds.
                if (!UserUtils.accountIsTrue(account)) {
                    TopToast.initTopToast(context, "无效手机号或邮箱地址");
                    return;
                }

                // Starts before the code is sent, so the button is disabled on both the SMS path
                // and the email path, whether or not sending succeeds.
                countDown();

                // Any account that passes accountIsTrue but is not an exact mobile number is
                // treated as an email address.
                if (RegexUtils.isMobileExact(account)) {
                    SMSSDK.getInstance().setDebugMode(true);
                    SMSSDK.getInstance().initSdk(mContext);
                    SMSSDK.getInstance().getSmsCodeAsyn(account, "1", new SmscodeListener() {
                        @Override
                        public void getCodeSuccess(String s) {
                            Log.d("yjl", "s");
                        }

                        @Override
                        public void getCodeFail(int i, String s) {
                            Log.d("yjl", "s");
                        }
                    });
                } else {
                    sendEmailCode(account);
                }

                break;
            case R.id.btn_login:
                // While SPUtils reports a first run, this shows the dialog_first bottom sheet
                // instead of logging in. The QQ, Weibo, WeChat and change-password branches use
                // the same check.
                if (SPUtils.getIsFirst(mContext)) {
                    BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_first, mContext);
                    bottomDialog.show(getChildFragmentManager(), "first");
                    return;
                }

                account = mEtPhone.getText().toString().trim();
                String pw = mPetLoginPw.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // The password takes priority: the code is only checked when the password is
                // empty. Switching to code mode clears the password field so the two modes don't
                // mix.
                if (!pw.isEmpty()) {

                    if (!UserUtils.validateLogin(mContext, account, pw)) {
                        return;
                    }
                    // Posts the account under the "userName" key together with the password.
                    new Login("https://www.app-server.example/api/app/app_login", account, pw, "userName").execute();
                } else if (!code.isEmpty()) {
                    if (RegexUtils.isMobileExact(account)) {
                        // For a phone number, the SMS service checks the code. Only on success is
                        // the phone endpoint called with an empty password, so Login posts the
                        // account alone.
                        SMSSDK.getInstance().checkSmsCodeAsyn(account, code, new SmscheckListener() {
                            @Override
                            public void checkCodeSuccess(String s) {
                                new Login("https://www.app-server.example/api/app/phone", account, "", "userName").execute();

                            }

                            @Override
                            public void checkCodeFail(int i, String s) {
                                TopToast.initTopToast(context, "验证码输入错误，请重新输入");

                            }
                        });
                    } else {
                        // 未发过验证码时为 0，不能通过；按字符串比较，非数字不会抛异常
                        if (verificationCode == 0 || !account.equals(codeAddress) || !code.equals(String.valueOf(verificationCode))) {
                            TopToast.initTopToast(context, "验证码输入错误，请重新输入");
                            return;
                        }
                        // Email logins post the account under the "check" key, with no password.
                        new Login("https://www.app-server.example/api/app/check_login", account, "", "check").execute();
                    }
                } else {
                    // Reached when both the password and the code are empty.
                    TopToast.initTopToast(context, "请输入完整信息");
                }
                break;
            case R.id.login_qq:
                if (SPUtils.getIsFirst(mContext)) {
                    BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_first, mContext);
                    bottomDialog.show(getChildFragmentManager(), "first");
                    return;
                }
                // QQ login needs the installed client. The result comes back through qqListener.
                if (ThirdInstanllHelper.isQQClientAvailable(mContext)) {
                    ThirdLoginHelper.initQqSDK(mContext);
                    ThirdLoginHelper.tencent.login(getActivity(), "all", qqListener);
                } else {
                    TopToast.initTopToast(mContext,"手机未安装QQ客户端");
                }
                break;
            case R.id.login_sina:
                if (SPUtils.getIsFirst(mContext)) {
                    BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_first, mContext);
                    bottomDialog.show(getChildFragmentManager(), "first");
                    return;
                }
                if (ThirdInstanllHelper.isWeiboAvailable(mContext)) {
                    ThirdLoginHelper.initSINASDK(mContext);
                    // A successful Weibo authorization shows a toast and opens BindphoneActivity;
                    // the token parameter is not read in this callback.
                    ThirdLoginHelper.wbapi.authorizeClient(getActivity(), new WbAuthListener() {
                        @Override
                        public void onComplete(Oauth2AccessToken token) {
                            TopToast.initTopToast(context,"授权成功");
                            //使用新浪新用户登录
                            startActivity(new Intent(mContext, BindphoneActivity.class));
                        }

                        @Override
                        public void onError(com.sina.weibo.sdk.common.UiError e) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    TopToast.initTopToast(mContext,"手机未安装微博客户端");
                }
                break;
            case R.id.login_wechat:
                if (SPUtils.getIsFirst(mContext)) {
                    BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_first, mContext);
                    bottomDialog.show(getChildFragmentManager(), "first");
                    return;
                }
                if (ThirdInstanllHelper.isWeixinAvailable(mContext)) {
                    // This static field is set before the request, so it is already in place when
                    // WXEntryActivity handles WeChat's reply.
                    WXEntryActivity.type = 0;
                    ThirdLoginHelper.initWeChatSDK(mContext);
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks WeChat for access to the user's profile, not just a
                    // silent login.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    ThirdLoginHelper.wxapi.sendReq(req);
                } else {
                    TopToast.initTopToast(mContext,"手机未安装微信客户端");
                }

                break;
            case R.id.tv_changepw:
                if (SPUtils.getIsFirst(mContext)) {
                    BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_first, mContext);
                    bottomDialog.show(getChildFragmentManager(), "first");
                    return;
                }
                intent = new Intent(mContext, ChangeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_tocodelogin:
                // Each tap toggles the mode and clears the field being hidden. Without that,
                // leftover password text would keep steering the login button into password login.
                if (!isClick) {
                    mFlCodeLogin.setVisibility(View.VISIBLE);
                    mPetLoginPw.setVisibility(View.GONE);
                    mPetLoginPw.setText("");
                    mTvToCodeLogin.setText("密码登录");
                    isClick = true;
                } else {
                    mFlCodeLogin.setVisibility(View.GONE);
                    mPetLoginPw.setVisibility(View.VISIBLE);
                    mEtCode.setText("");
                    mTvToCodeLogin.setText("短信快捷登录");
                    isClick = false;
                }
                break;
        }
    }

    //qq登录回调
    private static IUiListener getQQinfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            //获取QQ账号的昵称
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                String name = jsonObject.getString("nickname");
                if (!name.isEmpty()) {
                    new ThirdJudgeHelper(activity, name, 1).execute();
                } else {
                    TopToast.initTopToast(context, "系统错误，请重新授权");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * 使用{@link QQHelper.BaseUiListener }实现该接口，调用login后的在活动中的回调返回
     */
    public static IUiListener qqListener = new QQHelper.BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initLoginID(values);
        }
    };

    /**
     * 获取登录后用户的id.qq用
     */
    private static void initLoginID(JSONObject jsonObject) {
        try {
            // A "ret" of 0 means the login succeeded; any other value ends here without a message
            // to the user.
            if (jsonObject.getInt("ret") == 0) {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                // The openid and token must be set on the shared Tencent instance before
                // getQQToken, so that the profile request carries them.
                ThirdLoginHelper.tencent.setOpenId(openId);
                ThirdLoginHelper.tencent.setAccessToken(token, expires);
                //获取用户资料
                qqInfo = new UserInfo(activity, ThirdLoginHelper.tencent.getQQToken());
                qqInfo.getUserInfo(getQQinfoListener);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于发送邮箱验证码
     */
    private void sendEmailCode(final String address) {
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        verificationCode = RandomNumberUtils.getRandomNumber(6);
                        codeAddress = address;
                        new SendEmailCodeHelper(address).sendHtmlEmail(verificationCode);
                        ThreadUtils.runOnUiThread(() -> TopToast.initTopToast(context, "请查收验证码"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks every 1000 ms after a 1000 ms delay, and runs each tick on the UI thread so only that
     * thread touches i and the button. For example, it shows 重新发送（60）, then 59 one second later,
     * and so on until i reaches 0 after 60 ticks. Then the timer is cancelled and i, the label and
     * the color are reset.
     */
    private void countDown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {
                    i--;
                    //设置倒计时时间
                    mBtnCode.setText(String.format("重新发送（%d）", i));
                    if (i <= 0) {
                        timer.cancel();
                        i = 60;
                        //重新设置按钮文字
                        mBtnCode.setClickable(true);
                        mBtnCode.setText("发送验证码");
                        changeBg(R.id.btn_code, R.color.codeBg);
                    }
                });
            }
        }, 1000, 1000);

        // Making the button unclickable keeps a second tap from starting another Timer while one
        // is running.
        mBtnCode.setClickable(false);
        mBtnCode.setText(String.format("重新发送（%d）", i));
        changeBg(R.id.btn_code, R.color.searchWordColor);
    }

    /**
     * 请求网络
     */
    private class Login extends AsyncTask<String, String, String> {
        private String url, password, account;
        private Response response;
        private OkHttpClient client;
        private String type;

        /**
         * An empty password makes doInBackground send only the account under the key given by
         * type.
         */
        public Login(String url, String account, String password, String type) {
            this.url = url;
            this.account = account;
            this.password = password;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadDialog.Builder builder = new LoadDialog.Builder(mContext)
                    .setMessage("加载中")
                    .setCancelOutSide(false)
                    .setCancelable(false);
            dialog = builder.create();
            dialog.show();

        }

        /**
         * The result is left in the response field and doInBackground returns null. An IOException
         * leaves response null, which onPostExecute reports as a network delay.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add(type, account)
                        .build();

                // Replaces the account-only body with one that also carries "pass" when a password
                // was given.
                if (!password.isEmpty()) {

                    formBody = new FormBody.Builder()
                            .add(type, account)
                            .add("pass", password)
                            .build();
                }
                Request request = new Request.Builder()
                        .url(url)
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

                // This early return dismisses the dialog itself, because it skips the dismiss at
                // the end.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                //请求到返回的json
                String json = response.body().string();



                JSONObject jsonObject = new JSONObject(json);
                String err = jsonObject.getString("err");
                // Only the three listed err values count as failures. For example, "phonefalse"
                // shows the not-registered toast, and any other value is treated as success.
                if (err.equals("phonefalse")) {
                    TopToast.initTopToast(context,"手机号或邮箱未注册");
                } else if (err.equals("passfalse")) {
                    TopToast.initTopToast(context, "密码不正确");
                } else if (err.equals("false")) {
                    TopToast.initTopToast(context, "该邮箱未注册过，请重新输入");
                } else {
                    //使用SP保存用户登录信息
                    if (SPUtils.saveUser(mContext, jsonObject.getString("phone"), jsonObject.getString("name"), jsonObject.getInt("id"), jsonObject.getString("salt"))) {

                        Intent i = new Intent(mContext, MainActivity.class);
                        // Clearing the task means Back from MainActivity does not return to the
                        // login screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(i);

                    } else {
                        TopToast.initTopToast(context, "网络延迟，请稍后重试");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try, so the dialog closes on success, on error toasts and on parse
            // exceptions alike.
            dialog.dismiss();

        }
    }
}
