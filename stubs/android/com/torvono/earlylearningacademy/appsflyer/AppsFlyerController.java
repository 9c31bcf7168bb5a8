/*
 * Stand-in for the app's AppsFlyer attribution wrapper: the AppsFlyer SDK and service can't be
 * had here. It keeps what it is given and logs it.
 */
package com.torvono.earlylearningacademy.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerController {
    private static final String TAG = "AppsFlyerController";
    private static AppsFlyerController instance;

    private String customerId;
    private String currency;

    public static void init(Context context) {
        instance = new AppsFlyerController();
    }

    public static AppsFlyerController getInstance() {
        if (instance == null) {
            instance = new AppsFlyerController();
        }
        return instance;
    }

    public void sendEvent(String eventName, String eventValue) {
        Log.d(TAG, "event " + eventName + " " + eventValue + " customer " + customerId + " " + currency);
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
