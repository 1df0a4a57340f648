/*
 * Shows the logged-in phone number and the bound email, WeChat and QQ accounts read from SPUtils,
 * and lets the user change, bind or unbind each one. Each account row switches between a bound
 * state, where the text shows the value and a grey button opens an unbind warning, and an unbound
 * state, where a blue button goes to onClick. Phone and email changes come back through
 * onActivityResult. WeChat binding hands off to the WeChat SDK. QQ binding runs the Tencent login,
 * fetches the nickname and posts it to the server in bindThird before saving it locally. The
 * unbind dialog reports back through getDoneFromDialog, using the static BottomDialog.unbindType
 * set just before the dialog opens.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.QQHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.TopToast;
import com.ds.dingsheng.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsecureActivity extends BaseActivity implements View.OnClickListener, BottomDialog.DoneListener {
    private TextView tvPhoneShow;
    private Button mBtnChangephone, mBtnBindemail, mBtnBindwechat, mBtnBindqq;
    private TextView mTvShowemail, mTvShowwechat, mTvShowqq;
    /**
     * These values are loaded once in initView. oldPhone is also replaced when the phone screen
     * returns a result; the other three are not updated by later binds.
     */
    private String oldPhone, email, wechat, qq;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accountsecure;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true, "账号安全", false, false);

        tvPhoneShow = fd(R.id.tv_showphone);
        // If the lookup throws, the exception is only printed and oldPhone stays null, so
        // initPhone then receives null.
        try {
            oldPhone = SPUtils.getLoginUser(this);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        tvPhoneShow.setText(initPhone(oldPhone));
        mBtnChangephone = fd(R.id.btn_changephone);
        mBtnChangephone.setOnClickListener(this);
        mBtnBindemail = fd(R.id.btn_bindemail);
        mBtnBindemail.setOnClickListener(this);
        mBtnBindwechat = fd(R.id.btn_bindwechat);
        mBtnBindwechat.setOnClickListener(this);
        mBtnBindqq = fd(R.id.btn_bindqq);
        mBtnBindqq.setOnClickListener(this);

        mTvShowemail = fd(R.id.tv_showemail);
        email = SPUtils.getEmail(this);
        // An empty string means no email is bound. The getter must not return null, or isEmpty
        // throws before the screen is built.
        if (email.isEmpty()) {
            unBind(mTvShowemail, mBtnBindemail);
        } else {
            // The last argument is the row type: 0 for email, 1 for WeChat and 2 for QQ.
            // getDoneFromDialog uses the same codes.
            bind(mTvShowemail, mBtnBindemail, email, 0);
        }
        mTvShowwechat = fd(R.id.tv_showwechat);
        wechat = SPUtils.getWechat(this);
        if (wechat.isEmpty()) {
            unBind(mTvShowwechat, mBtnBindwechat);
        } else {
            bind(mTvShowwechat, mBtnBindwechat, wechat, 1);
        }
        mTvShowqq = fd(R.id.tv_showqq);
        qq = SPUtils.getQq(this);
        if (qq.isEmpty()) {
            unBind(mTvShowqq, mBtnBindqq);
        } else {
            bind(mTvShowqq, mBtnBindqq, qq, 2);
        }
    }

    @Override
    public void getDoneFromDialog(boolean done) {
        // A false result leaves every row unchanged. Any unbindType other than 0 or 1 falls to the
        // QQ branch.
        if (done) {
            if (BottomDialog.unbindType == 0) {
                unBind(mTvShowemail, mBtnBindemail);
            } else if (BottomDialog.unbindType == 1) {
                unBind(mTvShowwechat, mBtnBindwechat);
            } else {
                unBind(mTvShowqq, mBtnBindqq);
            }
        }
    }

    /**
     * The button's click listener is replaced, so a press opens the unbind warning instead of
     * reaching onClick. The captured type is written to the static BottomDialog.unbindType only at
     * click time, so getDoneFromDialog acts on the row whose dialog opened last.
     */
    private void bind(TextView mTvShow, final Button mBtnBind, String content, final int type) {
        mTvShow.setText(content);
        mBtnBind.setBackground(getResources().getDrawable(R.drawable.btn_greybg_select));
        mBtnBind.setText("解绑");
        mBtnBind.setOnClickListener(view -> {
            BottomDialog.unbindType = type;
            new BottomDialog(R.layout.dialog_unbindwarn, this).show(getSupportFragmentManager(), "unbindwarn");
        });
    }

    private void unBind(TextView mTvShow, Button mBtnBind) {
        mTvShow.setText("未绑定");
        mBtnBind.setBackground(getResources().getDrawable(R.drawable.btn_bluebg_select));
        mBtnBind.setText("绑定");
        // Restoring this activity as the listener sends the next press back through onClick's
        // switch on the button id, which starts binding again.
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_changephone: // 修改手机号
                Intent toPhone = new Intent(this, PhonesetupActivity.class);
                // The phone screen must answer with result code 1 and put the new number in the
                // "result" extra for onActivityResult to pick it up.
                startActivityForResult(toPhone, 1);
                break;
            case R.id.btn_bindemail: // 绑定邮箱
                Intent toEmail = new Intent(this, EmailsetupActivity.class);
                // The email screen must answer with result code 2 and a "result" extra.
                startActivityForResult(toEmail, 2);
                break;
            case R.id.btn_bindwechat: // 绑定微信
                WXEntryActivity.type = 1; // 区分是哪个
                ThirdLoginHelper.initWeChatSDK(this);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                ThirdLoginHelper.wxapi.sendReq(req);
                // The activity finishes right after the WeChat auth request is sent.
                finish();
                break;
            case R.id.btn_bindqq: // 绑定QQ
                ThirdLoginHelper.initQqSDK(this);
                // Login starts only when the shared Tencent session is not valid. With a valid
                // session, a press does nothing more.
                if (!ThirdLoginHelper.tencent.isSessionValid()) {
                    ThirdLoginHelper.tencent.login(this, "all", qqListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Successful login JSON goes to initLoginID. Only doComplete is overridden here.
     */
    private QQHelper.BaseUiListener qqListener =new QQHelper.BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initLoginID(values);
        }
    };

    /**
     * Only ret 0 continues. The openid and token are set on the shared tencent instance before
     * UserInfo is built from its token, so the user info request carries them. A missing key
     * throws JSONException, which is printed and ends the flow.
     */
    private void initLoginID(JSONObject object) {
        try {
            int ret = object.getInt("ret");
            if (ret == 0) {
                String accessToken = object.getString("access_token");
                String expires = object.getString("expires_in");
                String openID = object.getString("openid");

                ThirdLoginHelper.tencent.setOpenId(openID);
                ThirdLoginHelper.tencent.setAccessToken(accessToken, expires);

                UserInfo info = new UserInfo(AccountsecureActivity.this, ThirdLoginHelper.tencent.getQQToken());
                info.getUserInfo(getQQinfoListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private IUiListener getQQinfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject object = new JSONObject(o.toString());
                String name = object.getString("nickname");
                // The nickname is what gets posted as the "qq" field and later stored. An empty
                // nickname shows an error toast instead.
                if (!name.isEmpty()) {
                    new bindThird(myId + "", name, "https://www.shop.example/api/app/change_qq").execute();

                } else {
                    TopToast.initTopToast(AccountsecureActivity.this, "系统错误，请稍后重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors and cancellation are ignored, so the QQ row stays unbound.
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Posts the user id, the nickname, salt, sign and the current time in whole seconds (5500 ms
     * becomes 5) to the given url. doInBackground always returns null. The outcome travels through
     * the response field, which onPostExecute reads on the main thread.
     */
    private class bindThird extends AsyncTask<String, String, String> {
        private String id;
        private String name;
        private String url;
        private OkHttpClient client;
        private Response response;
        public bindThird (String id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                client =  new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id", id)
                        .add("qq", name)
                        .add("salt", salt )
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate())/1000+"" )
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                // If execute throws, response stays null and onPostExecute shows the network
                // toast.
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            try {
                // A null response means no reply was received.
                if (response == null) {
                    TopToast.initTopToast(AccountsecureActivity.this, "网络延迟，请稍后重试");

                } else {
                    JSONObject object = new JSONObject(response.body().string());
                    String err = object.getString("err");
                    // Only an "err" value of "true" counts as success. Any other value ends
                    // silently. The nickname is saved to SPUtils first, and the row switches to
                    // bound only if the save reports success.
                    if (err.equals("true"))  {
                        if (SPUtils.saveQq(AccountsecureActivity.this, name)) {
                            TopToast.initBottomToast(AccountsecureActivity.this, "绑定成功");
                            bind(mTvShowqq, mBtnBindqq, name, 2);
                        }  else {
                            TopToast.initTopToast(AccountsecureActivity.this, "系统错误，请稍后重试");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / app bar request codes of the Tencent SDK
        if (requestCode == 11101 || requestCode == 10102) {
            // The Tencent SDK delivers the login result for these codes to qqListener, which
            // continues in initLoginID.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // Without result data none of the branches below run, so the rows stay as they were.
        if (data != null) {
            if (requestCode == 1 && resultCode == 1) { // 手机号
                oldPhone = data.getStringExtra("result");
                tvPhoneShow.setText(initPhone(oldPhone));
            }
            if (requestCode == 2 && resultCode == 2) { // 邮箱
                bind(mTvShowemail, mBtnBindemail, data.getStringExtra("result"), 0);
            }
            // Only the result code is checked here, so a result code of 10 from any request fills
            // the WeChat row with the "wechatname" extra.
            if (resultCode == 10) { // 微信
                bind(mTvShowwechat, mBtnBindwechat, data.getStringExtra("wechatname"), 1);
            }
        }
        // The superclass handler still runs after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
