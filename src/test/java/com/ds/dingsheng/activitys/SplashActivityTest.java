/*
 * Tests the first-start consent dialog on the splash screen. The dialog survives a rotation as a
 * single dialog and ignores Back. It keeps being asked after a just-look answer and stops after
 * agreement, after which the splash goes straight to MainActivity. answer starts a new splash,
 * taps one dialog button and checks the hand-off.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import androidx.fragment.app.DialogFragment;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

    /**
     * Copies the current configuration so that only the orientation differs.
     */
    private static Configuration landscape() {
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return c;
    }

    /** Taps a button of the first-start dialog; it must open MainActivity and close the splash. */
    private static void answer(int button) {
        // The dialog fragment is found by the tag "enter"; a new splash shows it while the
        // first-start flag is set.
        SplashActivity splash = start(SplashActivity.class);
        DialogFragment enter = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("enter");
        enter.getDialog().onBackPressed();   // Back leaves the question open
        assertTrue(enter.getDialog().isShowing());
        enter.getView().findViewById(button).performClick();
        idle();
        // Either button leads to MainActivity and finishes the splash.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAsksConsentUntilAgreedThenGoesStraightToMain() {
        // the phone turned while the question is open: it is asked again on the turned screen
        SplashActivity turned = Robolectric.buildActivity(SplashActivity.class).setup().configurationChange(landscape()).get();
        idle();
        DialogFragment again = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("enter");
        assertTrue(again.getDialog().isShowing());
        assertNotNull(again.getView().findViewById(R.id.tv_agree));
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());   // once, not again over it

        // Just looking leaves the first-start flag set, so the next splash asks again; agreeing
        // clears the flag.
        answer(R.id.tv_justlook);
        assertTrue(SPUtils.getIsFirst(org.robolectric.RuntimeEnvironment.getApplication()));
        answer(R.id.tv_agree);
        assertFalse(SPUtils.getIsFirst(org.robolectric.RuntimeEnvironment.getApplication()));

        // With the flag cleared no dialog is added, and MainActivity starts at once.
        SplashActivity splash = start(SplashActivity.class);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("enter"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
