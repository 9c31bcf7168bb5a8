/*
 * Forwards WebView events to the hosting activity and the log: the loading screen is hidden once
 * progress passes 85, titles are logged, and console messages are logged with source and line.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Logger;

public class ChromeClient extends WebChromeClient {
    private static final String TAG = ChromeClient.class.getSimpleName();
    private final Context context;

    /**
     * The context must be a GenericActivity, since onProgressChanged casts it.
     */
    public ChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 85) {
            ((GenericActivity) context).hideLoadingScreen();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.d(TAG, "onReceivedTitle() title: " + title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        Logger.d(TAG, cm.message() + " -- From line " +
                cm.lineNumber() + " of " +
                cm.sourceId());
        // Returning true marks the message handled, so the WebView does not report it again.
        return true;
    }
}
