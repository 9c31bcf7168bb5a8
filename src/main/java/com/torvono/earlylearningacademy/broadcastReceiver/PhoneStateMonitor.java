/*
 * Listens for call state changes without reading the incoming number. The idle state, when a call
 * ends, changes nothing, and nothing here resumes the paused sounds.
 */
package com.torvono.earlylearningacademy.broadcastReceiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Pauses the app's sounds when a call rings or is taken.
 */
public class PhoneStateMonitor extends PhoneStateListener {

    private static final String TAG = PhoneStateMonitor.class.getSimpleName();

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Off-hook pauses too, so a call that is answered or placed without a ringing event still
        // pauses the sounds.
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.d(TAG, "onCallStateChanged() state: " + state);
            MediaController.getInstance().pauseAllSounds();
        }
    }
}
