/*
 * Shows the shared Unity player on its "AppInit" scene, then sends the user on the first time the
 * fragment resumes. With a master account in the session it goes to that account's login
 * destination, otherwise to the non-member area.
 */
package com.torvono.earlylearningacademy.unity;

import android.os.Bundle;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;

/**
 * First screen of MainActivity after login or relogin: starts the player on its init scene, then
 * routes once to the master account's login destination.
 */
public class AppInitFragment extends UnityFragment {
    /**
     * Stays true for the life of this instance, so coming back to the fragment later does not
     * route again.
     */
    private boolean mRouted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it replaces any scene read from arguments; unless
        // arguments supplied a param, LoadScene gets the plain "AppInit".
        mScene = "AppInit";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRouted) {
            return;
        }
        mRouted = true;
        UserDTO master = SessionController.getInstance().getMasterAccountUser();
        if (master != null) {
            NavigationHelper.handleGoToNavigation((GenericActivity) getActivity(), master.mLoginGoTo, false);
        } else {
            NavigationHelper.launchNonMember(getActivity());
        }
    }
}
