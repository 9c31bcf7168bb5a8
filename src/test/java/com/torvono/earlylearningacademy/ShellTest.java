/*
 * Drives the whole app under Robolectric the way a user would, then checks which activity or
 * content fragment is shown and which address its web view loaded. Each test logs in through a new
 * AppDriver and acts by tapping labels, clicking views by id or tag, touching, following deep
 * links, calling the page's script object and sending system broadcasts. Every helper reads the
 * one `app` field, so logIn (or an explicit AppDriver start) must come first in a test. Lookups
 * search every shown window topmost first, so a dialog or the options menu wins over the activity
 * beneath it. All waiting goes through expect.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvono.earlylearningacademy.aboutMe.AboutMeFragment;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.offline.OfflineFragment;
import com.torvono.earlylearningacademy.parentHome.LimitedParentFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentLearningPath;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragmentUnity;
import com.torvono.earlylearningacademy.teacherHome.ClassroomLoginFragment;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 5-13: the shell's navigation, users, language and deep links, and the app-wide screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {
    /**
     * STUDENT_HOME_LINK names the student home in its fragment part, and the tests expect
     * StudentHomeFragmentUnity to show when it is followed.
     */
    private static final String PARENT = "parent@example.com", STUDENT_HOME_LINK = "aofl://callerel.com/MainActivity#.studentHome.StudentHomeFragment";
    /**
     * Replaced by every logIn and twice in the system-message test, so helpers always act on the
     * driver made last.
     */
    private AppDriver app;

    @Test
    public void navigationBarOpensItsScreens() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        tap("Home");
        expect(StudentHomeFragmentUnity.class);
        click(find(R.id.aboutMeButton));
        expect(AboutMeFragment.class);
        tap("Back");
        expect(StudentHomeFragmentUnity.class);
        tap("Search");
        // Search shows its page in the popup, while Printables and Privacy below replace the
        // content page instead.
        assertEquals("/html5/abc/search", popupPage().getPath());
        option("Printables");
        assertEquals("/html5/abc/printables", contentPage().getPath());
        option("Privacy");
        assertEquals("/html5/privacy", contentPage().getPath());
        option("Settings");
        assertEquals("/html5/parents/settings_popup", popupPage().getPath());
        tap("More");
        // The right button in the More menu must both relabel itself "High quality" and store
        // "high" under resource_quality.
        click(find(R.id.rightButton));
        assertTrue(texts().contains("High quality"));
        assertEquals("high", prefs().getString("resource_quality", ""));
        // option reopens the More menu first, since the quality toggle leaves the menu state
        // unknown.
        option("Parents");
        expect(ParentHomeFragment.class);
    }

    @Test
    public void parentsAndSettingsAskAChildForTheParentPassword() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        // Switching to the child user 1002 makes the next parent-only option ask for the parent
        // password.
        switchTo("1002");
        expect(StudentHomeFragmentUnity.class);
        option("Parents");
        // A wrong password leaves the password field up and the parent screen closed; only the
        // right one opens it.
        enterPassword("wrong");
        assertNotNull(find(R.id.passwordEditText));
        assertFalse(content() instanceof ParentHomeFragment);
        enterPassword("parent123");
        expect(ParentHomeFragment.class);
        option("Settings");
        enterPassword("parent123");
        assertEquals("/html5/parents/settings_popup", popupPage().getPath());
    }

    @Test
    public void demoAndExpiredAccountsGetTheirLimits() throws Exception {
        logIn("demo@example.com", "demo123", LimitedParentFragment.class);
        Fragment limited = content();
        tap("Search");
        // A limited account gets a new LimitedParentFragment instead of the search popup, so the
        // check compares against the earlier instance to prove a replacement happened.
        expect(() -> content() instanceof LimitedParentFragment && content() != limited);
        assertNull(((GenericActivity) app.current()).getPopupFragment());
        // A second logIn starts a fresh driver; the expired account lands on a web fragment, and
        // Home there shows the expired-account page as a popup.
        logIn("unsub@example.com", "expired123", WebFragment.class);
        tap("Home");
        assertEquals("/html5/parents/expired_account", popupPage().getPath());
    }

    @Test
    public void libraryAccountsHaveNoParentScreensAndStartNewSessions() throws Exception {
        logIn("library@example.com", "library123", WelcomeLibraryActivity.class);
        assertEquals("/html5/library/welcome", contentPage().getPath());
        // The welcome page's script asks the shell to open the student-home deep link.
        pageCalls("openUrl", "url=" + STUDENT_HOME_LINK);
        expect(StudentHomeFragmentUnity.class);
        option("Librarian");
        assertTrue(texts().contains(string(R.string.library_action_not_available_title)));
        // For a library account the About Me button opens the library progress page rather than
        // AboutMeFragment.
        click(find(R.id.aboutMeButton));
        assertEquals("/html5/library/my_progress", contentPage().getPath());
        // New Session, confirmed with Yes, ends at the library welcome screen again.
        tap("New Session");
        tap("Yes");
        expect(WelcomeLibraryActivity.class);
    }

    @Test
    public void changeUserSwitchesWithThePasswordWhereNeededAndLogsOut() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        switchTo("1002");
        expect(() -> "Ava".equals(SessionController.getInstance().getCurrentUser().firstName));
        // Unlike 1002, switching to 1003 asks for the parent password before the user changes.
        switchTo("1003");
        enterPassword("parent123");
        expect(() -> "Ben".equals(SessionController.getInstance().getCurrentUser().firstName));
        expect(StudentHomeFragmentUnity.class);
        tap("Change User");
        tap("Log Out");
        expect(NonMemberActivity.class);
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void academicAccountsChangeUserThroughTheClassroomLogin() throws Exception {
        logIn("teacher@example.com", "teacher123", ClassroomLoginFragment.class);
        // Students of the classroom are found by their user id set as the view tag; the list fills
        // in after login, so the test waits for it.
        expect(() -> findTag("2003") != null);
        click(findTag("2003"));
        expect(StudentHomeFragmentUnity.class);
        tap("Change User");
        tap("Yes");
        expect(ClassroomLoginFragment.class);
        // Leaving the student through Change User puts user 2001 back as the current user.
        expect(() -> "2001".equals(SessionController.getInstance().getCurrentUser().userId));
    }

    @Test
    public void languageToggleRelabelsTheShellAndReloadsThePage() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        option("Printables");
        WebView page = content().getView().findViewById(R.id.webView);
        // touch rather than tap, so the press goes through real touch events at the label's place.
        touch("Español");
        // Each toggle must reload the shown page once, so the count is 1 after Spanish and 2 after
        // English.
        expect(() -> texts().contains("Inicio") && shadowOf(page).getReloadInvocations() == 1);
        assertEquals("es", SessionController.getInstance().getCurrentUserLanguage());
        touch("English");
        expect(() -> texts().contains("Home") && shadowOf(page).getReloadInvocations() == 2);
    }

    @Test
    public void deepLinkOpensItsFragmentWithItsPopupPage() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        // The popup address travels percent-encoded: %2F decodes to "/", giving /html5/abc/search.
        follow("aofl://callerel.com/MainActivity?withPopupURL=%2Fhtml5%2Fabc%2Fsearch#.aboutMe.AboutMeFragment");
        expect(AboutMeFragment.class);
        assertEquals("/html5/abc/search", popupPage().getPath());
    }

    @Test
    public void deepLinksNameTheirFragmentAndBadOnesFallBackToTheRoot() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        // The link may name its fragment with a path and a bare class name instead of MainActivity
        // and a package-relative name.
        follow("aofl://callerel.com/aboutMe#AboutMeFragment");
        expect(AboutMeFragment.class);
        follow("aofl://callerel.com/MainActivity?url=/html5/abc/printables#.web.WebFragment");
        assertEquals("/html5/abc/printables", contentPage().getPath());
        // An unknown fragment name falls back to the root screen, the parent home.
        follow("aofl://callerel.com/MainActivity#.nowhere.NoSuchFragment");
        expect(ParentHomeFragment.class);
        option("Printables");
        // A url with no fragment part also lands on the root, even though Printables was showing.
        follow("aofl://callerel.com/MainActivity?url=/html5/privacy");
        expect(ParentHomeFragment.class);
        // withPopup names a popup class to show over the named fragment.
        follow("aofl://callerel.com/MainActivity?withPopup=PopupLimitedParentLearningPath#.studentHome.StudentHomeFragment");
        expect(StudentHomeFragmentUnity.class);
        expect(() -> fragments().stream().anyMatch(f -> f instanceof PopupLimitedParentLearningPath));
        // A fragment name with underscores still resolves to AboutMeFragment.
        follow("aofl://callerel.com/MainActivity#.aboutMe.About_Me_Fragment");
        expect(AboutMeFragment.class);
        // With no path at all the fragment part alone picks the screen.
        follow("aofl://callerel.com#.studentHome.StudentHomeFragment");
        expect(StudentHomeFragmentUnity.class);
        // a second shell, as a launch that makes a new one, hands its link to the first and leaves the player to it
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("aofl://callerel.com/MainActivity#.aboutMe.AboutMeFragment"))).create().destroy();
        expect(AboutMeFragment.class);
        // The unity player is still set after the second shell is destroyed.
        assertNotNull(CalleRelApplication.mUnityPlayer);
    }

    @Test
    public void contentFlagsKeepOneAboutMePageAndRootsClearTheBackStack() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        option("Printables");
        tap("Home");
        expect(StudentHomeFragmentUnity.class);
        // Home is a root screen, so opening it empties the back stack.
        assertEquals(0, backStack());
        click(find(R.id.aboutMeButton));
        expect(AboutMeFragment.class);
        Fragment aboutMe = content();
        option("Printables");
        // About Me, then Printables on top of it, leaves two entries.
        assertEquals(2, backStack());
        click(find(R.id.aboutMeButton));
        // About Me again brings back the same instance and pops Printables above it, leaving one
        // entry.
        expect(() -> content() == aboutMe);
        assertEquals(1, backStack());
        tap("Back");
        expect(StudentHomeFragmentUnity.class);
        assertEquals(0, backStack());
    }

    @Test
    @Config(instrumentedPackages = "com.torvono.earlylearningacademy.generic") // its clock is the test's
    public void studentHomeRunsOnThePlayerAndWelcomesBackAfterTimeAway() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        switchTo("1002");
        expect(StudentHomeFragmentUnity.class);
        // The unity player view is placed as the first child of the student home's view.
        assertSame(CalleRelApplication.mUnityPlayer, ((ViewGroup) content().getView()).getChildAt(0));
        // The last controller on the driver's stack is the shell now shown.
        ActivityController<? extends Activity> shell = app.stack.get(app.stack.size() - 1);
        shell.pause().stop();
        // After 31 minutes in the background, restarting the shell shows the welcome-back toast.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        shell.restart().resume();
        assertEquals(string(R.string.welcome_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fatalErrorLeadsToLoginAndBackAtTheRootAsksToExit() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        // Back on the root screen asks to exit; Cancel must close that dialog.
        tap("Back");
        assertTrue(texts().contains(string(R.string.are_you_sure_exit)));
        click(find(R.id.cancelButton));
        assertNull(find(R.id.exitAppTitle));
        // The server signs the parent out everywhere, so the next action the app takes (here the
        // language toggle) meets the fatal popup.
        post("/html5/parents/sign_out_everywhere", "login=" + PARENT);
        tap("Español");
        expect(() -> find(R.id.affirm_button) != null);
        // a rotation recreates the screen: the popup it restores stays fatal
        app.stack.get(app.stack.size() - 1).recreate();
        // The restored dialog is taken as the first fragment the manager lists after the recreate.
        DialogFragment restored = (DialogFragment) fragments().get(0);
        expect(ParentHomeFragment.class);
        assertFalse(restored.isCancelable());
        // Confirming the fatal popup ends at the login screen with the session invalid.
        click(restored.getView().findViewById(R.id.affirm_button));
        expect(LoginActivity.class);
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void phoneCallsPauseSoundsAfterEveryReturnToTheApp() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        assertTrue(callPausesSound());
        ActivityController<? extends Activity> shell = app.stack.get(app.stack.size() - 1);
        // A full background and return cycle, so the call must still pause sounds after the app
        // comes back.
        shell.pause().stop().restart().resume();
        assertTrue(callPausesSound());
    }

    @Test
    public void offlineModeOffersGamesAndVideoUntilTheConnectionReturns() throws Exception {
        logIn(PARENT, "parent123", ParentHomeFragment.class);
        // Losing the network shows a dialog; Cancel on it opens the offline screen.
        connect(false);
        click(find(R.id.cancelButton));
        expect(OfflineFragment.class);
        click(find(R.id.game1Button));
        assertEquals("/android_asset/www/offline/minigame_ball/minigame_ball.html", contentPage().getPath());
        // Opening the asset proves the page the game loaded is really packaged; open throws if it
        // is absent.
        app.current().getAssets().open("www/offline/minigame_ball/minigame_ball.html").close();
        tap("Home");
        expect(OfflineFragment.class);
        click(find(R.id.game2Button));
        assertEquals("/android_asset/www/offline/bubblegame/balloon_popper6.html", contentPage().getPath());
        app.current().getAssets().open("www/offline/bubblegame/balloon_popper6.html").close();
        tap("Home");
        click(find(R.id.letterIMusicVideo));
        expect(VideoPlayerActivity.class);
        assertTrue(app.current().getIntent().getStringExtra("videoURL").contains(String.valueOf(R.raw.letter_i_video)));
        // When the network returns, OK on the dialog leads back to MainActivity and the parent
        // home.
        connect(true);
        click(find(R.id.okButton));
        expect(ParentHomeFragment.class);
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void completedQuestOpensItsPageInTheShell() throws Exception {
        logIn("quest@example.com", "trial123", ShellWebActivity.class);
        // Starting and then ending game 201 with score 90 through the page's script completes the
        // quest.
        pageCalls("startActivity", "cid=201,gameid=201");
        pageCalls("endActivity", "score=90");
        tap("Home");
        expect(StudentHomeFragmentUnity.class);
        // A fresh launch of the intro must find the quest stored as completed before its skip
        // hotspot is wired.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        expect(() -> prefs().getBoolean("quest_completed_quest1", false) && find(R.id.skipVideoHotspot).hasOnClickListeners());
        click(find(R.id.skipVideoHotspot));
        expect(() -> app.current() instanceof ShellWebActivity && contentPage() != null);
        assertEquals("/html5/quest.html", contentPage().getPath());
        assertEquals("quest1", contentPage().getQueryParameter("quest"));
    }

    @Test
    public void restrictiveSystemMessageStopsStartUpAndInformativeOneShowsOnce() throws Exception {
        // finally clears the system message with an empty form so later tests start without one.
        try {
            systemAction("restrictive", "Please update", "This version is too old.");
            app = new AppDriver();
            app.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
            expect(() -> texts().contains("This version is too old."));
            // Two more seconds still on the intro, with the title shown, proves a restrictive
            // message stops start-up.
            app.settle(2000);
            assertTrue(app.current() instanceof IntroActivity);
            assertTrue(texts().contains("Please update"));
            systemAction("informative", "New songs", "Ten new songs are here.");
            app = new AppDriver();
            // start instead of launching the intro directly, so the informative message appears on
            // the way to login.
            app.start();
            app.openLink(AppDriver.serverHost() + "/login/html5");
            expect(() -> texts().contains("Ten new songs are here."));
            click(find(R.id.affirm_button));
            app.logIn(PARENT, "parent123");
            expect(ParentHomeFragment.class);
            tap("Home");
            expect(StudentHomeFragmentUnity.class);
            // After it is dismissed once, the informative message does not show again on later
            // screens.
            assertFalse(texts().contains("Ten new songs are here."));
        } finally {
            post("/admin/system_action", "");
        }
    }

    /** Starts the app, logs in on the login screen and waits for the account's first screen. */
    private void logIn(String email, String password, Class<?> screen) throws Exception {
        // Each login gets a new driver, so no screens or state of the driver from an earlier login
        // carry over.
        app = new AppDriver();
        app.start();
        app.openLink(AppDriver.serverHost() + "/login/html5");
        expect(LoginActivity.class);
        app.logIn(email, password);
        expect(screen);
        // Half a second lets an optional prompt appear; its Later button is pressed only if the
        // prompt is there.
        app.settle(500);
        View later = find(R.id.laterButton);
        if (later != null) click(later);
    }

    private void expect(Class<?> screen) {
        // Matches either the activity itself or the fragment in its content container, so one call
        // serves both kinds of screen.
        expect(() -> screen.isInstance(app.current()) || screen.isInstance(content()));
    }

    private void expect(BooleanSupplier shown) {
        // Waits up to 20 seconds; a runtime exception, such as a view or fragment not yet built,
        // counts as false and the poll goes on.
        assertTrue(app.settle(20000, () -> { try { return shown.getAsBoolean(); } catch (RuntimeException e) { return false; } }));
    }

    private Fragment content() {
        Activity a = app.current();
        // Only a FragmentActivity has a content container; any other activity gives null.
        return a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) : null;
    }

    private Fragment popupContent() {
        // The popup's page is the first child fragment of the popup fragment; this throws while
        // there is no popup, which expect treats as not yet.
        return ((GenericActivity) app.current()).getPopupFragment().getChildFragmentManager().getFragments().get(0);
    }

    private List<Fragment> fragments() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
    }

    private int backStack() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().getBackStackEntryCount();
    }

    /** The address the page of a web fragment loaded, once it has. */
    private static Uri page(Fragment f) {
        // Null until the web view has loaded something.
        String url = shadowOf((WebView) f.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        return url == null ? null : Uri.parse(url);
    }

    private Uri contentPage() {
        // Waits for the load, then reads it again, since the supplier's result is not kept.
        expect(() -> page(content()) != null);
        return page(content());
    }

    private Uri popupPage() {
        expect(() -> page(popupContent()) != null);
        return page(popupContent());
    }

    /** The windows shown, topmost first: dialogs, the options menu, the activity. */
    private List<View> windows() {
        // Each dialog is put at index 0, so a dialog listed later ends up ahead of those listed
        // before it.
        List<View> r = new ArrayList<>();
        for (Fragment f : fragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) r.add(0, ((DialogFragment) f).getDialog().getWindow().getDecorView());
        // Only the latest popup window counts, and only while it shows.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu != null && menu.isShowing()) r.add(menu.getContentView());
        r.add(app.current().getWindow().getDecorView());
        return r;
    }

    private List<String> texts() {
        List<String> r = new ArrayList<>();
        for (View w : windows()) r.addAll(AppDriver.texts(w));
        return r;
    }

    private View find(int id) {
        // The first window holding the id wins, so a dialog's view hides one with the same id
        // below it.
        for (View w : windows()) if (w.findViewById(id) != null) return w.findViewById(id);
        return null;
    }

    private View findTag(String tag) {
        for (View w : windows()) if (w.findViewWithTag(tag) != null) return w.findViewWithTag(tag);
        return null;
    }

    private View labelled(String label) {
        for (View w : windows()) {
            ArrayList<View> found = new ArrayList<>();
            w.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches text that merely contains the label and ignores case, so
            // an exact comparison picks out the true label.
            for (View v : found) if (label.equals(((TextView) v).getText().toString())) return v;
        }
        // Fails with every shown text, so a wrong label is easy to see.
        throw new AssertionError("no " + label + " in " + texts());
    }

    /** Presses what shows the label, as a finger on it would. */
    private void tap(String label) {
        click(labelled(label));
    }

    private void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Gives the app a second to react.
        app.settle(1000);
    }

    /** A finger on the label where it is drawn: the window gives the touch to what lies on top there. */
    private void touch(String label) {
        View v = labelled(label);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates: a 200 by 60 view at (100, 40) is touched
        // at (200, 70).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press, at the same place, making a complete tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle(1000);
    }

    private void option(String label) {
        // Options live in the More menu, so it is opened first each time.
        tap("More");
        tap(label);
    }

    private void switchTo(String userId) {
        tap("Change User");
        // User rows appear once the Change User list has loaded, tagged with the user id.
        expect(() -> findTag(userId) != null);
        click(findTag(userId));
    }

    private void enterPassword(String password) {
        expect(() -> find(R.id.passwordEditText) != null);
        ((TextView) find(R.id.passwordEditText)).setText(password);
        click(find(R.id.sendButton));
        // Two seconds for the password to be checked and the screen to change.
        app.settle(2000);
    }

    /** Follows an aofl link from outside the app, as the system hands it over. */
    private void follow(String link) {
        // An ACTION_VIEW intent with the link, launched through the driver as the system would
        // deliver it.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.settle(1000);
    }

    /** Calls the shown page's "Android" object, as the page's script would. */
    private void pageCalls(String method, String args) throws Exception {
        expect(() -> app.current().findViewById(R.id.webView) != null);
        // The object the shell registered for the page's script under the name "Android".
        Object android = shadowOf((WebView) app.current().findViewById(R.id.webView)).getJavascriptInterface("Android");
        // Each script method takes a single String, found by reflection and invoked with args.
        android.getClass().getMethod(method, String.class).invoke(android, args);
        app.settle(2000);
    }

    /** A call rings while the home button's sound plays; true when the sound stopped. */
    private boolean callPausesSound() {
        // A long press on the Home button plays its rollover sound.
        View home = labelled("Home");
        while (!home.isLongClickable()) home = (View) home.getParent();
        home.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ABCSoundPlayer sound = MediaController.getInstance().getSound("ABCNavigation", string(R.string.genericShellHomeRollOverAudioURL));
        assertTrue(sound.isPlaying());
        // Both the activity's and the application's TelephonyManager report the ringing call, so
        // whichever the app asks sees it.
        for (Context c : new Context[]{app.current(), RuntimeEnvironment.getApplication()})
            shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The phone state broadcast, delivered once the main looper is idled.
        app.current().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Back to idle so the next call, or the next test, starts without a ringing phone.
        for (Context c : new Context[]{app.current(), RuntimeEnvironment.getApplication()})
            shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        return !sound.isPlaying();
    }

    /** The device loses or regains its network, and the system says so. */
    private void connect(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; otherwise a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The connectivity broadcast tells the app to check again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(1000);
    }

    private void systemAction(String type, String title, String message) throws Exception {
        // The message is sent as JSON, URL-encoded into the action form field.
        post("/admin/system_action", "action=" + Uri.encode("{\"type\":\"" + type + "\",\"messages\":[{\"title\":\"" + title + "\",\"message\":\"" + message + "\"}]}"));
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.serverHost() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        // Any answer other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    private android.content.SharedPreferences prefs() {
        // The app's shared preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
