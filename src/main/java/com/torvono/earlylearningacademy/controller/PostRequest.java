package com.torvono.earlylearningacademy.controller;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 *
 * Class to manage POST requests that return the response body as a string,
 * with an optional retry policy.
 *
 */

public class PostRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    /**
     *
     * @param url           The URL that the request is being dispatched to
     * @param reponseListener   The object that handles the response
     * @param errorListener The object that handles the response error
     * @param retryEnabled  Whether or not the retry policy is enabled
     */
    public PostRequest(String url, Response.Listener<String> reponseListener, Response.ErrorListener errorListener, boolean retryEnabled) {
        // The response is delivered to mListener. Errors go to errorListener through Volley.
        super(Method.POST, url, errorListener);
        mListener = reponseListener;
        if(retryEnabled) {
            // First attempt times out after 2500 ms. The single retry doubles the timeout to 5000
            // ms, for 7500 ms in total.
            setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            // One attempt with the same 7500 ms total budget as the retry case.
            setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0f));
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed;
        try {
            // Decoded with the charset from Content-Type. Volley falls back to ISO-8859-1 when the
            // header gives none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        }

        return parsed;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
