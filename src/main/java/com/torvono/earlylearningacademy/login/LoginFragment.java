/*
 * Login form that is shown either full screen or as a dialog layout, chosen by the popup argument.
 * newInstance stores the message and popup flag as arguments, and onCreateView reads them,
 * inflates the matching layout and binds views and listeners. The full-screen-only views are bound
 * only when not a popup. onActivityCreated then sets the texts from resources and loads the error
 * animation. tryLogin checks the fields, calls SessionController.login and routes the outcome
 * either to NavigationHelper or to handleLoginFailure. A failure paints both fields with the error
 * background, shows the text in the error colour and plays the animation.
 */
package com.torvono.earlylearningacademy.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.debug.DebugActivity;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupForgotPassword;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.TimeoutError;

public class LoginFragment extends GenericFragment implements View.OnClickListener {
    private static String TAG = LoginFragment.class.getSimpleName();

    private TextView loginMessage;
    private EditText emailEditText;
    private TextView emailLabel;
    private EditText passwordEditText;
    private TextView passwordLabel;
    private Button loginButton;
    private TextView forgotPasswordButton;
    private LinearLayout loginInputContainer;
    private TextView existingMembersTextView;
    private Button learnMoreButton;
    private TextView notAMemberYet;
    private ImageView welcomeImageView;
    private Button qaSettingsButton;
    private ImageView logo;

    /**
     * message and isPopup are read from the arguments in onCreateView, and errorAnimation is
     * loaded in onActivityCreated for handleLoginFailure.
     */
    private String message;
    private boolean isPopup;
    private Animation errorAnimation;

    /**
     * Defaults to the full-screen layout.
     */
    public static LoginFragment newInstance(String message) {
        return newInstance(message, false);
    }

    public static LoginFragment newInstance(String message, boolean isPopup) {
        LoginFragment frag = new LoginFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreateView reads back.
        args.putString("message", message);
        args.putBoolean("popup", isPopup);
        frag.setArguments(args);
        return frag;
    }


    @Override
    protected void configureAnalytics() {
        // A popup passes "" to the base configuration and adds " popup" to the event name. A
        // LEGACY copy of the event goes into the inherited mEventList.
        super.configureAnalytics(isPopup ? "" : "native non-member" );
        Event event = new Event("native non-member::native ela::native login::native login" + (isPopup ? " popup" : ""));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, message keeps its default and isPopup stays false, so the full layout
        // is used.
        if (args != null) {
            message = args.getString("message", "");
            isPopup = args.getBoolean("popup", false);
        }

        int layoutId = R.layout.login_fragment;
        if (isPopup) {
            layoutId = R.layout.login_fragment_dialog;
        }

        View root = inflater.inflate(layoutId, container, false);

        loginMessage = (TextView) root.findViewById(R.id.loginMessage);

        emailEditText = (EditText) root.findViewById(R.id.emailEditText);
        // Tapping anywhere on the root background hides the soft keyboard.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        passwordEditText = (EditText) root.findViewById(R.id.passwordEditText);
        loginButton = (Button) root.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        forgotPasswordButton = (TextView) root.findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(this);
        loginInputContainer = (LinearLayout) root.findViewById(R.id.loginInputContainer);
        emailLabel = (TextView) root.findViewById(R.id.emailLabel);
        passwordLabel = (TextView) root.findViewById(R.id.passwordLabel);

        // These views exist only in the full layout and stay null in a popup. Their click
        // listeners are attached only here, so onClick reaches their cases only in full-screen
        // mode.
        if (!isPopup) {
            existingMembersTextView = (TextView) root.findViewById(R.id.existingMembersTextView);
            learnMoreButton = (Button) root.findViewById(R.id.learnMoreButton);
            learnMoreButton.setOnClickListener(this);
            welcomeImageView = (ImageView) root.findViewById(R.id.welcomeImageView);
            qaSettingsButton = (Button) root.findViewById(R.id.qaSettingsButton);
            qaSettingsButton.setOnClickListener(this);
            notAMemberYet = (TextView) root.findViewById(R.id.notAMemberYet);
            logo = (ImageView) root.findViewById(R.id.logo);
            logo.setOnClickListener(this);
        }

        // Underlines the label taken from the layout; onActivityCreated replaces this text later
        // with an underlined resource string.
        SpannableString content = new SpannableString(forgotPasswordButton.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgotPasswordButton.setText(content);

        if (!Utils.isEmpty(message)) {
            // The special message "forgotpwd" opens the forgot-password popup at once instead of
            // showing text; any other non-empty message is shown in the normal message colour.
            if (message.equals("forgotpwd")) {
                forgotPasswordButton();
            } else {
                showLoginMessage(message, false);
            }
        }

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the password field gains focus its text is cleared, so the user has to
                // type the password again.
                if (hasFocus) {
                    if (!passwordEditText.getText().toString().isEmpty()) {
                        passwordEditText.setText("");
                    }
                }
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action starts a login. Returning false marks the action as
                // not consumed, so the system's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryLogin();
                    return false;
                }
                return false;
            }
        });

        return root;
    }

    private void hideKeyboard() {
        // If no view has focus there is no window token to use, so nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        errorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);

        // These calls set each label from string resources and overwrite whatever the layout
        // provided.
        emailEditText.setHint(getString(R.string.login_email_hint));
        passwordEditText.setHint(getString(R.string.password));
        loginButton.setText(getString(R.string.login));
        // Underlined, as onCreateView set it
        SpannableString forgotPassword = new SpannableString(getString(R.string.forgot_password));
        forgotPassword.setSpan(new UnderlineSpan(), 0, forgotPassword.length(), 0);
        forgotPasswordButton.setText(forgotPassword);

        emailLabel.setText(getString(R.string.login_email));
        passwordLabel.setText(getString(R.string.password));

        // The popup layout has none of these views, so touching them there would fail.
        if (!isPopup) {
            existingMembersTextView.setText(getString(R.string.login_existing_members));
            learnMoreButton.setText(getString(R.string.learn_more));
            notAMemberYet.setText(getString(R.string.not_a_member_yet));

            logo.setImageResource(R.drawable.logo);
        }

        // The superclass runs only after every view has its text.
        super.onActivityCreated(savedInstanceState);
    }

    public void forgotPasswordButton() {
        PopupForgotPassword popupForgotPassword = PopupForgotPassword.newInstance();
        // Shown on the activity's fragment manager with no tag.
        popupForgotPassword.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The loading screen is shown first, and every validation failure below hides it again through
     * handleLoginFailure. The checks run in order: both fields empty, then email empty, then
     * password empty. For example, an email with an empty password gives login_error_no_password.
     */
    private void tryLogin() {
        ((GenericActivity) getActivity()).showLoadingScreen();

        String primaryEmail = emailEditText.getText().toString();
        String primaryPassword = passwordEditText.getText().toString();

        if (Utils.isEmpty(primaryEmail) && Utils.isEmpty(primaryPassword)) {
            handleLoginFailure(getString(R.string.login_error_nothing));
        } else if (Utils.isEmpty(primaryEmail)) {
            handleLoginFailure(getString(R.string.login_error_no_email));
        } else if (Utils.isEmpty(primaryPassword)) {
            handleLoginFailure(getString(R.string.login_error_no_password));
        } else {
            // The login runs asynchronously and the listener handles the outcome. A go_to string
            // is passed to NavigationHelper, a failure code becomes an error message, and an
            // exception falls through to the listener's default onError.
            SessionController.getInstance().login(primaryEmail, primaryPassword, new SessionController.Listener() {
                @Override
                public void onNavigateTo(String navigateTo) {
                    NavigationHelper.handleGoToNavigation((GenericActivity) getActivity(), navigateTo, true);
                }

                @Override
                public void onFailure(GenericFailureDTO failure) {
                    handleLoginFailure(failure.code);
                }

                @Override
                public void onError(Exception error) {
                    if (error instanceof TimeoutError) {
                        // The response can arrive after the fragment is detached, so the toast is
                        // shown only while an activity is still attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                    super.onError(error);
                }
            });
        }
    }

    /**
     * The code is mapped to a string resource name, and the text is looked up by that name at
     * runtime. For invalid credentials where the entry is not a valid email but matches
     * Patterns.PHONE (for example 5550100), the name gets the suffix _phone. Every name produced,
     * including its _phone variant, must exist as a string resource, because getIdentifier returns
     * 0 for an unknown name and getString(0) throws.
     */
    private void handleLoginFailure(long errorCode) {
        String email = emailEditText.getText().toString();
        String errorName = APIController.getErrorResource(errorCode);

        // if we have an error with the input of email, and the input is NOT an email, but it
        // is a phone number, then statement "try your phone number" else statement "try your email"
        if (
                errorCode == APIController.ERROR_INVALID_CREDENTIALS
                        && !Utils.isValidEmail(email)
                        && Patterns.PHONE.matcher(email).matches()
                ) {
            errorName = errorName + "_phone";
        }
        handleLoginFailure(getString(getResources().getIdentifier(errorName, "string", getActivity().getPackageName())));
    }

    /**
     * Hides the loading screen, then marks both fields, shows the text in the error colour and
     * plays the error animation on the input container.
     */
    private void handleLoginFailure(String message) {
        ((GenericActivity) getActivity()).hideLoadingScreen();
        emailEditText.setBackgroundResource(R.drawable.text_edit_error_background);
        passwordEditText.setBackgroundResource(R.drawable.text_edit_error_background);

        showLoginMessage(message, true);

        loginInputContainer.startAnimation(errorAnimation);
    }

    private void showLoginMessage(String message, boolean isError) {
        loginMessage.setText(message);
        if (isError) {
            loginMessage.setTextColor(getResources().getColor(R.color.error));
        } else {
            loginMessage.setTextColor(getResources().getColor(R.color.message));
        }
        loginMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The debug, logo and learn-more cases can only fire in
        // full-screen mode, where their listeners are attached.
        switch (v.getId()) {
            case R.id.qaSettingsButton:
                Intent intent = new Intent(getActivity(), DebugActivity.class);
                // NO_HISTORY drops the debug activity from the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            case R.id.logo:
                NavigationHelper.launchNonMember(getActivity());
                break;
            case R.id.forgotPasswordButton:
                forgotPasswordButton();
                break;
            case R.id.loginButton:
                tryLogin();
                break;
            case R.id.learnMoreButton:
                NavigationHelper.launchRegistration(getActivity());
                break;
            // Any other id is ignored.
            default:
        }
    }
}
