/*
 * Callback contract for request outcomes: success with a response and optional extra, a plain
 * response, or a typed failure.
 */
package com.torvono.earlylearningacademy.listeners;

import com.torvono.earlylearningacademy.generic.GenericFailureDTO;

public interface ResponseListener {

    void onSuccess(String response);

    void onSuccess(String response, String extra);

    void onResponse(String response);

    void onFailure(GenericFailureDTO typedResponse);
}
