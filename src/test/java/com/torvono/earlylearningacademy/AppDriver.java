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

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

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
    private static AppDriver last;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;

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

    /** The app on a new device: nothing of an earlier test is left. */
    public AppDriver() throws Exception {
        this(false);
    }

    /**
     * The app's process outlives a test here, so this ends the earlier run's activities and memory;
     * with savedSession the app restarts on the same device and resumes its saved session.
     */
    public AppDriver(boolean savedSession) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE).edit()
                .putString("qa_sandbox", serverHost()).commit();
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        for (int i = last == null ? -1 : last.stack.size() - 1; i >= 0; i--) {
            last.stack.get(i).get().finish();
            try { last.stack.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        last = this;
        if (savedSession) SessionController.getInstance().updatePasssword("");
        else SessionController.getInstance().logout(null);
        CalleRelApplication.mUnityPlayer = null;
        java.lang.reflect.Field busy = APIController.class.getDeclaredField("waitingForResponse");
        busy.setAccessible(true);
        busy.set(APIController.getInstance(), false);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Fragment fragment() {
        Activity a = current();
        if (!(a instanceof FragmentActivity)) return null;
        List<Fragment> fs = new ArrayList<>(((FragmentActivity) a).getSupportFragmentManager().getFragments());
        fs.removeIf(f -> f instanceof android.support.v4.app.DialogFragment);
        return fs.isEmpty() ? null : fs.get(fs.size() - 1);
    }

    /** Starts an activity as the system would: the shown one pauses first and stops once the next one shows. */
    public void launch(Intent intent) {
        ActivityController<? extends Activity> shown = resumed, reused = null;
        if (shown != null) shown.pause();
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
            reused.newIntent(started);
            if (reused != shown) reused.restart();
            (resumed = reused).resume();
        } else {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
                ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, started);
                stack.add(ctl);
                (resumed = ctl).setup().windowFocusChanged(true);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (shown != null && shown != reused) shown.stop();
        if (shown != null && shown.get().isFinishing() && stack.remove(shown)) gone.add(shown);
        for (ActivityController<? extends Activity> g : gone) {
            g.get().finish();
            try { g.destroy(); } catch (RuntimeException ignored) { }
        }
    }

    /** The finishing top activity pauses, the one below it comes back, then the top stops and goes. */
    private void finishTop() {
        ActivityController<? extends Activity> ctl = stack.remove(stack.size() - 1);
        ctl.get().finish();
        try {
            if (ctl == resumed) {
                resumed = null;
                ctl.pause();
                if (!stack.isEmpty()) (resumed = stack.get(stack.size() - 1)).restart().resume();
                ctl.stop();
            }
            ctl.destroy();
        } catch (RuntimeException ignored) { }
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
            while (!stack.isEmpty() && current().isFinishing()) finishTop();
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
