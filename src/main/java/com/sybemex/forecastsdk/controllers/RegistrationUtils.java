/*
 * Static pass-throughs to ServerApi's registerAndActivate and deactivate calls, each wrapping the
 * caller's PostCompletionHandler in an anonymous handler that forwards the response or error
 * unchanged; no state is kept.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

public class RegistrationUtils {
    /**
     * Takes no location, as registration acts through the ServerApi singleton alone; complete must
     * be non-null.
     */
    public static void registerAndActivateOnServer(final PostCompletionHandler complete) {
            ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    complete.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(error);
                }
            });
    }

    /**
     * Mirrors registerAndActivateOnServer for ServerApi.deactivate.
     */
    public static void deactivateOnServer(final PostCompletionHandler complete) {
        ServerApi management = ServerApi.getInstance();
        management.deactivate(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                complete.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }
}
