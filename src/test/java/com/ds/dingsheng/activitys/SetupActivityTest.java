/*
 * Exercises the settings screen reached from the gear on the me tab: clearing the cache, checking
 * the version against the server, the contact link, both agreement pages and the night-mode
 * switch. gear, openSettings, startNext and meTab are helpers shared with other tests, and
 * startNext asserts the class of the activity the app last launched and then starts it. The night
 * test clears AppCompat's static delegate list and flips the switch through an ActivityController
 * so the finished screen can be destroyed. It then checks that the choice survives a restart
 * through SplashActivity.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SetupActivityTest extends AppTest {

    /** Opens Settings from the gear on the me tab (once the profile has been read); returns the intent the gear started. */
    static Intent gear(MainActivity main) {
        click(main, R.id.rb_me);
        // Waits until the profile data stored in SPUtils is non-empty before the gear is tapped.
        waitUntil("the profile", () -> !SPUtils.getIsHave(main).isEmpty());
        fragment(main, MyFragment.class).getView().findViewById(R.id.iv_setup).performClick();
        Intent i = nextStarted();
        assertEquals(SetupActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Registers and logs in, then opens Settings from the me tab. */
    static SetupActivity openSettings(String phone) {
        registerAndLogin(phone, "abc12345");
        // Registers with a fixed password; MainActivity is started after login so the me tab loads
        // this user.
        return start(SetupActivity.class, gear(start(MainActivity.class)));
    }

    /** Starts the activity the app just started, checking it is of that class. */
    static <T extends Activity> T startNext(Class<T> c) {
        // Consumes the next started intent, so each call must match one start the app made, in the
        // order the app made them.
        Intent i = nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /** A new MainActivity on the me tab. */
    static MainActivity meTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsClearCacheCheckVersionContactUsAndAgreements() throws Exception {
        // A 50000-byte file in the cache directory gives the size label something to count.
        // Clearing must delete it and change the shown size.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        Files.write(cached.toPath(), new byte[50000]);
        SetupActivity setup = openSettings("13900140001");
        String before = text(setup, R.id.tv_showdata);
        click(setup, R.id.btn_cleardata);
        assertFalse(cached.exists());
        assertNotEquals(before, text(setup, R.id.tv_showdata));

        // With the server at v1.0.9 the check reports up to date; with v1.1.0 it shows the
        // new-version toast and an update dialog. The server is set back to v1.0.9 afterwards so
        // later tests see the same state.
        ForumServer.setVersion("v1.0.9");
        click(setup, R.id.btn_version);
        waitForToast("版本是最新版本");
        ForumServer.setVersion("v1.1.0");
        click(setup, R.id.btn_version);
        waitForToast("发现最新版本v1.1.0");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否立即更新?", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.dismiss();
        ForumServer.setVersion("v1.0.9");

        click(setup, R.id.item_callme);
        Intent chat = nextStarted();
        // Contact opens a view intent whose data path is the chat page.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("/chat/newchat/wapindex", chat.getData().getPath());

        click(setup, R.id.item_agreement);
        AgreementActivity agreement = startNext(AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.tv_title));
        // The user agreement is shown in a scroll view, while the privacy policy is loaded into a
        // WebView as data whose text includes its title.
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.scrollView).getVisibility());
        click(setup, R.id.item_privacy);
        AgreementActivity privacy = startNext(AgreementActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        WebView web = privacy.findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }

    private static boolean dark(Activity a) {
        // Masks out the night bits of uiMode, so other bits such as the UI type cannot affect the
        // result.
        return (a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Flips the night switch: Settings finishes and restarts; the finished one is then gone, as on a phone. */
    private static void flipNight(ActivityController<SetupActivity> c, boolean on) {
        // Checking the switch must finish Settings at once. Idle lets the restart run, and
        // destroying the controller removes the finished screen. The stored night flag must then
        // match the switch.
        SetupActivity setup = c.get();
        ((Switch) setup.findViewById(R.id.switch_nightmode)).setChecked(on);
        assertTrue(setup.isFinishing());
        idle();
        c.destroy();
        assertEquals(on, SPUtils.getNight(setup));
    }

    @Test
    public void nightModeSwitchTurnsAppDarkAndBackAndIsRemembered() throws Exception {
        // activities that earlier tests left in this JVM are not on the phone: AppCompat must not recreate them too
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        registerAndLogin("13900140002", "abc12345");
        flipNight(Robolectric.buildActivity(SetupActivity.class, gear(start(MainActivity.class))).setup().visible(), true);
        // The restarted Settings comes from the next started intent. It must be dark, with the
        // switch already on.
        ActivityController<SetupActivity> c = Robolectric.buildActivity(SetupActivity.class, nextStarted()).setup().visible();
        assertTrue(dark(c.get()));
        assertTrue(((Switch) c.get().findViewById(R.id.switch_nightmode)).isChecked());
        // Back from Settings starts MainActivity, which must be dark and open on the me tab.
        c.get().onBackPressed();
        c.destroy();
        MainActivity main = startNext(MainActivity.class);
        assertTrue(dark(main));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());
        // the app started again comes back dark
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        main = startNext(MainActivity.class);
        assertTrue(dark(main));

        // Turning night mode off restarts Settings in light mode with the switch off, and sets
        // AppCompat's default to MODE_NIGHT_NO.
        flipNight(Robolectric.buildActivity(SetupActivity.class, gear(main)).setup().visible(), false);
        SetupActivity setup = startNext(SetupActivity.class);
        assertFalse(dark(setup));
        assertFalse(((Switch) setup.findViewById(R.id.switch_nightmode)).isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        setup.onBackPressed();
        // Consumes the MainActivity intent started by the back press, so it is not left pending.
        nextStarted();
    }
}
