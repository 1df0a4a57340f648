// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent: no QQ app, no network. login answers as the QQ user
// given by -Dqq.openid (who approves), shareToQQ prints what was shared and answers success (see AssistActivity).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    /** The QQ account that approves every login. */
    public static final String OPENID = System.getProperty("qq.openid", "A1B2C3D4E5F60718293A4B5C6D7E8F90");
    private static final String EXPIRES_IN = "7776000"; // 90 days, in seconds
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        values.put("openid", OPENID);
        values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        values.put("expires_in", EXPIRES_IN);
        final JSONObject response = new JSONObject(values);
        post(() -> listener.onComplete(response));
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** As the SDK does, the share goes through AssistActivity, whose answer comes back to activity as request 10103. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        System.out.println("[QQ stand-in] shared to QQ: " + params.getString("title") + " / "
                + params.getString("summary") + " -> " + params.getString("targetUrl"));
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtras(params), 10103);
    }

    /** Hands a QQ app result (the JSON in the "key_response" extra) to the listener; false if there is none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
