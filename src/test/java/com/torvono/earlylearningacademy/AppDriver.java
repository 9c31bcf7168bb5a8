package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * would: it starts each activity the app asks for, delivers new intents to a running instance, and
 * lets the main looper and the network settle. Every medium "plays" for a tenth of a second.
 */
public class AppDriver {
    private static String host;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Canvas screen;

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

    /** Starts an activity as the system would: the shown one pauses first and stops once the next one shows. */
    public void launch(Intent intent) {
        ActivityController<? extends Activity> shown = stack.isEmpty() ? null : stack.get(stack.size() - 1), reused = null;
        if (shown != null) down(shown, Stage.PAUSED);
        Intent started = intent;
        if (started.getComponent() == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            started = new Intent(started).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        String cls = started.getComponent().getClassName();
        int flags = started.getFlags();
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            gone.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(cls) && !stack.get(i).get().isFinishing()) {
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) reused = stack.get(i++);
                    gone.addAll(stack.subList(i, stack.size()));
                    break;
                }
            }
        }
        stack.removeAll(gone);
        if (reused != null) {
            reveal(started);
        } else {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
                ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, started);
                stack.add(ctl);
                ctl.setup().windowFocusChanged(true);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ActivityController<? extends Activity> g : gone) finish(g);
        if (shown != null && stack.contains(shown) && shown.get() != current()) down(shown, Stage.STOPPED);
    }

    private static Stage stage(ActivityController<? extends Activity> c) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get());
    }

    /** Takes an activity down to PAUSED, STOPPED or DESTROYED. */
    private static void down(ActivityController<? extends Activity> c, Stage to) {
        Stage s = stage(c);
        if (s == Stage.RESUMED) c.pause();
        if (to != Stage.PAUSED && s != Stage.STOPPED && s != Stage.DESTROYED) c.stop();
        if (to == Stage.DESTROYED && s != Stage.DESTROYED) c.destroy();
    }

    private static void finish(ActivityController<? extends Activity> c) {
        c.get().finish();
        try { down(c, Stage.DESTROYED); } catch (RuntimeException ignored) { }
    }

    /** Brings the top activity back to the front, with a new intent if given. */
    private void reveal(Intent newIntent) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Stage s = stage(top);
        if (s == Stage.STOPPED) top.restart();
        if (newIntent != null) top.newIntent(newIntent);
        if (s == Stage.STOPPED || s == Stage.PAUSED) top.resume().windowFocusChanged(true);
    }

    /** Draws a frame of the window, as the display does: views that animate by scrolling (drawers, panels) move on. */
    private void draw(View window) {
        if (window.getWidth() == 0 || window.getHeight() == 0) return;
        if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
            screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        }
        window.draw(screen);
    }

    /** Runs the looper and follows started activities until done() or maxMs have passed. */
    public boolean settle(long maxMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
                continue;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> g = stack.remove(stack.size() - 1);
                down(g, Stage.PAUSED);
                if (!stack.isEmpty() && !current().isFinishing()) reveal(null);
                finish(g);
            }
            if (!stack.isEmpty()) draw(current().getWindow().getDecorView());
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    public void settle(long ms) {
        settle(ms, null);
    }

    /** Starts the app from its launcher and waits for its first screen (skipping the intro video once it may be skipped). */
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
