/*
 * Tests changing the signed-in account's phone number, starting from the settings screen and going
 * through the account-security screen to the phone-change screen. Before a change goes through,
 * the test tries an unchanged number, a short number and a number already used by another account,
 * and checks the toast for each. It then sends the SMS code for a free number and confirms the
 * done dialog. The result is handed back to the account-security screen by hand, and the test
 * checks the masked number shown there, the stored login and that the server account keeps its id.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.activitys.SetupActivityTest.openSettings;
import static com.ds.dingsheng.activitys.SetupActivityTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.InputView;

import cn.jpush.sms.SMSSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PhonesetupActivityTest extends AppTest {

    /** Types the new phone, asks for its SMS code and sends it. */
    private static void changeTo(PhonesetupActivity a, String phone) {
        ((InputView) a.findViewById(R.id.input_newphone)).setInputStr(phone);
        click(a, R.id.btn_code);
        // Sending the code happens asynchronously, so lastCode stays null until the code for this
        // exact number has been issued; reading it earlier would type null.
        waitUntil("the SMS code", () -> SMSSDK.getInstance().lastCode(phone) != null);
        ((InputView) a.findViewById(R.id.input_code)).setInputStr(SMSSDK.getInstance().lastCode(phone));
        click(a, R.id.btn_phonedone);
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        SetupActivity setup = openSettings("13900140021");
        int id = ForumServer.userByPhone("13900140021").id;
        ForumServer.addUser("13900140022", "abc12345", null);
        click(setup, R.id.item_account);
        AccountsecureActivity secure = startNext(AccountsecureActivity.class);
        // The masked form keeps the first three and last four digits: 13900140021 becomes
        // 139****0021.
        assertEquals("139****0021", ((TextView) secure.findViewById(R.id.tv_showphone)).getText().toString());
        click(secure, R.id.btn_changephone);
        // The request is peeked rather than taken, and its intent is kept to deliver the phone
        // screen's result back to the security screen later.
        ShadowActivity.IntentForResult request = shadowOf(secure).peekNextStartedActivityForResult();
        PhonesetupActivity change = startNext(PhonesetupActivity.class);

        ((InputView) change.findViewById(R.id.input_newphone)).setInputStr("13900140021");
        click(change, R.id.btn_code);
        waitForToast("新手机号不能与旧手机号相同");
        ((InputView) change.findViewById(R.id.input_newphone)).setInputStr("1390014");
        click(change, R.id.btn_code);
        waitForToast("请输入正确的手机号");
        changeTo(change, "13900140022");
        waitForToast("手机号已被注册");

        changeTo(change, "13900140023");
        waitUntil("the done dialog", () -> change.getSupportFragmentManager().findFragmentByTag("phone") != null);
        change.getSupportFragmentManager().findFragmentByTag("phone").getView().findViewById(R.id.btn_changedone).performClick();
        // The security screen is fed this same result code 1 and the result intent; Robolectric
        // does not route them on its own.
        assertEquals(1, shadowOf(change).getResultCode());
        shadowOf(secure).receiveResult(request.intent, 1, shadowOf(change).getResultIntent());
        assertEquals("139****0023", ((TextView) secure.findViewById(R.id.tv_showphone)).getText().toString());
        assertEquals("13900140023", SPUtils.getLoginUser(secure));
        // The same id shows the existing account's phone was changed, with no new user created.
        assertEquals(id, ForumServer.userByPhone("13900140023").id);
    }
}
