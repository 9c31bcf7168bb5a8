package com.torvono.earlylearningacademy.controller;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.systemAction.SystemActionHelper;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class APIInitHelper {

    public final static String TAG = APIInitHelper.class.getSimpleName();

    private GenericActivity mActivity;
    private APIInitListener mAPIInitListener;
    private APIController mAPIController;

    public APIInitHelper(GenericActivity pActivity, APIInitListener pAPIInitListener)
    {
        this.mActivity = pActivity;
        this.mAPIInitListener = pAPIInitListener;
        this.mAPIController = APIController.getInstance();
    }


    /**
     * Request the enumerate config from the API. On success the API is initialized
     * and, if requested, a re-login with the saved token is attempted.
     */
    public void requestEnumerate() {

        Logger.d(TAG, "--mAPIInitListener - requestEnumerate");

        String apiUrl = Config.getInstance().getInitUrl();
        String[] args = {CalleRelApplication.platformName};

        // Request the enumerate config from the API
        APIRequest apiRequest = new APIRequest(apiUrl, args, mAPIInitResultsListener);
        mAPIController.makeRequest(apiRequest);
    }





    // SESSION CONTROLLER LISTENER
    private final SessionController.Listener sessionListener = new SessionController.Listener() {
        @Override
        public void onFailure(GenericFailureDTO pFailureDTO) {

            // GENERAL FAILURE
            Logger.d(TAG, "--mAPIInitListener - onFailure: " + pFailureDTO);

            // Any relogin failure is passed on as a login error, so the start screen goes on.
            mAPIInitListener.onLoginError();

        }

        @Override
        public void onSuccess(String pResponse) {

            // SUCCESS!
            Logger.d(TAG, "--mAPIInitListener - onSuccess: " + pResponse);

            mAPIInitListener.onLoginSuccess();
        }
    };




    // API INIT LISTENER
    private final APIController.Listener mAPIInitResultsListener = new APIController.Listener() {

        @Override
        public void onSuccess(String pResponse, String pLayout) {

            Logger.d(TAG, "--mAPIInitListener - onSuccess: " + pResponse);

            // Stop here if a restrictive system message is shown
            if (SystemActionHelper.showSystemRestrictiveMessage(mActivity, pResponse)) {
                return;
            }

            // Save the webservice url info
            mAPIController.setAPI(pResponse);

            // Save the location and popup maps from the layout, which a response may leave out
            try {
                JSONObject jsonLayoutResponse = new JSONObject(pLayout != null ? pLayout : "{}");

                mAPIController.setLocationMap(Utils.JsonToMap((JSONObject)jsonLayoutResponse.get(APIController.GOTO_KEY_MAPS)));
                mAPIController.setPopupMap(Utils.JsonToMap((JSONObject)jsonLayoutResponse.get(APIController.POPUP_KEY_MAPS)));

            } catch (JSONException e) {
                Logger.e(TAG, "--mAPIInitListener Error getting location and popup up maps: ", e);
            }


            // Fire the listener
            final boolean hasLastToken = mAPIController.isTokenSet();

            Logger.d(TAG, "--mAPIInitListener - mHasLastToken: " + hasLastToken);
            Logger.d(TAG, "--mAPIInitListener - APIInitListener.tryLogin(): " + mAPIInitListener.tryLogin());


            // With tryLogin, a saved token triggers a relogin and no token reports a login error.
            // Without tryLogin, init succeeds and no login is attempted.
            if (mAPIInitListener.tryLogin()) {
                if (hasLastToken) {
                    Logger.d(TAG, "--mAPIInitListener - tryReLogin: ");
                    // Re-login with the saved token
                    SessionController.getInstance().relogin(sessionListener);

                } else {
                    mAPIInitListener.onLoginError();
                }

            } else {
                mAPIInitListener.onInitSuccess();
            }
        }

        @Override
        public void onFailure(GenericFailureDTO pFailureDTO) {

            // GENERAL FAILURE
            Logger.d(TAG, "--mAPIInitListener - onFailure: " + pFailureDTO);
            // Failures not handled by APIController itself (token errors are) end init with the
            // server's message.
            mAPIInitListener.onInitError(pFailureDTO.message);
        }

        @Override
        public void onError(Exception error) {

            // GENERAL ERROR
            Logger.d(TAG, "--mAPIInitListener - onError: " + error);
            // The message may be null, e.g. for a Volley error without one.
            mAPIInitListener.onInitError(error.getMessage());

        }
    };

}
