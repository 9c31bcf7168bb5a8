/*
 * Shows a dialog that cannot be cancelled, offering to go back online or to stay offline.
 * Confirming broadcasts the online state and then chooses a destination from the session. With a
 * valid session it opens a home screen picked by demo and authorization status, on a cleared back
 * stack, and finishes the host when it is an OfflineActivity. Without a session it opens login if
 * the API is set, and the intro otherwise. Declining only closes the dialog.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.offline.OfflineActivity;

public class PopupOnline extends PopupDialogFragment {

    public Button okButton;
    public Button cancelButton;

    public static PopupOnline newInstance() {
        PopupOnline frag = new PopupOnline();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_online, container, false);
        // Back presses and outside touches cannot close it, so the user must choose confirm or
        // decline.
        setCancelable(false);

        okButton = (Button) v.findViewById(R.id.okButton);
        okButton.setText(R.string.popup_online_confirm);

        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.popup_online_decline);

        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The online broadcast is sent before any navigation,
                                            // whichever of the three branches is taken afterwards.
                                            OfflineStatusBroadcastReceiver.sendOnlineBroadcast(getActivity());

                                            final Context context = getActivity();
                                            // Route choice: valid session goes to a home screen,
                                            // no session but configured API goes to login,
                                            // otherwise to the intro.
                                            if (SessionController.isSessionValid()) {
                                                Intent intent;
                                                // The demo check comes first, so a demo master
                                                // account always gets the limited parent screen,
                                                // even if the current user is authorized.
                                                if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
                                                    intent = NavigationHelper.getLimitedParentIntent();
                                                } else if (SessionController.getInstance().currentUserIsAuthorized()) {
                                                    intent = NavigationHelper.getParentHomeIntent();
                                                } else {
                                                    intent = NavigationHelper.getStudentHomeIntent();
                                                }
                                                // CLEAR_TOP removes activities above an existing
                                                // instance of the target, so the chosen home screen
                                                // is not stacked on top of earlier screens.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                // finish only the offline activity
                                                if(getActivity() instanceof OfflineActivity) {
                                                    // Only an OfflineActivity host is finished; any
                                                    // other host activity is left running.
                                                    getActivity().finish();
                                                }
                                            } else if (APIController.getInstance().isAPIset()) {
                                                // Reached when the session is not valid but an API
                                                // is configured; the second argument is passed as
                                                // null.
                                                NavigationHelper.launchLogin(context, null);
                                            } else {
                                                // Fallback when there is neither a valid session nor
                                                // a configured API.
                                                NavigationHelper.gotoIntro(context);
                                            }
                                        }

                                    }
        );

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sends no broadcast, so the app stays in its current offline state.
                dismiss();
            }

        });

        TextView txtTitle = (TextView) v.findViewById(R.id.onlineTitle);
        txtTitle.setText(R.string.popup_online_title);

        TextView txtBody = (TextView) v.findViewById(R.id.onlineBody);
        txtBody.setText(R.string.popup_online_body);

        return v;
    }


}
