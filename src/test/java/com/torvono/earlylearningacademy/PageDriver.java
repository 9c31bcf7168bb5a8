/*
 * Base class for web page tests that holds one AppDriver and the server's host. Subclasses must
 * call start or logIn first, since every other method reads app. parentPage chains logIn,
 * parentHome and openProgressTracker to reach the parent's progress tracker WebView. After that,
 * web, page, lastLoaded and js all act on the current activity's webView and its "Android" bridge
 * object.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** Shared steps of the web page tests: the app as a user starts it, and the shown page's script. */
abstract class PageDriver {
    protected AppDriver app;
    protected String host;

    protected void start() throws Exception {
        app = new AppDriver();
        // The host is read from AppDriver before the app is started.
        host = AppDriver.serverHost();
        app.start();
    }

    /** Starts the app and logs in through the non-member home's login link. */
    protected void logIn(String email, String password) throws Exception {
        start();
        assertTrue(app.openLogin());
        app.logIn(email, password);
    }

    /** The parent's progress tracker page, opened from the parent home. */
    protected void parentPage() throws Exception {
        logIn("parent@example.com", "parent123");
        parentHome();
        openProgressTracker();
    }

    /** Waits for the parent home and closes a popup the login brought along, as a user would. */
    protected void parentHome() {
        assertTrue(app.settle(20000, () -> shown(ParentHomeFragment.class)));
        // The short wait lets popups the login shows get attached before the loop dismisses them.
        app.settle(500);
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            // Every DialogFragment found is dismissed, not only ones the login opened.
            if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
        }
        app.settle(300);
    }

    protected void openProgressTracker() {
        app.current().findViewById(R.id.progressTrackerButton).performClick();
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));
    }

    protected boolean shown(Class<?> type) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            // isVisible needs the fragment to be added and shown, so a fragment only held by the
            // manager does not count.
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    protected WebView web() {
        return app.current().findViewById(R.id.webView);
    }

    protected WebInterface page() {
        return (WebInterface) shadowOf(web()).getJavascriptInterface("Android");
    }

    /** The last URL or script the page was given. */
    protected String lastLoaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The next activity the app asked for, taken before the driver would start it. */
    protected Intent nextStarted() {
        // Any intent queued on the current activity's for-result list is taken and discarded
        // first. The returned intent comes from the application's queue of started activities.
        shadowOf(app.current()).getNextStartedActivityForResult();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the page's "Android" object from another thread, as the WebView's bridge does. */
    protected void js(Consumer<WebInterface> call) throws Exception {
        WebInterface page = page();
        // The one-element array lets the lambda hand a RuntimeException back to the test thread.
        RuntimeException[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                call.accept(page);
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        // join makes the call synchronous, so the test sees the bridge's effects and any
        // RuntimeException it threw before going on.
        bridge.join();
        if (thrown[0] != null) throw thrown[0];
    }
}
