/*
 * Packages one API call: a resolved URL, its arguments as a JSON array string, a listener that is
 * never null, named attachment URIs and a retry flag. Each constructor resolves the URL through
 * APIController unless it is already a full network URL, builds the argument string once and logs
 * both values. URL, arguments and listener are final after construction, while attachments and the
 * retry flag can still change before the request is passed to APIController.makeRequest.
 */
package com.torvono.earlylearningacademy.controller;

import android.webkit.URLUtil;

import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {

    private static final String TAG = APIRequest.class.getSimpleName();

    /** Writes plain arguments as JSON strings; without HTML escaping, text without quotes, backslashes or control characters goes as it is. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Maps attachment name to URI; putting an existing name again replaces its URI.
     */
    private final Map<String, String> mAttachment = new HashMap<>();

    private final String mUrl;

    private final String mArguments;

    private final APIController.Listener mListener;

    /**
     * Retry stays on unless setRetryEnabled(false) is called.
     */
    private boolean mIsRetryEnabled = true;

    public APIRequest(String url, String arguments, APIController.Listener listener) {
        mUrl = getValidUrl(url);
        mArguments = arguments;
        mListener = getValidListener(listener);

        printLog("APIRequest(String url, String arguments, APIController.Listener listener)");
    }

    /**
     * The array is sent as it is, and because this constructor takes no listener, a do-nothing
     * default listener is used.
     */
    public APIRequest(String url, JSONArray jsonArray) {
        mUrl = getValidUrl(url);
        mArguments = jsonArray.toString();
        mListener = getValidListener(null);

        printLog("APIRequest(String url, JSONArray jsonArray)");
    }

    public APIRequest(String url, String[] arguments, APIController.Listener listener) {
        mUrl = getValidUrl(url);
        mArguments = constructArgumentJSON(arguments);
        mListener = getValidListener(listener);

        printLog("APIRequest(String url, String[] arguments, APIController.Listener listener)");
    }

    public APIRequest(String url, String[] arguments, JSONObject jObj,
                      APIController.Listener listener) {
        mUrl = getValidUrl(url);

        // Append the object as the last element of the argument array
        StringBuilder sb = new StringBuilder(constructArgumentJSON(arguments));
        // An empty builder means there were no arguments, so the object is wrapped alone;
        // otherwise it is inserted before the closing bracket, e.g. ["a"] becomes ["a",{"k":1}].
        if (sb.length() > 0) {
            sb.insert(sb.length() - 1, "," + jObj.toString());
        } else {
            sb.append("[").append(jObj.toString()).append("]");
        }
        mArguments = sb.toString();

        mListener = getValidListener(listener);

        printLog("APIRequest(String url, String[] arguments, JSONObject jObj," +
                " APIController.Listener listener)");
    }

    private void printLog(String methodName) {
        Logger.d(TAG, "call " + methodName);
        Logger.d(TAG, "mUrl: " + mUrl + ", mArguments: " + mArguments);
    }

    /**
     * Keeps an http or https URL unchanged; any other value, such as an endpoint name, is passed
     * to APIController.getAPIHost to build the full URL.
     */
    private String getValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) ? url : APIController.getInstance().getAPIHost(url);
    }

    /**
     * Substitutes an anonymous Listener with no overrides, so later code can call the listener
     * without checking for null.
     */
    private APIController.Listener getValidListener(APIController.Listener listener) {
        return listener == null ? new APIController.Listener() {
        } : listener;
    }

    /**
     * Returns an empty string, not [], for a null or empty array; the JSONObject constructor
     * checks the length to tell the two cases apart.
     */
    private String constructArgumentJSON(String[] arguments) {
        StringBuilder returnString = new StringBuilder();

        if (arguments != null && arguments.length != 0) {
            returnString.append("[");

            for (int i = 0; i < arguments.length; i++) {
                String argument = arguments[i];
                // Only text that parses as a JSON object is embedded raw; everything else,
                // including JSON arrays, becomes a JSON string (quoted, with its quotes, backslashes
                // and control characters escaped). {"a", "{\"k\":1}"} gives ["a",{"k":1}].
                if (!isJson(argument)) {
                    returnString.append(GSON.toJson(String.valueOf(argument)));
                    returnString.append(",");
                } else {
                    returnString.append(argument);
                    returnString.append(",");
                }
            }

            // Drops the comma left after the last element; there is always one because the loop
            // ran at least once.
            returnString.deleteCharAt(returnString.length() - 1);

            returnString.append("]");
            returnString.trimToSize();
        }

        return returnString.toString();
    }

    /**
     * True only when the text parses as a JSON object; empty text is rejected before parsing, and
     * a parse error leaves the result false.
     */
    private boolean isJson(String arg) {
        boolean isValid = false;

        if (!Utils.isEmpty(arg)) {
            try {
                new JSONObject(arg);
                isValid = true;
            } catch (JSONException ignored) {
            }
        }

        return isValid;
    }

    public String getArguments() {
        return mArguments;
    }

    public String getUrl() {
        return mUrl;
    }

    public void addAttachment(String name, String uri) {
        mAttachment.put(name, uri);
    }

    public void clearAttachments() {
        mAttachment.clear();
    }

    /**
     * Returns a copy, so callers that change the map do not alter the request's attachments.
     */
    public Map<String, String> getAttachments() {
        return new HashMap<>(mAttachment);
    }

    public boolean hasAttachment() {
        return !mAttachment.isEmpty();
    }

    public APIController.Listener getListener() {
        return mListener;
    }

    public boolean isRetryEnabled() {
        return mIsRetryEnabled;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        mIsRetryEnabled = retryEnabled;
    }
}
