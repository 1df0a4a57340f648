// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: answers the profile of the QQ user of
// -Dqq.openid (nickname from -Dqq.nickname) without network.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The response holds only ret and nickname, and the context argument is ignored; the real SDK's
 * user-info call also returns other profile fields, such as gender and avatar URLs.
 */
public class UserInfo {
    public static final String NICKNAME = System.getProperty("qq.nickname", "QQ测试用户");
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid() || !Tencent.OPENID.equals(token.getOpenId())) {
            main.post(() -> listener.onError(new UiError(100030, "invalid openid or access token", null)));
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        values.put("nickname", NICKNAME);
        final JSONObject response = new JSONObject(values);
        main.post(() -> listener.onComplete(response));
    }
}
