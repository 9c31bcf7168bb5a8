/*
 * Registers one PhoneStateMonitor for call-state events on the first broadcast this receiver gets,
 * whatever the action. A static flag stops later broadcasts from registering more listeners.
 * removePhoneStateListener unregisters the kept listener and resets all three statics, so the next
 * broadcast registers a fresh one.
 */
package com.torvono.earlylearningacademy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    static PhoneStateMonitor phoneStateListener;
    static TelephonyManager telephonyManager;
    static boolean isAlreadyListening = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Reassigned on every broadcast, even when a listener is already registered.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!isAlreadyListening) {
            // keep the registered listener so that it can be unregistered later
            phoneStateListener = new PhoneStateMonitor();
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
            isAlreadyListening = true;
        }
    }

    public static void removePhoneStateListener() {
        if (telephonyManager != null && phoneStateListener != null) {
            // LISTEN_NONE stops events only for the listener object passed, which is why the
            // registered instance is kept.
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
            telephonyManager = null;
            // Resetting the flag lets the next onReceive register again.
            isAlreadyListening = false;
        }

    }
}
