/*
 * Shows a generic error dialog. The message passed in is only written to the log and to
 * Crashlytics, never displayed. show displays the popup only for fatal errors, so a non-fatal
 * PopupError is never shown. A fatal popup cannot be cancelled, and its OK button sends the user
 * to login when the API is set, or to the intro otherwise.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.crashlytics.android.Crashlytics;

public class PopupError extends PopupDialogFragment {

    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String IS_FATAL = "isFatal";
    private static final String TAG = PopupError.class.getSimpleName();
    private Button okButton;
    private Button declineButton;
    private boolean isFatal;

    public static PopupError newInstance(String error, boolean fatal) {
        PopupError frag = new PopupError();
        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, error);
        args.putBoolean(IS_FATAL, fatal);
        frag.setArguments(args);
        // Also set on the instance because show runs before onCreateView and must already know
        // whether to display.
        frag.isFatal = fatal;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read again from the arguments: a popup the system recreates keeps its fatal flag.
        isFatal = getArguments().getBoolean(IS_FATAL);

        // The empty default keeps a missing message from being logged.
        String errorMessage = getArguments().getString(ERROR_MESSAGE, "");
        if (!Utils.isEmpty(errorMessage)) {
            Log.e(TAG, "Error occured: " + errorMessage);
            Crashlytics.getInstance().core.log(errorMessage);
        }

        // A fatal error blocks back and outside-touch dismissal, so OK is the only way out.
        setCancelable(!isFatal);  // Disable dismiss on back when fatal

        View v = inflater.inflate(R.layout.popup_message, container, false);

        declineButton = (Button) v.findViewById(R.id.decline_button);
        // The shared message layout has two buttons; hiding decline leaves a single OK.
        declineButton.setVisibility(View.GONE);

        okButton = (Button) v.findViewById(R.id.affirm_button);
        okButton.setText(R.string.affirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only for fatal errors; non-fatal ones just dismiss, though
                // show never displays them.
                if (isFatal) {
                    Context context = getActivity();
                    // Chooses the destination from whether APIController has its API set: login if
                    // it has, intro if not.
                    if (APIController.getInstance().isAPIset()) {
                        NavigationHelper.launchLogin(context, null);
                    } else {
                        NavigationHelper.gotoIntro(context);
                    }
                }
                dismiss();
            }
        });

        ((TextView) v.findViewById(R.id.title)).setText(R.string.error);
        ((TextView) v.findViewById(R.id.message)).setText(getString(R.string.error_try_again));

        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Only "showing" if this is a fatal error
        if (isFatal) {
            // Uses the simple class name as tag, ignoring the caller's tag.
            super.show(manager, TAG);
        }
    }
}
