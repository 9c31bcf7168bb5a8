/*
 * Walks the parent, limited parent, teacher and classroom homes through AppDriver. Tests tap tiles
 * and navigation buttons and check which fragment or web page each leads to; they also cover the
 * password gate, user switching and NavigationHelper's go-to routing. login waits for the expected
 * home. tap clicks a view and returns top, which prefers the page inside a shown PopupFragment
 * over the shell's content fragment. page strips the scheme and host from a WebFragment's URL, so
 * tests compare paths. nav finds a button by its label in the bar or the More popup, and switchTo
 * uses it to pick a user by tag.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.LimitedParentFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeCommunityFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeHowToVideosFragment;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentClassroom;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentLearningPath;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.popups.PopupSwitchUser;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragmentUnity;
import com.torvono.earlylearningacademy.teacherHome.ClassroomLoginFragment;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeFragment;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParentTeacherTest {

    /**
     * Waits up to 20 seconds for the content container to hold an instance of home, so a wrong
     * account type fails here.
     */
    private static AppDriver login(String email, String password, Class<?> home) throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        assertTrue(app.openLogin());
        app.logIn(email, password);
        assertTrue(app.settle(20000, () -> home.isInstance(content(app))));
        return app;
    }

    /** Switches user through the navigation's switch-user popup. */
    private static Fragment switchTo(AppDriver app, String userId) {
        nav(app, "Change User");
        // The user is picked by the view in the switch-user popup whose tag is the user id.
        return tap(app, shown(app, PopupSwitchUser.class).getView().findViewWithTag(userId));
    }

    /** The view of a shown popup, else of the screen. */
    private static View view(AppDriver app, int id) {
        List<Fragment> fs = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
        // Fragments are scanned from last to first, so the most recently added dialog that holds
        // the id wins. If no dialog holds it, the activity's own view is used.
        for (int i = fs.size() - 1; i >= 0; i--)
            if (fs.get(i) instanceof DialogFragment && fs.get(i).getView() != null && fs.get(i).getView().findViewById(id) != null) return fs.get(i).getView().findViewById(id);
        return app.current().findViewById(id);
    }

    /** Taps a view and returns what then shows: the content fragment, or a web popup's page. */
    private static Fragment tap(AppDriver app, View v) {
        v.performClick();
        // A fixed 1.5-second settle gives the tap's navigation time before the result is read.
        app.settle(1500);
        return top(app);
    }

    /** The page of a shown web popup, else the shell's content. */
    private static Fragment top(AppDriver app) {
        PopupFragment popup = shown(app, PopupFragment.class);
        // The popup has its own child container under the same id as the shell's, so the lookup
        // goes through the popup's child fragment manager.
        if (popup != null) return popup.getChildFragmentManager().findFragmentById(R.id.contentFragmentContainer);
        return content(app);
    }

    private static Fragment content(AppDriver app) {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer);
    }

    private static Fragment tap(AppDriver app, int id) {
        return tap(app, view(app, id));
    }

    private static String page(Fragment f) {
        return ((WebFragment) f).getUrl().replaceAll("^http://[^/]+", "");
    }

    private static void back(AppDriver app) {
        PopupFragment popup = shown(app, PopupFragment.class);
        // Back goes to a shown web popup's dialog first, so it closes the popup rather than
        // leaving the screen.
        if (popup != null) popup.getDialog().onBackPressed();
        else app.current().onBackPressed();
        app.settle(1000);
    }

    /** Taps the navigation button with this label, in the bar or else in its "More" menu. */
    private static Fragment nav(AppDriver app, String label) {
        View b = labelled(app.current().findViewById(R.id.menuWrapper), label);
        if (b == null) {
            app.current().findViewById(R.id.menuOptions).performClick();
            // If the bar lacks the label, the More button is clicked and the label is searched in
            // the application's latest popup window. If neither holds it, b stays null and tap
            // fails on it.
            b = labelled(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
        }
        return tap(app, b);
    }

    private static View labelled(View v, String label) {
        // The search is depth-first and returns the first CustomNetworkImageViewWithText whose
        // text equals the label exactly.
        if (v instanceof CustomNetworkImageViewWithText && ((CustomNetworkImageViewWithText) v).getTextView().getText().toString().equals(label)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the shown password popup and sends it to the check. */
    private static void password(AppDriver app, String password) {
        ((TextView) view(app, R.id.passwordEditText)).setText(password);
        tap(app, R.id.sendButton);
    }

    /**
     * Unlike a visibility check, isAdded also matches a dialog that is attached but not yet shown.
     * The first match in the manager's list is returned, or null.
     */
    private static <T> T shown(AppDriver app, Class<T> c) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments())
            if (c.isInstance(f) && f.isAdded()) return c.cast(f);
        return null;
    }

    @Test
    public void parentHome() throws Exception {
        AppDriver app = login("parent@example.com", "parent123", ParentHomeFragment.class);
        // The last controller on the driver's stack is taken as the shell that is showing.
        ActivityController<? extends Activity> shell = app.stack.get(app.stack.size() - 1);
        shell.pause().stop();
        // While the shell is stopped, a background time one hour before now is stored in the app's
        // preferences; after the resume a "Welcome back" toast is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE)
                .edit().putLong("background_millis", System.currentTimeMillis() - 3600000).commit();
        shell.restart().resume();
        // The result of this wait is not asserted; the next line checks the toast text itself.
        app.settle(3000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Welcome back, Pat!", ShadowToast.getTextOfLatestToast());

        assertTrue(app.settle(5000, () -> ((ViewPager) app.current().findViewById(R.id.whatsNewViewPager)).getAdapter() != null));
        ViewPager news = app.current().findViewById(R.id.whatsNewViewPager);
        assertEquals(3, news.getAdapter().getCount());
        // The first page of the What's New pager is expected to open the activity page for cid
        // 201.
        assertTrue(page(tap(app, news.getChildAt(0))).startsWith("/html5/abc/activity.html?cid=201"));
        back(app);
        // tiles and pages are parallel arrays: tile i must open a URL starting with path i, and
        // back closes it before the next tile.
        int[] tiles = {R.id.progressTrackerButton, R.id.childSettingsButton, R.id.curriculumOverviewButton, R.id.myAccountButton, R.id.customerSupportButton};
        String[] pages = {"/html5/parents/progress_tracker", "/html5/parents/child_settings", "/html5/parents/curriculum", "/html5/parents/my_account", "/html5/popups/customer_support.php"};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(page(tap(app, tiles[i])).startsWith(pages[i]));
            back(app);
        }
        assertTrue(tap(app, R.id.communityButton) instanceof ParentHomeCommunityFragment);
        assertTrue(page(tap(app, R.id.forumsButton)).startsWith("/html5/parents/community/forums"));
        // Two backs are needed: one closes the forums page, the other leaves the community
        // fragment.
        back(app);
        back(app);
        assertTrue(tap(app, R.id.howToVideosButton) instanceof ParentHomeHowToVideosFragment);
        tap(app, R.id.gettingStartedButton);
        // The getting-started video opens VideoPlayerActivity, with an absolute URL on the test
        // server in its videoURL extra.
        assertTrue(app.current() instanceof VideoPlayerActivity);
        assertEquals(AppDriver.serverHost() + "/cdn/video/getting_started.mp4", app.current().getIntent().getStringExtra("videoURL"));
    }

    @Test
    public void limitedParentHome() throws Exception {
        AppDriver app = login("demo@example.com", "demo123", LimitedParentFragment.class);
        // The learning path and classroom tiles open info popups, which are closed through their
        // own dialogs' back before the next tap.
        tap(app, R.id.learningpath);
        assertTrue(AppDriver.texts(shown(app, PopupLimitedParentLearningPath.class).getView()).contains("The Learning Path"));
        shown(app, PopupLimitedParentLearningPath.class).getDialog().onBackPressed();
        tap(app, R.id.classroom);
        assertTrue(AppDriver.texts(shown(app, PopupLimitedParentClassroom.class).getView()).contains("The Classroom"));
        shown(app, PopupLimitedParentClassroom.class).getDialog().onBackPressed();
        // Only the lessons tile leads to a web page.
        assertTrue(page(tap(app, R.id.lessons)).startsWith("/html5/abc/my_lessons"));
    }

    @Test
    public void teacherHome() throws Exception {
        AppDriver app = login("newteacher@example.com", "teacher123", TeacherHomeFragment.class);
        assertTrue(app.settle(5000, () -> ((ViewPager) app.current().findViewById(R.id.whatsNewViewPager)).getAdapter() != null));
        assertEquals(3, ((ViewPager) app.current().findViewById(R.id.whatsNewViewPager)).getAdapter().getCount());
        int[] tiles = {R.id.progressTrackerButton, R.id.curriculumOverviewButton, R.id.myAccountButton, R.id.customerButton};
        String[] pages = {"/html5/parents/progress_tracker", "/html5/parents/curriculum", "/html5/parents/my_account", "/html5/popups/customer_support.php"};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(page(tap(app, tiles[i])).startsWith(pages[i]));
            back(app);
        }
        assertTrue(tap(app, R.id.howToVideoButton) instanceof ParentHomeHowToVideosFragment);
        tap(app, R.id.teachersTalkAboutButton);
        assertEquals(AppDriver.serverHost() + "/cdn/video/teachers_talk.mp4", app.current().getIntent().getStringExtra("videoURL"));
    }

    @Test
    public void classroomLogin() throws Exception {
        AppDriver app = login("teacher@example.com", "teacher123", ClassroomLoginFragment.class);
        // The teacher names are compared as sets, so their order in the view is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Tara", "Tom")), new HashSet<>(AppDriver.texts(app.current().findViewById(R.id.teacher_switch_user_teachers))));
        Spinner rooms = app.current().findViewById(R.id.classroom_spinner);
        GridView students = app.current().findViewById(R.id.teacher_switch_user_students);
        assertEquals(3, rooms.getCount());
        assertEquals(3, students.getCount());
        // Choosing the second classroom is expected to cut the student grid from 3 to 2.
        rooms.setSelection(1);
        app.settle(500);
        assertEquals(2, students.getCount());
        // Views are picked by user id tags: 2002 makes Tom the current user, and student 2003
        // (Mia) opens the student home.
        tap(app, app.current().findViewById(R.id.teacher_switch_user_teachers).findViewWithTag("2002"));
        assertEquals("Tom", SessionController.getInstance().getCurrentUser().firstName);
        assertTrue(tap(app, students.findViewWithTag("2003")) instanceof StudentHomeFragmentUnity);
        assertEquals("Mia", SessionController.getInstance().getCurrentUser().firstName);
        nav(app, "Change User");
        // Confirming Change User from a student goes back to the classroom login, with Tara as the
        // current user again.
        assertTrue(tap(app, R.id.affirm_button) instanceof ClassroomLoginFragment);
        assertEquals("Tara", SessionController.getInstance().getCurrentUser().firstName);
        tap(app, R.id.teacher_home);
        // Both the teacher home and the teacher logout ask for the password first.
        password(app, "teacher123");
        assertTrue(content(app) instanceof TeacherHomeFragment);
        nav(app, "Change User");
        tap(app, R.id.affirm_button);
        tap(app, R.id.teacher_logout);
        password(app, "teacher123");
        assertTrue(app.current() instanceof NonMemberActivity);
        // After the logout the app is on NonMemberActivity with no valid session.
        assertFalse(SessionController.isSessionValid());
    }

    @Test
    public void classroomLoginWhoseSwitchBackFailsLiftsTheLoadingScreen() throws Exception {
        AppDriver app = login("parent@example.com", "parent123", ParentHomeFragment.class);
        // The switch to user 1002 comes first, so the deep link below is handled while a child is
        // the current user.
        switchTo(app, "1002");
        // the server switches back to a teacher only: the parent master is refused
        app.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("aofl://callerel.com/MainActivity#.teacherHome.ClassroomLoginFragment")));
        assertTrue(app.settle(5000, () -> content(app) instanceof ClassroomLoginFragment));
        // The loading widget must be hidden again once the classroom login shows.
        assertTrue(app.settle(5000, () -> !app.current().findViewById(R.id.loadingWidget).isShown()));
    }

    @Test
    public void passwordPopupChecksTheParentPasswordOnTheServer() throws Exception {
        switchTo(login("parent@example.com", "parent123", ParentHomeFragment.class), "1002");
        AppDriver app = new AppDriver(true); // started again later: the session resumes, no password was typed
        app.start();
        assertTrue(app.settle(20000, () -> content(app) instanceof StudentHomeFragmentUnity));
        assertEquals("Ava", SessionController.getInstance().getCurrentUser().firstName);
        nav(app, "Parents");
        // A near-miss password keeps the popup open, leaves the password unset and keeps Ava as
        // the current user.
        password(app, "parent12");
        assertNotNull(shown(app, PopupPassword.class));
        assertFalse(SessionController.getInstance().isPasswordSet());
        assertEquals("Ava", SessionController.getInstance().getCurrentUser().firstName);
        // a rotation recreates the screen: the popup, whose caller is gone, closes and is asked for again
        app.stack.get(app.stack.size() - 1).recreate();
        app.settle(1000);
        assertNull(shown(app, PopupPassword.class));
        nav(app, "Parents");
        password(app, "parent123");
        assertNull(shown(app, PopupPassword.class));
        assertTrue(content(app) instanceof ParentHomeFragment);
    }

    @Test
    public void passwordGate() throws Exception {
        AppDriver app = login("parent@example.com", "parent123", ParentHomeFragment.class);
        assertTrue(page(nav(app, "Settings")).startsWith("/html5/parents/settings_popup"));
        back(app);
        switchTo(app, "1002");
        nav(app, "Settings");
        // Both an empty and a near-miss password must keep the gate open.
        for (String wrong : new String[]{"", "parent12"}) {
            password(app, wrong);
            assertNotNull(shown(app, PopupPassword.class));
        }
        password(app, "parent123");
        // After the right password, top reads the settings page inside the popup rather than the
        // shell's content.
        assertTrue(page(top(app)).startsWith("/html5/parents/settings_popup"));
    }

    @Test
    public void assessmentCenterButton() throws Exception {
        AppDriver app = login("assess@example.com", "parent123", WebFragment.class);
        // This account lands straight on a WebFragment showing the assessment center.
        assertTrue(page(content(app)).startsWith("/html5/parents/assessment_center"));
        app.openLink(AppDriver.serverHost() + "/html5/parents/home");
        // After the parents' home link opens, its What's New area is clickable but has no pager
        // adapter. Tapping it is expected to open the assessment center.
        assertTrue(app.settle(5000, () -> app.current().findViewById(R.id.whatsNewBorder).isClickable()));
        assertNull(((ViewPager) app.current().findViewById(R.id.whatsNewViewPager)).getAdapter());
        assertTrue(page(tap(app, R.id.whatsNewBorder)).startsWith("/html5/parents/assessment_center"));
    }

    private static Intent route(GenericActivity activity, String goTo, boolean unityAppInit) {
        // Codes get the "LOCATION_" prefix here. The method returns the next intent started on the
        // application, or null if none was started.
        NavigationHelper.handleGoToNavigation(activity, "LOCATION_" + goTo, unityAppInit);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(Intent i) {
        // With data, the intent is resolved to its activity: the last segment of the class name is
        // joined to the text after "#", giving for example
        // "MainActivity.parentHome.ParentHomeFragment". Without data, the short class name and the
        // url extra are joined by a space, and a missing extra prints "null".
        if (i.getData() != null) return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name.replaceAll(".*\\.", "") + i.getData().toString().replaceAll(".*#", "");
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("url");
    }

    @Test
    public void goToRouting() throws Exception {
        AppDriver app = login("parent@example.com", "parent123", ParentHomeFragment.class);
        GenericActivity shell = (GenericActivity) app.current();
        String[] home = {"PARENT_HOME", "CLASS_LOGIN", "TEACHER_HOME", "LIMITED_PARENT", "ASSESSMENT_CENTER", "UNSUB_ASSESSMENT_CENTER"};
        String[] screens = {".parentHome.ParentHomeFragment", ".teacherHome.ClassroomLoginFragment", ".teacherHome.TeacherHomeFragment",
                ".parentHome.LimitedParentFragment", ".parentHome.AssessmentCenterFragment", ".parentHome.AssessmentCenterFragment"};
        for (int i = 0; i < home.length; i++) {
            // With unityAppInit true every home code goes to AppInitFragment; with false each code
            // goes to its own fragment, and both assessment codes share one.
            assertEquals("MainActivity.unity.AppInitFragment", target(route(shell, home[i], true)));
            assertEquals("MainActivity" + screens[i], target(route(shell, home[i], false)));
        }
        assertEquals("FullscreenWebActivity /html5/regpath.html", target(route(shell, "PARENT_REGPATH", false)));
        assertEquals("FullscreenWebActivity /html5/regpath.html?type=efl", target(route(shell, "EFL_PARENT_REGPATH", false)));
        // After switching to child 1002 and waiting until the user is no longer authorized,
        // PARENT_HOME is expected to route to the student home instead.
        SessionController.getInstance().switchToUser("1002", null);
        // The wait's result is not asserted; the routing check that follows shows whether the
        // switch took effect.
        app.settle(2000, () -> !SessionController.getInstance().currentUserIsAuthorized());
        assertEquals("MainActivity.studentHome.StudentHomeFragment", target(route(shell, "PARENT_HOME", false)));

        // An unknown code starts no activity. Instead it is expected to end the session and show a
        // PopupMessage.
        assertNull(route(shell, "SOMEWHERE_ELSE", false));
        app.settle(300);
        assertFalse(SessionController.isSessionValid());
        assertNotNull(shown(app, PopupMessage.class));

        // The remaining codes are still expected to route after the session has ended.
        assertEquals("WelcomeLibraryActivity null", target(route(shell, "LIBRARY_HOME", false)));
        assertEquals("FullscreenWebActivity /html5/regpath.html?type=limited", target(route(shell, "LIMITED_PARENT_REGPATH", false)));
        assertEquals("ShellWebActivity /html5/time_limited.html", target(route(shell, "TIME_LIMITED_HOME", false)));
        assertEquals("ShellWebActivity /html5/quest.html", target(route(shell, "QUEST_1_LANDING", false)));
        assertEquals("FullscreenWebActivity /html5/out_of_time.html", target(route(shell, "OUT_OF_TIME", false)));
        assertEquals("FullscreenWebActivity /html5/parents/subscription", target(route(shell, "RENEW_SUBSCRIPTION", false)));
    }
}
