/*
 * Asks for a password before a gated action and reports success to a listener the caller must set
 * before showing it. Send checks the typed text with SessionController. Success dismisses the
 * popup and then calls PopupPasswordListener.onPasswordValid. Failure turns the field to its error
 * background and plays the error animation loaded in onCreate. Forgot-password opens
 * PopupForgotPassword and closes this popup. show always registers the dialog under TAG, whatever
 * tag the caller passes.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;

public class PopupPassword extends PopupDialogFragment {
    /**
     * Built from PopupSwitchUser's class name, so this popup is shown under the same fragment tag
     * as PopupSwitchUser.
     */
    private static final String TAG = PopupSwitchUser.class.getName();

    /**
     * Set through setPopupPasswordListener; if it is still null when onCreate runs, the popup
     * closes itself at once.
     */
    private PopupPasswordListener mPopupPasswordListener;
    private EditText mPasswordEditText;
    private Button mSendButton;
    private Button mForgotPassword;
    private CheckedTextView mRememberPasswordCheckBox;
    private Animation mErrorAnimation;

    public static PopupPassword newInstance() {
        PopupPassword frag = new PopupPassword();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_password, container, false);

        mPasswordEditText = (EditText) v.findViewById(R.id.passwordEditText);
        mSendButton = (Button) v.findViewById(R.id.sendButton);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and sent unchanged, including an empty string.
                final String password = mPasswordEditText.getText().toString();
                SessionController.getInstance().checkPasssword(password, new SessionController.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismissing first means the listener's follow-up work, such as switching
                        // user, runs after this popup has started closing.
                        dismiss();
                        mPopupPasswordListener.onPasswordValid();
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        // Nothing in this class restores the normal background, so the error look
                        // stays through later attempts.
                        mPasswordEditText.setBackgroundResource(R.drawable.text_edit_error_background);
                        // Uses the animation loaded in onCreate, which runs before onCreateView,
                        // so it is non-null here.
                        mPasswordEditText.startAnimation(mErrorAnimation);
                    }
                });
            }
        });

        mForgotPassword = (Button) v.findViewById(R.id.forgotPassword);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        mRememberPasswordCheckBox = (CheckedTextView) v.findViewById(R.id.rememberPasswordCheckBox);
        // The remember-password option is hidden, though its toggle listener is still attached
        // below.
        mRememberPasswordCheckBox.setVisibility(View.GONE);
        mRememberPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView)v).toggle();
            }
        });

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
        // A popup the system recreated (rotation, process restore) has lost its caller's
        // listener, so it closes; the user opens the gated screen again.
        if (mPopupPasswordListener == null) {
            dismiss();
        }

        // Loaded even when the popup has just called dismiss, because onCreate continues past that
        // call.
        mErrorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);
    }

    /**
     * Must be called before show so that onCreate finds a listener.
     */
    public void setPopupPasswordListener(PopupPasswordListener listener) {
        mPopupPasswordListener = listener;
    }

    private void forgotPassword() {
        PopupForgotPassword popupForgotPassword = PopupForgotPassword.newInstance();
        // The forgot-password popup is shown on the activity's support fragment manager with no
        // tag, before this popup is dismissed.
        popupForgotPassword.show(getActivity().getSupportFragmentManager(), null);
        this.dismiss();
    }

    /**
     * Callback fired only after SessionController accepts the password.
     */
    public interface PopupPasswordListener {
        public void onPasswordValid();
    }
}
