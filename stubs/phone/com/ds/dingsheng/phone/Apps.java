package com.ds.dingsheng.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ds.dingsheng.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the share apps on the phone (com.tencent.mm, com.tencent.mobileqq, com.sina.weibo): registers one as
 * installed the way their SDKs look for it. The WeChat SDK checks the app's signing certificate (the one below is
 * WeChat's, as that SDK holds it); the Weibo SDK looks for the Weibo app's service for the action sdkidentity.
 * Once installed, each plays its app for a user who approves: WeChat answers a login with an auth code
 * (-Dwechat.code, default "1"; the backend's WeChat API knows the user by it) and reports a share done; Weibo
 * answers a login with a token for its user (-Dweibo.uid, default "1") and reports a share done.
 */
public class Apps {
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2"
            + "072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e93020301000130"
            + "0d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd"
            + "8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a0"
            + "53e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    public static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        if (pkg.equals("com.tencent.mm")) p.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        if (pkg.equals("com.sina.weibo")) {   // its login screen, and the APK asset that the SDK reads it from
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = pkg;
            ActivityInfo sso = new ActivityInfo();
            sso.packageName = pkg;
            sso.name = "com.sina.weibo.SSOActivity";
            sso.exported = true;
            sso.applicationInfo = p.applicationInfo;
            p.activities = new ActivityInfo[]{sso};
            File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
                z.putNextEntry(new ZipEntry("assets/weibo_for_sdk.json"));
                z.write(("{\"support_api\":10792,\"authActivityName\":\"" + sso.name + "\"}").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            p.applicationInfo.sourceDir = p.applicationInfo.publicSourceDir = apk.getPath();
        }
        pm.installPackage(p);
        if (pkg.equals("com.sina.weibo")) {
            ComponentName sso = new ComponentName(pkg, "com.sina.weibo.business.RemoteSSOService");
            IntentFilter filter = new IntentFilter("com.sina.weibo.action.sdkidentity");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addServiceIfNotPresent(sso);
            pm.addIntentFilterForService(sso, filter);
        }
    }

    /** The share app that a request leaving the app goes to answers it; false when it is none of them. */
    public static boolean answer(Activity from, Intent intent) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if ("com.sina.weibo".equals(pkg)) return weibo(from, intent);
        if (!"com.tencent.mm".equals(pkg)) return false;
        Bundle req = intent.getExtras();
        BaseResp resp;
        if (req.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = System.getProperty("wechat.code", "1");
            auth.state = new SendAuth.Req(req).state;
            resp = auth;
        } else if (req.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.transaction = req.getString("_wxapi_basereq_transaction");
        System.out.println("[WeChat] the user approves the " + (resp instanceof SendAuth.Resp ? "login" : "share"));
        wechatAnswers(resp);
        return true;
    }

    /** Delivers a response to the app's WXEntryActivity as the WeChat app does, through its SDK's channel. */
    public static void wechatAnswers(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }

    /** Weibo's login screen (for the SDK's request 32973) gives a token; its composer posts the share. */
    private static boolean weibo(Activity from, Intent intent) {
        Intent result = new Intent();
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals("com.sina.weibo.SSOActivity")) {
            String uid = System.getProperty("weibo.uid", "1");
            result.putExtra("uid", uid).putExtra("access_token", "2.00" + uid).putExtra("refresh_token", "2.01" + uid)
                    .putExtra("expires_in", "157679999");
        } else if ("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY".equals(intent.getAction())) {
            result.putExtra("share_back_flag", intent.getStringExtra("share_back_flag")).putExtra("_weibo_resp_errcode", 0);
        } else {
            return false;
        }
        System.out.println("[Weibo] the user approves the " + (result.hasExtra("uid") ? "login" : "share"));
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, result);
        return true;
    }
}
