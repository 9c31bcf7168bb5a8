/*
 * Hosts the login screen. onCreate first starts an enumerate request through APIInitHelper, with
 * this activity as its listener. It then runs the orientation check, and unless loading was
 * stopped it inflates the layout, registers for foreground and background callbacks and places a
 * LoginFragment built from the intent's message. Init success and login success both hide the
 * loading screen and enter the application. An init error only hides it, and it reports the
 * message only while the activity is alive and the network is connected; each return to the
 * foreground repeats the enumerate request.
 */
package com.torvono.earlylearningacademy.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;

public class LoginActivity extends GenericActivity implements APIInitListener, CalleRelApplication.BackgroundListener {
    public static final String EXTRA_KEY_MESSAGE = "message";
    private static String TAG = LoginActivity.class.getSimpleName();

    private FrameLayout mLoginFragmentContainer;
    private String mMessage;
    private APIInitHelper mAPIInitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mAPIInitHelper = new APIInitHelper(this, this);
        // The request is sent before the orientation check, so it goes out even when loading stops
        // below.
        this.mAPIInitHelper.requestEnumerate();

        // With |= the flag stays true once set; setPreferredOrientation can add a stop but can
        // never clear one.
        stopActivityLoading |= setPreferredOrientation();
        if (!stopActivityLoading) {
            setContentView(R.layout.login_activity);
            mLoginFragmentContainer = (FrameLayout) findViewById(R.id.loginFragmentContainer);
            // The listener is added only when the screen loads, while onDestroy removes it in
            // every case.
            CalleRelApplication.getInstance().addBackgroundListener(this);
            setContent();
        }
    }

    @Override
    public boolean isSessionRequired() {
        // A session is required only while APIController reports that no API is set.
        return !APIController.getInstance().isAPIset();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getExtras read this intent's message instead of the one
        // from the first launch.
        setIntent(intent);
        setContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalleRelApplication.getInstance().removeBackgroundListener(this);
    }

    private void setContent() {
        getExtras();
        // With no extras the message is "". If extras exist without the key, getString yields
        // null, and the fragment's getString with a default then turns that into "".
        LoginFragment frag = LoginFragment.newInstance(mMessage);
        // replace rather than add, so each onNewIntent swaps the fragment instead of stacking
        // another one.
        getSupportFragmentManager().beginTransaction().replace(mLoginFragmentContainer.getId(), frag).commit();

    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMessage = extras.getString(EXTRA_KEY_MESSAGE);
        } else {
            mMessage = "";
        }
    }

    @Override
    public boolean tryLogin() {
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
        NavigationHelper.enterApplication(this, true);
    }

    @Override
    public void onInitError(String message) {
        Logger.i(TAG, "onInitError");
        hideLoadingScreen();
        // When the activity is finishing or offline, the error is dropped silently after the
        // loading screen is hidden.
        if (!isFinishing() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
            CalleRelApplication.handleException(message, true);
        }
    }

    @Override
    public void onInitSuccess() {
        Logger.i(TAG, "onInitSuccess");
        hideLoadingScreen();
        NavigationHelper.enterApplication(this, true);
    }

    @Override
    public void onBecameForeground() {
        // Coming back to the foreground asks for the enumerate data again, and the result again
        // arrives through onInitSuccess or onInitError.
        mAPIInitHelper.requestEnumerate();
    }

    @Override
    public void onBecameBackground() {
    }
}
