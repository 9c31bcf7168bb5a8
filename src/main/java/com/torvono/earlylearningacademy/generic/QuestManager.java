/*
 * Requests the user's quest info, parses it with Gson, and finds the first quest the server marks
 * completed that has no "completed" flag in SharedPref yet. It records that flag and passes the
 * quest's popup_url to showQuestPage. showQuestPage either notifies the observers at once or keeps
 * the path in mPendingPagePath, which the next addObserver delivers. Only one new quest is handled
 * per response.
 */
package com.torvono.earlylearningacademy.generic;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Observable;
import java.util.Observer;

/**
 * Asks the server for the user's quests and hands the page of a newly completed quest to its
 * observers, once per quest. A page found while nobody observes waits for the next observer.
 */
public class QuestManager extends Observable {

    public static final String TAG = QuestManager.class.getSimpleName();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHelper {
        private static final QuestManager instance = new QuestManager();
    }

    public static QuestManager getInstance() {
        return SingletonHelper.instance;
    }

    /**
     * Page waiting for an observer; null when nothing waits.
     */
    private String mPendingPagePath;

    private QuestManager() {
    }

    public static void checkQuestInfo() {
        APIController.Listener listener = new APIController.Listener() {
            @Override
            public void onSuccess(String response) {
                QuestInfoDTO info = new Gson().fromJson(response, QuestInfoDTO.class);
                // A response without a quests array changes nothing.
                if (info.quests == null) {
                    return;
                }
                SharedPref prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());
                for (QuestInfoDTO.Quest quest : info.quests) {
                    String key = Config.QUEST_COMPLETED + quest.id;
                    // The flag is keyed per quest id and set before the page is shown, so each
                    // quest's page is offered only once across checks.
                    if (quest.completed && !prefs.getBooleanPref(key, false)) {
                        Logger.d(TAG, "quest completed: " + quest.id);
                        prefs.setPref(key, true);
                        getInstance().showQuestPage(quest.popupUrl);
                        // Later completed quests in the same response keep their false flags and
                        // are picked up by a later check.
                        return;
                    }
                }
            }
        };
        APIController.getInstance().makeRequest(new APIRequest(
                APIController.getInstance().getEndpoints().userGetQuestInfo, new String[0], listener));
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        // The waiting page goes to all observers, including the one just added; showQuestPage then
        // clears the pending path.
        if (mPendingPagePath != null) {
            showQuestPage(mPendingPagePath);
        }
    }

    private void showQuestPage(String pagePath) {
        if (countObservers() == 0) {
            mPendingPagePath = pagePath;
            return;
        }
        mPendingPagePath = null;
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(pagePath);
    }

    private static class QuestInfoDTO {
        /**
         * Gson fills fields by JSON key; only popup_url needs a SerializedName mapping.
         */
        Quest[] quests;

        static class Quest {
            String id;
            boolean completed;
            @SerializedName("popup_url")
            String popupUrl;
        }
    }
}
