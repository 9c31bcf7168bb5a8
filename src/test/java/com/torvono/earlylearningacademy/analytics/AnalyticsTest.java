/*
 * Drives the app through AppDriver under Robolectric and compares the events LegacyAnalytics still
 * holds with the lines the test server keeps under "events". Each test counts the kept lines
 * first, so only lines added later count as sent. One test moves between the parent home and
 * community screens until a send happens, and expects ten of the oldest stored events in order.
 * The other expects every event stored on the login screen to go out, oldest first, once the user
 * logs in.
 */
package com.torvono.earlylearningacademy.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.torvono.earlylearningacademy.AppDriver;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.parentHome.ParentHomeCommunityFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenEventsAreKeptInAnalyticsDbThenSentToLogEventInBatchesOfTen() throws Exception {
        AppDriver app = loginScreen();
        app.logIn("parent@example.com", "parent123");
        assertTrue(app.settle(30000, () -> app.fragment() instanceof ParentHomeFragment));
        app.settle(2000);
        int sent = AppDriver.kept("events").size();
        List<Event> before = stored();
        // Repeats until a new kept line appears. Each round visits the community screen and
        // returns, which should add stored events. The round and size bounds make a queue that
        // never sends fail the test instead of looping forever.
        for (int round = 0; AppDriver.kept("events").size() == sent; round++) {
            assertTrue(round < 10 && before.size() < 10);
            List<Event> was = before = stored();
            app.current().findViewById(R.id.communityButton).performClick();
            assertTrue(app.settle(10000, () -> app.fragment() instanceof ParentHomeCommunityFragment));
            app.current().onBackPressed();
            assertTrue(app.settle(10000, () -> app.fragment() instanceof ParentHomeFragment));
            // Waits until either a send has happened or this round stored at least one more event.
            assertTrue(app.settle(10000, () -> sentSince(sent).size() > 0 || stored().size() > was.size()));
        }
        app.settle(1000);
        List<JSONObject> batch = sentSince(sent);
        assertEquals(10, batch.size());
        // before holds what was stored when the last round began, so those events must lead the
        // batch. Times are stored in milliseconds and sent in seconds (1500 ms is sent as 1.5),
        // and they are compared with zero tolerance.
        for (int i = 0; i < before.size(); i++) assertEquals(before.get(i).getTime() / 1000.0, batch.get(i).getDouble("time"), 0);
        for (JSONObject e : batch) assertEquals("1001", e.getString("member_id"));
        // Anything still stored after the send must be newer than the last event sent.
        for (Event e : stored()) assertTrue(e.getTime() / 1000.0 > batch.get(9).getDouble("time"));
    }

    @Test
    public void eventsKeptBeforeLoginAreAllSentOnceTheUserLogsIn() throws Exception {
        AppDriver app = loginScreen();
        app.settle(2000);
        List<Event> waiting = stored();
        int sent = AppDriver.kept("events").size();
        assertTrue(waiting.size() > 0 && waiting.size() < 10);
        app.logIn("parent@example.com", "parent123");
        assertTrue(app.settle(30000, () -> sentSince(sent).size() >= waiting.size()));
        List<JSONObject> flushed = sentSince(sent);
        for (int i = 0; i < waiting.size(); i++) assertEquals(waiting.get(i).getTime() / 1000.0, flushed.get(i).getDouble("time"), 0);
        for (Event e : stored()) assertTrue(e.getTime() > waiting.get(waiting.size() - 1).getTime());
    }

    private static AppDriver loginScreen() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        assertTrue(app.openLogin());
        return app;
    }

    /** The events Analytics.db keeps, read after the analytics work queued before (it runs in order). */
    private static List<Event> stored() {
        FutureTask<List<Event>> read = new FutureTask<>(() -> LegacyAnalytics.getInstance().load());
        AsyncTask.SERIAL_EXECUTOR.execute(read);
        try {
            // Times out after 10 s. Any failure, including the timeout, becomes an AssertionError.
            return read.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The events the server kept after the first n. */
    private static List<JSONObject> sentSince(int n) {
        List<JSONObject> out = new ArrayList<>();
        try {
            List<String> kept = AppDriver.kept("events");
            // Each kept line is a JSON object whose "event" field holds the event. Lines before
            // index n are skipped.
            for (String line : kept.subList(n, kept.size())) out.add(new JSONObject(line).getJSONObject("event"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
