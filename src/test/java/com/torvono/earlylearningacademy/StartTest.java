package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutSessionShowsNonMemberHome() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        assertTrue(app.settle(15000, () -> app.current().findViewById(R.id.skipVideoHotspot).hasOnClickListeners()));
        app.current().findViewById(R.id.skipVideoHotspot).performClick();
        assertTrue(app.settle(15000, () -> app.current() instanceof NonMemberActivity));
        System.out.println(app.texts());
    }
}
