/*
 * Outcome callback for a server request: the parsed JSON reply, or the error.
 */
package com.sybemex.forecastsdk.interfaces;

import org.json.JSONObject;

public interface PostCompletionHandler {
    void onSuccess(JSONObject response);

    void onFailure(Throwable error);
}
