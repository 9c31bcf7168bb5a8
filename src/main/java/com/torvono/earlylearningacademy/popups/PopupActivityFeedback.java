/*
 * Shows a dialog that collects a star rating and free-text feedback for one piece of content,
 * whose id travels in the fragment arguments. The send button is enabled only while the input is
 * valid, meaning a rating above zero or non-empty text. The text watcher and the rating listener
 * both recheck this on every change. A click rechecks it, hands the text, the id and the rating
 * cut to an int to ABCActivityController.submitActivityFeedback, and then dismisses the popup.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.utils.Utils;

public class PopupActivityFeedback extends PopupDialogFragment {

    /**
     * Fully qualified class name; show always registers the fragment under it.
     */
    private static final String TAG = PopupActivityFeedback.class.getName();
    private String mCId;
    private EditText mFeedbackEditText;
    private RatingBar mRatingBar;
    private Button mSendButton;

    /**
     * The id goes into the arguments under "cid" rather than a field, so it survives the system
     * recreating the fragment; onCreate reads it back with the same key.
     */
    public static PopupActivityFeedback newInstance(String cId) {
        PopupActivityFeedback frag = new PopupActivityFeedback();
        Bundle args = new Bundle();
        args.putString("cid", cId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores the caller's tag so every instance of this popup sits in the FragmentManager
        // under the same TAG.
        super.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are null only when the fragment was built without newInstance; mCId then stays
        // null and is submitted as null.
        if (args != null) {
            mCId = args.getString("cid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.popup_activity_feedback, container, false);

        // Both listeners below use mSendButton, which is only assigned further down, so they
        // depend on no text or rating change firing before this method finishes.
        mFeedbackEditText = (EditText) view.findViewById(R.id.feedbackEditText);
        mFeedbackEditText.addTextChangedListener(new TextWatcher() {
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                     }

                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                         mSendButton.setEnabled(isValidFeedback());
                                                     }

                                                     public void afterTextChanged(Editable s) {
                                                     }
                                                 }
        );

        mRatingBar = (RatingBar) view.findViewById(R.id.feedbackRatingBar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mSendButton.setEnabled(isValidFeedback());
            }
        });

        mSendButton = (Button) view.findViewById(R.id.sendButton);
        mSendButton.setText(R.string.submit);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isValidFeedback()) {
                    // getRating returns a float and the cast drops the fraction, so a rating of
                    // 3.5 is sent as 3 and 0.5 as 0.
                    ABCActivityController.submitActivityFeedback(mFeedbackEditText.getText().toString(), mCId, (int) mRatingBar.getRating());

                    // Dismissal happens only after a valid submit; an invalid click leaves the
                    // popup open.
                    dismiss();
                }
            }
        });

        ((TextView) view.findViewById(R.id.feedbackTitle)).setText(R.string.popup_activity_feedback_title);
        ((TextView) view.findViewById(R.id.feedbackBody)).setText(R.string.popup_activity_feedback_body);

        return view;
    }

    /**
     * Either input alone is enough: rating 0 with text "great" passes, rating 2 with empty text
     * passes, and only rating 0 with empty text fails.
     */
    private boolean isValidFeedback() {
        return mRatingBar.getRating() > 0 || !Utils.isEmpty(mFeedbackEditText.getText().toString());
    }
}
