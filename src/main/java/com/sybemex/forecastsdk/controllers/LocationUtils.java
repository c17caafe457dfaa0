/*
 * Static helpers that hand a BSAlertsLocationModel to the matching ServerApi singleton request and
 * report back through the caller's PostCompletionHandler. The requests cover updating or getting
 * subscriptions, initializing, deleting and updating a location. Each method wraps the caller's
 * handler in an anonymous one that passes the JSONObject response or the Throwable on unchanged,
 * so the caller sees exactly what ServerApi delivers. No state is kept between calls, and nothing
 * here requires the calls to come in any order.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;

import org.json.JSONObject;

public class LocationUtils {

    /**
     * Relays ServerApi.updateSubscriptions; complete must be non-null, since it is dereferenced
     * when either callback fires.
     */
    public static void updateSubscriptionsOnServer(BSAlertsLocationModel locationModel,
      final PostCompletionHandler complete) {

        ServerApi management = ServerApi.getInstance();
        management.updateSubscriptions(locationModel, new PostCompletionHandler() {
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
     * Same relay for ServerApi.getSubscriptions; the response JSONObject is passed on unparsed.
     */
    public static void fetchSubscriptionsFromServer(BSAlertsLocationModel locationModel,
        final PostCompletionHandler complete) {

        ServerApi management = ServerApi.getInstance();
        management.getSubscriptions(locationModel, new PostCompletionHandler() {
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
     * Relays ServerApi.initLocation for the given model.
     */
    public static void initOnServer(BSAlertsLocationModel locationModel, final PostCompletionHandler complete) {

        ServerApi management = ServerApi.getInstance();
        management.initLocation(locationModel, new PostCompletionHandler() {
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
     * Relays ServerApi.deleteLocation, passing its success response or error straight to complete.
     */
    public static void deleteLocationFromServer(BSAlertsLocationModel locationModel, final PostCompletionHandler complete) {
        ServerApi management = ServerApi.getInstance();
        management.deleteLocation(locationModel, new PostCompletionHandler() {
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
     * Relays ServerApi.updateLocation the same way.
     */
    public static void updateLocationOnServer(BSAlertsLocationModel locationModel, final PostCompletionHandler complete) {
        ServerApi management = ServerApi.getInstance();
        management.updateLocation(locationModel, new PostCompletionHandler() {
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
