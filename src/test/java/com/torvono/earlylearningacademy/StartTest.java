/*
 * Checks the app's start-up paths under Robolectric: where a fresh start lands, how the intro
 * recovers when its video fails, how a saved token restores the session after the in-memory user
 * and the cookies are wiped, and how logging out from the switch-user popup clears the session.
 * Each test builds its own AppDriver. The static helpers chain: parentHome builds on logIn and
 * then waits for the parent's home fragment, and click searches a view tree for a label to press.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupSwitchUser;
import com.torvono.earlylearningacademy.teacherHome.ClassroomLoginFragment;
import com.torvono.earlylearningacademy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app, opens the login screen from the non-member home and logs in. */
    static AppDriver logIn(String email, String password) throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        // openLogin has to succeed from the non-member home, so a start that lands anywhere else
        // fails here before any credentials are entered.
        assertTrue(app.openLogin());
        app.logIn(email, password);
        return app;
    }

    static AppDriver parentHome() throws Exception {
        AppDriver app = logIn("parent@example.com", "parent123");
        // Waits up to 20 seconds for the content fragment to become ParentHomeFragment, which is
        // where these credentials are expected to lead.
        assertTrue(app.settle(20000, () -> app.content() instanceof ParentHomeFragment));
        return app;
    }

    @Test
    public void startWithoutSessionShowsNonMemberHome() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        // With no saved session the check runs straight after start, with no settle in between.
        assertTrue(app.current() instanceof NonMemberActivity);
    }

    @Test
    public void introVideoThatFailsToPlayStillLeadsIntoTheApp() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        // Waiting for the skip hotspot to get its click listener makes sure the intro screen is
        // set up before errors are fed to its video view.
        assertTrue(app.settle(15000, () -> app.current().findViewById(R.id.skipVideoHotspot).hasOnClickListeners()));
        // the device's decoder fails on the video, and again on the retry
        for (int i = 0; i < 2; i++) shadowOf((VideoView) app.current().findViewById(R.id.launcherVideoView)).getOnErrorListener()
                .onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(app.settle(15000, () -> app.current() instanceof NonMemberActivity));
    }

    @Test
    public void startWithSavedTokenLogsBackInToTheAccountsHome() throws Exception {
        AppDriver app = logIn("teacher@example.com", "teacher123");
        // A teacher account lands on ClassroomLoginFragment, and the same fragment must come back
        // after the restart below.
        assertTrue(app.settle(20000, () -> app.content() instanceof ClassroomLoginFragment));
        // The process ends: the session in memory goes, the token saved in the preferences stays;
        // the login's cookies have run out meanwhile.
        app.endActivities();
        // Nulling mCurrentUserDTO by reflection keeps the SessionController singleton but drops
        // its user, so the next start has to rebuild the session from the stored token.
        Field user = SessionController.class.getDeclaredField("mCurrentUserDTO");
        user.setAccessible(true);
        user.set(SessionController.getInstance(), null);
        // A null callback just skips the completion notice. With every cookie gone, the
        // international_school value asserted below can only have been set again by the token
        // login.
        CookieManager.getInstance().removeAllCookies(null);
        app.start();
        assertTrue(app.settle(20000, () -> app.content() instanceof ClassroomLoginFragment));
        assertTrue(SessionController.isSessionValid());
        assertEquals("1", Utils.getCookie("international_school"));
    }

    @Test
    public void logOutFromTheChangeUserPopupEndsTheSession() throws Exception {
        AppDriver app = parentHome();
        assertTrue(click(app.current().getWindow().getDecorView(), "Change User"));
        assertTrue(app.settle(5000, () -> app.fragment(PopupSwitchUser.class) != null));
        app.fragment(PopupSwitchUser.class).getView().findViewById(R.id.logoutButton).performClick();
        assertTrue(app.settle(5000, () -> app.current() instanceof NonMemberActivity));
        assertFalse(SessionController.isSessionValid());
        // Logging out must clear both the session and the API controller's token.
        assertFalse(APIController.getInstance().isTokenSet());
    }

    /** Clicks the view showing this text, or its nearest clickable parent. */
    static boolean click(View v, String text) {
        // The whole text must match exactly. The code then climbs parents until one has a click
        // listener, which requires such an ancestor to exist.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        // Children are searched depth-first in index order, and the first click that succeeds ends
        // the search, so only the first matching view is pressed.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
