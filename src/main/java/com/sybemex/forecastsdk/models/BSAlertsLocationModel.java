/*
 * Adds alerts-server state to a weather location: a subscription list filled on first use, and a
 * flag that says whether the server holds the location. initOnServer and deleteFromServer hand the
 * model to LocationUtils. They change the flag only when the server call succeeds, then pass the
 * outcome to the caller's CompletionHandler. toJson and the JsonObject constructor store and
 * restore the flag but not the subscription list, so a restored location starts again from the
 * server's full list.
 */
package com.sybemex.forecastsdk.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.LocationUtils;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A weather location that is also known to the alerts server: its alert subscriptions and whether
 * the server holds it.
 */
public class BSAlertsLocationModel extends BSWeatherLocationModel {
    /**
     * Stays null until getSubscriptions or setSubscriptions runs.
     */
    private List<BSSubscription> subscriptions;
    private boolean registeredOnServer = false;

    /**
     * A location built from a legacy model starts unregistered.
     */
    public BSAlertsLocationModel(BSLocationModel_v1 location_v1) {
        super(location_v1);
    }

    public BSAlertsLocationModel(LatLng coordinate, String name, String city, String state, String country) {
        super(coordinate, name, city, state, country);
    }

    public BSAlertsLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);
        // A missing key reads as false.
        registeredOnServer = jsonObject.has("registeredOnServer") && jsonObject.get("registeredOnServer").getAsBoolean();
    }

    @Override
    public JsonObject toJson() {
        JsonObject obj = super.toJson();
        obj.addProperty("registeredOnServer", registeredOnServer);
        return obj;
    }

    /**
     * Until the location has its own list, it follows every alert type the server offers.
     */
    public List<BSSubscription> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = BSAlertSubscriptionManager.getInstance().getSubscriptions();
        }
        return subscriptions;
    }

    public void setSubscriptions(List<BSSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Builds the server payload with one map per subscription. For example, uuid "a1" with
     * subscribed true gives {"alert_type_id":"a1","is_subscribed":true}. An empty list gives an
     * empty payload. Calling getSubscriptions first fills the list if it is still null.
     */
    public ArrayList<HashMap<String, Object>> getSubscriptionListForServer() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (BSSubscription subscription : getSubscriptions()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("alert_type_id", subscription.getUuid());
            map.put("is_subscribed", subscription.isSubscribed());
            list.add(map);
        }
        return list;
    }

    public boolean isRegisteredOnServer() {
        return registeredOnServer;
    }

    /**
     * Adds the location on the server and takes the id the server gives it.
     */
    public void initOnServer(final CompletionHandler complete) {
        LocationUtils.initOnServer(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray locations = response.optJSONArray("locations");
                // A reply with no non-empty locations array keeps the local id and coordinate but
                // still marks the location as registered.
                if (locations != null && locations.length() > 0) {
                    updateWithData(locations.optJSONObject(0));
                }
                registeredOnServer = true;
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the flag keeps its old value.
                complete.onFailure(error);
            }
        });
    }

    public void deleteFromServer(final CompletionHandler complete) {
        LocationUtils.deleteLocationFromServer(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared only after the server confirms the delete.
                registeredOnServer = false;
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }
}
