/*
 * Drives the whole app through AppDriver to check three popups: the rate and feedback popups that
 * a login brings up, and the added-to-favorites popup reached by ending an activity. Each test
 * logs in with logIn. It reaches the WebInterface bound as "Android" through page, which opens the
 * progress tracker. It waits for a resumed popup with popup and reads what the server kept with
 * next. Each test counts AppDriver.kept("popups") before it acts, so it knows the index at which
 * the new record will appear.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupAppRate;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPopupsTest {

    @Test
    public void loginPopupValueOpensRateAndFeedbackPopupsWhoseAnswersReachPopupResponse() throws Exception {
        // a device with the store app, which "Rate" opens
        String store = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        // The store activity is registered for the ACTION_VIEW intent on the market URI, so the
        // Rate button's intent resolves. The test then reads that intent's data back from the
        // application's started-activity queue.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);
        AppDriver app = logIn("parent@example.com", "parent123");
        // n is the number of popup answers the server already kept, so the rate answer is record n
        // and the teacher's feedback answer is record n + 1. For example, with 4 kept before, they
        // are read at indexes 4 and 5.
        int n = AppDriver.kept("popups").size();
        popup(app, PopupAppRate.class).getDialog().findViewById(R.id.rateButton).performClick();
        assertEquals(store, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        JSONObject rate = next(app, "popups", n);
        assertEquals("rateapp", rate.getString("type"));
        // Tapping Rate is expected to report rated 1 together with noshow 0.
        assertEquals(1, rate.getJSONObject("data").getInt("rated"));
        assertEquals(0, rate.getJSONObject("data").getInt("noshow"));

        // The logout must bring back NonMemberActivity before the same driver can open the login
        // again for the teacher.
        page(app).logout("");
        assertTrue(app.settle(10000, () -> app.current() instanceof NonMemberActivity));
        logIn(app, "teacher@example.com", "teacher123");
        // For the teacher account the login brings up the feedback popup, and the answer is
        // expected to carry user "2001".
        PopupAppFeedback feedback = popup(app, PopupAppFeedback.class);
        ((TextView) feedback.getDialog().findViewById(R.id.feedbackEditText)).setText("More songs please");
        feedback.getDialog().findViewById(R.id.sendButton).performClick();
        JSONObject answer = next(app, "popups", n + 1);
        assertEquals("2001", answer.getString("user"));
        assertEquals("feedback", answer.getString("type"));
        assertEquals("More songs please", answer.getJSONObject("data").getString("message"));
    }

    @Test
    public void feedbackAnswerCarriesTheBoxesTickedAndACancelSendsTheFormEmpty() throws Exception {
        AppDriver app = logIn("parent@example.com", "parent123");
        int n = AppDriver.kept("popups").size();
        WebInterface page = page(app);
        // Here the popup is asked for directly through the bridge with a url argument, not brought
        // up by the login.
        page.showPopup("url=/html5/abc/feedback.php");
        PopupAppFeedback feedback = popup(app, PopupAppFeedback.class);
        View send = feedback.getDialog().findViewById(R.id.sendButton);
        // With no text typed, Send starts disabled, and ticking only the don't-show box enables
        // it. This lets an empty message be sent.
        assertTrue(!send.isEnabled());
        feedback.getDialog().findViewById(R.id.feedbackDontShowCheckBox).performClick();
        assertTrue(send.isEnabled());
        feedback.getDialog().findViewById(R.id.feedbackResponseCheckBox).performClick();
        send.performClick();
        // The answer keeps both ticked boxes as 1, along with the app's user agent and a
        // tracker_cookie string that contains the API controller's tracker cookie value.
        JSONObject data = next(app, "popups", n).getJSONObject("data");
        assertEquals("", data.getString("message"));
        assertEquals(1, data.getInt("requested_reply"));
        assertEquals(1, data.getInt("noshow"));
        assertEquals(Config.getUserAgent(), data.getString("user_agent"));
        assertTrue(data.getString("tracker_cookie").contains(APIController.getInstance().getTrackerCookie().value));
        // The timestamp is in seconds and must lie within 600 seconds of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - data.getLong("timestamp")) < 600);

        page.showPopup("url=/html5/abc/feedback.php");
        feedback = popup(app, PopupAppFeedback.class);
        ((TextView) feedback.getDialog().findViewById(R.id.feedbackEditText)).setText("Never mind");
        feedback.getDialog().findViewById(R.id.feedbackResponseCheckBox).performClick();
        // Cancelling still posts an answer, but it is expected to carry an empty message and
        // zeros, even though text was typed and the reply box was ticked.
        feedback.getDialog().cancel();
        data = next(app, "popups", n + 1).getJSONObject("data");
        assertEquals("", data.getString("message"));
        assertEquals(0, data.getInt("requested_reply"));
        assertEquals(0, data.getInt("noshow"));
    }

    @Test
    public void ticketMachineFavouriteOpensAddedToFavoritesWhichLeadsToTheFavoritesPage() throws Exception {
        AppDriver app = logIn("parent@example.com", "parent123");
        WebInterface page = page(app);
        // The activity with cid 201 runs for about 2 seconds and is then ended with score 90; this
        // end is what brings the favourite button into view.
        page.startActivity("cid=201");
        app.settle(2000);
        page.endActivity("score=90");
        // the drawer slides open as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // isShown only turns true once the drawer has opened, so each poll draws the decor view
        // into a 1x1 canvas before it checks.
        assertTrue(app.settle(10000, () -> {
            app.current().getWindow().getDecorView().draw(frame);
            View favourite = app.current().findViewById(R.id.favoriteBtn);
            return favourite != null && favourite.isShown();
        }));
        app.current().findViewById(R.id.favoriteBtn).performClick();
        popup(app, PopupAddedToFavorites.class).getDialog().findViewById(R.id.goToFavorites).performClick();
        // String.valueOf turns a null URL into "null", so the check keeps waiting instead of
        // throwing before the favorites page loads.
        assertTrue(app.settle(10000, () -> String.valueOf(((WebView) app.current().findViewById(R.id.webView)).getUrl())
                .contains(app.current().getString(R.string.favorites_url))));
    }

    /**
     * Starts a fresh AppDriver, then logs in through it.
     */
    private static AppDriver logIn(String email, String password) throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        logIn(app, email, password);
        return app;
    }

    /**
     * openLogin must report success before the credentials are typed.
     */
    private static void logIn(AppDriver app, String email, String password) throws Exception {
        assertTrue(app.openLogin());
        app.logIn(email, password);
    }

    /** The page a parent opens from the parent home (progress tracker), as the app's web bridge sees it. */
    private static WebInterface page(AppDriver app) {
        // Up to 30 seconds are allowed for the parent home, since a login may still be in
        // progress.
        assertTrue(app.settle(30000, () -> app.fragment() instanceof ParentHomeFragment));
        app.current().findViewById(R.id.progressTrackerButton).performClick();
        assertTrue(app.settle(10000, () -> app.fragment() instanceof WebFragment));
        // The bridge object is read from the WebView's shadow, so the test calls the same
        // WebInterface instance the page script would.
        return (WebInterface) shadowOf((WebView) app.current().findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    /**
     * Each poll scans the support fragment manager for resumed instances of the type. The list
     * only fills in the poll that finds one, and the first match is returned; the assertion
     * message names the popup type if none appears within 20 seconds.
     */
    private static <T extends DialogFragment> T popup(AppDriver app, Class<T> type) {
        List<T> found = new ArrayList<>();
        assertTrue(type.getSimpleName(), app.settle(20000, () -> {
            for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed()) found.add(type.cast(f));
            return !found.isEmpty();
        }));
        return found.get(0);
    }

    /** The next thing the server keeps of a kind after the first n. */
    private static JSONObject next(AppDriver app, String what, int n) throws Exception {
        // A failing kept query counts as not ready yet, so the poll retries until the 10-second
        // limit instead of throwing.
        assertTrue(what, app.settle(10000, () -> { try { return AppDriver.kept(what).size() > n; } catch (Exception e) { return false; } }));
        // Index n is the first record added after the n counted beforehand.
        return new JSONObject(AppDriver.kept(what).get(n));
    }
}
