/*
 * Shows a dialog that cannot be cancelled when there is no connection, letting the user retry or
 * continue offline, and records analytics for both the display and the choice. newInstance logs an
 * offline-message event as soon as an instance is built. The button listeners pass their action
 * names to the private trackEvent, which stores the last non-empty one in mLastAction; onDismiss
 * reads that field back. Retry closes the dialog only when NetworkStatusBroadcastReceiver reports
 * a connection. Going offline broadcasts the offline state and opens the offline screen before
 * closing.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Utils;

public class PopupOffline extends PopupDialogFragment {
    private static final String TAG = PopupOffline.class.getSimpleName();
    /**
     * Holds the last non-empty action given to trackEvent; a retry while still disconnected resets
     * it to an empty string.
     */
    private String mLastAction;

    public Button okButton;
    public Button cancelButton;

    public static PopupOffline newInstance() {
        // The event is tracked each time an instance is created, even if it is never shown.
        final Event event = new Event(AnalyticsController.ACTION_OFFLINE_MESSAGE, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.ACTION);
        AnalyticsController.trackEvent(event);
        PopupOffline frag = new PopupOffline();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_offline, container, false);
        // Back presses and outside touches cannot close the dialog, so the user must pick one of
        // the two buttons.
        setCancelable(false);

        // Captured once when the view is created and used later by the go-offline listener to
        // launch the offline screen.
        final Context context = getActivity();

        okButton = (Button) v.findViewById(R.id.okButton);
        okButton.setText(R.string.retry);

        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.go_offline);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("retry");
                // try online again
                if (NetworkStatusBroadcastReceiver.isNetworkConnected()) {
                    // Only a live connection closes the dialog; otherwise it stays up so the user
                    // can retry again.
                    dismiss();
                } else {
                    // The retry is still tracked first; clearing the field afterwards leaves no
                    // recorded action for onDismiss to read.
                    mLastAction = "";
                }
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go off line
                trackEvent("go offline");
                // The offline broadcast goes out before the offline screen is launched and before
                // the dialog is dismissed.
                OfflineStatusBroadcastReceiver.sendOfflineBroadcast(getActivity());
                NavigationHelper.launchOffline(context);

                dismiss();
            }

        });

        TextView txtTitle = (TextView) v.findViewById(R.id.offlineTitle);
        txtTitle.setText(R.string.offline);

        TextView txtBody = (TextView) v.findViewById(R.id.offlineBody);
        txtBody.setText(R.string.offline_message);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Utils.isEmpty treats null and "" alike, so this branch runs when no button was pressed
        // and also after a failed retry.
        if(Utils.isEmpty(mLastAction)) {
            trackEvent("");
        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();
        final Event event = new Event("native member::native system message::native no connection::native no connection");
        // Attaches a context URL field to the screen event, which is then stored as a LEGACY-typed
        // copy in the inherited mEventList.
        event.addContextData(Event.FIELD_TALEND_URL, " @mobileApp:noConnectionPopup");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    private void trackEvent(String action) {
        // Empty or null actions are skipped, so neither mLastAction nor analytics change for them.
        if(!Utils.isEmpty(action)) {
            mLastAction = action;
            // The link name wraps the action, e.g. "retry" becomes "native mobile app:no
            // connection:retry:android".
            AnalyticsController.trackLinkClick("native mobile app:no connection:"+ action +":android");
        }
    }

}
