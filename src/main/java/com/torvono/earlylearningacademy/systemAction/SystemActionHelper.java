/*
 * Parses the system action from the init payload, then either queues its informative messages in
 * APIController for later popups or replaces the activity's content with the first restrictive
 * message. showSystemRestrictiveMessage fills the queue during start-up, and
 * showSystemInformativeMessage drains it one popup per call.
 */
package com.torvono.earlylearningacademy.systemAction;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.MarketHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the system messages the init payload may carry.
 */
public class SystemActionHelper {

    private static final String TAG = SystemActionHelper.class.getSimpleName();
    private static final String TYPE_RESTRICTIVE = "restrictive";
    private static final String TYPE_INFORMATIVE = "informative";
    /** The informative messages kept in this run; every init carries them, each shows once. */
    private static final Set<String> sKeptMessages = new HashSet<>();

    /**
     * Keeps informative messages for later; shows a restrictive one full screen instead of the
     * activity's content.
     *
     * @return true if a restrictive message is shown, so start-up must stop
     */
    public static boolean showSystemRestrictiveMessage(final GenericActivity activity, String initPayload) {
        // Gson maps only system_action and ignores the payload's other keys.
        SystemActionDTO.Action action = new Gson().fromJson(initPayload, SystemActionDTO.class).action;
        if (action == null || action.messages == null || action.messages.isEmpty()) {
            return false;
        }
        Logger.d(TAG, "system action: " + action.type);

        if (TYPE_INFORMATIVE.equals(action.type)) {
            // Starts from the messages still queued, so unshown ones are kept, then appends only
            // pairs not seen before in this process.
            List<SystemActionDTO.Action.SystemActionMessageDTO> messages =
                    new ArrayList<>(APIController.getInstance().getSystemActionMessages());
            for (SystemActionDTO.Action.SystemActionMessageDTO msg : action.messages) {
                if (sKeptMessages.add(msg.title + "\n" + msg.message)) {
                    messages.add(msg);
                }
            }
            APIController.getInstance().setSystemAction(messages);
        } else if (TYPE_RESTRICTIVE.equals(action.type)) {
            // Only the first message is shown; the rest of the list is not used.
            SystemActionDTO.Action.SystemActionMessageDTO msg = action.messages.get(0);
            activity.setContentView(R.layout.activity_system_display);
            ((TextView) activity.findViewById(R.id.tvTitle)).setText(msg.title);
            ((TextView) activity.findViewById(R.id.tvMessage)).setText(msg.message);
            // The button opens the intent MarketHelper returns, and does nothing when it returns
            // null.
            activity.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = MarketHelper.getMarketIntent(activity);
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
            });
            return true;
        }
        // Any type other than these two returns false and keeps nothing.
        return false;
    }

    /**
     * Shows the next informative message not shown yet, if any.
     */
    public static void showSystemInformativeMessage(FragmentActivity activity) {
        List<SystemActionDTO.Action.SystemActionMessageDTO> messages = APIController.getInstance().getSystemActionMessages();
        // A finishing activity gets no popup, and the message stays queued.
        if (messages.isEmpty() || activity.isFinishing()) {
            return;
        }
        // Taken from the front of the list, so each call shows the oldest waiting message.
        SystemActionDTO.Action.SystemActionMessageDTO msg = messages.remove(0);
        PopupMessage.newInstance(msg.title, msg.message, true, activity.getString(R.string.affirm))
                .show(activity.getSupportFragmentManager(), TAG);
    }
}
