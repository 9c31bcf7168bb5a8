/*
 * Tracks one learning activity at a time against the server through start, end and cancel calls.
 * startABCActivity stores normalized Params and requests the start endpoint; on success the
 * response's gameId becomes mGameId and the raw response is broadcast locally as
 * ACTION_START_ACTIVITY. endABCActivity sends the score for mGameId and, on success, broadcasts a
 * GameTrackerDTO under ACTION_END_ACTIVITY and clears the tracked activity. cancelABCActivity
 * posts a cancel for a nonzero mGameId and clears on success. Callbacks arrive later and can race
 * with new calls, so they capture the values they acted on and compare them before clearing.
 * submitActivityFeedback is a separate static POST.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.ticketMachine.GameTrackerDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebClient;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ABCActivityController {

    /** Logging */
    private static final String TAG = ABCActivityController.class.getSimpleName();
    public static final String ACTION_START_ACTIVITY = "actionStartActivity";
    public static final String ACTION_END_ACTIVITY = "actionEndActivity";
    /**
     * Extra key holding the raw response string for start broadcasts and a GameTrackerDTO for end
     * broadcasts.
     */
    public static final String KEY_ACTIVITY_RESULT = "keyActivityResult";

    /** tracking flags */
    private Params mParams;
    /**
     * Set false by each start and true once an end request is queued, whatever the outcome;
     * clearing leaves it unchanged.
     */
    private boolean mActivityCompleted;

    /** Used to identify the current activity being tracked */
    private long mGameId;

    /**  ABC Activity tracker status */
    private boolean mActivityInitialized;

    /**
     * gets cId for currentActivity
     * @return cId or an empty string
     */
    public String getCId() {
        // Returns "" once the activity has been cleared.
        return mParams != null? mParams.cId : "";
    }

    /**
     * The caller's Params object is kept by reference and normalized in place, so its null fields
     * become "".
     */
    public void startABCActivity(final Params params) {
        // clear values
        clearCurrentActivity();

        mParams = params;
        // Normalization must come before the args are built and before the end callback parses
        // cId.
        mParams.checkValues();

        Logger.d(TAG, "startABCActivity() cId = " + mParams.cId);

        mActivityCompleted = false;
        mActivityInitialized = true;

        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess(String response) {

                Gson gson = new Gson();
                GameTrackerDTO startActivityDTO  = gson.fromJson(response, GameTrackerDTO.class);

                // mGameId stays 0 until this success; an end called before it sends "0" as the
                // game id.
                mGameId = startActivityDTO.gameId;

                Logger.d(TAG, "startABCActivity() onSuccess mGameId: " + mGameId +
                        ", response: " + response);

                Intent intent = new Intent(ACTION_START_ACTIVITY);
                intent.putExtra(KEY_ACTIVITY_RESULT, response);

                LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).
                        sendBroadcast(intent);
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // After a failed start mGameId stays 0 while mParams remains set, so a later
                // cancel sends nothing but an end still posts with id 0.
                Logger.d(TAG, "startABCActivity() onFailure " +
                        failure.message);
            }
        };

        // The endpoint reads these arguments by position; the empty strings fill slots this call
        // leaves unset, and the last slot holds the analytics JSON.
        String[] args = {
                mParams.cId,
                "",
                params.level,
                params.pathId,
                params.lessonId,
                params.instance,
                "",
                Utils.getCookie("lastactivityarea"),
                "",
                AnalyticsController.getAPIJsonObject().toString()
        };

        APIRequest request = new APIRequest(
                APIController.getInstance().getEndpoints().userStartActivityURL,
                args,
                apiListener
        );

        APIController.getInstance().makeRequest(request);
    }

    /**
     * Completes currently active activity.
     * @param score
     */
    public void endABCActivity(String score) {
        Logger.d(TAG, "endABCActivity() mGameId: " + mGameId + ", score: " + score);

        //do not allow having multiple completes in one live ABCActivityController instance
        if (mParams == null) {
            return;
        }

        // A score that Utils.isEmpty flags is sent as "0".
        if (Utils.isEmpty(score)) {
            score = "0";
        }

        // Positional arguments: game id, score, four empty slots, analytics JSON, and the member
        // lesson id JSON, which is built from mParams and is therefore taken after the null check.
        String[] args = {
            Long.toString(mGameId),
            score,
            "",
            "",
            "",
            "",
            AnalyticsController.getAPIJsonObject().toString(),
            getAdditionalAttributes().toString()
        };

        // The activity being ended, kept for the answer: a cancel or a new start may change the
        // tracked one before it arrives.
        final Params params = mParams;
        final long gameId = mGameId;

        APIController.Listener apiListener = new APIController.Listener() {

            @Override
            public void onSuccess(String response) {
                Logger.d(TAG, "endABCActivity() onSuccess gameId: " + gameId +
                        ", response: " + response);

                Gson gson = new Gson();
                GameTrackerDTO gameTrackerDTO = gson.fromJson(response, GameTrackerDTO.class);
                // The ended activity's id and cId replace whatever the response held.
                // Integer.parseInt requires a numeric cId and throws for "".
                gameTrackerDTO.gameId = gameId;
                gameTrackerDTO.cId =Integer.parseInt(params.cId);
                gameTrackerDTO.goTo = params.goTo;

                Intent intent = new Intent(ACTION_END_ACTIVITY);
                intent.putExtra(KEY_ACTIVITY_RESULT, gameTrackerDTO);

                LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).
                        sendBroadcast(intent);

                // Until this success arrives, a second end call still passes the null check. Only
                // clear if no other activity has been started in the meantime.
                if (mParams == params) {
                    clearCurrentActivity();
                }
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                Logger.d(TAG, "endActvity failure: " + failure.message);
            }
        };

        APIRequest request = new APIRequest(
                APIController.getInstance().getEndpoints().userEndActivityURL,
                args,
                apiListener
        );
        APIController.getInstance().makeRequest(request);

        // Marked complete once the request is queued, before and regardless of the server's
        // answer.
        mActivityCompleted = true;
    }

    /**
     * Cancels the current activity.
     */
    public void cancelABCActivity() {
        Logger.d(TAG, "cancelABCActivity() mGameId = " + mGameId);

        // With an invalid session the local state is cleared first, so mGameId becomes 0 and the
        // request below is skipped.
        if (!SessionController.getInstance().isSessionValid()) {
            clearCurrentActivity();
        }

        // When mGameId is 0 (never started, start failed or already cleared), no request is sent,
        // and with a valid session the state is left as it is.
        if (mGameId > 0) {
            String[] args = {
                Long.toString(mGameId),
                AnalyticsController.getAPIJsonObject().toString()
            };

            // Example: a cancel is sent for game 12, then a new start gets 15 before the cancel
            // succeeds; 12 differs from 15, so the new activity is kept.
            final long passedGameID = mGameId;

            APIController.Listener apiListener = new APIController.Listener() {
                @Override
                public void onSuccess(String response) {

                    Logger.d(TAG, "cancelABCActivity() onSuccess mGameId = " + mGameId +
                            ", passedGameID = " + passedGameID);

                    // only clear if no other activity has been started in the meantime
                    if (passedGameID == mGameId) {
                        clearCurrentActivity();
                    }
                }

                @Override
                public void onFailure(GenericFailureDTO failure) {
                    Logger.d(TAG, "cancelActivity Failure " + failure.message);
                }
            };

            APIRequest request = new APIRequest(
                    APIController.getInstance().getEndpoints().userCancelActivityURL,
                    args,
                    apiListener
            );

            APIController.getInstance().makeRequest(request);
        }
    }

    /**
     * Fire and forget: the response is ignored and the error listener is null, so failures go
     * unreported. The URL is built by Config from the string resource.
     */
    public static void submitActivityFeedback(final String message, final String cId, final int rating) {
        StringRequest jsObjRequest = new StringRequest(
                Request.Method.POST,
                Config.getInstance().constructUrl(CalleRelApplication.getInstance().getApplicationContext().getString(R.string.submitActivityFeedback)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {}

                }, null) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the user id and
                // WebClient.currentUrl are read then rather than at the time of the call.
                // getCurrentUser() must return a user.
                params.put("userid", SessionController.getInstance().getCurrentUser().userId);
                params.put("cid", cId);
                params.put("link", WebClient.currentUrl);
                params.put("message", message);
                params.put("site", "Android");
                params.put("rating", String.valueOf(rating));
                return params;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Whether any activities have been initialized.
     * @return
     */
    public boolean isActivityInitialized() {
        // Becomes true on the first start and is never reset, not even by clearing.
        return mActivityInitialized;
    }

    /**
     * Returns whether the handed in activity has completed.
     * @return
     */
    public boolean isActivityCompleted() {
        return mActivityCompleted;
    }

    /**
     * Clears activity reference.
     */
    private void clearCurrentActivity() {
        Logger.d(TAG, "clearCurrentActivity() mGameId = " + mGameId);

        // Only the game id and params are reset; both status flags keep their values.
        mGameId = 0;
        mParams = null;
    }

    public long getGameId() {
        return mGameId;
    }

    /**
     * Request data for one activity. cId must hold digits for the end callback, which parses it as
     * an int.
     */
    public static class Params {
        public String cId;
        public boolean trackEvent;
        public String gameId;
        public String groupId;
        public String pathId;
        public String lessonId;
        public String instance;
        public String level;
        public String memberLessonId;
        public String goTo;

        /**
         * Replaces each null String field with "", so later string building and JSON puts never
         * see null; trackEvent is a primitive and needs no default.
         */
        public void checkValues() {
            cId = cId != null ? cId : "";
            gameId = gameId != null ? gameId : "";
            groupId = groupId != null ? groupId : "";
            pathId = pathId != null ? pathId : "";
            lessonId = lessonId != null ? lessonId : "";
            memberLessonId = memberLessonId != null ? memberLessonId : "";
            instance = instance != null ? instance : "";
            level = level != null ? level : "";
            goTo = goTo != null ? goTo : "";
        }
    }

    /**
     * Reads mParams, so it is called only while an activity is tracked; a JSONException leaves the
     * object empty and the end request still goes out.
     */
    private JSONObject getAdditionalAttributes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("member_lesson_id", mParams.memberLessonId);
        } catch (JSONException e) {
            // ignore
        }
        return jsonObject;
    }
}
