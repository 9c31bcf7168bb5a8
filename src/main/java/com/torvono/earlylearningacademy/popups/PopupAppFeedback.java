/*
 * Asks for app feedback as free text, with a checkbox to request a reply and one to stop showing
 * the popup. Every dismissal, whether by send, cancel or code, reaches onDismiss. That method
 * posts the answers under the type "feedback" through sendPopupResponse and logs a link click
 * labelled send or dismiss, depending on isSent. Cancelling clears the inputs first, so a
 * cancelled popup reports an empty message and both flags as 0. isTrackable returns true, so the
 * base class also builds and sends the page event defined in configureAnalytics.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupAppFeedback extends PopupDialogFragment {

    private static final String TAG = PopupAppFeedback.class.getName();
    private EditText mFeedbackEditText;
    private CheckBox mResponseCheckBox;
    private CheckBox mDontShowCheckBox;
    private Button mSendButton;

    /**
     * Set only by the send button; trackEvent reads it in onDismiss to choose the link label, and
     * it stays false for cancel or back.
     */
    private boolean isSent;

    public static PopupAppFeedback newInstance() {
        PopupAppFeedback frag = new PopupAppFeedback();
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel reaches onCancel before onDismiss, so clearing here makes submitResult send an
        // empty message with requested_reply and noshow both 0.
        mFeedbackEditText.setText("");
        mResponseCheckBox.setChecked(false);
        mDontShowCheckBox.setChecked(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Submits on every dismissal, not only on send; the report goes out first and the link
        // click after it.
        submitResult();
        trackEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_app_feedback, container, false);

        mFeedbackEditText = (EditText) v.findViewById(R.id.feedbackEditText);
        mFeedbackEditText.setHint(R.string.popup_hint_message);
        mFeedbackEditText.addTextChangedListener(new TextWatcher() {
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                     }

                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                         // mSendButton is assigned further down, so this
                                                         // relies on no text change firing before
                                                         // onCreateView finishes.
                                                         mSendButton.setEnabled(isValidFeedback());
                                                     }

                                                     public void afterTextChanged(Editable s) {
                                                     }
                                                 }
        );

        mResponseCheckBox = (CheckBox) v.findViewById(R.id.feedbackResponseCheckBox);
        mResponseCheckBox.setText(R.string.popup_app_feedback_response);

        mDontShowCheckBox = (CheckBox) v.findViewById(R.id.feedbackDontShowCheckBox);
        mDontShowCheckBox.setText(R.string.popup_app_feedback_again);
        // Checking "don't show again" alone makes the input valid, so the user can submit with no
        // text just to opt out.
        mDontShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSendButton.setEnabled(isValidFeedback());
            }
        });

        mSendButton = (Button) v.findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before dismiss because dismiss leads to onDismiss, which reads the flag in
                // trackEvent.
                isSent = true;

                dismiss();
            }
        });

        ((TextView) v.findViewById(R.id.feedbackTitle)).setText(R.string.popup_app_feedback_title);
        ((TextView) v.findViewById(R.id.feedbackBody)).setText(R.string.popup_app_feedback_body);

        return v;
    }

    @Override
    protected void configureAnalytics() {
        // Must run first: the base method creates mEventList and saves the current page info, and
        // the add below needs the list.
        super.configureAnalytics();

        Event event = new Event("native member::native app feedback::native app feedback::native app feedback");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        // Opts in to the base class analytics in onStart, onResume and onDestroy.
        return true;
    }

    private void trackEvent() {
        // Produces either "app feedback android:send" or "app feedback android:dismiss".
        StringBuilder linkname = new StringBuilder("app feedback android:");
        if(isSent) {
            linkname.append("send");
        } else {
            linkname.append("dismiss");
        }
        AnalyticsController.trackLinkClick(linkname.toString());
    }

    private void submitResult() {
        JSONObject jObj = new JSONObject();
        try {
            // Unix time in whole seconds; for example 1700000000123 ms becomes 1700000000.
            jObj.put("timestamp", System.currentTimeMillis() / 1000);
            jObj.put("message", mFeedbackEditText.getText().toString());
            // The checkbox states go out as 1 or 0, not as JSON booleans.
            jObj.put("requested_reply", mResponseCheckBox.isChecked() ? 1 : 0);
            jObj.put("noshow", mDontShowCheckBox.isChecked() ? 1 : 0);
            jObj.put("tracker_cookie", APIController.getInstance().getTrackerCookie());
            jObj.put("user_agent", Config.getUserAgent());
        } catch (JSONException ex) {
        }
        // Sent even if a put above threw, in which case the later keys are absent from the object.
        sendPopupResponse("feedback", jObj);
    }

    private boolean isValidFeedback() {
        // Valid when there is text or the opt-out box is checked: empty text with the box
        // unchecked is the only failing case.
        return !Utils.isEmpty(mFeedbackEditText.getText().toString()) || mDontShowCheckBox.isChecked();
    }
}
