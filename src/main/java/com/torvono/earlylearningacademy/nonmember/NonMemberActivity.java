/*
 * Shows the non-member web site in a WebFragment and, each time the app returns to the foreground,
 * re-runs API initialisation, moving into the main application once init or login succeeds.
 * onCreate picks the start URL, loads the fragment and registers this activity as a background
 * listener, which onDestroy undoes. On each foreground event a fresh APIInitHelper requests an
 * enumerate, and its outcome arrives through the APIInitListener methods, every one of which hides
 * the loading screen. Facebook app-event activation is switched on in onResume and off in onPause
 * when the tracking flag resource is set.
 */
package com.torvono.earlylearningacademy.nonmember;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.facebook.AppEventsLogger;

public class NonMemberActivity extends GenericActivity implements APIInitListener, CalleRelApplication.BackgroundListener {

    /**
     * Request code checked in onActivityResult; results under any other code fall through the
     * switch untouched.
     */
    public static final int VIDEO_PLAYER = 1;
    public static String TAG = NonMemberActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the status bar visible: the force-not-fullscreen flag is added and the fullscreen
        // flag cleared, whatever the window inherited.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getResources().getBoolean(R.bool.preferred_orientation_enabled)) {
            setPreferredOrientation();
        }
        // The default page comes from resources; an intent extra named "url" replaces it whenever
        // the key is present, even if its value is null.
        String url = getString(R.string.nonMemberHomePage);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
        }
        setContentView(R.layout.non_member_activity);
        setLoadingScreenBackgroundColor(getResources().getColor(android.R.color.transparent));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.nonmember_content,
                        WebFragment.builder()
                                .initUrl(url)
                                .injectKeyboardJS(true)
                                .blockDoubleTap(true)
                                .build()
                )
                .commit();

        // Paired with removeBackgroundListener in onDestroy; onBecameForeground below is the
        // callback this registration drives.
        CalleRelApplication.getInstance().addBackgroundListener(this);
        DisplayHelper.getInstance().setContentDimension(
                GenericShellActivity.ContentMode.WO_SHELL_FIT_SCREEN,
                isFullScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.fb_tracking_enabled)) {
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getResources().getBoolean(R.bool.fb_tracking_enabled)) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case VIDEO_PLAYER:
                // Only a successful player result is forwarded, with its filename and progress
                // extras passed to notifyVideoPlayerClosed.
                if (resultCode == RESULT_OK) {
                    notifyVideoPlayerClosed(
                            data.getStringExtra("filename"),
                            data.getStringExtra("progress")
                    );
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalleRelApplication.getInstance().removeBackgroundListener(this);
    }

    // APIInitListener overrides

    @Override
    public boolean tryLogin() {
        // Returns true on every call, with no check of any state.
        return true;
    }

    @Override
    public void onLoginError() {
        Logger.i(TAG, "onLoginError");
        hideLoadingScreen();
    }

    @Override
    public void onLoginSuccess() {
        Logger.i(TAG, "onLoginSuccess");
        hideLoadingScreen();
        NavigationHelper.enterApplication(this, false);
    }

    @Override
    public void onInitError(String errorMessage) {
        Logger.i(TAG, "onInitError");
        hideLoadingScreen();
        // If we're not finishing and device is online
        if (!isFinishing() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
            // Errors raised while the activity is closing or the device is offline are only logged
            // above and go no further.
            CalleRelApplication.handleException(errorMessage, true);
        }
    }

    @Override
    public void onInitSuccess() {
        Logger.i(TAG, "onInitSuccess");
        hideLoadingScreen();
        NavigationHelper.enterApplication(this, false);
    }

    @Override
    public void onBecameForeground() {
        // A new helper is built on every foreground event, with this activity passed as both
        // arguments so its callbacks come back to the listener methods above.
        APIInitHelper apiInitHelper = new APIInitHelper(this, this);
        apiInitHelper.requestEnumerate();
    }

    @Override
    public void onBecameBackground() {
    }
}
