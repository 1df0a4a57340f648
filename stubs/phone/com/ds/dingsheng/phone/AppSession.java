package com.ds.dingsheng.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Html;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dingsheng.server.ForumServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone stand-in: Robolectric hosts the app here. It starts the backend and mail stand-ins, launches the
 * manifest's MAIN/LAUNCHER activity, follows the activities that taps start, and takes commands on standard input
 * (the README's table): click, longclick, tap, swipe, scroll, type, back, pick, wait, shot, tree, install, quit.
 * A finger's gestures reach the windows on screen (the top activity's, with its dialogs and popups over it) as
 * touch events. The screen is drawn to app.screen (default target/app/screen.png) after each command, and a toast's
 * text is printed when one shows. The gallery, camera, permission dialog, downloads and the share apps answer as
 * Device and Apps say. Not a test (surefire's name patterns skip it): run stubs/phone/run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screen = new File(System.getProperty("app.screen", "target/app/screen.png"));
    private Toast lastToast;
    private int broadcasts;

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
        settle(500);
        Screens.capture(windows(), screen);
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
        String rest = line.substring(w[0].length()).trim();
        try {
            switch (w[0]) {
                case "quit": return false;
                case "shot": Screens.capture(windows(), w.length > 1 ? new File(w[1]) : screen); break;
                case "tree": List<View> ws = windows(); for (int i = ws.size() - 1; i >= 0; i--) tree(ws.get(i), ""); break;
                case "click": tap(find(rest, false), 0); break;
                case "longclick": tap(find(rest, false), ViewConfiguration.getLongPressTimeout() + 100); break;
                case "tap": tapAt(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                case "swipe": swipe(find(rest.substring(0, rest.lastIndexOf(' ')), false), rest.substring(rest.lastIndexOf(' ') + 1)); break;
                case "scroll": scrollToEnd(find(rest, false)); break;
                case "type": type(find(w[1], true), w.length > 2 ? w[2] : ""); break;
                case "back": if (!Device.cancel()) back(); break;
                case "pick": Device.pick(new File(rest)); break;
                case "wait": settle(Long.parseLong(w[1])); break;
                case "install": Apps.install(w[1]); break;
                default: System.out.println("unknown command: " + w[0]); return true;
            }
            settle(400);
            if (stack.isEmpty()) { System.out.println("app finished"); return false; }
            Toast t = ShadowToast.getLatestToast();
            if (t != null && t != lastToast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = t;
            if (!w[0].equals("shot")) Screens.capture(windows(), screen);
            int over = windows().size() - 1;
            System.out.println("ok: " + top().getClass().getSimpleName() + (over > 0 ? " + " + over + " window(s) over it" : ""));
        } catch (Exception | AssertionError e) {
            System.out.println("error: " + e);
        }
        System.out.flush();
        return true;
    }

    /**
     * Lets ms of real time pass while the main looper runs, and then (for up to 10 s) until no request of the app's
     * is on its way: OkHttp's threads are named after the URL while they call, and AsyncTask's run only while busy.
     */
    private void settle(long ms) throws Exception {
        long start = System.currentTimeMillis();
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            followStartedActivities();
            if (stack.isEmpty()) return;
            Device.download(top());
            Screens.frame(windows());
            Thread.sleep(10);
        } while (System.currentTimeMillis() < start + ms || System.currentTimeMillis() < start + 10000
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http")
                        || t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.RUNNABLE));
        ShadowLooper.idleMainLooper();
        followStartedActivities();
    }

    /**
     * Starts the activity, or, as its launch mode or the intent's flags say, brings back the one in the stack
     * (closing those above it) with the new intent.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        ActivityController<? extends Activity> again = null;
        for (ActivityController<? extends Activity> a : stack) {
            if (a.get().getClass() == c && (clearTop || singleTop && a == stack.peek())) again = a;
        }
        if (again != null) {
            boolean onTop = again == stack.peek();
            while (stack.peek() != again) stack.pop().pause().stop().destroy();
            (onTop ? again.pause() : again.restart()).newIntent(intent).resume();
        } else {
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(c, intent).setup().visible());
        }
        ShadowLooper.idleMainLooper();
    }

    /** Pops finished activities (handing their result to the one below) and pushes the ones started since. */
    private void followStartedActivities() throws Exception {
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
                    if (!Device.opens(top(), next) && !Apps.answer(top(), next)) leaves(next);
                    moved = true;
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                }
                start(next);
                moved = true;
            }
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> sent = app.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {   // a broadcast that no receiver of the app's takes leaves it
            if (app.getReceiversForIntent(sent.get(broadcasts)).isEmpty()) leaves(sent.get(broadcasts));
        }
    }

    /** Prints an intent that leaves the app, with its data in full (Intent.toString hides a file's path). */
    private static void leaves(Intent intent) {
        System.out.println("not followed (outside the app): " + intent + (intent.getData() == null ? "" : " data " + intent.getData()));
    }

    private Activity top() { return stack.peek().get(); }

    /** The windows on screen, bottom to top: the top activity's, then its dialogs and popups, as they were shown. */
    private List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> on = new ArrayList<>();
        on.add(decor);
        for (View v : new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))) {
            Context c = v.getContext();
            while (c != top() && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (v != decor && c == top() && v.getVisibility() == View.VISIBLE && v.getWidth() > 0) on.add(v);
        }
        return on;
    }

    /**
     * A view that is shown, by its id name, else its text, else (for typing) its hint: the top window first, and one
     * on screen before one that a list, pager or scroll keeps out of sight.
     */
    private View find(String key, boolean hint) {
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        List<View> ws = windows();
        for (boolean onScreen : new boolean[]{true, false}) {
            for (int i = ws.size() - 1; i >= 0; i--) {
                View v = id == 0 ? null : search(ws.get(i), onScreen, x -> x.getId() == id);
                if (v == null) v = search(ws.get(i), onScreen, x -> x instanceof TextView && key.contentEquals(((TextView) x).getText()));
                if (v == null && hint) v = search(ws.get(i), onScreen, x -> x instanceof TextView && key.contentEquals(String.valueOf(((TextView) x).getHint())));
                if (v != null) return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id or text " + key);
    }

    private static View search(View v, boolean onScreen, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v) && (!onScreen || v.getGlobalVisibleRect(new Rect()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = search(((ViewGroup) v).getChildAt(i), onScreen, match);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Types into the field, or into the field that the view holds (an InputView's). */
    private static void type(View v, String text) {
        EditText field = (EditText) (v instanceof EditText ? v : search(v, false, x -> x instanceof EditText));
        if (field == null) throw new IllegalArgumentException("no field in " + v);
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.length());   // the cursor after what was typed
    }

    /** A finger on the view's centre, held ms (0: a tap), after the view is brought into sight as a user scrolls to it. */
    private void tap(View v, long hold) throws Exception {
        Rect seen = new Rect();
        if (!v.getGlobalVisibleRect(seen) || seen.height() < v.getHeight() / 2) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            settle(100);
        }
        int[] at = onScreen(v);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        gesture(Math.max(hold, 50), x, y, x, y);
    }

    /** Where the view's top left corner is on the screen as drawn. */
    private static int[] onScreen(View v) {
        int[] at = new int[2], window = Screens.origin(v.getRootView());
        v.getLocationInWindow(at);
        return new int[]{at[0] + window[0], at[1] + window[1]};
    }

    /** A tap at a point of the screen as drawn. */
    private void tapAt(int x, int y) {
        gesture(50, x, y, x, y);
    }

    /** A drag across the view: left, right (a pager's page), up or down (a list's scroll; down at the top refreshes). */
    private void swipe(View v, String direction) throws Exception {
        Rect shown = new Rect();   // the part on screen: a list under a bar that folds away reaches below the screen
        v.getGlobalVisibleRect(shown);
        int[] window = Screens.origin(v.getRootView()), at = {window[0] + shown.left, window[1] + shown.top};
        float w = shown.width(), h = shown.height(), cx = at[0] + w / 2, cy = at[1] + h / 2;
        switch (direction) {
            case "left": gesture(150, at[0] + w * .85f, cy, at[0] + w * .15f, cy); break;
            case "right": gesture(150, at[0] + w * .15f, cy, at[0] + w * .85f, cy); break;
            case "up": gesture(150, cx, at[1] + h * .85f, cx, at[1] + h * .15f); break;
            case "down":
                SwipeRefreshLayout pulled = null;
                for (View p = v; p != null && pulled == null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                    if (p instanceof SwipeRefreshLayout && !((SwipeRefreshLayout) p).isRefreshing()) pulled = (SwipeRefreshLayout) p;
                gesture(300, cx, at[1] + h * .1f, cx, at[1] + h * .9f);
                if (pulled != null && pulled.isRefreshing()) refreshes(pulled);
                break;
            default: throw new IllegalArgumentException("swipe left, right, up or down");
        }
    }

    /**
     * A finger's gesture from one point of the screen as drawn to another: the window on top at the first point
     * takes it, unless it lets touches outside it through to the windows under it.
     */
    private void gesture(long ms, float x0, float y0, float x1, float y1) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            int[] at = Screens.origin(w);
            boolean inside = x0 >= at[0] && y0 >= at[1] && x0 < at[0] + w.getWidth() && y0 < at[1] + w.getHeight();
            int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
            if (inside || i == 0 || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
                gesture(w, ms, x0 - at[0], y0 - at[1], x1 - at[0], y1 - at[1]);
                return;
            }
        }
    }

    /**
     * A drag has set the layout refreshing and it runs its spinner's animation; on a phone the frame that ends it
     * calls the spinner's onAnimationEnd, which starts the refresh. Robolectric ends view animations without that
     * call, so the stand-in makes it.
     */
    private void refreshes(SwipeRefreshLayout layout) throws Exception {
        View spinner = ReflectionHelpers.getField(layout, "mCircleView");
        while (spinner.getAnimation() != null) settle(50);
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }

    /** Drags a list up until it shows its end and a drag there brings no more (pages that load on the way arrive). */
    private void scrollToEnd(View v) throws Exception {
        for (int i = 0, stuck = 0; i < 40 && stuck < 2; i++) {
            swipe(v, "up");
            settle(300);
            stuck = v.canScrollVertically(1) ? 0 : stuck + 1;
        }
    }

    /**
     * Down at the first point, up at the second, ms later, through moves in between. The looper runs only while a
     * finger is held still (a long press); a tap's or a drag's events come one after another, timed as a finger's.
     */
    private static void gesture(View window, long ms, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        int steps = x0 == x1 && y0 == y1 ? 1 : 10;
        if (steps == 1 && ms > ViewConfiguration.getTapTimeout()) ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= steps; i++) {
            touch(window, down, Math.max(SystemClock.uptimeMillis(), down + ms * i / steps), i < steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View window, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The Back key: a dialog or popup on top takes it (and closes if it allows), else the activity goes back. */
    private void back() {
        List<View> ws = windows();
        if (ws.size() == 1) { top().onBackPressed(); return; }
        long t = SystemClock.uptimeMillis();
        ws.get(ws.size() - 1).dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        ws.get(ws.size() - 1).dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    private static void tree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); }
        catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof TextView && ((TextView) v).getHint() != null) text += " hint \"" + ((TextView) v).getHint() + "\"";
        if (v instanceof WebView) text = " " + page((WebView) v);
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isClickable() ? " clickable" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /** What a WebView loaded: its URL, or the start of the text of the HTML it was given. */
    private static String page(WebView v) {
        ShadowWebView s = shadowOf(v);
        if (s.getLastLoadDataWithBaseURL() != null) {
            String text = Html.fromHtml(s.getLastLoadDataWithBaseURL().data.replaceAll("(?s)<(style|title)>.*?</\\1>", ""), 0)
                    .toString().replaceAll("\\s+", " ").trim();
            return "\"" + text.substring(0, Math.min(300, text.length())) + "…\"";
        }
        return "url " + s.getLastLoadedUrl();
    }
}
