/*
 * Checks the login screen through AppDriver. StartTest.logIn starts the app and submits the
 * credentials; each test then waits with settle for the screen the account leads to, or reads the
 * text of loginMessage. Parents are expected to land on ParentHomeFragment and teachers on
 * ClassroomLoginFragment. Failed logins keep LoginActivity and show their message, and the
 * forgot-password popup shows the server's answer.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupForgotPassword;
import com.torvono.earlylearningacademy.teacherHome.ClassroomLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void parentLogsInFromTheLoginScreenAndReachesParentHome() throws Exception {
        AppDriver app = StartTest.logIn("parent@example.com", "parent123");
        // The valid-session check follows the wait, so it runs only after the parent home is in
        // place.
        assertTrue(app.settle(20000, () -> app.content() instanceof ParentHomeFragment));
        assertTrue(SessionController.isSessionValid());
    }

    @Test
    public void teacherLogsInToTheClassroomLogin() throws Exception {
        AppDriver app = StartTest.logIn("teacher@example.com", "teacher123");
        assertTrue(app.settle(20000, () -> app.content() instanceof ClassroomLoginFragment));
    }

    @Test
    public void badLoginsShowTheirMessage() throws Exception {
        // The empty-field messages are read at once, while the wrong-password and disabled-account
        // messages are waited for up to 5 seconds each.
        AppDriver app = StartTest.logIn("", "parent123");
        assertEquals("Please enter your email address.", message(app));
        app.logIn("parent@example.com", "");
        assertEquals("Please enter your password.", message(app));
        app.logIn("parent@example.com", "wrong");
        assertTrue(app.settle(5000, () -> message(app).contains("not correct")));
        app.logIn("disabled@example.com", "disabled123");
        assertTrue(app.settle(5000, () -> message(app).contains("can't be used")));
        // After all four failed attempts the app is still on LoginActivity.
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        AppDriver app = StartTest.logIn("", "");
        app.current().findViewById(R.id.forgotPasswordButton).performClick();
        assertTrue(app.settle(5000, () -> app.fragment(PopupForgotPassword.class) != null));
        View popup = app.fragment(PopupForgotPassword.class).getView();
        TextView error = popup.findViewById(R.id.errorMessage), message = popup.findViewById(R.id.message);
        ((TextView) popup.findViewById(R.id.email)).setText("nobody@example.com");
        popup.findViewById(R.id.sendButton).performClick();
        // For an unknown email the error view becomes visible and holds the server's message.
        assertTrue(app.settle(5000, () -> error.getVisibility() == View.VISIBLE));
        assertEquals("We could not find an account with this email address.", error.getText().toString());
        ((TextView) popup.findViewById(R.id.email)).setText("parent@example.com");
        popup.findViewById(R.id.sendButton).performClick();
        assertTrue(app.settle(5000, () -> message.getText().toString().startsWith("Thank you!")));
        // the app goes to the background before the popup closes itself, and comes back
        org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen = app.stack.get(app.stack.size() - 1);
        // The shell goes through pause, saving state and stop, as on leaving the app. The
        // 3.5-second wait then passes while it is stopped, and after restart and resume the popup
        // must be gone within 1 second.
        screen.pause().saveInstanceState(new android.os.Bundle()).stop();
        app.settle(3500);
        screen.restart().resume();
        assertTrue(app.settle(1000, () -> app.fragment(PopupForgotPassword.class) == null));
    }

    /**
     * Reads the login message view of whatever activity is current.
     */
    private static String message(AppDriver app) {
        return ((TextView) app.current().findViewById(R.id.loginMessage)).getText().toString();
    }
}
