/*
 * Holds process-wide handles to the Weibo, WeChat and QQ SDKs. Each init method must run with a
 * live context before its static field is used, because each field is null until then.
 */
package com.ds.dingsheng.helpers;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThirdLoginHelper {
    private static final String SINAAPP_KEY = "YOUR_SINA_APP_KEY";//SinaApp_key

    private static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated permissions requested during Weibo authorization.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private static final String WCAPP_KEY = "YOUR_WECHAT_APP_ID";//WeChatApp_key
    private static final String QQAPP_KEY = "YOUR_QQ_APP_ID";
    /** IWBAPI 是第三方应用和微博通信的openapi接口 */
    public static IWBAPI wbapi;
    /** IWXAPI 是第三方到微信的纽带 */
    public static IWXAPI wxapi;
    /** Tencent实例 */
    public static Tencent tencent;
    public static int essayId;

    public static void initSINASDK(Context context) {
        AuthInfo authInfo = new AuthInfo(context, SINAAPP_KEY, REDIRECT_URL, SCOPE);

        wbapi = WBAPIFactory.createWBAPI(context);
        wbapi.registerApp(context, authInfo); //将应用注册到微博客户端
    }
    public static void initWeChatSDK(Context context) {
        // The true argument asks the SDK to check the app signature.
        wxapi = WXAPIFactory.createWXAPI(context,WCAPP_KEY, true);//将应用注册到微信客户端
        wxapi.registerApp(WCAPP_KEY);
    }
    public static void initQqSDK(Context context){
        // The application context is passed so the static instance does not hold on to an
        // activity.
        tencent = Tencent.createInstance(QQAPP_KEY, context.getApplicationContext());
    }
}
