package com.ds.dingsheng.phone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdk;
import com.weibo.ssosdk.WeiboSsoSdkConfig;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (a Robolectric shadow) for the part of the Weibo SDK that needs a phone:
 * its WeiboSsoSdk loads libsharewind.so (Android/ARM only) in its static initializer,
 * and registerApp() reaches it. Its visitor login answers as the SDK's does when the login can't be had:
 * with an empty visitor, after which the SDK counts as set up.
 * robolectric.properties names it with instrumentedPackages=com.weibo.ssosdk.
 */
@Implements(className = "com.weibo.ssosdk.WeiboSsoSdk", isInAndroidSdk = false)
public class ShadowWeiboSsoSdk {
    @Implementation protected static void __staticInitializer__() {}
    @Implementation protected void __constructor__() {}
    @Implementation protected static boolean initConfig(WeiboSsoSdkConfig config) { return true; }
    @Implementation protected void visitorLogin(VisitorLoginListener listener) { listener.handler(new WeiboSsoSdk.VisitorLoginInfo()); }
    @Implementation protected String getAid() { return ""; }

    /**
     * The SDK's check that an intent goes to the real Weibo app (com.sina.weibo.sdk.b.a.a): it compares the app's
     * signing certificate with an MD5 that it holds, and Weibo's certificate can't be had here. This one accepts the
     * Weibo stand-in that Apps installs: the intent must resolve to an activity of com.sina.weibo.
     */
    @Implements(className = "com.sina.weibo.sdk.b.a", isInAndroidSdk = false)
    public static class AppCheck {
        @Implementation protected static boolean a(Context context, Intent intent) {
            ResolveInfo r = context.getPackageManager().resolveActivity(intent, 0);
            return r != null && "com.sina.weibo".equals(r.activityInfo.packageName);
        }
    }
}
