/*
 * Drives a logged-in or non-member page through its JavaScript bridge and its web client, and
 * checks the app's native side of each call. The areas are page loading and history, URL routing
 * to native fragments and activities, sounds in the MediaController, popups and videos, activities
 * that end in the ticket machine, session updates, login and logout, and miscellaneous bridge
 * calls. A final test pins down how bridge argument strings are parsed. Tickets, pet experience
 * and uploads are read from the session or from the test server, so the assertions compare before
 * and after values instead of fixed totals.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.basics.BasicsLandingFragment;
import com.torvono.earlylearningacademy.classroom.ClassroomFragment;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.learningPath.LearningPathFragment;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupForgotPassword;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingFurnitureFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragmentUnity;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;
import com.torvono.earlylearningacademy.zoo.ZooMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends PageDriver {

    /** Whether the ticket machine's drawer has slid open, drawing the screen's next frame first. */
    private boolean ticketMachineOpen() {
        // Drawing the decor view lets the drawer advance its slide before the open check reads it.
        // The 1x1 bitmap only gives the draw a target.
        app.current().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        DrawerLayout drawer = app.current().findViewById(R.id.ticketMachineDrawer);
        return drawer.isDrawerOpen(app.current().findViewById(R.id.ticketMachineContainer));
    }

    private int tickets() {
        // Reads the current user's count as the session holds it, which changes when the server's
        // answer arrives and not at the moment of the page call.
        return SessionController.getInstance().getCurrentUser().totalTickets;
    }

    @Test
    public void webFragmentLoadsItsPageWithSessionAndWalksBackThroughHistory() throws Exception {
        parentPage();
        String url = lastLoaded();
        // The progress tracker page is loaded with width appended. The user agent and the
        // plog=1001 cookie show that the session was carried into the web view.
        assertTrue(url, url.startsWith(host + app.current().getString(R.string.progressTracker) + "?width="));
        assertEquals(Config.getUserAgent(), web().getSettings().getUserAgentString());
        assertTrue(CookieManager.getInstance().getCookie(Utils.getCookieUrl()).contains("plog=1001"));

        int before = tickets();
        js(p -> p.startActivity("cid=202"));
        assertTrue(app.settle(5000, () -> page().isActivityInProgress()));
        // Pressing done on this activity opens the ticket machine, and three tickets are then
        // added from the server's answer.
        app.current().findViewById(R.id.doneButton).performClick();
        assertTrue(app.settle(5000, this::ticketMachineOpen));
        assertTrue(app.settle(10000, () -> tickets() == before + 3));

        // With these two entries pushed, the first back press returns the web view to the tracker
        // page, and the second leaves the web fragment for the parent home.
        shadowOf(web()).pushEntryToHistory(url);
        shadowOf(web()).pushEntryToHistory(host + "/html5/abc/activity.html?cid=201");
        app.current().onBackPressed();
        assertEquals(url, web().getOriginalUrl());
        app.current().onBackPressed();
        assertTrue(app.settle(5000, () -> shown(ParentHomeFragment.class)));
    }

    @Test
    public void webClientRoutesEachUrlKindToItsScreen() throws Exception {
        start();
        // The forgot-password link opens its popup even before anyone has logged in.
        app.openLink(host + "/html5/abc/forgotpwd");
        assertTrue(app.settle(5000, () -> app.fragment(PopupForgotPassword.class) != null));
        app.fragment(PopupForgotPassword.class).dismiss();
        app.logIn("parent@example.com", "parent123");
        parentHome();
        openProgressTracker();

        // A LinkedHashMap keeps the routes in listed order, and each assertion names its URL, so a
        // failure shows which route broke.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("/html5/abc/movie?cid=401", ShoppingTheaterMoviePlayerFragment.class);
        screens.put("/html5/abc/busy_box", ToddlerTimeFragment.class);
        screens.put("/html5/abc/classroom", ClassroomFragment.class);
        screens.put("/html5/abc/furnitureshop", ShoppingFurnitureFragment.class);
        screens.put("/html5/abc/shopplaza", ShoppingFragment.class);
        screens.put("/html5/abc/farmtour", FarmMapFragment.class);
        screens.put("/html5/abc/zootour", ZooMapFragment.class);
        screens.put("/html5/abc/storybooks/book?cid=301", ReadToMeBookFragment.class);
        screens.put("/html5/abc/subject_pages?nodeid=12", UnityFragment.class);
        screens.put("/html5/abc/basics_homepage", BasicsLandingFragment.class);
        screens.put(app.current().getString(R.string.learningPath), LearningPathFragment.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            assertTrue(app.openLink(host + screen.getKey()));
            assertTrue(screen.getKey(), app.settle(5000, () -> shown(screen.getValue())));
            // The extra second lets the opened screen finish starting before back is pressed.
            app.settle(1000);
            app.current().onBackPressed();
            // The exact class is compared, so only a plain WebFragment counts as being back on the
            // page.
            assertTrue(screen.getKey(), app.settle(5000, () -> app.fragment().getClass() == WebFragment.class));
        }
        for (String started : new String[]{"/html5/abc/movie?cid=401", "/html5/abc/classroom",
                "/html5/abc/storybooks/book?cid=301", "/html5/abc/subject_pages?nodeid=12"}) {
            // The same routes have to fire when the web client only reports a page starting. Back
            // from those screens goes to the parent home, so the tracker is reopened on each
            // round.
            shadowOf(web()).getWebViewClient().onPageStarted(web(), host + started, null);
            assertTrue(started, app.settle(5000, () -> shown(screens.get(started))));
            app.settle(1000);
            app.current().onBackPressed();
            assertTrue(started, app.settle(5000, () -> shown(ParentHomeFragment.class)));
            openProgressTracker();
        }

        String page = host + "/html5/abc/activity.html?cid=201";
        assertTrue(app.openLink(page));
        // An activity page loads in place, with width appended after its existing query using &.
        assertTrue(lastLoaded().startsWith(page + "&width="));
        shadowOf(web()).getWebViewClient().onPageStarted(web(), page, null);
        // A page start that stays in place shows the loading widget.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.loadingWidget).getVisibility());

        app.openLink(host + "/html5/parents/p_t_video");
        assertTrue(app.settle(5000, () -> app.current() instanceof VideoPlayerActivity));
        // The teachers' talk video URL ends in /cdn followed by the videoTeachersTalk resource
        // path.
        assertTrue(app.current().getIntent().getStringExtra("videoURL").endsWith("/cdn" + app.current().getString(R.string.videoTeachersTalk)));
        app.current().finish();
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));


        // For a parent account, both the parents' home link and the student home link lead to the
        // parent home.
        app.openLink(host + "/html5/parents/home");
        assertTrue(app.settle(5000, () -> shown(ParentHomeFragment.class)));
        openProgressTracker();
        app.openLink(host + "/html5/abc/student_home");
        assertTrue(app.settle(5000, () -> shown(ParentHomeFragment.class)));
        openProgressTracker();

        app.openLink(host + "/html5/regpath/start");
        // The regpath start link opens RegpathActivity with a WebFragment. The logout link then
        // leads to LoginActivity and ends the session.
        assertTrue(app.settle(5000, () -> app.current() instanceof RegpathActivity && app.fragment() instanceof WebFragment));
        app.openLink(host + "/html5/logout");
        assertTrue(app.settle(5000, () -> app.current() instanceof LoginActivity));
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void pageSoundsPlayThroughTheMediaController() throws Exception {
        parentPage();
        // Sounds are keyed by the page's URL together with the uniqueID, so the test looks them up
        // under the same key the page's calls use.
        String tag = ((WebFragment) app.fragment()).getUrl();
        js(p -> p.addSound("uniqueID=song,url=/snd/welcome.wav,type=content"));
        // Loading is confirmed back to the page through the updateMediaPlayer callback with
        // onLoaded.
        assertTrue(app.settle(5000, () -> "javascript:updateMediaPlayer('song', 'onLoaded')".equals(lastLoaded())));
        // Duration and position come back as decimal strings, and setPosition takes the same units
        // that getPosition reports.
        assertEquals("0.1", page().getDuration("uniqueID=song"));
        js(p -> p.setLoop("uniqueID=song,loop=false"));
        js(p -> p.play("uniqueID=song"));
        assertTrue(app.settle(1000, () -> MediaController.getInstance().getSound(tag, "song").isPlaying()));
        js(p -> p.pause("uniqueID=song"));
        assertFalse(MediaController.getInstance().getSound(tag, "song").isPlaying());
        js(p -> p.setPosition("uniqueID=song,position=0.05"));
        assertEquals("0.05", page().getPosition("uniqueID=song"));
        js(p -> p.play("uniqueID=song"));
        // Playing on from 0.05 runs to the end and sends onComplete to the page.
        assertTrue(app.settle(2000, () -> "javascript:updateMediaPlayer('song', 'onComplete')".equals(lastLoaded())));
        js(p -> p.stop("uniqueID=song"));
        // stop removes the sound from the controller, after which the duration query answers "0".
        assertNull(MediaController.getInstance().getSound(tag, "song"));
        assertEquals("0", page().getDuration("uniqueID=song"));
    }

    @Test
    public void pageOpensPopupsAndVideos() throws Exception {
        parentPage();
        GenericActivity shell = (GenericActivity) app.current();
        js(p -> p.showPopup("url=" + host + "/html5/popups/hello.html?a=1"));
        assertTrue(app.settle(5000, () -> shell.getPopupFragment() != null && shell.getPopupFragment().isVisible()));
        app.settle(300);
        // The popup fragment hosts a WebFragment as its first child, and its URL must equal the
        // given one, query included.
        Fragment inner = shell.getPopupFragment().getChildFragmentManager().getFragments().get(0);
        assertEquals(host + "/html5/popups/hello.html?a=1", ((WebFragment) inner).getUrl());
        js(WebInterface::hidePopup);
        assertTrue(app.settle(5000, () -> shell.getPopupFragment() == null && app.fragment(PopupFragment.class) == null));
        // Showing and hiding in the same bridge call must leave no popup behind, so the hide has
        // to cancel a show that has not appeared yet.
        js(p -> { p.showPopup("url=" + host + "/html5/popups/hello.html"); p.hidePopup(); }); // closed before it shows
        assertTrue(app.settle(5000, () -> app.fragment(PopupFragment.class) == null));

        // A feedback.php URL opens the dedicated feedback popup instead of a web popup.
        js(p -> p.showPopup("url=" + host + "/html5/popups/feedback.php"));
        assertTrue(app.settle(5000, () -> app.fragment(PopupAppFeedback.class) != null));
        app.fragment(PopupAppFeedback.class).dismiss();

        // password=true first asks for the parent's password. Sending the right one then shows the
        // web popup.
        js(p -> p.showPopup("password=true,url=" + host + "/html5/popups/settings.html"));
        assertTrue(app.settle(5000, () -> app.fragment(PopupPassword.class) != null));
        View popup = app.fragment(PopupPassword.class).getView();
        ((TextView) popup.findViewById(R.id.passwordEditText)).setText("parent123");
        popup.findViewById(R.id.sendButton).performClick();
        assertTrue(app.settle(10000, () -> shell.getPopupFragment() != null && shell.getPopupFragment().isVisible()));
        js(WebInterface::hidePopup);

        // The video URL may arrive URL-encoded, and the player receives it decoded.
        String video = host + "/cdn/vid/movie.mp4", encoded = URLEncoder.encode(video, "UTF-8");
        js(p -> p.showVideo("url=" + encoded));
        assertTrue(app.settle(5000, () -> app.current() instanceof VideoPlayerActivity));
        assertEquals(video, app.current().getIntent().getStringExtra("videoURL"));
        app.current().finish();
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));
        // With a movieId the video opens in the in-app theater fragment, and lessonId is passed on
        // as its lessonid argument.
        js(p -> p.showVideo("movieId=401,lessonId=7,url=" + host + "/html5/abc/movie?cid=401"));
        assertTrue(app.settle(5000, () -> shown(ShoppingTheaterMoviePlayerFragment.class)));
        assertEquals("7", app.fragment().getArguments().getString("lessonid"));
    }

    @Test
    public void pageActivityEndsInTheTicketMachineAndCancelsWithout() throws Exception {
        parentPage();
        int before = tickets();
        // After a cancel the activity is neither in progress nor completed.
        js(p -> p.startActivity("cid=203,level=3,pathid=3,lessonid=7"));
        assertTrue(app.settle(5000, () -> page().isActivityInProgress()));
        js(WebInterface::cancelActivity);
        assertTrue(app.settle(5000, () -> !page().isActivityInProgress()));
        assertFalse(page().isActivityCompleted());

        js(p -> p.startActivity("cid=203"));
        assertTrue(app.settle(5000, () -> page().isActivityInProgress()));
        // Here the end is followed at once by a new start. The ticket machine still opens and 2
        // tickets are added, and after continue the new activity is in progress. Ending it with 80
        // adds 2 more, 4 over the starting count.
        js(p -> p.endActivity("score=90"));
        // the page starts its next activity before the end is answered: both count
        js(p -> p.startActivity("cid=204"));
        assertTrue(app.settle(5000, this::ticketMachineOpen));
        assertTrue(app.settle(10000, () -> tickets() == before + 2));
        app.current().findViewById(R.id.continueBtn).performClick();
        assertTrue(app.settle(5000, () -> !ticketMachineOpen() && page().isActivityInProgress()));
        js(p -> p.endActivity("score=80"));
        assertTrue(app.settle(10000, () -> tickets() == before + 4));
        assertTrue(page().isActivityCompleted());
    }

    @Test
    public void pageUpdatesTheSessionAndSwitchesUser() throws Exception {
        parentPage();
        js(p -> p.updateAvatar("url=/img/b.png"));
        assertEquals("/img/b.png", SessionController.getInstance().getCurrentUserAvatarURL());
        int server = tickets();
        // updateTotalTickets sets only the local count. updateUser then reloads from the server,
        // which brings both the current user and the master account user back to the server's
        // value.
        js(p -> p.updateTotalTickets("ticketTotal=777"));
        assertEquals(777, tickets());
        js(WebInterface::updateUser);
        assertTrue(app.settle(5000, () -> tickets() == server));
        assertEquals(server, SessionController.getInstance().getMasterAccountUser().totalTickets);
        js(p -> p.updatePassword("password=parent123"));
        assertTrue(SessionController.getInstance().isPasswordSet());

        // registrationComplete with empty arguments returns to the parent home.
        js(p -> p.registrationComplete(""));
        assertTrue(app.settle(20000, () -> shown(ParentHomeFragment.class)));
        openProgressTracker();
        // Switching to user 1002 moves to the student home and makes that user current.
        js(p -> p.switchUser("userId=1002"));
        assertTrue(app.settle(20000, () -> app.fragment() instanceof StudentHomeFragmentUnity));
        assertEquals("1002", SessionController.getInstance().getCurrentUser().userId);
    }

    @Test
    public void pageLogsInAndOut() throws Exception {
        start();
        assertTrue(app.current() instanceof NonMemberActivity);
        js(p -> p.login("username=parent@example.com,password=parent123"));
        parentHome();
        openProgressTracker();
        js(p -> p.logout(""));
        assertTrue(app.settle(5000, () -> app.current() instanceof NonMemberActivity));
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void pageCallsThatLeaveThePageRunOnTheScreensThread() throws Exception {
        parentPage();
        // No app handles this scheme, so the call ends in a toast with the recording-failed body
        // text. The main looper is idled because the call posts its work to the screen's thread.
        js(p -> p.openUrl("url=nothing-opens-this://page"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.current().getString(R.string.popup_rec_failed_body), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An empty password sends the user to LoginActivity, with the relogin message as the
        // intent's message extra.
        js(p -> p.updatePassword("password="));
        assertTrue(app.settle(5000, () -> app.current() instanceof LoginActivity));
        assertEquals(app.current().getString(R.string.account_update_relogin), app.current().getIntent().getStringExtra("message"));
        app.logIn("parent@example.com", "parent123");
        parentHome();
        openProgressTracker();
        // goLogin with cangoback=false opens the login screen and ends the session.
        js(p -> p.goLogin("cangoback=false"));
        assertTrue(app.settle(5000, () -> app.current() instanceof LoginActivity));
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void pageUsesPuzzlePrintKeyboardSpinnerRewardsAndAppsFlyer() throws Exception {
        parentPage();
        String site = "http://www.example.com/help";
        // A fake browser is registered for this URL so the ACTION_VIEW intent resolves and the
        // started intent can be read back.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(site)), browser);
        js(p -> p.openUrl("url=" + site));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(site, nextStarted().getDataString());

        // The puzzle opens the jigsaw page, with imgurl forwarded as a query and width appended.
        js(p -> p.makePuzzle("imgurl=/img/a.png"));
        assertTrue(app.settle(1000, () -> lastLoaded().startsWith(host + "/html5/abc/puzzles/jigsaw?imgurl=/img/a.png&width=")));

        // Show runs twice and hide runs twice. The application's flag is checked after the first
        // hide and the input method after the second, so repeated calls must do no harm.
        js(p -> p.showSoftKeyboard(""));
        js(p -> p.showSoftKeyboard(""));
        assertTrue(CalleRelApplication.isKeyboardVisible() && keyboardShown());
        // The offset and scale call sits between show and hide and must not disturb either state.
        js(p -> p.setKeyboardOffset("offset=120,scale=1"));
        js(p -> p.hideSoftKeyboard(""));
        assertFalse(CalleRelApplication.isKeyboardVisible());
        js(p -> p.hideSoftKeyboard(""));
        assertFalse(keyboardShown());

        js(p -> p.showSpinner(""));
        assertTrue(app.settle(1000, () -> app.current().findViewById(R.id.loadingWidget).isShown()));
        js(p -> p.hideSpinner(""));
        assertTrue(app.settle(1000, () -> !app.current().findViewById(R.id.loadingWidget).isShown()));

        js(p -> p.print("url=/img/a.png"));
        // Printing is detected through a log entry under the PrintManager tag.
        assertTrue(app.settle(3000, () -> !ShadowLog.getLogsForTag("PrintManager").isEmpty()));

        // Each petExp call grants one reward itself. Its first call returns exp, the page adds one
        // reward, and the second call adds one more, so the result is exp + 2.
        int exp = petExp();
        js(p -> p.updatePetParkRewards("petItemId=7"));
        app.settle(1000);
        assertEquals(exp + 2, petExp());

        ShadowLog.clear();
        js(p -> p.setAppsFlyerCustomerID("customer_id=1001"));
        js(p -> p.setAppsFlyerCurrencyCode("currency_code=USD"));
        js(p -> p.trackAppsFlyerEventWithParameters("eventName=af_purchase,eventValue=9.99"));
        // The logged line carries the customer id and currency set just before, which shows the
        // two setters took effect ahead of the event.
        assertEquals("event af_purchase 9.99 customer 1001 USD", ShadowLog.getLogsForTag("AppsFlyerController").get(0).msg);

        js(p -> p.showSoftKeyboard(""));
        // The input method is closed directly, as the back key would close it. Back then leaves
        // for the parent home with the keyboard still hidden.
        keyboard().hideSoftInputFromWindow(web().getWindowToken(), 0); // the user closes it with the back key
        app.current().onBackPressed();
        assertTrue(app.settle(5000, () -> shown(ParentHomeFragment.class)));
        assertFalse(keyboardShown());
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private boolean keyboardShown() {
        // Reads Robolectric's record of the soft input, which is separate from the application's
        // own keyboard flag.
        return shadowOf(keyboard()).isSoftInputVisible();
    }

    @Test
    public void webClientTakesTheFirstRouteThatMatches() throws Exception {
        start();
        String zoo = host + "/html5/abc/zootour";
        assertTrue(app.openLink(zoo));
        // Before login, the zoo link loads into the page itself with width appended, and is not
        // routed to a native screen.
        assertTrue(lastLoaded().startsWith(zoo + "?width="));
        // A mailto link becomes an email intent, with recipient, cc and subject taken from the
        // address and its query.
        app.openLink("mailto:help@example.com?subject=regpath&cc=parent@example.com");
        Intent mail = nextStarted();
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("parent@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("regpath", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no session, a regpath_efl student home link leads to login.
        app.openLink(host + "/html5/regpath_efl/student_home");
        assertTrue(app.settle(5000, () -> app.current() instanceof LoginActivity));
        app.logIn("parent@example.com", "parent123");
        parentHome();
        openProgressTracker();

        // storybooks/movie has to be taken by the movie route and open the theater player.
        app.openLink(host + "/html5/abc/storybooks/movie?cid=401");
        assertTrue(app.settle(5000, () -> shown(ShoppingTheaterMoviePlayerFragment.class)));
        app.settle(1000);
        app.current().onBackPressed();
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));
        String basics = host + "/html5/abc/basics/letters?cid=204";
        // A basics page with a cid loads in place, with &width appended.
        assertTrue(app.openLink(basics));
        assertTrue(lastLoaded().startsWith(basics + "&width="));

        GenericActivity shell = (GenericActivity) app.current();
        js(p -> p.showPopup("url=" + host + "/html5/popups/hello.html"));
        assertTrue(app.settle(5000, () -> shell.getPopupFragment() != null && shell.getPopupFragment().isVisible()));
        app.settle(300);
        WebView popup = shell.getPopupFragment().getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
        // A link followed inside the popup is taken over: the popup closes, and the main
        // WebFragment loads the URL unchanged.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, host + "/html5/abc/activity.html?cid=203"));
        assertTrue(app.settle(5000, () -> shell.getPopupFragment() == null && app.fragment() instanceof WebFragment
                && (host + "/html5/abc/activity.html?cid=203").equals(((WebFragment) app.fragment()).getUrl())));

        app.openLink(host + app.current().getString(R.string.learningPath));
        assertTrue(app.settle(5000, () -> shown(LearningPathFragment.class)));
        app.openLink(host + "/html5/abc/activity.html?cid=201");
        // After the learning path screen, an activity link opens in a plain WebFragment.
        assertTrue(app.settle(5000, () -> app.fragment().getClass() == WebFragment.class));

        // regpath/logout opens the regpath activity and does not end the session. Later regpath
        // links load in place, and the session stays valid.
        app.openLink(host + "/html5/regpath/logout");
        assertTrue(app.settle(5000, () -> app.current() instanceof RegpathActivity && web() != null));
        String next = host + "/html5/regpath/step2";
        assertTrue(app.openLink(next));
        assertTrue(lastLoaded().startsWith(next + "?width="));
        assertTrue(SessionController.isSessionValid());
    }

    /** The parent's pet experience, as the server counts it after one more reward. */
    private int petExp() throws Exception {
        // Posts a form body that grants one pet reward to user 1001, then pulls the pet_exp number
        // out of the response with a regex. If the response has no pet_exp, parseInt throws.
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/html5/abc/pet_park_rewards").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("action=give_pet_exp&useditemid=7&userid=1001".getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            String r = new String(in.readAllBytes(), "UTF-8");
            return Integer.parseInt(r.replaceAll(".*\"pet_exp\":(\\d+).*", "$1"));
        }
    }

    @Test
    public void pageArgumentsSplitOnCommasAndOnTheFirstEquals() {
        // Arguments split on every comma, and each part splits on its first equals. url keeps
        // ?a=1&b=2, " password =" becomes the key password with an empty value, flag gets an empty
        // value with no equals, and url2= is empty too, making four keys.
        Hashtable<String, String> a = Utils.convertToHashtable("url=" + "http://x/p?a=1&b=2, password =,flag,url2=");
        assertEquals("http://x/p?a=1&b=2", a.get("url"));
        assertEquals("", a.get("password"));
        assertEquals("", a.get("flag"));
        assertEquals("", a.get("url2"));
        assertEquals(4, a.size());
        // Commas inside JSON split it as well, leaving eventValue as {"a":1. A repeated key keeps
        // its last value, f, and a null string gives an empty table.
        Hashtable<String, String> b = Utils.convertToHashtable("eventValue={\"a\":1,\"b\":2},eventName=e,eventName=f");
        assertEquals("{\"a\":1", b.get("eventValue"));
        assertEquals("f", b.get("eventName"));
        assertTrue(Utils.convertToHashtable(null).isEmpty());
    }
}
