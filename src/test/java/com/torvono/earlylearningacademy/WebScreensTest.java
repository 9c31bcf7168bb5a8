/*
 * Exercises the screens that a web page opens or steers: the recorder, the video player, the
 * full-screen and shell web activities, the registration path, the library welcome page and the
 * non-member home. Each test drives the app through the inherited driver and calls the page's
 * bridge through js. It then waits with settle for the expected activity or fragment and checks
 * the URL last loaded into the web view, often a javascript: callback that carries results back to
 * the page. Uploads are checked against the test server by fetching the stored file over HTTP.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.recording.RecordingController;
import com.torvono.earlylearningacademy.recording.RecordingFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends PageDriver {

    /** Waits for the activity to show a page whose URL starts with the site's path. */
    private boolean showsPage(Class<? extends Activity> activity, String path) {
        // The activity type and the URL prefix must both hold at the same moment within 20
        // seconds. The prefix is host plus path, so path must begin with the site's leading slash.
        return app.settle(20000, () -> activity.isInstance(app.current()) && web() != null
                && lastLoaded() != null && lastLoaded().startsWith(host + path));
    }

    private String location(String goTo) {
        // Resolves a location name to the path the app itself navigates to, so the tests compare
        // against the app's own routing and not against literal paths.
        return APIController.getInstance().getLocation(goTo);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        // The short settle lets the work a click posts run before the next step looks at the
        // screen.
        app.settle(300);
    }

    /** Records with the device's microphone, leaving the bytes it "heard" in the recording file. */
    private void record(String args, byte[] heard) throws Exception {
        // The microphone feature and the RECORD_AUDIO permission are both set before the page asks
        // to record, so the recorder screen can open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        js(p -> p.startRecording(args));
        assertTrue(app.settle(5000, () -> app.fragment() instanceof RecordingFragment));
        // The first click starts recording and the second stops it, after which the save button
        // has to be visible.
        click(R.id.recordView);
        click(R.id.recordView);
        // The shadowed recorder captures no sound, so the test writes the bytes itself to the path
        // the controller reports. The upload must then carry exactly these bytes.
        Files.write(new File(RecordingController.getInstance().getRecordPath()).toPath(), heard);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.saveView).getVisibility());
    }

    private byte[] fetch(String path) throws Exception {
        // Reads the whole response body. For an error status HttpURLConnection throws here, which
        // fails the test.
        try (InputStream in = new URL(host + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void recordingIsRecordedPlayedSavedAndUploaded() throws Exception {
        parentPage();
        byte[] heard = "hello".getBytes("UTF-8");
        // The arguments give cid 201, type activity, an empty uri and a pageSection. The cid and
        // type come back in the close callback and in the stored file's path.
        record("cid=201,type=activity,uri=,pageSection=storyStage", heard);
        ImageView play = app.current().findViewById(R.id.playView);
        play.performClick();
        // While playing, the button shows the blue stop drawable. After the short settle, playback
        // reaches its end and the play drawable returns.
        assertEquals(R.drawable.rec_stop_btn_blue, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The fragment's private mPlayer is read before playback ends, so its state can still be
        // checked after the fragment has released it.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(app.fragment(), "mPlayer");
        app.settle(300);
        assertEquals(R.drawable.rec_play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        // played to its end, the player is released
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
        click(R.id.saveView);
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));
        // Once saving finishes, the page gets the cid, the type and a true success flag.
        assertEquals("javascript:onRecorderClose(\"201\", \"activity\", true)", lastLoaded());
        // The server stores the file under its type, named by user id 1001 and the cid joined with
        // an underscore.
        assertArrayEquals(heard, fetch("/userart/activity/1001_201.m4a"));
    }

    @Test
    public void videoPlayerPlaysToTheEndAndReturnsItsProgressToThePage() throws Exception {
        start();
        String video = host + "/cdn/vid/movie.mp4";
        js(p -> p.showVideo("url=" + video));
        assertTrue(app.settle(5000, () -> app.current() instanceof VideoPlayerActivity));
        VideoView player = app.current().findViewById(R.id.videoPlayer);
        // The path may carry extra text after the URL, so only its start is compared.
        assertTrue(shadowOf(player).getVideoPath().startsWith(video));
        assertTrue(player.isPlaying());
        // Firing onPrepared by hand stands in for the media pipeline, and it has to hide the
        // loading widget.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertFalse(app.current().findViewById(R.id.loadingWidget).isShown());
        // The 4000 ms duration is the base for the percentage the page receives, and for the
        // position checked after the restart.
        shadowOf(player).setDuration(4000);
        // paused by the user, it stays paused where it was when the app comes back
        player.seekTo(1500);
        player.pause();
        // The top ActivityController on app.stack drives the lifecycle directly, as if the app
        // went to the background and came back. A user's pause at 1500 ms must survive this.
        ActivityController<? extends Activity> screen = app.stack.get(app.stack.size() - 1);
        screen.pause().stop();
        screen.restart().resume();
        assertFalse(player.isPlaying());
        assertEquals(1500, player.getCurrentPosition());
        player.seekTo(4000);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(app.settle(3000, () -> app.current() instanceof NonMemberActivity));
        // The callback passes the file name and the percent watched as strings: 4000 of 4000 ms
        // gives 100.
        assertEquals("javascript:onAndroidVideoClosed(\"movie.mp4\", \"100\")", lastLoaded());
    }

    @Test
    public void fullscreenPagesForRegistrationSubscriptionOutOfTimeAndInternalUrls() throws Exception {
        logIn("newparent@example.com", "parent123");
        // A newly registered parent is routed to the regpath page in a full-screen web activity.
        assertTrue(showsPage(FullscreenWebActivity.class, location("LOCATION_PARENT_REGPATH")));
        Activity regpath = app.current();
        js(p -> p.login("username=efl@example.com,password=parent123"));
        assertTrue(showsPage(FullscreenWebActivity.class, location("LOCATION_EFL_PARENT_REGPATH")));
        // Logging in as another account from the page swaps the loaded page but keeps the same
        // activity instance.
        assertSame(regpath, app.current());

        // The argument parser splits on commas, so orientation=portrait becomes its own argument.
        // The loaded URL keeps only cid=201, and the activity asks for sensor portrait.
        js(p -> p.openInternalUrl("url=/html5/abc/activity.html?cid=201,orientation=portrait"));
        assertTrue(showsPage(FullscreenWebActivity.class, "/html5/abc/activity.html?cid=201"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.current().getRequestedOrientation());

        js(p -> p.login("username=expired@example.com,password=expired123"));
        // An expired account lands on the subscription page, whose path is a string resource.
        assertTrue(showsPage(FullscreenWebActivity.class, app.current().getString(R.string.subscription)));
        Activity subscription = app.current();
        app.openLink(host + "/html5/abc/student_home");
        assertTrue(showsPage(FullscreenWebActivity.class, app.current().getString(R.string.subscription)));
        // The student home link still ends on the subscription page for an expired account, but in
        // a new activity instance.
        assertNotSame(subscription, app.current());

        js(p -> p.login("username=outoftime@example.com,password=trial123"));
        assertTrue(showsPage(FullscreenWebActivity.class, location("LOCATION_OUT_OF_TIME")));
    }

    @Test
    public void shellWebActivityLandsTimeLimitedAccountsAndLocksExpiredOnes() throws Exception {
        logIn("trial@example.com", "trial123");
        assertTrue(app.settle(20000, () -> app.current() instanceof ShellWebActivity && web() != null));
        // The landing page comes from the location named by the account's mLoginGoTo.
        String goTo = SessionController.getInstance().getMasterAccountUser().mLoginGoTo;
        assertTrue(showsPage(ShellWebActivity.class, location(goTo)));
        // An activity is started and then ended with a score, and each call gets a second to
        // finish before the account logs in again.
        js(p -> p.startActivity("cid=201"));
        app.settle(1000);
        js(p -> p.endActivity("score=80"));
        app.settle(1000);
        Activity landing = app.current();
        js(p -> p.login("username=trial@example.com,password=trial123"));
        // Logging in again opens a new ShellWebActivity whose url extra is the time-limited home,
        // and its navigation stays visible.
        assertTrue(app.settle(20000, () -> app.current() instanceof ShellWebActivity && app.current() != landing
                && location("LOCATION_TIME_LIMITED_HOME").equals(app.current().getIntent().getStringExtra("url"))));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.navigationWrapper).getVisibility());

        // navigate=false changes the session to the expired account without leaving the screen.
        // The lock only shows after the stop and restart below, which hides both the navigation
        // and the menu.
        js(p -> p.login("username=expired@example.com,password=expired123,navigate=false"));
        assertTrue(app.settle(5000, () -> SessionController.getInstance().getMasterAccountUser().isExpiredAccount()));
        ActivityController<? extends Activity> shell = app.stack.get(app.stack.size() - 1);
        shell.pause().stop().restart().resume();
        assertEquals(View.GONE, app.current().findViewById(R.id.navigationWrapper).getVisibility());
        assertEquals(View.GONE, app.current().findViewById(R.id.menuOptions).getVisibility());
    }

    @Test
    public void regpathStepsFollowThePagesProgress() throws Exception {
        logIn("newparent@example.com", "parent123");
        assertTrue(showsPage(FullscreenWebActivity.class, location("LOCATION_PARENT_REGPATH")));
        // The children link moves into RegpathActivity, showing the survey page named by a string
        // resource.
        app.openLink(host + "/html5/regpath/children");
        assertTrue(showsPage(RegpathActivity.class, app.current().getString(R.string.regpathSurvey)));
        // The first child of the menu container holds the four step images in order.
        ViewGroup steps = (ViewGroup) ((ViewGroup) app.current().findViewById(R.id.menuContainer)).getChildAt(0);
        for (int step = 1; step <= 4; step++) {
            int at = step;
            js(p -> p.progressRegPath(at));
            app.settle(100);
            for (int i = 1; i <= 4; i++) {
                // For step 2, image 1 is done, image 2 is on, and images 3 and 4 are off. Each
                // expected drawable is looked up by the name regpath_step plus the image number
                // plus that state.
                String state = i < step ? "_done" : i == step ? "_on" : "_off";
                int shown = shadowOf(((ImageView) steps.getChildAt(i - 1)).getDrawable()).getCreatedFromResId();
                assertEquals("step " + step, app.current().getResources().getIdentifier("regpath_step" + i + state, "drawable", app.current().getPackageName()), shown);
            }
        }
        // Completing the path returns to the full-screen regpath page.
        js(p -> p.regpathComplete(""));
        assertTrue(showsPage(FullscreenWebActivity.class, location("LOCATION_PARENT_REGPATH")));
    }

    @Test
    public void libraryAccountsGetTheirWelcomePage() throws Exception {
        logIn("library@example.com", "library123");
        assertTrue(showsPage(WelcomeLibraryActivity.class, app.current().getString(R.string.library_welcome)));
        // Library accounts get a navigation wrapper with no children.
        assertEquals(0, ((ViewGroup) app.current().findViewById(R.id.navigationWrapper)).getChildCount());
        Activity welcome = app.current();
        ActivityController<? extends Activity> shell = app.stack.get(app.stack.size() - 1);
        // After a stop and restart, the welcome screen is replaced by a new instance that shows
        // the same welcome page.
        shell.pause().stop().restart().resume();
        assertTrue(app.settle(10000, () -> app.current() != welcome));
        assertTrue(showsPage(WelcomeLibraryActivity.class, app.current().getString(R.string.library_welcome)));
    }

    @Test
    public void nonMemberHomeTracksFacebookEventsAndGetsTheVideoResult() throws Exception {
        start();
        // The home URL carries the screen width as a query, so it is matched only up to width=.
        assertTrue(showsPage(NonMemberActivity.class, app.current().getString(R.string.nonMemberHomePage) + "?width="));
        // The attribution-tracking preferences gain a key made of the app's Facebook id followed
        // by ping once the event tracking has run.
        String ping = app.current().getString(R.string.facebook_app_id) + "ping";
        assertTrue(app.settle(5000, () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.facebook.sdk.attributionTracking", 0).contains(ping)));

        js(p -> p.showVideo("url=" + host + "/cdn/vid/movie.mp4"));
        assertTrue(app.settle(5000, () -> app.current() instanceof VideoPlayerActivity));
        VideoView player = app.current().findViewById(R.id.videoPlayer);
        shadowOf(player).setDuration(4000);
        player.seekTo(2000);
        // Leaving with back at 2000 of 4000 ms reports 50 percent to the page. Only an ACTION_UP
        // back event is sent.
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(app.settle(3000, () -> app.current() instanceof NonMemberActivity));
        assertEquals("javascript:onAndroidVideoClosed(\"movie.mp4\", \"50\")", lastLoaded());
    }

    @Test
    public void uploadsReachTheServerByteForByte() throws Exception {
        parentPage();
        byte[] heard = new byte[600];
        // (byte)(i * 7) wraps modulo 256; for example, i = 40 gives 280 - 256 = 24, so the array
        // covers many byte values.
        for (int i = 0; i < heard.length; i++) heard[i] = (byte) (i * 7);
        // At offset 100 the bytes CR LF CR LF -- CR LF are copied in, and the last two bytes are
        // CR LF. These look like multipart separators and line ends, so any trimming or
        // re-encoding of the body would change the stored file.
        System.arraycopy("\r\n\r\n--\r\n".getBytes("UTF-8"), 0, heard, 100, 8);
        heard[598] = '\r';
        heard[599] = '\n';
        // The cid "7 a" contains a space. The page callback keeps it as given, while the stored
        // file name becomes 1001_7a.
        record("cid=7 a,type=card", heard);
        click(R.id.saveView);
        assertTrue(app.settle(5000, () -> app.fragment() instanceof WebFragment));
        assertEquals("javascript:onRecorderClose(\"7 a\", \"card\", true)", lastLoaded());
        assertArrayEquals(heard, fetch("/userart/card/1001_7a.m4a"));
    }
}
