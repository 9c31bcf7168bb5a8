/*
 * Switches the app's UI language by cycling through the session's available languages.
 * toggleLanguage saves the new language in SessionController, applies it to the application's
 * resources at once and broadcasts an unconfirmed toggle. It then reports the language to the
 * server and broadcasts a confirmed toggle only when that call succeeds. The controller is a
 * lazily created singleton that uses the application context fetched when the class is first
 * loaded.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.List;
import java.util.Locale;

public class LanguageController {

    private static final String TAG = LanguageController.class.getSimpleName();
    public static final String ACTION_LANGUAGE_TOGGLE = "actionLanguageToggle";
    public static final String KEY_IS_CONFIRMED = "keyIsConfirmed";
    /**
     * Read once at class load, so the application instance must already exist before this class is
     * first used.
     */
    private static Context mAppContext = CalleRelApplication.getInstance().getApplicationContext();

    /**
     * Holder class: the instance is created on the first getInstance call, and class-loading rules
     * make that creation happen once.
     */
    private static class SingletonHelper {
        private static final LanguageController instance = new LanguageController();
    }

    public static LanguageController getInstance() {
        return SingletonHelper.instance;
    }

    private LanguageController() {
    }

    public interface ToggleLanguage {
        void toggleLanguage();
    }

    public void toggleLanguage() {
        Logger.d(TAG, "toggleLanguage()");

        final String language = getNewLanguage();
        if (!Utils.isEmpty(language)) {
            // The language is stored and applied locally before the server replies, so the UI
            // changes even if the request later fails.
            SessionController.getInstance().setCurrentUserLanguage(language);
            updateLocale(language);
            sendBroadcast(false);

            APIController.Listener apiListener = new APIController.Listener() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Logger.d(LanguageController.TAG, "onSuccess response: " + response);
                    LanguageController.this.sendBroadcast(true);
                }

                // A failure is only logged; the local change stays and no confirmed broadcast is
                // sent.
                @Override
                public void onFailure(GenericFailureDTO failure) {
                    super.onFailure(failure);
                    Logger.d(LanguageController.TAG, "onFailure response: " + failure.message);
                }
            };

            // The language goes as the single argument and is quoted as a JSON string, e.g.
            // ["fr"].
            APIRequest request = new APIRequest(APIController.getInstance().getEndpoints()
                    .userSetLanguageURL, new String[]{language}, apiListener);
            APIController.getInstance().makeRequest(request);
        }
    }

    public void updateLocale(String language) {
        Logger.d(TAG, "updateLocale() language: " + language);

        if (!Utils.isEmpty(language)) {
            // Any code starting with zh maps to the plain zh locale, e.g. zh_TW becomes
            // Locale("zh").
            String localeLanguage = language.startsWith("zh") ? "zh" : language;

            Resources res = mAppContext.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(localeLanguage);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Sent as a local broadcast, so only receivers registered in this app see it; the extra tells
     * them whether the server has accepted the change.
     */
    private void sendBroadcast(boolean isConfirmed) {
        Logger.d(TAG, "sendBroadcast() isConfirmed: " + isConfirmed);

        Intent intent = new Intent(ACTION_LANGUAGE_TOGGLE);
        intent.putExtra(KEY_IS_CONFIRMED, isConfirmed);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    // Cycles to the next available language; empty if there is nothing to toggle to
    private String getNewLanguage() {
        String newLanguage;

        List<String> languages = SessionController.getInstance()
                .getAvailableLanguages();

        if (languages != null && languages.size() > 1) {
            String currentLanguage = SessionController.getInstance()
                    .getCurrentUserLanguage();

            // indexOf gives -1 for a language not in the list, which wraps to index 0; with [en,
            // fr, de] and current de, (2 + 1) % 3 gives en.
            newLanguage = languages.get((languages.indexOf(currentLanguage) + 1)
                    % languages.size());
        } else {
            newLanguage = "";
        }

        return newLanguage;
    }
}
