/*
 * Drives e-mail binding from settings through the account security screen into EmailsetupActivity
 * and back with a result. Each wrong case is tried before the right one, so a code counts only
 * when it was mailed to the very address typed. The bind result is then handed to the waiting
 * account screen by hand and checked on screen and on the backend. Finally, logging in with the
 * bound address and the password must lead to the same phone account.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.SetupActivityTest.meTab;
import static com.ds.dingsheng.activitys.SetupActivityTest.openSettings;
import static com.ds.dingsheng.activitys.SetupActivityTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.server.MailStandIn;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.InputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

public class EmailsetupActivityTest extends AppTest {

    @Test
    public void bindEmailWithMailedCodeThenLogInByEmail() throws Exception {
        String address = "h14.bind@mail.example";
        SetupActivity setup = openSettings("13900140031");
        click(setup, R.id.item_account);
        AccountsecureActivity secure = startNext(AccountsecureActivity.class);
        assertEquals("未绑定", ((TextView) secure.findViewById(R.id.tv_showemail)).getText().toString());
        click(secure, R.id.btn_bindemail);
        // Kept so that the bind screen's result can be delivered to this exact request later,
        // because the test builds the bind screen itself rather than letting the account screen
        // start it.
        ShadowActivity.IntentForResult request = shadowOf(secure).peekNextStartedActivityForResult();
        // Built through a controller rather than started directly, so the same screen can be
        // recreated after the code is mailed.
        ActivityController<EmailsetupActivity> screen = Robolectric.buildActivity(EmailsetupActivity.class, nextStarted()).setup().visible();
        EmailsetupActivity first = screen.get();
        InputView email = first.findViewById(R.id.input_email), code = first.findViewById(R.id.input_code);

        email.setInputStr("h14.bind@");
        click(first, R.id.btn_emailcode);
        waitForToast("请输入正确的邮箱地址");
        email.setInputStr(address);
        code.setInputStr("0");   // no code sent yet: nothing passes
        click(first, R.id.btn_doneemail);
        waitForToast("验证码输入错误，请重新输入");
        // The wrong-code toast comes up again further down; clearing the recorded toasts keeps an
        // earlier copy from ending a later wait.
        ShadowToast.reset();
        click(first, R.id.btn_emailcode);
        waitUntil("the mailed code", () -> MailStandIn.lastCodeTo(address) != null);
        String mailed = MailStandIn.lastCodeTo(address);
        // the screen is built anew (the phone turned) after the code was sent: the mailed code still counts
        EmailsetupActivity bind = screen.recreate().get();
        ((InputView) bind.findViewById(R.id.input_email)).setInputStr(address);
        code = bind.findViewById(R.id.input_code);
        // One more than the mailed code, wrapped at a million, is always a different code: 123456
        // gives 123457, and 999999 gives 0.
        code.setInputStr(String.valueOf((Integer.parseInt(mailed) + 1) % 1000000));
        click(bind, R.id.btn_doneemail);
        waitForToast("验证码输入错误，请重新输入");
        code.setInputStr(mailed);
        ((InputView) bind.findViewById(R.id.input_email)).setInputStr("h14.other@mail.example");   // not where it was mailed
        ShadowToast.reset();
        click(bind, R.id.btn_doneemail);
        waitForToast("验证码输入错误，请重新输入");
        ((InputView) bind.findViewById(R.id.input_email)).setInputStr(address);
        click(bind, R.id.btn_doneemail);
        waitUntil("the done dialog", () -> bind.getSupportFragmentManager().findFragmentByTag("email") != null);
        bind.getSupportFragmentManager().findFragmentByTag("email").getView().findViewById(R.id.btn_changedone).performClick();
        // The done button closes the screen with result code 2, and that same code is passed on to
        // the account screen with the bind screen's result intent.
        assertEquals(2, shadowOf(bind).getResultCode());
        shadowOf(secure).receiveResult(request.intent, 2, shadowOf(bind).getResultIntent());
        assertEquals(address, ((TextView) secure.findViewById(R.id.tv_showemail)).getText().toString());
        assertEquals("解绑", ((Button) secure.findViewById(R.id.btn_bindemail)).getText().toString());
        assertEquals(address, ForumServer.userByPhone("13900140031").email);

        SPUtils.removeUser(secure);
        login(meTab(), address, "abc12345");
        assertEquals("13900140031", SPUtils.getLoginUser(secure));
    }
}
