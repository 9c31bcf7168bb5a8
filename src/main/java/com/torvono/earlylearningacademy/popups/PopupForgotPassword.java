package com.torvono.earlylearningacademy.popups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PopupForgotPassword.
 */
public class PopupForgotPassword extends PopupDialogFragment {
    /**
     * The Constant TAG.
     */
    private static final String TAG = PopupForgotPassword.class.getSimpleName();

    /**
     * The m wrapper.
     */
    public LinearLayout mWrapper;

    /**
     * The m form container.
     */
    public LinearLayout mFormContainer;

    /**
     * The m email.
     */
    public EditText mEmail;

    /**
     * The m message.
     */
    public TextView mMessage;

    /**
     * The m error message.
     */
    public TextView mErrorMessage;

    /**
     * The m send button.
     */
    public Button mSendButton;

    /**
     * The m fade in animation.
     */
    private Animation mFadeInAnimation;

    /**
     * The m fade out animation.
     */
    private Animation mFadeOutAnimation;

    /**
     * The m error animation.
     */
    private Animation mErrorAnimation;

    /**
     * The handler.
     */
    private final Handler handler = new Handler();

    /**
     * Closes the popup after a successful send. Allowing state loss, it also closes a popup whose
     * activity went to the background meanwhile.
     */
    private final Runnable dismissAfterSuccess = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Instantiates a new popup forgot password.
     */
    // Empty constructor is required for DialogFragment
    // Make sure not to add arguments to the constructor
    // Use `newInstance` instead as shown below
    public PopupForgotPassword() {
    }

    /**
     * A new instance for fragment PopupForgotPassword.
     *
     * @return the popup forgot password
     */
    public static PopupForgotPassword newInstance() {
        // No arguments are set. All state lives in the views that onCreateView builds.
        PopupForgotPassword frag = new PopupForgotPassword();

        return frag;
    }

    /**
     * On create view.
     *
     * @param inflater
     *          the inflater
     * @param container
     *          the container
     * @param savedInstanceState
     *          the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(
                R.layout.popup_forgot_password,
                container,
                false);

        mEmail = (EditText) v.findViewById(R.id.email);
        mErrorMessage = (TextView) v.findViewById(R.id.errorMessage);
        mMessage = (TextView) v.findViewById(R.id.message);
        mFormContainer = (LinearLayout) v.findViewById(R.id.formContainer);
        mWrapper = (LinearLayout) v.findViewById(R.id.wrapper);
        mSendButton = (Button) v.findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendButton();
                }
            });

        return v;
    }

    /**
     * Show.
     *
     * @param manager
     *          the manager
     * @param tag
     *          the tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    /**
     * On create.
     *
     * @param savedInstanceState
     *          the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Animations are loaded once per fragment instance and reused for every error and fade.
        mErrorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);

        // Fade out animation - profile icon
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // Fill-after keeps the faded-out state when the animation ends instead of snapping back.
        mFadeOutAnimation.setFillAfter(true);

        // Fade in animation - profile icon
        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mFadeInAnimation.setFillAfter(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup closed or destroyed before then is not dismissed again.
        handler.removeCallbacks(dismissAfterSuccess);
    }

    /**
     * On dismiss.
     *
     * @param dialog
     *          the dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the loading screen before dismissing, so it does not stay up if the popup closes
        // while a request is pending.
        hideLoading();
        super.onDismiss(dialog);
    }

    /**
     * Success.
     *
     * @param msg
     *          the msg
     */
    private void success(String msg) {
        // Collapses the form and reveals the message, then dismisses itself after 3000 ms (3
        // seconds).
        Utils.collapse(mWrapper);
        mMessage.setText(msg);
        Utils.expand(mMessage);
        handler.postDelayed(dismissAfterSuccess, 3000);
    }

    /**
     * Error.
     *
     * @param message
     *          the message
     */
    private void error(String message) {
        ((GenericActivity) getActivity()).hideLoadingScreen();
        // The line above casts the host directly, unlike hideLoading, so this path requires an
        // attached GenericActivity.
        mEmail.setBackgroundResource(R.drawable.text_edit_error_background);
        mFormContainer.startAnimation(mErrorAnimation);
        mErrorMessage.setText(message);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Hide keyboard.
     */
    private void hideKeyboard() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether or not it was shown implicitly.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
    }

    /**
     * Hide loading.
     */
    private void hideLoading() {
        final Activity activity = getActivity();

        // The activity is null once the fragment is detached, and only a GenericActivity has a
        // loading screen. Otherwise this does nothing.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof GenericActivity) {
                ((GenericActivity) activity).hideLoadingScreen();
            }
        }
    }

    /**
     * Show loading.
     */
    private void showLoading() {
        final Activity activity = getActivity();

        // Same guards as hideLoading.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof GenericActivity) {
                ((GenericActivity) activity).showLoadingScreen();
            }
        }
    }

    /**
     * Send button.
     */
    private void sendButton() {
        // The text is captured here, and getParams sends this final copy rather than the live
        // field.
        final String login = mEmail.getText().toString();
        if (Utils.isValidEmail(login)) {
            String requestUrl = Config.getInstance().constructUrl(getString(R.string.forgotPassword));
            requestUrl = Utils.withInternationalCookie(requestUrl);

            Logger.d(TAG, "requestUrl: " + requestUrl);

            // Send the forgot password request for the entered e-mail.
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the popup has been detached. Touching
                            // views or resources then would fail, so the response is dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            // Starts as an empty object, so a body that is not valid JSON has no
                            // "status" key. The lookup below then throws and returns without
                            // showing success.
                            JSONObject json = new JSONObject();
                            try {
                                json = new JSONObject(response);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // From here on the keyboard is hidden whenever the e-mail field loses
                            // focus.
                            mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus) {
                                        hideKeyboard();
                                    }
                                }
                            });

                            // The loading screen is hidden before any outcome is shown, on both
                            // the error and the success path.
                            hideLoading();
                            if (response != null) {                                
                                try {
                                    final String status = json.getString("status");
                                    // Only an explicit "ERR" status counts as failure. Any other
                                    // status value falls through to success.
                                    if ("ERR".equals(status)) {
                                        error(getString(R.string.no_email_error));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // A missing status ends the handler with the loading screen
                                    // hidden and no message shown.
                                    Logger.e(TAG, e.getMessage());
                                    return;
                                }
                            }

                            hideKeyboard();
                            success(getString(R.string.popup_forgot_password_message));
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    // On a network or HTTP error the loading screen is hidden, but no message is
                    // shown and the form stays open.
                    hideLoading();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form parameters in the POST body.
                    Map<String, String> params = new HashMap<>();
                    params.put("subby", "xml");
                    params.put("login", login);
                    
                    return params;
                }
            };

            VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
            // Loading is shown after queueing. Volley delivers responses on the main thread, so
            // hideLoading cannot run before this line.
            showLoading();
        } else {
            // An invalid address never reaches the network: the error is shown and focus returns
            // to the field.
            error(getString(R.string.invalid_email));
            mEmail.requestFocus();
        }
    }
}
