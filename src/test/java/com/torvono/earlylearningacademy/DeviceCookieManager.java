/*
 * Every CookieManager.getInstance() call in a test returns one static RoboCookieManager, so all
 * code shares a single cookie store. Only its setCookie differs from the normal store: a call with
 * a null value is skipped, and any other value is stored as usual.
 */
package com.torvono.earlylearningacademy;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * Robolectric's cookie store, made to ignore a null cookie as a device's WebView does (the app sets
 * the session cookies, null before login, on every web page).
 */
@Implements(CookieManager.class)
public class DeviceCookieManager extends ShadowCookieManager {
    private static final CookieManager MANAGER = new RoboCookieManager() {
        @Override
        public void setCookie(String url, String value) {
            if (value != null) {
                super.setCookie(url, value);
            }
        }
    };

    @Implementation
    protected static CookieManager getInstance() {
        return MANAGER;
    }
}
