/*
 * Plays a bundled intro video and sends the user into the application once playback has ended and
 * the API layer reports it is set up. onCreate binds the views and sets the video URI,
 * onWindowFocusChanged starts or pauses playback, and onResume hides the skip option and asks
 * APIInitHelper to enumerate, with this activity as listener. Video completion, init success and
 * both login callbacks call tryEnteringApplication, which enables skipping once
 * APIController.isAPIset() is true and navigates only when mIsVideoDone and mReadyToNavigate are
 * both set. A playback error retries once; a second error counts as completion.
 */
package com.torvono.earlylearningacademy.intro;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.Calendar;
import java.util.EnumSet;

public class IntroActivity extends GenericActivity implements NetworkStatusBroadcastReceiver.NetworkStatusObserver,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, APIInitListener {

    private static String TAG = IntroActivity.class.getSimpleName();

    private VideoView launcherVideoView;
    private View skipVideoHotspot;
    private View placeholderView;
    private ImageView dummySkipVideo;

    /**
     * Set only by onCompletion, which a repeated playback error also calls; the first error's
     * retry never counts as finished playback.
     */
    private boolean mIsVideoDone;
    /**
     * Set by the first playback error, after which the video is tried once more.
     */
    private boolean mVideoRetried;
    /**
     * Set by setSkipOption(true) and never cleared here, so a later onResume hides the skip button
     * without undoing readiness.
     */
    private boolean mReadyToNavigate;

    /**
     * Only sets the source and listeners; playback is started by onWindowFocusChanged or by the
     * retry in onError. Does nothing while the activity is finishing.
     */
    private void playIntroVideo() {
        if (!isFinishing()) {
            // The portrait clip is used only on a non-tablet with preferred_orientation_enabled
            // true; a tablet, or that flag false, gets the landscape clip.
            String splash_Video = "android.resource://" + getPackageName() + "/" + (!Utils.isTablet(this) && getResources().getBoolean(R.bool.preferred_orientation_enabled) ? R.raw.splash_video_960_notm_port : R.raw.splash_video_960_notm_land);
            launcherVideoView.setOnCompletionListener(this);
            launcherVideoView.setVideoURI(Uri.parse(splash_Video));
            launcherVideoView.setOnPreparedListener(this);
            launcherVideoView.setOnErrorListener(this);
        }
    }

    /**
     * Enabling marks navigation ready and makes the hotspot enter the app at once, whether or not
     * the video has finished. The visible skip image appears only when show_skip_button is true,
     * but the hotspot works either way.
     */
    private void setSkipOption(boolean skipMode) {
        Logger.d(TAG, "--IntroActivity - setSkipOption() enabled: " + skipMode);

        if (skipMode) {

            mReadyToNavigate = true;

            if (getResources().getBoolean(R.bool.show_skip_button)) {
                dummySkipVideo.setVisibility(View.VISIBLE);
            }

            skipVideoHotspot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHelper.enterApplication(IntroActivity.this, true);
                }
            });

        } else {
            skipVideoHotspot.setOnClickListener(null);
            dummySkipVideo.setVisibility(View.GONE);
        }

    }

    /**
     * A connectivity change re-checks API state, so skipping can become available without waiting
     * for an init callback.
     */
    @Override
    public void notifyConnectionChange(boolean networkAvailability) {

        if (APIController.getInstance().isAPIset()) {
            setSkipOption(true);
        }

        super.notifyConnectionChange(networkAvailability);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is applied before setContentView so the layout inflates in that orientation.
        if (getResources().getBoolean(R.bool.preferred_orientation_enabled)) {
            setPreferredOrientation();
        }
        getResources().getString(R.string.facebook_app_id);
        setContentView(R.layout.intro_activity);

        launcherVideoView = (VideoView) findViewById(R.id.launcherVideoView);
        skipVideoHotspot = findViewById(R.id.skipVideoHotspot);
        placeholderView = findViewById(R.id.placeholderView);

        dummySkipVideo = (ImageView) findViewById(R.id.skipVideo);
        TextView copyright = (TextView) findViewById(R.id.copyright);
        int yearOfCopy = Calendar.getInstance().get(Calendar.YEAR);
        copyright.setText(String.format(getString(R.string.copyright), yearOfCopy));

        playIntroVideo();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "--IntroActivity - onResume()");

        // Each resume starts with skipping off until the API state is checked again.
        setSkipOption(false);

        AnalyticsController.setPageArea("native non-member");
        Event analyticsEvent = new Event("native intro::native intro::native intro::native intro animation");
        AnalyticsController.trackEvent(analyticsEvent, EnumSet.of(AnalyticsController.AnalyticsType.LEGACY));

        APIInitHelper apiInitHelper = new APIInitHelper(this, this);
        // The results arrive through onInitSuccess, onInitError, onLoginSuccess and onLoginError
        // below.
        apiInitHelper.requestEnumerate();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback follows window focus: it starts when focus is gained and pauses when it is
        // lost.
        if (launcherVideoView != null && hasFocus) {
            launcherVideoView.start();
        } else if (launcherVideoView != null && !hasFocus) {
            launcherVideoView.pause();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Logger.e(TAG, String.format("Error(%d,%d", what, extra));

        // Returning true stops MediaPlayer from also calling onCompletion. The first error sets the
        // video up again and plays it; a repeated one counts as the end of the video.
        if (mVideoRetried) {
            onCompletion(mp);
            return true;
        }
        mVideoRetried = true;
        mp.reset();
        playIntroVideo();
        // Started here because window focus does not change during a retry, so
        // onWindowFocusChanged would not start it.
        launcherVideoView.start();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Seeks to 1 ms, then clears the view's background after 150 ms and hides the placeholder
        // after 600 ms.
        mp.seekTo(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launcherVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 150);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholderView.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsVideoDone = true;
        tryEnteringApplication();
    }

    @Override
    public boolean tryLogin() {
        return true;
    }


    @Override
    public void onLoginError() {
        // A login error still tries to enter; entry still needs both the finished video and
        // readiness.
        tryEnteringApplication();
    }

    @Override
    public void onLoginSuccess() {
        Logger.i(TAG, "onLoginSuccess");
        tryEnteringApplication();
    }

    @Override
    public void onInitError(String e) {
        Logger.i(TAG, "onInitError");

        // Reported only while the activity is active and the network is up; no entry is attempted,
        // so navigation waits for another callback or for the skip hotspot.
        if (!isFinishing() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
            CalleRelApplication.handleException(e, true);
        }
    }

    @Override
    public void onInitSuccess() {
        Logger.i(TAG, "onInitSuccess");
        tryEnteringApplication();
    }


    /**
     * Example: the video ends first while the API is not set, so mIsVideoDone is true but
     * mReadyToNavigate is false and nothing happens; a later onInitSuccess sees isAPIset() true,
     * setSkipOption(true) sets readiness, and the app is entered.
     */
    public void tryEnteringApplication() {

        Logger.d(TAG, "--IntroFragment - Video: onCompletion");

        if (APIController.getInstance().isAPIset()) {
            setSkipOption(true);
        }

        if (mIsVideoDone && mReadyToNavigate) {
            NavigationHelper.enterApplication(this, true);
        }


    }


}
