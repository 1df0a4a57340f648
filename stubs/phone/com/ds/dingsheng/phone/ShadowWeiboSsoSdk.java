package com.ds.dingsheng.phone;

import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdkConfig;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (a Robolectric shadow) for the part of the Weibo SDK that needs a phone:
 * its WeiboSsoSdk loads libsharewind.so (Android/ARM only) in its static initializer,
 * and registerApp() reaches it. robolectric.properties names it with instrumentedPackages=com.weibo.ssosdk.
 */
@Implements(className = "com.weibo.ssosdk.WeiboSsoSdk", isInAndroidSdk = false)
public class ShadowWeiboSsoSdk {
    @Implementation protected static void __staticInitializer__() {}
    @Implementation protected void __constructor__() {}
    @Implementation protected static boolean initConfig(WeiboSsoSdkConfig config) { return true; }
    @Implementation protected void visitorLogin(VisitorLoginListener listener) {}
    @Implementation protected String getAid() { return ""; }
}
