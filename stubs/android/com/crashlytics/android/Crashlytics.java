/*
 * Stand-in for the Crashlytics crash-reporting service (com.crashlytics.android.Crashlytics),
 * which can't be had here. Its core only writes what it is given to the log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public final Core core = new Core();

    public Crashlytics() {
        instance = this;
    }

    public static Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    /**
     * Core only writes to Logcat here. Real Crashlytics keeps the logs, keys, user IDs and
     * exceptions for the reports it uploads.
     */
    public static class Core {
        public void log(String message) {
            Log.d(TAG, message);
        }

        public void setString(String key, String value) {
            Log.d(TAG, key + "=" + value);
        }

        public void logException(Throwable throwable) {
            Log.e(TAG, "exception", throwable);
        }

        public void setUserIdentifier(String identifier) {
            Log.d(TAG, "user " + identifier);
        }
    }
}
