/*
 * Untyped Volley success listener that hands each response to an APICallback as a JSONObject.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import com.android.volley.Response;
import com.bradanor.velocityweather.Core.APICallback;

import org.json.JSONObject;

final class SuccessListener implements Response.Listener {

    private final APICallback callback;

    static Response.Listener create(final APICallback callback) {
        return new SuccessListener(callback);
    }

    private SuccessListener(final APICallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast relies on the request producing a JSONObject, as JsonObjectRequest does; any
        // other type throws ClassCastException.
        JSONObject jsonResponse = (JSONObject) response;
        callback.onResponse(jsonResponse);
    }
}
