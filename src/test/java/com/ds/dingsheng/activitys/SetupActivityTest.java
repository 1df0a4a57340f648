package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.MyFragment;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SetupActivityTest extends AppTest {

    /** Logs in, then opens Settings from the gear on the me tab. */
    static SetupActivity openSettings(String phone) {
        registerAndLogin(phone, "abc12345");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        fragment(main, MyFragment.class).getView().findViewById(R.id.iv_setup).performClick();
        return startNext(SetupActivity.class);
    }

    /** Starts the activity the app just started, checking it is of that class. */
    static <T extends Activity> T startNext(Class<T> c) {
        Intent i = nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsClearCacheCheckVersionContactUsAndAgreements() throws Exception {
        SetupActivity setup = openSettings("13900140001");
        Files.write(new File(setup.getCacheDir(), "img.cache").toPath(), new byte[5000]);
        setup = start(SetupActivity.class);
        String before = text(setup, R.id.tv_showdata);
        click(setup, R.id.btn_cleardata);
        assertNotEquals(before, text(setup, R.id.tv_showdata));
        assertEquals(Formatter.formatFileSize(setup, 0), text(setup, R.id.tv_showdata));

        ForumServer.setVersion("v1.0.9");
        click(setup, R.id.btn_version);
        waitForToast("版本是最新版本");
        ForumServer.setVersion("v1.1.0");
        click(setup, R.id.btn_version);
        waitForToast("发现最新版本v1.1.0");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.dismiss();
        ForumServer.setVersion("v1.0.9");

        click(setup, R.id.item_callme);
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("/chat/newchat/wapindex", chat.getData().getPath());

        click(setup, R.id.item_agreement);
        AgreementActivity agreement = startNext(AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.tv_title));
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.scrollView).getVisibility());
        click(setup, R.id.item_privacy);
        AgreementActivity privacy = startNext(AgreementActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        WebView web = privacy.findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }

    private static boolean dark(Activity a) {
        return (a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void nightModeSwitchTurnsAppDarkAndBackAndIsRemembered() {
        SetupActivity setup = openSettings("13900140002");
        ((Switch) setup.findViewById(R.id.switch_nightmode)).setChecked(true);
        idle();
        assertTrue(setup.isFinishing());
        assertTrue(SPUtils.getNight(setup));
        setup = startNext(SetupActivity.class);
        assertTrue(dark(setup));
        assertTrue(((Switch) setup.findViewById(R.id.switch_nightmode)).isChecked());
        setup.onBackPressed();
        MainActivity main = startNext(MainActivity.class);
        assertTrue(dark(main));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());

        setup = start(SetupActivity.class);
        ((Switch) setup.findViewById(R.id.switch_nightmode)).setChecked(false);
        idle();
        assertEquals(false, SPUtils.getNight(setup));
        setup = startNext(SetupActivity.class);
        assertEquals(false, dark(setup));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        setup.onBackPressed();
        nextStarted();
    }
}
