/*
 * Robolectric tests of sign-up and every login path: password by phone or email, a code by SMS or
 * by mail, and third-party sign-in through QQ, WeChat and Weibo, followed by phone binding. They
 * also cover password reset and logout. The validation tests fix one field at a time, so each
 * click reaches the next check in the order the screen applies them. Shared helpers reset toasts
 * before a click so a repeated text still counts. They also wait for the intent the app starts and
 * then launch it themselves, because the Robolectric shadow only records started intents.
 */
package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BindphoneActivity;
import com.ds.dingsheng.activitys.ChangeActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.activitys.SetupActivity;
import com.ds.dingsheng.phone.Apps;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.server.MailStandIn;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.InputView;
import com.google.android.material.tabs.TabLayout;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.sms.SMSSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginFragmentTest extends AppTest {

    @Test
    public void registerThenLogInWithPassword() throws Exception {
        // After login, the server account and the saved user name and id in SPUtils must all
        // agree.
        registerAndLogin("13812345678", "abc12345");
        assertNotNull(ForumServer.userByPhone("13812345678"));
        assertEquals("13812345678", SPUtils.getLoginUser(RuntimeEnvironment.getApplication()));
        assertEquals(ForumServer.userByPhone("13812345678").id, SPUtils.getUserId(RuntimeEnvironment.getApplication()));
    }

    /** Clicks and waits for that toast (cleared first, so the same text twice in a row counts). */
    private static void clickFor(View root, int id, String toast) {
        // Without the reset, a toast with the same text from an earlier click would satisfy the
        // wait at once.
        ShadowToast.reset();
        root.findViewById(id).performClick();
        waitForToast(toast);
    }

    /** Waits until the app starts an activity (answers come on other threads), checks its class and starts it. */
    private static <T extends Activity> T opened(Class<T> c) {
        // A one-element array lets the lambda keep the intent it saw, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(c.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        // The recorded intent is only checked, so start() is what actually creates the activity.
        return start(c, next[0]);
    }

    /** The me tab's login page, with the first-use consent given. */
    private static View loginPage(MainActivity main) {
        click(main, R.id.rb_me);
        // Records the first-use consent so a login click goes straight to the field checks instead
        // of opening the consent dialog.
        SPUtils.saveIsFirst(main);
        return fragment(main, LoginFragment.class).getView();
    }

    /** On BindphoneActivity: the phone, the SMS code it sent, 绑定; the app logs in and opens MainActivity. */
    private static void bindPhone(String phone) {
        BindphoneActivity bind = opened(BindphoneActivity.class);
        View v = bind.getWindow().getDecorView();
        type(v, R.id.et_phone, phone);
        click(bind, R.id.btn_code);
        // lastCode gives the code the SMS SDK recorded as sent to that phone.
        type(v, R.id.et_code, SMSSDK.getInstance().lastCode(phone));
        click(bind, R.id.btn_bind);
        opened(MainActivity.class);
        assertEquals(ForumServer.userByPhone(phone).id, SPUtils.getUserId(bind));
    }

    @Test
    public void registerChecksEachFieldAndTheCodeThenShowsLoginTab() {
        String phone = "13900110001";
        LoginActivity a = start(LoginActivity.class);   // as opened by any action that asks to log in
        TabLayout tabs = a.findViewById(R.id.tab_login);
        // Tab 1 is the register page; success switches back to tab 0.
        tabs.getTabAt(1).select();
        View reg = fragment(a, RegisterFragment.class).getView();
        clickFor(reg, R.id.btn_register, "请输入完整信息");
        type(reg, R.id.et_registerphone, "1390011");
        type(reg, R.id.et_registerpw, "abc1");
        type(reg, R.id.et_code, "1");
        clickFor(reg, R.id.btn_register, "无效手机号");
        type(reg, R.id.et_registerphone, phone);
        clickFor(reg, R.id.btn_register, "请输入8-20位的密码");
        type(reg, R.id.et_registerpw, "abcdefgh");
        clickFor(reg, R.id.btn_register, "请输入含数字、字母的密码");
        type(reg, R.id.et_registerpw, "abc12345");
        clickFor(reg, R.id.btn_register, "请阅读并接受相关条款");
        ((CheckBox) reg.findViewById(R.id.cb_accept)).setChecked(true);
        // A code is sent first, so the wrong "1" fails as a mismatched code and not as an unsent
        // one.
        reg.findViewById(R.id.btn_code).performClick();
        clickFor(reg, R.id.btn_register, "验证码输入错误，请重新输入");
        // A failed code check must not create the account.
        assertNull(ForumServer.userByPhone(phone));

        String code = SMSSDK.getInstance().lastCode(phone);
        type(reg, R.id.et_code, code);
        clickFor(reg, R.id.btn_register, "注册成功，请登录");
        assertNotNull(ForumServer.userByPhone(phone));
        assertEquals(0, tabs.getSelectedTabPosition());

        // The duplicate-phone check is reached only once every other check passes, so all fields
        // are filled again with valid values and the terms accepted.
        type(reg, R.id.et_registerphone, phone);
        type(reg, R.id.et_registerpw, "abc12345");
        type(reg, R.id.et_code, code);
        ((CheckBox) reg.findViewById(R.id.cb_accept)).setChecked(true);
        clickFor(reg, R.id.btn_register, "手机号已注册");
    }

    @Test
    public void consentDialogBeforeFirstLoginJustLookClosesAgreeRecords() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        LoginFragment login = fragment(main, LoginFragment.class);
        // "Just look" closes the dialog but keeps the first-use flag, so the dialog shows again on
        // the next click; "agree" closes it and clears the flag.
        for (int id : new int[]{R.id.tv_justlook, R.id.tv_agree}) {
            login.getView().findViewById(R.id.btn_login).performClick();
            idle();
            BottomDialog first = (BottomDialog) login.getChildFragmentManager().findFragmentByTag("first");
            assertTrue(first.getDialog().isShowing());
            first.getView().findViewById(id).performClick();
            idle();
            assertNull(login.getChildFragmentManager().findFragmentByTag("first"));
            assertEquals(id == R.id.tv_justlook, SPUtils.getIsFirst(main));
        }
        // With consent given, the click reaches the empty-field check.
        clickFor(login.getView(), R.id.btn_login, "请输入完整信息");
    }

    @Test
    public void logInWithPasswordByEmailShowsUserOnMeTab() {
        String phone = "13900110002", email = "h11.pw@mail.example";
        View login = loginPage(register(phone, "abc12345"));
        // The email is set directly on the server account, since sign-up only takes a phone.
        ForumServer.userByPhone(phone).email = email;
        type(login, R.id.et_phone, "h11.nobody@mail.example");
        type(login, R.id.pet_loginpw, "abc12345");
        clickFor(login, R.id.btn_login, "手机号或邮箱未注册");
        type(login, R.id.et_phone, email);
        type(login, R.id.pet_loginpw, "abc12346");
        clickFor(login, R.id.btn_login, "密码不正确");
        type(login, R.id.pet_loginpw, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = opened(MainActivity.class);
        click(main, R.id.rb_me);
        TextView name = fragment(main, MyFragment.class).getView().findViewById(R.id.tv_mename);
        // The name loads after the tab opens, so the test polls until it matches the account's
        // name.
        waitUntil("the user's name", () -> ForumServer.userByPhone(phone).name.equals(name.getText().toString()));
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        String phone = "13900110003";
        View login = loginPage(register(phone, "abc12345"));
        login.findViewById(R.id.tv_tocodelogin).performClick();
        // Switching to code login hides the password field.
        assertEquals(View.GONE, login.findViewById(R.id.pet_loginpw).getVisibility());
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.btn_code).performClick();
        type(login, R.id.et_code, SMSSDK.getInstance().lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        opened(MainActivity.class);
        assertEquals(phone, SPUtils.getLoginUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logInWithEmailedCodeRefusesWrongOrUnsentCode() throws Exception {
        String phone = "13900110004", email = "h11.code@mail.example";
        View login = loginPage(register(phone, "abc12345"));
        ForumServer.userByPhone(phone).email = email;
        login.findViewById(R.id.tv_tocodelogin).performClick();
        type(login, R.id.et_phone, email);
        // A code is rejected both before any code is sent and when it is not a number.
        for (String wrong : new String[]{"0", "abc"}) {     // no code sent yet; not a number
            type(login, R.id.et_code, wrong);
            clickFor(login, R.id.btn_login, "验证码输入错误，请重新输入");
        }
        clickFor(login, R.id.btn_code, "请查收验证码");
        String code = MailStandIn.lastCodeTo(email);
        // XOR with 1 flips the lowest bit, so the number is always different; for example 4821
        // becomes 4820.
        type(login, R.id.et_code, String.valueOf(Integer.parseInt(code) ^ 1));
        clickFor(login, R.id.btn_login, "验证码输入错误，请重新输入");
        type(login, R.id.et_code, code);
        type(login, R.id.et_phone, "h11.other@mail.example");   // the code is for the address it was mailed to
        clickFor(login, R.id.btn_login, "验证码输入错误，请重新输入");
        type(login, R.id.et_phone, email);
        login.findViewById(R.id.btn_login).performClick();
        opened(MainActivity.class);
        assertEquals(phone, SPUtils.getLoginUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logInWithQqUnknownBindsPhoneThenLogsInStraightAway() {
        String phone = "13900110005";
        // The QQ account id searched for is the SDK's UserInfo.NICKNAME value.
        ForumServer.User holder = ForumServer.userByQq(UserInfo.NICKNAME);
        if (holder != null) holder.qq = "";     // another test may have bound the QQ stand-in's user
        // Makes the QQ package appear installed, so the app goes ahead with QQ sign-in.
        Apps.install("com.tencent.mobileqq");
        View login = loginPage(start(MainActivity.class));
        login.findViewById(R.id.login_qq).performClick();
        bindPhone(phone);
        // Binding stores the QQ identity on the phone's account.
        assertEquals(UserInfo.NICKNAME, ForumServer.userByPhone(phone).qq);

        // Only the saved login on the device is cleared; the QQ link on the server stays, so the
        // next QQ login skips binding.
        SPUtils.removeUser(RuntimeEnvironment.getApplication());
        login.findViewById(R.id.login_qq).performClick();
        opened(MainActivity.class);
        assertEquals(ForumServer.userByPhone(phone).id, SPUtils.getUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logInWithWeChatAuthResponseBindsPhone() {
        String phone = "13900110006";
        // Registers the WeChat code that the response below carries, together with the name that
        // binding should store.
        ForumServer.wechatUser("h11wx", "微信h11");
        Apps.install("com.tencent.mm");
        loginPage(start(MainActivity.class)).findViewById(R.id.login_wechat).performClick();
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());   // the auth request
        // what the WeChat app sends back once the user approves: the SendAuth response through its SDK's channel
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "h11wx";
        // wechatAnswers delivers the response to the app as the WeChat app would after the user
        // approves.
        wechatAnswers(resp);
        bindPhone(phone);
        assertEquals("微信h11", ForumServer.userByPhone(phone).wechat);
    }

    @Test
    public void logInWithWeiboAuthorizeCallbackBindsPhone() {
        String phone = "13900110007";
        MainActivity main = register(phone, "abc12345");
        Apps.install("com.sina.weibo");
        loginPage(main).findViewById(R.id.login_sina).performClick();
        // the Weibo app's login screen, played by the phone stand-in for a user who approves
        Intent sso = nextStarted();
        assertEquals("com.sina.weibo.SSOActivity", sso.getComponent().getClassName());
        // Apps.answer returns the SSO screen's result to MainActivity, and the app then confirms
        // authorisation with a toast.
        Apps.answer(main, sso);
        waitForToast("授权成功");
        bindPhone(phone);
    }

    @Test
    public void forgotPasswordChecksEachFieldThenNewPasswordLogsIn() {
        String phone = "13900110008";
        View login = loginPage(register(phone, "abc12345"));
        login.findViewById(R.id.tv_changepw).performClick();
        ChangeActivity change = opened(ChangeActivity.class);
        View v = change.getWindow().getDecorView();
        InputView account = change.findViewById(R.id.input_account), code = change.findViewById(R.id.input_code),
                pw = change.findViewById(R.id.input_pw), confirm = change.findViewById(R.id.input_confirmpw);
        // The send-code button checks only the account field: first that it is present, then that
        // it is well formed.
        clickFor(v, R.id.btn_code, "请输入手机号");
        account.setInputStr("1390011");
        clickFor(v, R.id.btn_code, "请输入正确的手机号");
        clickFor(v, R.id.btn_changepwdone, "请输入完整信息");
        code.setInputStr("1");
        pw.setInputStr("new1");
        confirm.setInputStr("new1");
        // Once code and both passwords are filled, the account is checked first, then password
        // length, then the letter-and-digit mix, then the match, then the code.
        clickFor(v, R.id.btn_changepwdone, "无效手机号或邮箱地址");
        account.setInputStr(phone);
        clickFor(v, R.id.btn_changepwdone, "请输入8-20位的密码");
        pw.setInputStr("newnewnew");
        clickFor(v, R.id.btn_changepwdone, "请输入含数字、字母的密码");
        pw.setInputStr("new12345");
        clickFor(v, R.id.btn_changepwdone, "两次密码输入不一致");
        confirm.setInputStr("new12345");
        clickFor(v, R.id.btn_changepwdone, "验证码输入错误，请重新输入");
        // An unregistered number gets a real code, so the check that fails is the registration
        // check.
        account.setInputStr("13900110098");
        v.findViewById(R.id.btn_code).performClick();
        code.setInputStr(SMSSDK.getInstance().lastCode("13900110098"));
        clickFor(v, R.id.btn_changepwdone, "该手机号未注册");
        account.setInputStr(phone);
        v.findViewById(R.id.btn_code).performClick();
        code.setInputStr(SMSSDK.getInstance().lastCode(phone));
        clickFor(v, R.id.btn_changepwdone, "修改密码成功");
        // A successful reset finishes the reset screen.
        assertTrue(change.isFinishing());

        type(login, R.id.et_phone, phone);
        type(login, R.id.pet_loginpw, "new12345");
        login.findViewById(R.id.btn_login).performClick();
        opened(MainActivity.class);
        // The change activity serves only as a Context for reading the saved user id.
        assertEquals(ForumServer.userByPhone(phone).id, SPUtils.getUserId(change));
    }

    @Test
    public void logOutFromSettingsShowsLoggedOutMeTab() {
        registerAndLogin("13900110009", "abc12345");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        fragment(main, MyFragment.class).getView().findViewById(R.id.iv_setup).performClick();
        SetupActivity setup = opened(SetupActivity.class);
        click(setup, R.id.btn_quitlogin);
        // The confirmation dialog is a BottomDialog tagged "quit" in the settings screen's
        // fragment manager.
        BottomDialog quit = (BottomDialog) setup.getSupportFragmentManager().findFragmentByTag("quit");
        assertEquals("确认退出", ((TextView) quit.getView().findViewById(R.id.tv_hinttitle)).getText().toString());
        quit.getView().findViewById(R.id.tv_tologin).performClick();
        // Confirming clears the saved login before MainActivity is opened again.
        assertFalse(SPUtils.isLoginUser(setup));
        main = opened(MainActivity.class);
        click(main, R.id.rb_me);
        // Logged out, the me tab shows the logged-out fragment.
        assertTrue(fragment(main, UnloginmeFragment.class).isVisible());
    }
}
