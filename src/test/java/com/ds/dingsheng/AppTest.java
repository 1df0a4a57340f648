package com.ds.dingsheng;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ds.dingsheng.server.ForumServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the backend stand-in, started once in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        ForumServer.ensureStarted();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().visible().get();
        idle();
        return a;
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
