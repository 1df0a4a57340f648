package com.ds.dingsheng.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dingsheng.server.ForumServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone stand-in: Robolectric hosts the app here. It starts the backend and mail stand-ins, launches the
 * manifest's MAIN/LAUNCHER activity, follows the activities that taps start, and takes commands on standard input:
 *   click <id or text> | type <id> <text> | back | wait <ms> | shot [file] | tree | install <package> | quit
 * The screen (with a showing dialog on top) is drawn to app.screen (default target/app/screen.png) after each one,
 * and a toast's text is printed when one shows. Not a test (surefire's name patterns skip it): run stubs/phone/run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screen = new File(System.getProperty("app.screen", "target/app/screen.png"));
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        ForumServer.ensureStarted();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String cls = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        start(launch.setClassName(RuntimeEnvironment.getApplication(), cls));
        followStartedActivities();
        Screens.capture(top(), dialog(), screen);
        System.out.println("ready: " + top().getClass().getName() + " -> " + screen.getAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!command(line.trim())) return;
        }
    }

    /** Runs one command; false when the session should end. */
    private boolean command(String line) {
        if (line.isEmpty()) return true;
        String[] w = line.split("\\s+", 3);
        try {
            switch (w[0]) {
                case "quit": return false;
                case "shot": Screens.capture(top(), dialog(), w.length > 1 ? new File(w[1]) : screen); break;
                case "tree": tree(root(), ""); break;
                case "click": find(line.substring(6).trim()).performClick(); break;
                case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "back": if (dialog() != null) dialog().dismiss(); else top().onBackPressed(); break;
                case "wait": ShadowLooper.idleMainLooper(Long.parseLong(w[1]), TimeUnit.MILLISECONDS); break;
                case "install": Apps.install(w[1]); break;
                default: System.out.println("unknown command: " + w[0]); return true;
            }
            ShadowLooper.idleMainLooper();
            followStartedActivities();
            if (stack.isEmpty()) { System.out.println("app finished"); return false; }
            Toast t = ShadowToast.getLatestToast();
            if (t != null && t != lastToast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = t;
            if (!w[0].equals("shot")) Screens.capture(top(), dialog(), screen);
            System.out.println("ok: " + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : ""));
        } catch (Exception | AssertionError e) {
            System.out.println("error: " + e);
        }
        System.out.flush();
        return true;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(c, intent).setup().visible());
        ShadowLooper.idleMainLooper();
    }

    /** Pops finished activities (handing their result to the one below) and pushes the ones started since. */
    private void followStartedActivities() throws ClassNotFoundException {
        for (boolean moved = true; moved; ) {
            moved = false;
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                if (!stack.isEmpty()) {
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    stack.peek().restart().resume();
                }
                moved = true;
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("not followed (outside the app): " + next);
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                }
                start(next);
                moved = true;
            }
        }
    }

    private Activity top() { return stack.peek().get(); }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A view by its id name, else by its text; the showing dialog first. */
    private View find(String key) {
        Activity a = top();
        int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null && id != 0) v = a.findViewById(id);
        if (v == null) v = findText(root(), key);
        if (v == null) throw new IllegalArgumentException("no view with id or text " + key);
        return v;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isClickable()) return p;
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static void tree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); }
        catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isClickable() ? " clickable" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
