/*
 * Takes WeChat SDK callbacks without showing a layout. onCreate hands the launching intent to the
 * SDK, which then calls onReq or onResp. An approved auth response starts WeChatLogin, which
 * trades the code for a token and then for the nickname, and in the bind flow posts that nickname
 * to the server. On the main thread the task either passes the nickname on for login, or saves it
 * and reopens the account screen. A successful share response records the share for the logged-in
 * user.
 */
package com.ds.dingsheng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.activitys.AccountsecureActivity;
import com.ds.dingsheng.constants.JsonUrl;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.ThirdJudgeHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.views.TopToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import java.util.Arrays;

import static com.ds.dingsheng.constants.AllConstants.KEY;

/**
 * 微信回调界面（无布局）。type 0 为登录，1 为绑定微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Chooses the flow: 0 is login, 1 is bind. It is static and is read in both doInBackground and
     * onPostExecute, so it must not change while a WeChatLogin task is running.
     */
    public static int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK cannot handle the launching intent, no callback follows, so the activity
        // closes at once.
        if (!WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 分享的回调或取消授权，直接关闭
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only an approved auth response carries a usable code. There is no finish here
            // because the task calls finish itself in onPostExecute once the network work is done.
            new WeChatLogin(((SendAuth.Resp) resp).code).execute();
        } else if (resp instanceof SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 分享成功：和QQ、微博一样记录分享（BaseActivity.shareDone）
            int myId = SPUtils.getUserId(this);
            String salt = "";
            // A failure to read the salt is only logged, and the share request is still sent.
            try {
                salt = SPUtils.getUserSalt(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The key list and the value list pair up by position. id takes the shared essay id,
            // sign is the MD5 of user id, salt and KEY joined in that order, and time is the
            // current Unix time in seconds.
            new AsyncTaskHelper(this, Arrays.asList("id", "uid", "salt", "sign", "time"), Arrays.asList(ThirdLoginHelper.essayId + "",
                    myId + "", salt, StringToMD5.StringToMD5(myId + salt + KEY), TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + ""),
                    JsonUrl.SHARE_URL).execute();
            finish();
        } else {
            finish();
        }
    }

    /**
     * 用授权码向微信换取昵称，登录时查询是否已绑定，绑定时提交到服务器
     */
    private class WeChatLogin extends AsyncTask<String, String, String> {
        /**
         * name stays null if any step of the WeChat exchange throws, and result stays null unless
         * the bind post returned a body. onPostExecute reads these nulls as failure.
         */
        private String code, name, result;

        public WeChatLogin(String code) {
            this.code = code;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                OkHttpClient client = new OkHttpClient();
                // Two calls in sequence: the code is exchanged for access_token and openid, and
                // those then fetch the profile. getString throws on a missing key, so name is left
                // null.
                JSONObject token = getJson(client, "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                        + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code");
                name = getJson(client, "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + token.getString("access_token") + "&openid=" + token.getString("openid")).getString("nickname");
                // Only the bind flow talks to the app server here. Login hands the nickname on
                // later, on the main thread.
                if (type == 1) {
                    int myId = SPUtils.getUserId(WXEntryActivity.this);
                    String salt = SPUtils.getUserSalt(WXEntryActivity.this);
                    FormBody formBody = new FormBody.Builder()
                            .add("id", myId + "")
                            .add("wechat", name)
                            .add("salt", salt)
                            .add("sign", StringToMD5.StringToMD5(myId + salt + KEY))
                            .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                            .build();
                    Request request = new Request.Builder().url(JsonUrl.BINDWECHAT_URL).post(formBody).build();
                    result = client.newCall(request).execute().body().string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; the outcome travels through the fields name and result.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A missing nickname fails both flows, while a missing server reply fails only
            // binding.
            if (name == null || (type == 1 && result == null)) {
                TopToast.initTopToast(WXEntryActivity.this, "网络延迟，请稍后重试");
            } else if (type == 0) {
                new ThirdJudgeHelper(WXEntryActivity.this, name, 2).execute();
            } else {
                try {
                    // The success toast needs two things: the reply's err field must equal the
                    // string "true", and the local save must succeed. A parse error is logged with
                    // no toast, but the account screen is still reopened below.
                    if (new JSONObject(result).getString("err").equals("true") && SPUtils.saveWechat(WXEntryActivity.this, name)) {
                        TopToast.initBottomToast(WXEntryActivity.this, "绑定成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 发起绑定时账号安全界面已关闭，重新打开，它从 SPUtils 读出绑定的微信
            if (type == 1) {
                startActivity(new Intent(WXEntryActivity.this, AccountsecureActivity.class));
            }
            // Reached on every outcome, including failures, so the callback screen never stays
            // open.
            finish();
        }
    }

    /**
     * Blocking GET that parses the whole response body as one JSON object. It must run off the
     * main thread, and a body that is not a JSON object throws.
     */
    private JSONObject getJson(OkHttpClient client, String url) throws Exception {
        return new JSONObject(client.newCall(new Request.Builder().url(url).build()).execute().body().string());
    }
}
