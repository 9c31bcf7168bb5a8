package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void parentLogsInFromTheLoginScreenAndReachesParentHome() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        app.openLink(AppDriver.serverHost() + "/login/html5");
        assertTrue(app.settle(5000, () -> app.current() instanceof LoginActivity));
        app.logIn("parent@example.com", "parent123");
        assertTrue(app.settle(20000, () -> app.current() instanceof FragmentActivity && ((FragmentActivity) app.current())
                .getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) instanceof ParentHomeFragment));
        assertTrue(SessionController.isSessionValid());
        System.out.println(app.current() + " " + app.fragment() + " " + app.texts());
    }
}
