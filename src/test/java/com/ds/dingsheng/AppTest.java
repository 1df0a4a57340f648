package com.ds.dingsheng;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.fragments.LoginFragment;
import com.ds.dingsheng.fragments.RegisterFragment;
import com.ds.dingsheng.phone.Apps;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import cn.jpush.sms.SMSSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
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

    /** FileProvider keeps the roots it found first, in an earlier test's own directories: forget them. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);   // a phone is used by touch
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

    /** A finger's tap on the view, put down and lifted (fields that open another screen on touch). */
    protected static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The text of view `id` in each row the list shows (rows without it, e.g. the load-more footer, skipped). */
    protected static List<String> rowTexts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /** The fragment of that class that the activity shows, looked up through child fragments too. */
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        T f = find(a.getSupportFragmentManager(), c);
        if (f == null) fail("no " + c.getSimpleName());
        return f;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            T child = find(f.getChildFragmentManager(), c);
            if (child != null) return child;
        }
        return null;
    }

    /** Registers through the me tab's register page, with the code that the SMS stand-in sent. */
    protected static MainActivity register(String phone, String password) {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        View reg = fragment(main, RegisterFragment.class).getView();
        type(reg, R.id.et_registerphone, phone);
        type(reg, R.id.et_registerpw, password);
        reg.findViewById(R.id.btn_code).performClick();
        waitUntil("the SMS code", () -> SMSSDK.getInstance().lastCode(phone) != null);
        type(reg, R.id.et_code, SMSSDK.getInstance().lastCode(phone));
        ((CheckBox) reg.findViewById(R.id.cb_accept)).setChecked(true);
        reg.findViewById(R.id.btn_register).performClick();
        waitForToast("注册成功，请登录");
        return main;
    }

    /** Registers, then logs in with the password on the login page (the first-use consent already given). */
    protected static void registerAndLogin(String phone, String password) {
        login(register(phone, password), phone, password);
    }

    /** Logs in with the password on the login page that main's me tab shows (the first-use consent already given). */
    protected static void login(MainActivity main, String phone, String password) {
        SPUtils.saveIsFirst(main);
        View login = fragment(main, LoginFragment.class).getView();
        type(login, R.id.et_phone, phone);
        type(login, R.id.pet_loginpw, password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> SPUtils.isLoginUser(main));
        nextStarted();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Delivers a response to WXEntryActivity as the WeChat app does (the phone stand-in's WeChat), and opens it. */
    protected static void wechatAnswers(BaseResp resp) {
        Apps.wechatAnswers(resp);
        start(WXEntryActivity.class, nextStarted());
    }
}
