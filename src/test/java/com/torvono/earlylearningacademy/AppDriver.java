/*
 * stack mirrors the app's task, bottom first, with one ActivityController per activity; stopped
 * marks those that have had onStop and not restarted since. launch() applies the intent's flags,
 * counting singleTask as CLEAR_TOP with SINGLE_TOP, to pick an activity to reuse or build; it
 * pauses the old top before and stops it after. settle() is the loop that runs the main looper,
 * turns each activity the app started into a launch, unwinds finishing activities and draws a
 * frame. A new driver ends the previous one's activities, resets the app's statics and points the
 * app at this JVM's one server process.
 */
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

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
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
    /**
     * One server per JVM: set from the port the server prints first, then reused by every driver.
     */
    private static String host;
    /**
     * The newest driver, whose activities the next driver ends before resetting the statics.
     */
    private static AppDriver last;
    private final Context app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Lets launch skip pausing a top that is already stopped, and lets drop and the restart steps
     * avoid running onStop or onRestart twice.
     */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private static java.nio.file.Path serverState;
    /**
     * Kept between frames and remade only when the window size changes.
     */
    private android.graphics.Canvas screen;

    /** Starts the server replacement once for this JVM and points the app at it (qa_sandbox). */
    public static String serverHost() throws Exception {
        if (host == null) {
            serverState = Files.createTempDirectory("server-state");
            // The arguments are port 0, the data folder and a new state folder; stderr is merged
            // so one reader sees all output.
            Process p = new ProcessBuilder("java", "stubs/server/Server.java", "0", "stubs/server/data",
                    serverState.toString()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // The first output line must be the bare port number.
            host = "http://127.0.0.1:" + out.readLine().trim();
            // Keeps reading the rest of the output so the server never blocks on a full output
            // pipe.
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        }
        return host;
    }

    /** What the server replacement kept of a kind (its state folder's what.jsonl), a JSON text a line. */
    public static List<String> kept(String what) throws java.io.IOException {
        java.nio.file.Path f = serverState.resolve(what + ".jsonl");
        // A kind never written gives an empty list.
        return Files.exists(f) ? Files.readAllLines(f) : new ArrayList<>();
    }

    /** The app on a new device: nothing of an earlier test is left. */
    public AppDriver() throws Exception {
        this(false);
    }

    /**
     * Ends the previous run's activities, as a user leaving the app, and starts a new process: no
     * Unity player, cached image or request in flight; with savedSession the app restarts on the same device
     * and resumes its saved session, else it has none.
     */
    public AppDriver(boolean savedSession) throws Exception {
        // The old activities are torn down before the statics they use are reset.
        if (last != null) last.endActivities();
        newProcess(savedSession);
        last = this;
        // commit writes synchronously, so the address is stored before any activity reads it.
        app.getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE).edit()
                .putString("qa_sandbox", serverHost()).commit();
        // Run with -Dapp.log=true to see the app's log on stdout.
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Every media source reports a duration of 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Ends every activity, as when the app's process ends; what the app saved stays. */
    public void endActivities() {
        while (!stack.isEmpty()) drop(top());
    }

    /** The app's statics start afresh, as in a new process: no session, Unity player or request in flight. */
    private void newProcess(boolean savedSession) throws Exception {
        // With no player, every UnityFragment skips its player steps and shows an empty frame.
        CalleRelApplication.mUnityPlayer = null;
        if (savedSession) SessionController.getInstance().updatePasssword("");
        else SessionController.getInstance().logout(null);
        set(APIController.getInstance(), "waitingForResponse", false);
        set(APIController.getInstance(), "systemActionMessages", null);
        // Clears the shared set in place rather than replacing it.
        org.robolectric.util.ReflectionHelpers.<java.util.Set<?>>getStaticField(
                com.torvono.earlylearningacademy.systemAction.SystemActionHelper.class, "sKeptMessages").clear();
        // a new request queue and image cache: nothing loaded or in flight crosses into this run
        ((CalleRelApplication) app).initVolley();
        set(com.torvono.earlylearningacademy.controller.LanguageController.class, "mAppContext", app);
        set(com.torvono.earlylearningacademy.utils.Utils.class, "mAppContext", app);
        set(com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver.class, "isStatusOffline", false);
        // Observers left by the previous run's screens would otherwise receive this run's updates.
        com.torvono.earlylearningacademy.generic.QuestManager.getInstance().deleteObservers();
        // the sound controller and the local broadcasts belong to the application they were made in
        set(com.torvono.earlylearningacademy.controller.MediaController.class, "instance", null);
        set(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // the analytics store opens on this run's data folder, as a new process's would
        String pkg = "com.torvono.earlylearningacademy.analytics.";
        // Calls LegacyAnalytics.getInstance(), found by class name, and gives that instance a new
        // AnalyticsDbHelper built on this run's application.
        org.robolectric.util.ReflectionHelpers.setField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName(pkg + "LegacyAnalytics"), "getInstance"), "mDbHelper",
                org.robolectric.util.ReflectionHelpers.callConstructor(Class.forName(pkg + "AnalyticsDbHelper"),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Context.class, app)));
    }

    /** Sets a field of an object, or a static one of a class. */
    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones; a
        // Class owner means a static field, set with a null receiver.
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    public Activity current() {
        // The top of stack, or null when no activity is running.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The screen's fragment added last, popups (dialogs) aside. */
    public Fragment fragment() {
        Activity a = current();
        if (!(a instanceof FragmentActivity)) return null;
        List<Fragment> fs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        // Searches newest first and skips every DialogFragment.
        for (int i = fs.size() - 1; i >= 0; i--) if (!(fs.get(i) instanceof android.support.v4.app.DialogFragment)) return fs.get(i);
        return null;
    }

    /** The shown fragment of this class (e.g. a popup), or null. */
    public <T> T fragment(Class<T> c) {
        Activity a = current();
        // Returns the first match in the manager's order, dialogs included.
        if (a instanceof FragmentActivity) for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /** The fragment in the shell's content container (popups aside). */
    public Fragment content() {
        Activity a = current();
        return a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) : null;
    }

    /**
     * Starts an activity as the system does: the shown one pauses first, the new one (or the one the
     * intent is delivered to) comes up, then the old one stops, or is destroyed if it finished.
     */
    public void launch(Intent intent) {
        launch(intent, false);
    }

    private void launch(Intent intent, boolean forResult) {
        Activity caller = current();
        Intent started = intent;
        // An implicit intent is resolved to its component first, as the system would do.
        if (started.getComponent() == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            started = new Intent(started).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        String cls = started.getComponent().getClassName();
        int flags = started.getFlags();
        try {
            // A singleTask activity behaves as CLEAR_TOP plus SINGLE_TOP: a running instance
            // receives the intent and everything above it ends.
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A top that was already stopped is not paused again, and it is then left out of the stop
        // step at the end.
        ActivityController<? extends Activity> old = stack.isEmpty() || stopped.contains(top()) ? null : top();
        if (old != null) old.pause();
        ActivityController<? extends Activity> target = null;
        // With CLEAR_TASK, close unlinks old without ending it yet and drops all the others, so
        // the task empties and old ends only after the new activity is up.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(old);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Looks from the top for the newest unfinished instance of the class. E.g. with A,B,C
            // on the stack and B launched with CLEAR_TOP|SINGLE_TOP, C is taken off and B gets the
            // intent; without SINGLE_TOP, B ends as well and a new B is built.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().isFinishing() && stack.get(i).get().getClass().getName().equals(cls)) {
                    while (stack.size() > i + 1) close(old);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) target = top();
                    else close(old);
                    break;
                }
            }
        }
        if (target != null) {
            target.newIntent(started);
            // The reused activity was the shown one, paused above: it takes the intent and
            // resumes, with nothing to stop.
            if (target == old) {
                target.resume();
                return;
            }
            // A reused activity that had stopped comes back through onRestart and onResume, then
            // gains focus.
            if (stopped.remove(target)) target.restart().resume().windowFocusChanged(true);
        } else {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
                // A new activity is built with the resolved intent and pushed on top.
                ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, started);
                stack.add(ctl);
                // Records who asked, so settle can hand the result back when this activity
                // finishes.
                if (forResult) shadowOf(ctl.get()).setCallingActivity(caller.getComponentName());
                // setup runs create, start, post-create, resume and visible, after which the
                // window gains focus.
                ctl.setup().windowFocusChanged(true);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The old activity stops only now, after the next one is up, and ends here if it was taken
        // off the stack or finished itself.
        if (old != null) {
            old.stop();
            stopped.add(old);
            if (!stack.contains(old) || old.get().isFinishing()) drop(old);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Ends the top activity; the paused one that started the intent ends after the next one is up. */
    private void close(ActivityController<? extends Activity> old) {
        // The old activity is only unlinked here, and launch stops and ends it last; any other top
        // ends at once.
        if (top() == old) stack.remove(old);
        else drop(top());
    }

    /** Ends an activity that is not the one shown (or, at the end of a test, any). */
    private void drop(ActivityController<? extends Activity> ctl) {
        // Finishes first; onPause and onStop run only if the activity was not stopped already.
        // Exceptions from its callbacks are swallowed, so ending a whole stack goes on.
        stack.remove(ctl);
        ctl.get().finish();
        try {
            if (!stopped.remove(ctl)) ctl.pause().stop();
            ctl.destroy();
        } catch (RuntimeException ignored) { }
    }

    /** Runs the looper and follows started activities until done() or maxMs have passed. */
    public boolean settle(long maxMs, BooleanSupplier done) {
        // The deadline is wall time, while the looper advances its own simulated clock.
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            // Each round runs the main looper for 50 ms of its clock, firing the posted work and
            // callbacks that come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // A started activity with a requestCode of 0 or more came from
                // startActivityForResult.
                org.robolectric.shadows.ShadowActivity.IntentForResult r = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
                launch(next, r != null && r.requestCode >= 0);
                continue;
            }
            // A finishing top pauses and leaves the stack, and any finishing activities below it
            // end. The one under them then resumes before the old one stops and is destroyed, as
            // on a device.
            if (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> old = top();
                old.pause();
                stack.remove(old);
                while (!stack.isEmpty() && current().isFinishing()) drop(top());
                // a result goes back to the activity that asked for it, before it comes back
                if (old.get().getCallingActivity() != null && !stack.isEmpty())
                    shadowOf(current()).receiveResult(old.get().getIntent(), shadowOf(old.get()).getResultCode(), shadowOf(old.get()).getResultIntent());
                if (!stack.isEmpty() && stopped.remove(top())) top().restart().resume().windowFocusChanged(true);
                old.stop().destroy();
            }
            // Each round draws one frame of the shown window.
            if (!stack.isEmpty()) draw(current().getWindow().getDecorView());
            // done is checked after each full round; a null done runs until maxMs and then returns
            // false.
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // A real pause lets network threads answer between rounds.
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    /** Draws a frame of the window, as the display does: views that animate by scrolling (drawers, panels) move on. */
    private void draw(View window) {
        // A window not laid out yet has no size, and a zero-sized bitmap cannot be made.
        if (window.getWidth() == 0 || window.getHeight() == 0) return;
        if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
            screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888));
        }
        window.draw(screen);
    }

    /**
     * Always runs the full time, since there is no condition to end early.
     */
    public void settle(long ms) {
        settle(ms, null);
    }

    /** Starts the app from its launcher and waits for its first screen (skipping the intro video once it may be skipped). */
    public void start() {
        // Each of the two waits allows up to 15 s. The first lasts until the intro is left or its
        // skip hotspot takes clicks; then, after a click if the intro is still shown, the second
        // lasts until it is left.
        launch(new Intent(RuntimeEnvironment.getApplication(), com.torvono.earlylearningacademy.intro.IntroActivity.class));
        BooleanSupplier left = () -> !(current() instanceof com.torvono.earlylearningacademy.intro.IntroActivity);
        settle(15000, () -> left.getAsBoolean() || current().findViewById(R.id.skipVideoHotspot).hasOnClickListeners());
        if (!left.getAsBoolean()) current().findViewById(R.id.skipVideoHotspot).performClick();
        settle(15000, left);
    }

    /** Follows a link of the page shown, as the page's WebView would hand it to the app's WebClient. */
    public boolean openLink(String url) {
        // Waits for a WebView, then returns whatever the app's client decides; true means the app
        // took the link.
        settle(5000, () -> current().findViewById(R.id.webView) != null);
        android.webkit.WebView web = current().findViewById(R.id.webView);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Opens the login screen through the page's login link, as the non-member home does; true once it shows. */
    public boolean openLogin() throws Exception {
        openLink(serverHost() + "/login/html5");
        return settle(5000, () -> current() instanceof com.torvono.earlylearningacademy.login.LoginActivity);
    }

    /** Types into the shown login screen and presses its button. */
    public void logIn(String email, String password) {
        // Waits up to 5 s for the email field; the three ids must all be on the shown screen.
        settle(5000, () -> current().findViewById(R.id.emailEditText) != null);
        ((TextView) current().findViewById(R.id.emailEditText)).setText(email);
        ((TextView) current().findViewById(R.id.passwordEditText)).setText(password);
        current().findViewById(R.id.loginButton).performClick();
    }

    /** The texts shown on screen, in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Walks depth-first in child order, so a parent's text comes before its children's.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public List<String> texts() {
        return texts(current().getWindow().getDecorView());
    }
}
