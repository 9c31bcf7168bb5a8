/*
 * Opens the url extra of its intent in a WebFragment inside the app shell, closing at once if
 * there is no url. On each resume, if the master account user's account has expired, the shell
 * navigation is locked down: for pages with assessments, home, about-me and back all open an
 * expired-account popup; otherwise the home listener is cleared and the menu hidden.
 */
package com.torvono.earlylearningacademy.web;

import android.os.Bundle;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;

public class ShellWebActivity extends GenericShellActivity {
    private static final String TAG = ShellWebActivity.class.getSimpleName();
    private boolean hasAssessment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the inherited stopActivityLoading flag is set.
        if (!stopActivityLoading) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("url")) {
                String url = extras.getString("url");
                // Defaults to false when the extra is absent; onResume uses it to choose how to
                // lock navigation.
                hasAssessment = extras.getBoolean("hasAssessments", false);
                Logger.d(TAG, "Opening url in app shell: " + url);
                replaceContentFragment(WebFragment.builder().initUrl(url).injectKeyboardJS(true).build(), FragmentFlags.SINGLE_INSTANCE);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so an account that expires while the app is open is locked down
        // the next time this screen returns.
        if (SessionController.getInstance().getMasterAccountUser().isExpiredAccount()) {
            ABCNavigation nav = getNavigation();
            if (hasAssessment) {
                // One listener serves all three buttons, so each of them shows the same popup
                // sized by DisplayHelper.
                View.OnClickListener assessmentLockoutListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebFragment frag = WebFragment.builder().initUrl(getString(R.string.popupExpiredAccount)).build();
                        showPopup(frag, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                    }
                };
                nav.setHomeClickListener(assessmentLockoutListener);
                nav.setAboutMeClickListener(assessmentLockoutListener);
                nav.setBackClickListener(assessmentLockoutListener);
                nav.hideMenuOptions();
            } else {
                nav.setHomeClickListener(null);
                nav.hideMenu();
                nav.hideMenuOptions();
            }
        }
    }
}
