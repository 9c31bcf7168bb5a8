package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * The Class PopupMessage.
 */
public class PopupMessage extends PopupDialogFragment {
    private static final String TAG = PopupMessage.class.getSimpleName();

    /**
     * Passing this tag to show is the only way to get an analytics event from configureAnalytics.
     */
    public static final String TAG_LIBRARY_FEATURE_NOT_AVAILABLE = "library_feature_not_available";

    /**
     * We need to communicate information outside of our fragment from time to time.
     */
    private PopupDialogFragment.OnAffirmListener mOnAffirmListener;
    /**
     * Listeners are plain fields, not arguments. They are lost if the framework recreates the
     * fragment and must be set again.
     */
    private PopupDialogFragment.OnDeclineListener mOnDeclineListener;

    /**
     * Arguments.
     */
    protected static final String MESSAGE_TITLE = "title";
    protected static final String MESSAGE_BODY = "body";
    protected static final String MESSAGE_AFFIRM = "affirm";
    protected static final String MESSAGE_DECLINE = "decline";
    protected static final String MESSAGE_ONE_BUTTON = "onebutton";

    /**
     * The caller's tag from show, kept only for analytics because the dialog itself is registered
     * under TAG.
     */
    private String mPopupTag;

    /**
    * Instantiates a new popup message.
    */
    // Empty constructor is required for DialogFragment
    // Make sure not to add arguments to the constructor
    // Use `newInstance` instead as shown below
    public PopupMessage() {
    }

    /**
     * A new instance for fragment PopupMessage.
     *
     * @param title
     *          the title
     * @param body
     *          the body
     * @return the popup message
     */
    public static PopupMessage newInstance(String title, String body) {
        // Two buttons with the layout's default labels.
        return newInstance(title, body, null, null, false);
    }

    /**
     * A new instance for fragment PopupMessage.
     *
     * @param title
     *          the title
     * @param body
     *          the body
     * @param oneButton
     *          the one button
     * @return the popup message
     */
    public static PopupMessage newInstance(String title, String body, boolean oneButton) {
        // Default labels. With oneButton true, the decline button is hidden.
        return newInstance(title, body, null, null, oneButton);
    }

    /**
     * A new instance for fragment PopupMessage.
     *
     * @param title
     *          the title
     * @param body
     *          the body
     * @param oneButton
     *          the one button
     * @param affirm
     *          the affirm
     * @return the popup message
     */
    public static PopupMessage newInstance(String title, String body, boolean oneButton, String affirm) {
        return newInstance(title, body, affirm, null, oneButton);
    }

    /**
     * A new instance for fragment PopupMessage.
     *
     * @param title
     *          the title
     * @param body
     *          the body
     * @param affirm
     *          the affirm
     * @param decline
     *          the decline
     * @return the popup message
     */
    public static PopupMessage newInstance(String title, String body, String affirm, String decline) {
        return newInstance(title, body, affirm, decline, false);
    }

    /**
     * A new instance for fragment PopupMessage.
     *
     * @param title
     *          the title
     * @param body
     *          the body
     * @param affirm
     *          the affirm
     * @param decline
     *          the decline
     * @param oneButton
     *          the one button
     * @return the popup message
     */
    private static PopupMessage newInstance(String title,
        String body,
        String affirm,
        String decline,
        boolean oneButton) {
        PopupMessage frag = new PopupMessage();
        // The text lives in the arguments bundle, so it survives the framework recreating the
        // fragment.
        Bundle args = new Bundle();
        args.putString(MESSAGE_TITLE, title);
        args.putString(MESSAGE_BODY, body);
        args.putString(MESSAGE_AFFIRM, affirm);
        args.putString(MESSAGE_DECLINE, decline);
        args.putBoolean(MESSAGE_ONE_BUTTON, oneButton);

        // Cancelable, so back presses and outside taps cancel the dialog and reach onCancel, the
        // same path as the decline button.
        frag.setCancelable(true);
        frag.setArguments(args);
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
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        String title = args.getString(MESSAGE_TITLE);
        String body = args.getString(MESSAGE_BODY);
        String affirm = args.getString(MESSAGE_AFFIRM);
        String decline = args.getString(MESSAGE_DECLINE);
        boolean oneButton = args.getBoolean(MESSAGE_ONE_BUTTON);

        final View v = inflater.inflate(R.layout.popup_message, container, false);

        Button affirmButton = (Button) v.findViewById(R.id.affirm_button);
        Button declineButton = (Button) v.findViewById(R.id.decline_button);

        // A null or empty label keeps the layout's default text.
        if (!Utils.isEmpty(affirm)) {
            affirmButton.setText(affirm);
        }

        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. Dismissing does not go through onCancel, so
                // affirming never fires the decline listener.
                if (mOnAffirmListener != null) {
                    mOnAffirmListener.onAffirm();
                }

                dismiss();
            }
        });

        if (oneButton) {
            // With one button, decline is hidden and never wired, but back presses or outside taps
            // still reach onCancel.
            declineButton.setVisibility(View.GONE);
        } else {
            if (!Utils.isEmpty(decline)) {
                declineButton.setText(decline);
            }

            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so the decline listener fires from onCancel.
                    getDialog().cancel();
                }
            });
        }

        TextView titleText = (TextView) v.findViewById(R.id.title);
        titleText.setText(title);

        TextView messageText = (TextView) v.findViewById(R.id.message);
        messageText.setText(body);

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
        // We need to keep track of the last tag we were called with
        // in order to be able to track that tag in analytics.
        mPopupTag = tag;

        // Registered under the fixed TAG, whatever tag the caller passed.
        super.show(manager, TAG);
    }

    /**
     * Override the onCancel event to call decline listener.
     *
     * @param dialog
     *  dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires for the decline button and for any other cancel, such as a back press.
        super.onCancel(dialog);

        if (mOnDeclineListener != null) {
            mOnDeclineListener.onDecline();
        }
    }

    /**
     * Sets the listener called when the affirm button is clicked.
     *
     * @param listener
     *          the new on affirm listener
     */
    public void setOnAffirmListener(PopupDialogFragment.OnAffirmListener listener) {
        mOnAffirmListener = listener;
    }

    /**
     * Sets the listener called when the popup is cancelled.
     *
     * @param listener
     *          the new on decline listener
     */
    public void setOnDeclineListener(PopupDialogFragment.OnDeclineListener listener) {
        mOnDeclineListener = listener;
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();

        // A switch on a null String throws, so a missing tag becomes empty and yields no event.
        if (mPopupTag == null) {
            mPopupTag = "";
        }

        String event;

        // Only TAG_LIBRARY_FEATURE_NOT_AVAILABLE maps to an event. Every other tag adds nothing.
        switch (mPopupTag) {
            case TAG_LIBRARY_FEATURE_NOT_AVAILABLE:
                event = "native member::native library feature not available::native library feature not available::native library feature not available";
                break;
            default:
                event = "";
                break;
        }

        // An empty event means no entry is added to mEventList.
        if (!Utils.isEmpty(event)) {
            Event anEvent = new Event(event);
            mEventList.add(anEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        }
    }

    /**
     * Indicates if a class should be tagged, for tracking.
     *
     * @return true, if is trackable
     */
    @Override
    protected boolean isTrackable() {
        // Always tracked. Any events come from configureAnalytics.
        return true;
    }
}
