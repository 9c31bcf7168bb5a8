/*
 * Tracks whether the device has a connected active network and tells registered observers when
 * that changes. On a connectivity broadcast, onReceive keeps the old flag, re-reads the state
 * through the application's ConnectivityManager, and notifies observers only if the flag flipped.
 * The flag and the observer list are static, so every receiver instance and every caller shares
 * them. isNetworkConnected() also refreshes the shared flag, so a poll that already saw a change
 * makes the next broadcast find no difference and notify nobody.
 */
package com.torvono.earlylearningacademy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusBroadcastReceiver extends BroadcastReceiver {

    /** Logging */
    private static final String TAG = NetworkStatusBroadcastReceiver.class.getSimpleName();
    /**
     * Last read connection state, false until the first refresh.
     */
    private static boolean isNetworkConnected;

    /** Observer list */
    private static final List<NetworkStatusObserver> observerList = new ArrayList<NetworkStatusObserver>();

    public interface NetworkStatusObserver {
        void notifyConnectionChange(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.d(TAG, "NetworkStatus.onReceive()");
            // The old value is kept before the refresh so that only transitions notify: false to
            // true notifies with true, while true to true notifies nobody.
            boolean isNetworkConnectedOld = isNetworkConnected;
            updateNetworkConnectionState();
            if (isNetworkConnectedOld != isNetworkConnected) {
                notifyObservers(isNetworkConnected);
            }
        }
    }

    private void notifyObservers(boolean isNetworkConnectedCurrent) {
        // Observers are called in registration order; one that adds or removes observers from
        // inside notifyConnectionChange makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (NetworkStatusObserver networkStatusObserver: observerList) {
            networkStatusObserver.notifyConnectionChange(isNetworkConnectedCurrent);
        }
    }

    public static void updateNetworkConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) CalleRelApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which counts as disconnected.
        isNetworkConnected = networkInfo != null && networkInfo.isConnected();
        Logger.d(TAG, "NetworkStatus.updateNetworkConnectionState() - isNetworkConnected: " +
                isNetworkConnected);
    }

    /**
     * Reads the live state on each call instead of returning the cached flag.
     */
    public static boolean isNetworkConnected() {
        updateNetworkConnectionState();
        return isNetworkConnected;
    }

    public static void addObserver(NetworkStatusObserver networkStatusObserver) {
        // Duplicates are not checked, so an observer added twice is notified twice, and one
        // removeObserver call drops only one entry.
        observerList.add(networkStatusObserver);
    }

    public static void removeObserver(NetworkStatusObserver networkStatusObserver) {
        observerList.remove(networkStatusObserver);
    }

}
