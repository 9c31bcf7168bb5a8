package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server replacement (stubs/server), the way the system
 * would: it starts each activity the app asks for, delivers new intents to a running instance and
 * results to the activity that asked for one, and lets the main looper and the network settle.
 * Every medium "plays" for a tenth of a second.
 */
public class AppDriver {
    private static String host;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the server replacement once for this JVM and points the app at it (qa_sandbox). */
    public static String serverHost() throws Exception {
        if (host == null) {
            Process p = new ProcessBuilder("java", "stubs/server/Server.java", "0", "stubs/server/data",
                    Files.createTempDirectory("server-state").toString()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            host = "http://127.0.0.1:" + out.readLine().trim();
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        }
        return host;
    }

    public AppDriver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE).edit()
                .putString("qa_sandbox", serverHost()).commit();
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The app's statics outlive a test; a new process starts without a session, a request in
        // flight, a Unity player or a sound controller (it listens to the application it was made in).
        com.torvono.earlylearningacademy.controller.SessionController.getInstance().logout(null);
        set(com.torvono.earlylearningacademy.controller.APIController.getInstance(), "waitingForResponse", false);
        com.torvono.earlylearningacademy.generic.CalleRelApplication.mUnityPlayer = null;
        set(com.torvono.earlylearningacademy.controller.MediaController.class, "instance", null);
    }

    private static void set(Object owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Fragment fragment() {
        Activity a = current();
        if (!(a instanceof FragmentActivity)) return null;
        List<Fragment> fs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        return fs.isEmpty() ? null : fs.get(fs.size() - 1);
    }

    public void launch(Intent intent) {
        launch(intent, false);
    }

    private void launch(Intent intent, boolean forResult) {
        Activity top = current();
        Intent started = intent;
        if (started.getComponent() == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            started = new Intent(started).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        String cls = started.getComponent().getClassName();
        int flags = started.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.size() - 1, false);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(cls) && !stack.get(i).get().isFinishing()) {
                    while (stack.size() > i + 1) finish(stack.size() - 1, false);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        stack.get(i).newIntent(started);
                        resumeTop();
                        return;
                    }
                    finish(i, false);
                    break;
                }
            }
        }
        // As on a device: the shown activity pauses, the new one starts and resumes, then the old one stops.
        ActivityController<? extends Activity> below = top != null && top == current() && stage(top) == Stage.RESUMED
                ? stack.get(stack.size() - 1) : null;
        if (below != null) below.pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, started);
            stack.add(ctl);
            if (forResult) shadowOf(ctl.get()).setCallingActivity(top.getComponentName());
            ctl.setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.stop();
    }

    private static Stage stage(Activity a) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
    }

    /** Ends the activity at stack index i; a shown one hands its result and the screen to the one below. */
    private void finish(int i, boolean resumeBelow) {
        ActivityController<? extends Activity> ctl = stack.remove(i);
        Activity a = ctl.get();
        a.finish();
        boolean shown = stage(a) == Stage.RESUMED;
        try {
            if (shown) ctl.pause();
            if (a.getCallingActivity() != null && i > 0)
                shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (shown && resumeBelow && i == stack.size()) resumeTop();
            if (stage(a) != Stage.STOPPED) ctl.stop();
            ctl.destroy();
        } catch (RuntimeException ignored) { }
    }

    /** The activity left on top comes back to the screen. */
    private void resumeTop() {
        if (stack.isEmpty() || current().isFinishing()) return;
        ActivityController<? extends Activity> ctl = stack.get(stack.size() - 1);
        if (stage(current()) == Stage.STOPPED) ctl.restart();
        if (stage(current()) != Stage.RESUMED) ctl.resume();
    }

    /** Runs the looper and follows started activities until done() or maxMs have passed. */
    public boolean settle(long maxMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult r = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
                launch(next, r != null && r.requestCode >= 0);
                continue;
            }
            boolean finished = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i, true);
                    finished = true;
                }
            }
            if (finished) resumeTop();
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    public void settle(long ms) {
        settle(ms, null);
    }

    /** Starts the app from its launcher and waits for its first screen (skipping the intro video). */
    public void start() {
        launch(new Intent(RuntimeEnvironment.getApplication(), com.torvono.earlylearningacademy.intro.IntroActivity.class));
        settle(15000, () -> current().findViewById(R.id.skipVideoHotspot).hasOnClickListeners());
        current().findViewById(R.id.skipVideoHotspot).performClick();
        settle(15000, () -> !(current() instanceof com.torvono.earlylearningacademy.intro.IntroActivity));
    }

    /** Follows a link of the page shown, as the page's WebView would hand it to the app's WebClient. */
    public boolean openLink(String url) {
        android.webkit.WebView web = current().findViewById(R.id.webView);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Types into the shown login screen and presses its button. */
    public void logIn(String email, String password) {
        settle(5000, () -> current().findViewById(R.id.emailEditText) != null);
        ((TextView) current().findViewById(R.id.emailEditText)).setText(email);
        ((TextView) current().findViewById(R.id.passwordEditText)).setText(password);
        current().findViewById(R.id.loginButton).performClick();
    }

    /** The texts shown on screen, in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public List<String> texts() {
        return texts(current().getWindow().getDecorView());
    }
}
