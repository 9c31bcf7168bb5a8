package com.torvono.earlylearningacademy.controller;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericResponseDTO;
import com.torvono.earlylearningacademy.listeners.ErrorListener;
import com.torvono.earlylearningacademy.listeners.ResponseListener;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.login.EndpointsDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.systemAction.SystemActionDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for all API communication.
 */
public class APIController {


    private static final String TAG = APIController.class.getSimpleName();


    // API ERROR CODES
    private static long ERROR_AUTHENTICATION = 100000;
    /**
     * Codes are offsets from 100000, e.g. ERROR_INVALID_TOKEN_WIFI is 100201 and
     * ERROR_UNSUPPROTED_ACCOUNT is 100304.
     */
    public static long ERROR_INVALID_CREDENTIALS     = ERROR_AUTHENTICATION + 0;
    public static long ERROR_INVALID_TOKEN           = ERROR_AUTHENTICATION + 1;
    public static long ERROR_UNIQUE_ID               = ERROR_AUTHENTICATION + 2;
    public static long ERROR_ACTION_INVALID          = ERROR_AUTHENTICATION + 200;
    public static long ERROR_INVALID_TOKEN_WIFI      = ERROR_AUTHENTICATION + 201;
    public static long ERROR_UNSUPPROTED_ACCOUNT     = ERROR_AUTHENTICATION + 304;

    // Layout map keys
    public static String GOTO_KEY_MAPS = "GOTO_KEY_MAPS";
    public static String POPUP_KEY_MAPS = "POPUP_KEY_MAPS";

    // The singleton instance
    private static class SingletonHelper {
        private static final APIController instance = new APIController();
    }
    public static APIController getInstance() {
        return SingletonHelper.instance;
    }


    private Map<String, Object> endpointMap;
    private Map<String, Object> domainMap;
    private Map<String, Object> locationMap;
    private Map<String, Object> popupMap;
    private EndpointsDTO.Domains domains;
    private EndpointsDTO.Endpoints endpoints;
    private List<SystemActionDTO.Action.SystemActionMessageDTO> systemActionMessages;
    private String currentToken;
    private final List<APIRequest> requestQueue = new ArrayList<>();
    /** The additional params (or null) of each queued request, sent with it when it leaves the queue. */
    private final Map<APIRequest, Map<String, String>> requestParams = new HashMap<>();
    private boolean waitingForResponse;
    private final SharedPref prefs;
    private CookieDTO trackerCookie;


    private APIController() {
        super();
        this.prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());

        // currentToken is always null at this point, so the last saved token (or "") is always
        // loaded.
        if (!isTokenSet()) {
            currentToken = prefs.getStringPref(Config.LAST_TOKEN, "");
        }
    }

    public String getSiteHost(String pPath) {
        // These URL builders return "" until setAPI has supplied domains.
        return domains != null ?  domains.siteURL + Utils.withForwardSlash(pPath) : "";
    }

    public String getCDN(String pPath) {
        return domains != null ? domains.cdnURL + Utils.withForwardSlash(pPath) : "";
    }

    public String getRealCDN(String pPath) {
        return domains != null ? domains.realCdnURL + Utils.withForwardSlash(pPath) : "";
    }

    public String getCDNContent(String pPath) {
        return domains != null ? domains.cdnContentURL + Utils.withForwardSlash(pPath) : "";
    }

    public String getAPIHost(String pPath) {
        return domains != null ? domains.apiURL + Utils.withForwardSlash(pPath) : "";
    }

    public String getMemberHost(String pPath) {
        return domains != null ? domains.memberURL + Utils.withForwardSlash(pPath) : "";
    }

    public EndpointsDTO.Endpoints getEndpoints() {
        return this.endpoints;
    }

    public EndpointsDTO.Domains getDomains() {
        return this.domains;
    }

    public CookieDTO getTrackerCookie() {
        return this.trackerCookie;
    }

    /**
     * Use the stored tracker cookie unless it is missing or expired, in which case
     * the cookie from the API response is stored instead.
     *
     * @param pEndpoints the API init response
     */
    private void setTrackerCookie(EndpointsDTO pEndpoints) {
        Gson gson = new Gson();
        String cookieStr;
        boolean saveCookie = false;

        // A stored cookie always wins over the one in the init response. The response cookie is
        // only persisted when nothing is stored or the stored cookie has expired.
        cookieStr = this.prefs.getStringPref("trackerCookie", "");
        if (Utils.isEmpty(cookieStr)) {
            saveCookie = true;
        } else {
            CookieDTO cookie = gson.fromJson(cookieStr, CookieDTO.class);
            if (Utils.hasCookieExpired(cookie)) {
                saveCookie = true;
            } else {
                pEndpoints.trackerCookie = cookie;
            }
        }

        if (saveCookie) {
            cookieStr = gson.toJson(pEndpoints.trackerCookie);
            this.prefs.setPref("trackerCookie", cookieStr);
        }

        this.trackerCookie = pEndpoints.trackerCookie;
    }

    public List<SystemActionDTO.Action.SystemActionMessageDTO> getSystemActionMessages() {
        // Never returns null; before setSystemAction this is an immutable empty list.
        return systemActionMessages == null ? Collections.EMPTY_LIST : systemActionMessages;
    }


    public void makeRequest(final APIRequest pRequest) {
        makeRequest(pRequest, null);
    }


    /**
     * Execute an API by making a request to the specified URL with the given params.
     *
     * @param pRequest the APIRequest object holding the request module, arguments and listener
     * @param pAdditionalParams extra request parameters, may be null
     */
    public void makeRequest(final APIRequest pRequest, Map<String,String> pAdditionalParams) {

        // If a request is already in progress, then queue this request and exit
        //
        if (waitingForResponse) {
            requestQueue.add(pRequest);
            requestParams.put(pRequest, pAdditionalParams);
            Logger.d(TAG, "APIController.makeRequest(): Request already in process... " +
                    "request number: " + requestQueue.size());
            return;
        }

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        String requestUrl = pRequest.getUrl();

        final Map<String, String> params = new HashMap<String, String>();

        // Add the auth token and content hash, if available
        contentAuth(params);

        // Add the request arguments
        if (pRequest.getArguments() != null) {
            params.put("arguments", pRequest.getArguments());
        }

        params.put("platform", CalleRelApplication.platformName);
        params.put("platform_version", CalleRelApplication.appVersion);
        if (pAdditionalParams != null) {
            params.putAll(pAdditionalParams);
        }

        Logger.d(TAG, "------------ API Request ------------");
        Logger.d(TAG, "request: " + requestUrl);
        Logger.large(TAG, "args", pRequest.getArguments());
        Logger.d(TAG, "params: " + params.keySet());
        Logger.d(TAG, "attachments: " + pRequest.getAttachments());
        Logger.d(TAG, "token set: " + isTokenSet());

        // Receive the response from Volley
        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try
                {
                    Logger.d(TAG, "------------ API Response ------------");
                    Logger.large(TAG, "Response", s);

                    Gson gson = new Gson();
                    JSONObject jsonResponse = new JSONObject(s);
                    GenericResponseDTO response = gson.fromJson(s, GenericResponseDTO.class);
                    // Stores any new token and content hash before a listener runs, so requests
                    // issued from the callbacks already carry them. Such requests are queued,
                    // because waitingForResponse stays true until after the callbacks.
                    APIController.this.setApiAuth(response);

                    // Notify the listener that we have received a response from the API
                    pRequest.getListener().onResponse(jsonResponse.toString());

                    if (response.isSuccess()) {
                        Logger.d(TAG, "SUCCESS");
                        String layout = null;
                        // opt returns null for a missing "layout", which is then passed on as null.
                        // get throws JSONException for a missing key, so a response without
                        // "payload" ends in onError below.
                        if (jsonResponse.opt("layout") != null) {
                            layout = jsonResponse.opt("layout").toString();
                        }
                        pRequest.getListener().onSuccess(jsonResponse.get("payload").toString(), layout);

                    } else {
                        GenericFailureDTO failure = response.payload.failure;

                        Logger.d(TAG, "FAILURE code:" + failure.code);
                        Logger.d(TAG, "FAILURE message:" + failure.message);


                        // An invalid token always ends the API session. ERROR_ACTION_INVALID does
                        // so only when no token is held while SessionController still reports a
                        // valid session. In both cases the request's onFailure is not called.
                        if ( ( failure.code == ERROR_INVALID_TOKEN ||
                                 ( failure.code == ERROR_ACTION_INVALID &&
                                    !isTokenSet() && SessionController.isSessionValid() ) ) ) {

                            trackApiError(requestUrl, failure.message + " " + failure.code);
                            endAPISession();
                            CalleRelApplication.handleException(s, true);

                        } else if (failure.code == ERROR_INVALID_TOKEN_WIFI) {
                            trackApiError(requestUrl, failure.message + " " + failure.code);
                            SessionController.getInstance().logout(null);
                            NavigationHelper.launchNonMember(CalleRelApplication.getInstance()
                                    .getCurrentActivity());

                        } else {
                            pRequest.getListener().onFailure(failure);
                        }
                    }

                } catch (JsonSyntaxException e) {
                    Logger.e(TAG, "JSON Error: " + e.toString());
                    Crashlytics.getInstance().core.logException(e);
                    pRequest.getListener().onError(e);

                } catch (JSONException e) {
                    Logger.e(TAG, "JSON Error: " + e.toString());
                    Crashlytics.getInstance().core.logException(e);
                    pRequest.getListener().onError(e);
                } finally {
                    // Only one request is in flight at a time. The flag is cleared and the next
                    // queued request starts only after this response's callbacks have returned or
                    // thrown.
                    makeNextQueuedRequest();
                }
            }
        };

        // Receive the error from Volley
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "------------ Network Error ------------");
                Logger.d(TAG, "Error response: " + error.toString());

                // If there is a network error, but we are online, then reset Volley so it works again.
                // The queued requests are dropped, and each one's listener gets this error too.
                List<APIRequest> dropped = new ArrayList<>();
                if (error instanceof NoConnectionError && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
                    Logger.d(TAG, "isNetworkConnected() TRUE: call initVolley()");
                    CalleRelApplication.getInstance().initVolley();
                    dropped.addAll(requestQueue);
                    requestQueue.clear();
                    requestParams.clear();
                }


                // The next queued request starts before the failed request's onError runs, so a
                // listener that throws cannot stall the queue.
                makeNextQueuedRequest();

                pRequest.getListener().onError(error);
                for (APIRequest droppedRequest : dropped) {
                    droppedRequest.getListener().onError(error);
                }

                // Only timeouts are reported to analytics; other network errors reach just the
                // listener.
                if (error instanceof TimeoutError) {
                    trackApiError(requestUrl, error.toString());
                }

            }
        };


        PostRequest request;

        // Send the request
        if (pRequest.hasAttachment()) {
            request = new MultipartRequest(
                    requestUrl, responseListener, errorListener,
                    pRequest.isRetryEnabled(), pRequest.getAttachments(), params);

        } else {
            request = new PostRequest(
                    requestUrl, responseListener, errorListener, pRequest.isRetryEnabled()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
        }

        // Set just before enqueueing. Every later makeRequest call is queued until a Volley
        // callback clears it.
        waitingForResponse = true;
        queue.add(request);
    }


    /**
     * Clears the in-flight flag and sends the first queued request, if any, with its additional
     * params.
     */
    private void makeNextQueuedRequest() {
        waitingForResponse = false;
        if (!requestQueue.isEmpty()) {
            APIRequest next = requestQueue.remove(0);
            makeRequest(next, requestParams.remove(next));
        }
    }

    private void trackApiError(String pUrl, String pError) {
        Event trackEvt = new Event(AnalyticsController.ACTION_ERROR, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.STATE);
        trackEvt.addContextData(Event.FIELD_API_URL, pUrl);
        trackEvt.addContextData(Event.FIELD_API_ERROR, pError);
        AnalyticsController.trackEvent(trackEvt);
    }


    /**
     * Store the token and content hash returned by the API, if any
     *
     * @param pResponse the API response
     */
    private void setApiAuth(GenericResponseDTO pResponse) {
        String token;

        // A top-level token takes precedence over payload.token. An empty or absent token never
        // overwrites the saved one, so responses without a token keep the session.
        if (!Utils.isEmpty(pResponse.token) ||
                (pResponse.payload != null && !Utils.isEmpty(pResponse.payload.token))) {
            if (!Utils.isEmpty(pResponse.token)) {
                token = pResponse.token;
            } else {
                token = pResponse.payload.token;
            }
            if (!Utils.isEmpty(token)) {
                prefs.setPref(Config.LAST_TOKEN, token);
                currentToken = token;
            }
        }

        String hash;
        // Only a non-empty content hash is saved; otherwise the previous hash remains in effect.
        if (pResponse.payload != null && !Utils.isEmpty(pResponse.payload.contentHash)) {
            hash = pResponse.payload.contentHash;
            if (!Utils.isEmpty(hash)) {
                prefs.setPref(Config.CONTENT_HASH, hash);
                Logger.d(TAG, "CONTENT_HASH - add to prefs");
            }
        }

    }


    /**
     * Log out of API
     */
    public void endAPISession() {
        Logger.d(TAG, "endAPISession");
        // Clears the saved token, content hash and pending requests. waitingForResponse is left as
        // is, so a request already sent still completes and its listener runs.
        prefs.setPref(Config.LAST_TOKEN, "");
        prefs.setPref(Config.CONTENT_HASH, "");
        currentToken = null;
        requestQueue.clear();
        requestParams.clear();
    }


    /**
     * Intitialize the API and save the endpoint URL Map and domain URL Map members
     * @param pResponse
     */
    public void setAPI(String pResponse) {
        Gson gson = new Gson();
        // Domains and endpoints come from Gson even when extracting the raw maps below fails. In
        // that case endpointMap and domainMap keep their earlier values.
        EndpointsDTO init = gson.fromJson(pResponse, EndpointsDTO.class);

        try
        {
            JSONObject jsonResponse = new JSONObject(pResponse);

            endpointMap = Utils.JsonToMap((JSONObject)jsonResponse.get("api_endpoints"));
            domainMap = Utils.JsonToMap((JSONObject)jsonResponse.get("api_domains"));

        }  catch (JSONException e) {
            Logger.e(TAG, "--mAPIInitListener Error getting endpointMap ", e);
        }

        this.domains = init.domains;
        this.endpoints = init.endpoints;
        // Reloads the token saved by earlier sessions, so isTokenSet reflects it right after init.
        currentToken = prefs.getStringPref(Config.LAST_TOKEN, "");

        setTrackerTimestampDelta(init.serverTimestamp);
        setTrackerCookie(init);

        if (init.analyticsInfo != null) {
            setAnalyticsTimeZoneOffset(init.analyticsInfo.analyticsTimeZoneOffset);
        }
    }


    /**
     * Store the difference between the server time (in seconds) and the local time (in milliseconds)
     *
     * @param pServerTimestamp the server timestamp in seconds
     */
    private void setTrackerTimestampDelta(String pServerTimestamp) {
        if (!Utils.isEmpty(pServerTimestamp)) {
            long serverTime;
            try {
                serverTime = Long.parseLong(pServerTimestamp);
                if (serverTime == 0) {
                    return;
                }
            } catch (NumberFormatException e) {
                return;
            }
            // Positive when the server clock is ahead. Example: server 1000 s and local 999500 ms
            // give a delta of 500 ms. An empty, zero or non-numeric timestamp leaves the stored
            // delta unchanged.
            long timeDelta = (1000 * serverTime) - System.currentTimeMillis();
            prefs.setPref(Config.TRACKER_TIMESTAMP_DELTA, timeDelta);
        }
    }


    private void setAnalyticsTimeZoneOffset(String pTimeZoneOffset) {
        if (!Utils.isEmpty(pTimeZoneOffset)) {
            long timeZoneOffset;
            try {
                // A non-numeric offset is ignored and the previously stored offset stays.
                timeZoneOffset = Long.parseLong(pTimeZoneOffset);
            } catch (NumberFormatException e) {
                return;
            }
            prefs.setPref(Config.ANALYTICS_TIMEZONE_OFFSET, timeZoneOffset);
        }
    }



    public void setSystemAction(List<SystemActionDTO.Action.SystemActionMessageDTO> pActions) {
        systemActionMessages = pActions;
    }


    public Boolean isTokenSet() {
        return !Utils.isEmpty(currentToken);
    }

    /**
     * Return a flag that indicates whether the API has been initialized
     *
     * @return the API initialization flag
     */
    public Boolean isAPIset() {
        return domains != null && endpoints != null;
    }


    /**
     * Save the Gotoable Locations that are returned from the API initialization routine
     *
     * @param pLocationMap
     */
    public void setLocationMap(Map<String, Object> pLocationMap) {
        this.locationMap = pLocationMap;
    }

    /**
     * Return the path for the specified location
     *
     * @param pLocation
     * @return the path for the specified location
     */
    public String getLocation(String pLocation) {
        // Requires setLocationMap to have run; an unset map throws NullPointerException. Unknown
        // keys return null.
        return (String)this.locationMap.get(pLocation);
    }


    public void setPopupMap(Map<String, Object> pPopupMap) {
        this.popupMap = pPopupMap;
    }

    /**
     * Return the popup message for the given key, or an empty string if there is none
     */
    public String getPopupMessage(String pKey) {
        String msg = "";

        if (this.popupMap != null && this.popupMap.containsKey(pKey)) {
            msg = (String)this.popupMap.get(pKey);
        }

        return msg;
    }

    /**
     * Return the specified endpoint path
     *
     * @param pEndpoint the endpoint
     * @return the endpoint path
     */
    public String getEndpoint(String pEndpoint) {
        // Requires a successful setAPI; an unset map throws NullPointerException. Unknown keys
        // return null.
        return (String)this.endpointMap.get(pEndpoint);
    }


    /**
     * Return the specified domain URL
     *
     * @param pDomain the key for the domain
     * @return the domain
     */
    public String getDomain(String pDomain) {
        return (String)domainMap.get(pDomain);
    }



    /**
     * Add authorization parameters to the request parameters.  These values can
     *   be either the user's login token or the Content Hash.
     *
     * @param pParams the request parameters
     */
    private void contentAuth(final Map<String, String> pParams) {
        try {
            // If we are logged in, use the token that was returned from the API
            if (isTokenSet()) {
                pParams.put("token", currentToken);
            }

            String contentHash;
            String secret = prefs.getStringPref(Config.CONTENT_HASH, "");
            if (!Utils.isEmpty(secret)) {
                // Each request gets a fresh 30-character random content_token. content_hash is the
                // hex SHA-512 of the stored secret followed by that token, always 128 hex
                // characters. The secret itself is never sent.
                String contentToken = Utils.randomStringWithAllowedChars(30);
                contentHash = String.valueOf(Hex.encodeHex(DigestUtils.sha512(secret.concat(contentToken))));

                pParams.put("content_token", contentToken);
                pParams.put("content_hash", contentHash);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Unable to generate contentHash.", ex);
        }
    }


    /**
     * Return the id of the resource that should be used to display an error, based on the error code
     * @param pErrorCode the API error code
     * @return the id of the resource that should be used to display the error
     */
    public static String getErrorResource(long pErrorCode) {
        String resource;

        if (pErrorCode == ERROR_INVALID_CREDENTIALS) {
            resource = "login_error";
        } else if (pErrorCode == ERROR_UNSUPPROTED_ACCOUNT) {
            resource = "account_not_available_body";
        } else if (pErrorCode == ERROR_UNIQUE_ID) {
            resource = "error";
        } else {
            // Any code not listed above, including ERROR_INVALID_TOKEN, maps to the generic retry
            // message.
            resource = "error_try_again";
        }

        return resource;
    }



    public static abstract class Listener implements ResponseListener, ErrorListener {
        
        @Override
        public void onSuccess(String pResponse) { }

        @Override
        public void onSuccess(String pResponse, String pLayout) {
            onSuccess(pResponse);
        }

        @Override
        public void onResponse(String pResponse) { }

        @Override
        public void onFailure(GenericFailureDTO pFailureDTO) { }

        @Override
        public void onError(Exception pError) {
            // Falls back to the exception class name when there is no message.
            String msg = pError.getMessage();
            if (Utils.isEmpty(msg)) {
                msg = pError.getClass().getSimpleName();
            }

            CalleRelApplication.handleException(msg, false);
        }

    }
}
