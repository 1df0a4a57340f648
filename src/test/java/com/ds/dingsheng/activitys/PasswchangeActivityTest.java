/*
 * Tests the password screen reached from settings in its two forms. For an account with a
 * password, the old one is shown and checked, a change logs the user out, and the new password
 * must work at login. For an account made without a password and entered by SMS code, the old
 * field is hidden and adding a password finishes the screen. fill types all three fields and taps
 * done.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.SetupActivityTest.gear;
import static com.ds.dingsheng.activitys.SetupActivityTest.meTab;
import static com.ds.dingsheng.activitys.SetupActivityTest.openSettings;
import static com.ds.dingsheng.activitys.SetupActivityTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.LoginFragment;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.InputView;

import cn.jpush.sms.SMSSDK;

import org.junit.Test;

public class PasswchangeActivityTest extends AppTest {

    private static void fill(PasswchangeActivity a, String old, String pw, String confirm) {
        ((InputView) a.findViewById(R.id.input_oldpw)).setInputStr(old);
        ((InputView) a.findViewById(R.id.input_newpw)).setInputStr(pw);
        ((InputView) a.findViewById(R.id.input_confirmpw)).setInputStr(confirm);
        click(a, R.id.btn_changepwdone);
    }

    @Test
    public void changePasswordWithOldOneThenLogInWithNewOne() {
        SetupActivity setup = openSettings("13900140011");
        click(setup, R.id.item_passwsetup);
        PasswchangeActivity change = startNext(PasswchangeActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.input_oldpw).getVisibility());

        fill(change, "wrong123", "new12345", "new12345");
        waitForToast("原密码输入错误");
        fill(change, "abc12345", "new12345", "new12345");
        waitUntil("the done dialog", () -> change.getSupportFragmentManager().findFragmentByTag("pw") != null);
        // After a change there is no saved login, so the next step logs in again through the me
        // tab.
        assertFalse(SPUtils.isLoginUser(change));

        login(meTab(), "13900140011", "new12345");
    }

    @Test
    public void addPasswordToAccountWithoutOneThenLogInWithIt() throws Exception {
        String phone = "13900140012";
        // No password is given, so the only way in is the SMS code login below.
        ForumServer.addUser(phone, null, null);
        MainActivity main = meTab();
        SPUtils.saveIsFirst(main);
        View login = fragment(main, LoginFragment.class).getView();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.tv_tocodelogin).performClick();
        login.findViewById(R.id.btn_code).performClick();
        // The code is read from the SDK once it exists, since it is sent after the tap returns.
        waitUntil("the SMS code", () -> SMSSDK.getInstance().lastCode(phone) != null);
        type(login, R.id.et_code, SMSSDK.getInstance().lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> SPUtils.isLoginUser(main));
        // Takes the screen started after login out of the way before settings are opened.
        nextStarted();

        SetupActivity setup = start(SetupActivity.class, gear(start(MainActivity.class)));
        click(setup, R.id.item_passwsetup);
        PasswchangeActivity add = startNext(PasswchangeActivity.class);
        // Hidden here, which is why fill is given an empty old password.
        assertEquals(View.GONE, add.findViewById(R.id.input_oldpw).getVisibility());
        fill(add, "", "add12345", "add12345");
        waitForToast("添加密码成功，可以通过账号密码方式登录");
        // On success the screen closes instead of showing a dialog as the change case does.
        assertTrue(add.isFinishing());
        assertTrue(ForumServer.userByPhone(phone).hasPassword());

        SPUtils.removeUser(main);
        login(meTab(), phone, "add12345");
        assertEquals(phone, SPUtils.getLoginUser(main));
    }
}
