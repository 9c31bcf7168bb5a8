/*
 * Lets the user switch which account user is active, or log out. Building the view starts a
 * session refresh; when it succeeds, setUserImages puts the master account user in the primary
 * slot and adds an avatar and name column for every other user. Tapping an eligible avatar goes
 * through onUserSelected, which may first ask for a password with PopupPassword. trySwitchUser
 * then calls SessionController.switchToUser and replaces the host GenericShellActivity's content
 * with the matching screen. isActionInProgress is shared by user switching and logout, so repeat
 * taps are ignored while one request is pending.
 */
package com.torvono.earlylearningacademy.popups;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.WelcomeController;
import com.torvono.earlylearningacademy.gui.RoundedNetworkImageView;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.parentHome.AssessmentCenterDTO;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.Map;

public class PopupSwitchUser extends PopupDialogFragment {
    /**
     * Also used by PopupPassword, so both dialogs are shown under this same fragment tag.
     */
    private static final String TAG = PopupSwitchUser.class.getName();

    private RoundedNetworkImageView mPrimaryUser;
    private TextView mPrimaryUserName;
    private LinearLayout mSelectUserContainer;
    private Button mLogoutButton;
    /**
     * Set when a switch or logout starts. It is cleared on switch error or failure, or 500 ms
     * after the password popup appears. It stays set after a successful switch, because the dialog
     * closes then.
     */
    private boolean isActionInProgress;

    public static PopupSwitchUser newInstance() {
        PopupSwitchUser frag = new PopupSwitchUser();
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_switch_user, container, false);

        mPrimaryUser = (RoundedNetworkImageView) v.findViewById(R.id.primaryUser);
        mPrimaryUserName = (TextView) v.findViewById(R.id.primaryUserName);
        mSelectUserContainer = (LinearLayout) v.findViewById(R.id.selectUserContainer);

        mLogoutButton = (Button) v.findViewById(R.id.logoutButton);
        mLogoutButton.setText(R.string.logout);
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutButton();
            }
        });

        // refresh the session, then show the account's users
        SessionController.getInstance().refreshSession(new SessionController.Listener() {

            @Override
            public void onSuccess(String response) {
                // Users are listed only after the refresh succeeds; until then the primary slot
                // and the user container are empty.
                setUserImages();
                SessionController.getInstance().cleanMessage();
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // On failure the error goes to the application-wide handler, and the popup stays
                // open with no users listed.
                CalleRelApplication.handleException(failure.message, false);
            }

        }, false);

        // One TextView variable is reused to set the title, primary-user and select-user labels in
        // turn.
        TextView txtTitle=(TextView) v.findViewById(R.id.userTitle);
        txtTitle.setText(R.string.popup_user_title);

        txtTitle=(TextView) v.findViewById(R.id.userPrimary);
        txtTitle.setText(R.string.popup_user_primary);

        txtTitle=(TextView) v.findViewById(R.id.userSelect);
        txtTitle.setText(R.string.popup_user_select);

        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored and TAG is used instead.
        super.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void setUserImages() {
        // The refresh callback may arrive after the fragment is detached; getActivity and
        // getResources below need it attached.
        if (isAdded()) {
            Activity activity = getActivity();

            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            Map<String, UserDTO> users = SessionController.getInstance().getUsers();

            // The order of the added columns follows the map's value iteration order; only the
            // master account user goes into the primary slot.
            for (UserDTO user : users.values()) {
                // A null or empty first name becomes "" so that setText always gets a string.
                String firstName = Utils.isEmpty(user.firstName) ? "" : user.firstName;

                // Compares against the master user's id, which must be non-null or equals throws.
                if (SessionController.getInstance().getMasterAccountUser().userId.equals(user.userId)) {
                    mPrimaryUser.setDefaultImageResId(R.drawable.no_user);
                    mPrimaryUser.setImageUrl(user.avatarUrl, imageLoader);
                    mPrimaryUser.setTag(user.userId);
                    // do not allow if the user is a demo account or the switch to parent access toggle is false
                    if (!user.isDemoAccount() &&
                            getResources().getBoolean(R.bool.switch_to_parent_enabled)) {
                        // Even when allowed here, setUserOnClickListener may still leave the
                        // avatar without a click handler.
                        setUserOnClickListener(mPrimaryUser, user);
                    }
                    mPrimaryUserName.setText(firstName);
                }
                else {
                    RoundedNetworkImageView secondaryUser = new RoundedNetworkImageView(activity);
                    secondaryUser.setDefaultImageResId(R.drawable.no_user);
                    secondaryUser.setImageUrl(user.avatarUrl, imageLoader);
                    // The tag carries the userId that onUserSelected reads back with getTag.
                    secondaryUser.setTag(user.userId);

                    // A 100 dp square avatar, converted to pixels for the current screen density.
                    int dimen=DisplayHelper.toPx(100);
                    secondaryUser.setLayoutParams(new LinearLayout.LayoutParams(dimen, dimen));

                    setUserOnClickListener(secondaryUser, user);

                    TextView secondaryUserName = new TextView(activity);
                    // Reuses the primary name's layout params object so secondary names lay out
                    // the same way.
                    secondaryUserName.setLayoutParams(mPrimaryUserName.getLayoutParams());
                    secondaryUserName.setTextAppearance(activity, R.style.TextPopup_Secondary);
                    secondaryUserName.setText(firstName);

                    LinearLayout userInfoContainer = new LinearLayout(activity);
                    userInfoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    userInfoContainer.setOrientation(LinearLayout.VERTICAL);

                    userInfoContainer.addView(secondaryUser);
                    userInfoContainer.addView(secondaryUserName);

                    // Each non-master user gets its own vertical column with the avatar above the
                    // name.
                    mSelectUserContainer.addView(userInfoContainer);
                }
            }
        }
    }

    private void setUserOnClickListener(View view, final UserDTO user) {
        // A click handler is attached only when the master account is not expired and the user is
        // not already the current one; otherwise the avatar ignores taps. Tapping the current
        // user's own avatar does nothing.
        if (!SessionController.getInstance().getMasterAccountUser().isExpiredAccount() &&
                !user.userId.equals(SessionController.getInstance().getCurrentUser().userId)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserSelected(v);
                }
            });
        }
    }

    private void onUserSelected(final View v) {
        // Taps are dropped while a switch, password prompt or logout is in progress.
        if (!isActionInProgress) {
            final SessionController sessionController = SessionController.getInstance();

            isActionInProgress = true;

            // The tag is the userId string set in setUserImages.
            final String userId = (String) v.getTag();
            boolean currentUserAuthorized = sessionController.currentUserIsAuthorized();
            boolean userPasswordRequired = sessionController.isPasswordRequired(userId);

            // A password is asked only when the current user is not authorized and the target
            // requires one. For example, a non-authorized current user picking a protected user
            // gets the prompt, while an authorized user switches directly.
            if (!currentUserAuthorized && userPasswordRequired) {
                PopupPassword popupPassword = PopupPassword.newInstance();
                popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                    @Override
                    public void onPasswordValid() {
                        trySwitchUser(userId);
                    }
                });
                popupPassword.show(getActivity().getSupportFragmentManager(), null);

                // The flag is cleared 500 ms after the prompt is shown, not when the prompt
                // resolves, so avatars accept taps again while it is open or after it is closed.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        isActionInProgress=false;
                    }
                }, 500 );
            } else {
                // Switching directly keeps the flag set until trySwitchUser's callback clears it
                // or the dialog closes.
                trySwitchUser(userId);
            }
        }
    }

    private void trySwitchUser(String userId) {
        SessionController.getInstance().switchToUser(userId, new SessionController.Listener() {

            @Override
            public void onSuccess(String response) {
                SessionController sessionController = SessionController.getInstance();
                AssessmentCenterDTO assess=sessionController.getAssessmentCenter();
                // The assessment center takes priority when it exists, grants access, and the
                // master account is expired; otherwise the current user's authorization picks
                // parent or student home.
                if(assess!=null && assess.assessmentCenterInfo.hasAccess
                    && sessionController.getMasterAccountUser().isExpiredAccount()){
                    NavigationHelper.launchAssessmentCenter(getActivity());
                } else if (sessionController.currentUserIsAuthorized()) {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(new ParentHomeFragment(), FragmentFlags.ROOT);
                } else {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(StudentHomeFragment.newInstance());
                }

                // Dismissed after the navigation step; isActionInProgress stays set because the
                // popup is closing.
                dismiss();
            }

            @Override
            public void onError(Exception error) {
                // Runs the listener's base error handling first, then re-enables taps and closes
                // the popup.
                super.onError(error);
                isActionInProgress = false;
                dismiss();
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // Re-enables taps, reports the failure message through the application-wide
                // handler, and closes the popup.
                isActionInProgress = false;
                CalleRelApplication.handleException(failure.message, false);
                dismiss();
            }

        });
    }

    public void logoutButton() {
        if (!isActionInProgress) {
            isActionInProgress = true;

            // Tracked and the background time saved before the logout request is sent.
            AnalyticsController.trackLinkClick("native change user:logout");
            WelcomeController.getInstance().saveBackgroundTime();

            // Only success is overridden here; any other outcome uses the listener's base
            // behaviour.
            SessionController.getInstance().logout(new SessionController.Listener() {
                @Override
                public void onSuccess(String response) {
                    // Opens the non-member screen, closes the popup, then resets the host; the
                    // cast below requires a GenericShellActivity host.
                    NavigationHelper.launchNonMember(getActivity());

                    dismiss();

                    // reset all instances of the GenericShellActivity
                    ((GenericShellActivity)getActivity()).resetActivity();
                }

            });

        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();
        // The change-user screen event is stored as a LEGACY-typed copy in the inherited
        // mEventList.
        Event event = new Event("native member::native change user::native change user::native change user popup");

        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

}
