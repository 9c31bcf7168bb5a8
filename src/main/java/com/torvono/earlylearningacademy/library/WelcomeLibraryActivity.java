/*
 * Shows the library welcome web page as the root content fragment and reacts to the application
 * returning to the foreground. Each time it does, a loading screen is shown and API enumeration is
 * requested with this activity as listener. Init success or login success hides the loading screen
 * and enters the application; either error only hides it, and an init error is reported only while
 * the activity is active and the network is connected. The background listener is added in
 * onCreate and removed in onDestroy, so foreground callbacks stop once the activity is destroyed.
 */
package com.torvono.earlylearningacademy.library;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class WelcomeLibraryActivity extends GenericShellActivity implements APIInitListener, CalleRelApplication.BackgroundListener {

    private static final String TAG = WelcomeLibraryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebFragment welcomeWebView = WebFragment.builder().initUrl(getString(R.string.library_welcome)).build();
        replaceContentFragment(welcomeWebView, FragmentFlags.ROOT);
        CalleRelApplication.getInstance().addBackgroundListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalleRelApplication.getInstance().removeBackgroundListener(this);

    }

    @Override
    protected void setDefaultNavigation() {
        // Built with two empty string arrays and added to the menu container.
        navigation = new ABCNavigation(this, new String[0], new String[0]);
        menuContainer.addView(navigation);
    }

    @Override
    public void onBecameForeground() {
        // The loading screen stays up until one of the init or login callbacks hides it.
        showLoadingScreen();
        APIInitHelper apiInitHelper = new APIInitHelper(this, this);
        apiInitHelper.requestEnumerate();
    }

    @Override
    public void onBecameBackground() {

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
    public void onInitError(String e) {
        Logger.i(TAG, "onInitError");
        hideLoadingScreen();

        if (!isFinishing() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
            CalleRelApplication.handleException(e, true);
        }
    }

    @Override
    public void onInitSuccess() {
        Logger.i(TAG, "onInitSuccess");
        hideLoadingScreen();
        NavigationHelper.enterApplication(this, true);
    }
}
