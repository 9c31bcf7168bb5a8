/*
 * Offline screen inside the app shell: it shows OfflineFragment and swaps the navigation for a
 * single home button. Pressing home while the network is up routes the user by state: to the intro
 * when no API is set, to login without a valid session, or otherwise to the limited-parent or
 * student home depending on whether the master account is a demo account. It then finishes this
 * activity. While still offline, pressing home just reloads OfflineFragment.
 */
package com.torvono.earlylearningacademy.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;

public class OfflineActivity extends GenericShellActivity {

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkStatusBroadcastReceiver.isNetworkConnected()) {
                Intent intent;
                if ( APIController.getInstance().isAPIset() ) {
                    if ( SessionController.isSessionValid() ) {
                        if ( SessionController.getInstance().getMasterAccountUser().isDemoAccount() ) {
                            intent = NavigationHelper.getLimitedParentIntent();
                        } else {
                            intent = NavigationHelper.getStudentHomeIntent();
                        }
                       startActivity(intent);
                    } else {
                        NavigationHelper.launchLogin(OfflineActivity.this, null);
                    }
                } else {
                    NavigationHelper.gotoIntro(OfflineActivity.this);
                }
                finish();
            } else {
                // Still offline, so the content is reset to the offline menu, for instance after a
                // game was opened from it.
                replaceContentFragment(new OfflineFragment());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        replaceContentFragment(new OfflineFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached in onResume, so the home button is rebound each time the activity returns to
        // the front.
        getNavigation().setHomeClickListener(homeClickListener);
    }

    /**
     * Reports that neither a session nor a connection is needed, since this screen is shown when
     * they are missing.
     */
    @Override
    public boolean isSessionRequired() {
        return false;
    }

    @Override
    public boolean isConnectionRequired() {
        return false;
    }

    @Override
    protected void setDefaultNavigation() {
        navigation = new ABCNavigation(this, new String[]{"home"}, new String[0]);
        menuContainer.addView(navigation);
    }

    @Override
    public void notifyConnectionChange(boolean connected) {
        super.notifyConnectionChange(connected);
    }
}
