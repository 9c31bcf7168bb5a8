/*
 * Carries an app-set offline flag between parts of the app through LocalBroadcastManager,
 * independent of the real network state. sendOnlineBroadcast and sendOfflineBroadcast post an
 * OFFLINE_ACTION intent with the IS_OFFLINE extra. onReceive stores the value in a static flag and
 * notifies observers only when the value changes. Local broadcasts reach only receivers registered
 * with LocalBroadcastManager, so an instance must be registered that way for OFFLINE_ACTION. The
 * flag and observer list are static and shared by all instances.
 */
package com.torvono.earlylearningacademy.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class OfflineStatusBroadcastReceiver extends BroadcastReceiver {
    public static final String OFFLINE_ACTION = "com.torvono.earlylearningacademy.OFFLINE_CHANGE";
    public static final String IS_OFFLINE = "isOffline";

    /**  Logging */
    private static final String TAG = OfflineStatusBroadcastReceiver.class.getSimpleName();
    /**
     * Starts false, meaning online, until an offline broadcast arrives.
     */
    private static boolean isStatusOffline;

    /** Observer list */
    private static final List<OfflineStatusObserver> observerList = new ArrayList<OfflineStatusObserver>();

    public interface OfflineStatusObserver {
        void notifyOfflineChange(boolean offline);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action names are logged before filtering, so ignored actions appear in the log too.
        Logger.d(TAG, "received broadcast action: " + intent.getAction());
        if (intent.getAction().equals(OFFLINE_ACTION)) {
            // An intent without the extra counts as online.
            boolean status = intent.getBooleanExtra(IS_OFFLINE, false);
            // Repeated broadcasts with the same value change nothing, so observers hear only
            // transitions.
            if (isStatusOffline != status) {
                isStatusOffline = status;
                notifyObservers(isStatusOffline);
            }
        }
    }

    /**
     * The parameter shadows the static field of the same name and carries the value just stored.
     */
    private void notifyObservers(boolean isStatusOffline) {
        for (OfflineStatusObserver offlineStatusObserver: observerList) {
            offlineStatusObserver.notifyOfflineChange(isStatusOffline);
        }
    }

    /**
     * Returns the cached value from the last broadcast; nothing is re-read here.
     */
    public static boolean isStatusOffline() {
        return isStatusOffline;
    }

    public static void addObserver(OfflineStatusObserver offlineStatusObserver) {
        observerList.add(offlineStatusObserver);
    }

    public static void removeObserver(OfflineStatusObserver offlineStatusObserver) {
        observerList.remove(offlineStatusObserver);
    }

    /**
     * The activity serves only as the context for obtaining LocalBroadcastManager.
     */
    public static void sendOnlineBroadcast(Activity activity) {
        Intent intent = new Intent(OfflineStatusBroadcastReceiver.OFFLINE_ACTION);
        intent.putExtra(OfflineStatusBroadcastReceiver.IS_OFFLINE, false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public static void sendOfflineBroadcast(Activity activity) {
        Intent intent = new Intent(OfflineStatusBroadcastReceiver.OFFLINE_ACTION);
        intent.putExtra(OfflineStatusBroadcastReceiver.IS_OFFLINE, true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
