/*
 * Tests the account security screen end to end. A user is registered and logged in, QQ and WeChat
 * are bound, and then QQ, WeChat and email are unbound. Each step checks both the label on screen
 * and the user record the server keeps. Binding WeChat closes the screen, so the test replays
 * WeChat's approval into WXEntryActivity and picks up the screen it reopens.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.SetupActivityTest.gear;
import static com.ds.dingsheng.activitys.SetupActivityTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.sms.SMSSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsecureActivityTest extends AppTest {

    private static String shown(AccountsecureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What WeChat sends back to the app's WXEntryActivity when the user approves the login request. */
    private static Intent wechatApproves(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", 1)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, "com.tencent.mm"));
    }

    /** Unbind, the warning, then the SMS code sent to my own phone. */
    private static void unbind(AccountsecureActivity a, int button, String phone, String code) {
        click(a, button);
        a.getSupportFragmentManager().findFragmentByTag("unbindwarn").getView().findViewById(R.id.tv_dialogunbind).performClick();
        idle();
        View d = a.getSupportFragmentManager().findFragmentByTag("unbind").getView();
        // The dialog masks the phone as "139****" plus substring(7). For 13900140041 that gives
        // 139****0041.
        assertEquals("139****" + phone.substring(7), ((TextView) d.findViewById(R.id.tv_myphone)).getText().toString());
        d.findViewById(R.id.tv_dialogsendcode).performClick();
        // A null code means the code the SMS service last sent to this phone. A given code lets a
        // caller enter a wrong one on purpose.
        type(d, R.id.et_code, code != null ? code : SMSSDK.getInstance().lastCode(phone));
        d.findViewById(R.id.tv_unbind).performClick();
        idle();
    }

    @Test
    public void bindAndUnbindQqWechatAndUnbindEmail() {
        String phone = "13900140041";
        registerAndLogin(phone, "abc12345");
        ForumServer.User me = ForumServer.userByPhone(phone);
        // Set straight on the server record so the screen has an email to show and later unbind,
        // without running an email bind.
        me.email = "h14.old@mail.example"; // bound earlier
        click(start(SetupActivity.class, gear(start(MainActivity.class))), R.id.item_account);
        AccountsecureActivity secure = startNext(AccountsecureActivity.class);
        assertEquals("h14.old@mail.example", shown(secure, R.id.tv_showemail));

        click(secure, R.id.btn_bindqq);
        // The QQ bind finishes inside this screen, and the nickname shown and stored is
        // UserInfo.NICKNAME.
        waitForToast("绑定成功");
        assertEquals(UserInfo.NICKNAME, shown(secure, R.id.tv_showqq));
        assertEquals(UserInfo.NICKNAME, me.qq);

        // Gives the server a WeChat account for the code h14wx with the nickname 微信h14, which the
        // assertions below expect to see after the bind.
        ForumServer.wechatUser("h14wx", "微信h14");
        click(secure, R.id.btn_bindwechat);
        // Starting the WeChat bind closes the account screen, which is why WXEntryActivity must
        // reopen it afterwards.
        assertTrue(secure.isFinishing());
        WXEntryActivity wx = start(WXEntryActivity.class, wechatApproves("h14wx"));
        // WXEntryActivity finishes only at the end of its task's onPostExecute, so finishing marks
        // the bind as done.
        waitUntil("the WeChat bind", wx::isFinishing);
        secure = startNext(AccountsecureActivity.class);
        assertEquals("微信h14", shown(secure, R.id.tv_showwechat));
        assertEquals("微信h14", me.wechat);

        // A wrong code comes first. The server must refuse it with a toast, and the dialog is then
        // cancelled by hand before the real unbinds.
        unbind(secure, R.id.btn_bindqq, phone, "000000");
        waitForToast("验证码输入错误，请重新输入");
        secure.getSupportFragmentManager().findFragmentByTag("unbind").getView().findViewById(R.id.tv_cancel).performClick();
        for (int button : new int[]{R.id.btn_bindqq, R.id.btn_bindwechat, R.id.btn_bindemail}) unbind(secure, button, phone, null);
        // The unbinds answer on other threads, so the test waits on the server record before
        // checking the last toast and the labels.
        waitUntil("the unbinds", () -> me.qq.isEmpty() && me.wechat.isEmpty() && me.email.isEmpty());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        for (int row : new int[]{R.id.tv_showqq, R.id.tv_showwechat, R.id.tv_showemail}) assertEquals("未绑定", shown(secure, row));
    }
}
