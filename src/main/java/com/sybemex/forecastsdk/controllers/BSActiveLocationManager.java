/*
 * Lazily created singleton that keeps the selected location's uuid in memory and in private shared
 * preferences. The in-memory id is null until load runs, even if a value is stored;
 * setSelectedLocation writes both, with apply saving in the background. moveActiveToFront reorders
 * a caller's list using that id.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * Remembers which location the user last selected, by its uuid.
 */
public class BSActiveLocationManager {
    private static final String PREFS = "BSActiveLocationManager";
    private static final String KEY = "selected_location";

    private static BSActiveLocationManager instance;

    private String selectedLocationId;

    public static BSActiveLocationManager getInstance() {
        if (instance == null) instance = new BSActiveLocationManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load() {
        selectedLocationId = prefs().getString(KEY, null);
    }

    public String getSelectedLocationId() {
        return selectedLocationId;
    }

    public void setSelectedLocation(String uuid) {
        selectedLocationId = uuid;
        prefs().edit().putString(KEY, uuid).apply();
    }

    /**
     * Moves the selected location, if it is in the list, to index 0; the others keep their order.
     */
    public void moveActiveToFront(List<BSLocationModel> locations) {
        if (selectedLocationId == null) return;
        for (int i = 0; i < locations.size(); i++) {
            if (selectedLocationId.equals(locations.get(i).getUuid())) {
                // remove returns the element, which is put back at 0: with A, B, C and C selected
                // the list becomes C, A, B. The list must be modifiable, such as a copy from
                // BSFavLocManager.getLocations.
                locations.add(0, locations.remove(i));
                return;
            }
        }
    }

    public boolean isDeviceLocationActive() {
        // True only when BSDeviceManager has a device location that the user enabled and whose
        // coordinates are valid.
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        return device != null;
    }
}
