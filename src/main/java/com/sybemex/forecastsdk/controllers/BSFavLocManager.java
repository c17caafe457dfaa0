/*
 * Lazily created singleton that owns the ordered list of favourite locations. load restores it
 * from a JSON array in private preferences and save writes that array with a separate count; every
 * add, remove and merge saves at once. Server work goes through ServerApi and each model's own
 * init or delete calls, and completion handlers report back. getLocationForId and
 * getLocationForName also reach the device location held by BSDeviceManager.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite locations: kept in order, stored in the preferences and mirrored on the
 * alerts server.
 */
public class BSFavLocManager {
    private static final String PREFS = "BSFavLocManager";
    private static final String KEY = "locations";
    private static final String COUNT_KEY = "location_count";

    private static BSFavLocManager instance;

    private final List<BSLocationModel> locations = new ArrayList<>();
    private boolean loaded = false;

    public static BSFavLocManager getInstance() {
        if (instance == null) instance = new BSFavLocManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load(CompletionHandler complete) {
        try {
            // The list is cleared first, so a stored entry that throws leaves only the entries
            // parsed before it, loaded stays false, and the exception goes to onFailure.
            locations.clear();
            String json = prefs().getString(KEY, null);
            if (json != null) {
                for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                    locations.add(new BSFavoriteLocationModel(element.getAsJsonObject(), null));
                }
            }
            loaded = true;
            if (complete != null) complete.onSuccess();
        } catch (Exception e) {
            if (complete != null) complete.onFailure(e);
        }
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (BSLocationModel location : locations) array.add(location.toJson());
        // The count is stored beside the array so hasLocationCountMismatch can compare it with
        // what load parsed.
        prefs().edit().putString(KEY, array.toString()).putInt(COUNT_KEY, locations.size()).apply();
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * A copy of the list, so callers may add to or reorder it.
     */
    public List<BSLocationModel> getLocations() {
        return new ArrayList<>(locations);
    }

    public BSLocationModel getLocationForId(String uuid) {
        for (BSLocationModel location : locations) {
            // Favourites without a uuid are skipped; after them the device location is matched
            // whatever its enabled, server or coordinate state.
            if (location.getUuid() != null && location.getUuid().equals(uuid)) return location;
        }
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        return device != null && device.getUuid().equals(uuid) ? device : null;
    }

    /**
     * The favourite with this nickname; "mobile" is the label the server uses for the device
     * location.
     */
    public BSAlertsLocationModel getLocationForName(String nickname) {
        if (nickname == null) return null;
        // The device location is returned even when switched off or unregistered, as every filter
        // is passed false.
        if (nickname.equals("mobile")) return BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
        for (BSLocationModel location : locations) {
            if (nickname.equals(location.getNickName())) return location;
        }
        return null;
    }

    /**
     * Adds the location, stores the list and, when alerts are in use, adds it on the server too.
     */
    public void addLocation(final BSLocationModel location, final CompletionHandler complete) {
        // The location is kept and stored before any server call, so it stays in the list even if
        // registration fails.
        locations.add(location);
        save();
        location.refreshWeatherData(true);
        if (!ServerApi.getInstance().isRegistered()) {
            // complete is called directly here and below, so it must not be null.
            complete.onSuccess();
            return;
        }
        location.initOnServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                // Saved again after registration so the state set by initOnServer is stored.
                save();
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    public void removeLocation(BSLocationModel location, final CompletionHandler complete) {
        // Removed locally before the server is asked, so a failed delete still leaves it gone from
        // the list.
        locations.remove(location);
        save();
        if (!location.isRegisteredOnServer()) {
            complete.onSuccess();
            return;
        }
        location.deleteFromServer(complete);
    }

    /**
     * Searches places by name (or by address for digits) on the weather API.
     */
    public void searchLocations(String query, PostCompletionHandler complete) {
        ServerApi.getInstance().searchLocations(query, complete);
    }

    public void registerLocationsOnServer(CompletionHandler complete) {
        // Sends a copy, so the stored list is not the one handed to the server call.
        ServerApi.getInstance().reinstallAllLocations(getLocations(), complete);
    }

    /**
     * True when the stored count of favourites differs from the number that loaded.
     */
    public boolean hasLocationCountMismatch() {
        // With no stored count the default is the current size, so the result is false.
        return prefs().getInt(COUNT_KEY, locations.size()) != locations.size();
    }

    /**
     * Adds every location the server holds that the list lacks (matched by id), then stores the
     * list.
     */
    public void mergeLocationsFromServer(Context context, final CompletionHandler complete) {
        ServerApi.getInstance().retrieveLocations(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray serverLocations = response.optJSONArray("locations");
                for (int i = 0; serverLocations != null && i < serverLocations.length(); i++) {
                    JSONObject item = serverLocations.optJSONObject(i);
                    String label = item.optString("label");
                    // Entries already known by id, the device location included, and the server's
                    // mobile label are skipped so nothing is added twice.
                    if (getLocationForId(item.optString("location_id")) != null || "mobile".equals(label)) continue;
                    // Starts at 0, 0 with only the label; updateWithData then fills it from the
                    // server entry.
                    BSFavoriteLocationModel location = new BSFavoriteLocationModel(new LatLng(0, 0), label, null, null, null);
                    location.updateWithData(item);
                    locations.add(location);
                }
                save();
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /**
     * Refreshes the weather of every favourite and of the device location; completes when all
     * have answered.
     */
    public void fetchWeatherForLocations(final CompletionHandler complete) {
        final List<BSLocationModel> all = getLocations();
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) all.add(device);
        if (all.isEmpty()) {
            complete.onSuccess();
            return;
        }
        // A one-element array, because the anonymous handlers can only change the contents of a
        // final variable; two favourites plus a device location start it at 3.
        final int[] remaining = {all.size()};
        for (BSLocationModel location : all) {
            location.refreshWeatherData(false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    if (--remaining[0] == 0) complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable error) {
                    // Failures count down too and still end in onSuccess, so the caller hears
                    // once, when every location has answered, whatever the outcome.
                    if (--remaining[0] == 0) complete.onSuccess();
                }
            });
        }
    }

    /**
     * Points the SDK at this location's alerts and asks the host app to show them.
     */
    public void alertTapped(BSLocationModel location) {
        // The alert location is set before the view is asked for, and nothing is shown when no
        // alertsViewHandler is set.
        BaronForecast.getInstance().setAlertLocation(location.getLatitude(), location.getLongitude());
        if (BaronForecast.alertsViewHandler != null) {
            BaronForecast.alertsViewHandler.showAlertsView();
        }
    }
}
