/*
 * Lazily created singleton owning the single device location. load restores it from a JSON string
 * in private preferences and only then subscribes to GPSManager, so fixes are handled only after
 * load. Each fix updates or creates the model, starts geocoding, stores it, registers it on the
 * alerts server if needed, refreshes its weather and notifies listeners with the distance moved.
 * getDeviceLocation filters the model by the caller's conditions.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device location: it follows GPSManager's fixes, names the place, stores it, refreshes
 * its weather and tells its listeners.
 */
public class BSDeviceManager implements GPSManagerListener {
    private static final String PREFS = "BSDeviceManager";
    private static final String KEY = "device_location";

    private static BSDeviceManager instance;

    private BSDeviceLocationModel deviceLocation;
    private boolean loaded = false;
    private final List<BSDeviceManagerListener> listeners = new ArrayList<>();

    public static BSDeviceManager getInstance() {
        if (instance == null) instance = new BSDeviceManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load() {
        String json = prefs().getString(KEY, null);
        deviceLocation = json == null ? null : new BSDeviceLocationModel(new JsonParser().parse(json).getAsJsonObject(), null);
        // addGPSListener ignores a listener it already holds, so calling load twice does not
        // double the updates.
        GPSManager.getInstance().addGPSListener(this);
        loaded = true;
    }

    public void save() {
        SharedPreferences.Editor editor = prefs().edit();
        // A null location removes the stored key, so the next load yields null.
        if (deviceLocation != null) editor.putString(KEY, deviceLocation.toJson().toString());
        else editor.remove(KEY);
        editor.apply();
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * The device location, or null when one of the asked conditions fails: switched on by the user,
     * held by the alerts server, valid coordinates.
     */
    public BSDeviceLocationModel getDeviceLocation(boolean userEnabled, boolean registeredOnServer, boolean validCoordinates) {
        // Each flag adds one test; with all three false the stored model is returned whatever its
        // state.
        if (deviceLocation == null) return null;
        if (userEnabled && !deviceLocation.getUserEnabled()) return null;
        if (registeredOnServer && !deviceLocation.isRegisteredOnServer()) return null;
        if (validCoordinates && !deviceLocation.hasValidCoordinates()) return null;
        return deviceLocation;
    }

    public BSDeviceLocationModel getValidAndUserEnabledDeviceLocation() {
        return getDeviceLocation(true, false, true);
    }

    /**
     * Does nothing when there is no device location yet.
     */
    public void setUserEnabled(boolean enabled) {
        if (deviceLocation != null) {
            deviceLocation.setUserEnabled(enabled);
            save();
        }
    }

    public void addDeviceChangeListener(BSDeviceManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void locationUpdatedWith(Location location) {
        // Stays 0 on the first fix, when there is no earlier position to measure from.
        double distance = 0;
        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            // Measured from the old coordinate, so this must come before setCoordinate.
            distance = deviceLocation.distanceTo(location);
            deviceLocation.setCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        deviceLocation.geocodeName(true, ApplicationContextManager.getInstance().getAppContext());
        save();
        // As BSFavLocManager.addLocation adds a favourite: on the alerts server once it is registered.
        if (!deviceLocation.isRegisteredOnServer() && ServerApi.getInstance().isRegistered()) {
            deviceLocation.initOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    // Saves again so the state set by registration is stored.
                    save();
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
        deviceLocation.refreshWeatherData();
        // Iterates a copy so a listener may add or remove listeners during the callback without a
        // ConcurrentModificationException.
        for (BSDeviceManagerListener listener : new ArrayList<>(listeners)) {
            listener.currentLocationGeocoded(deviceLocation, distance);
        }
    }

    /**
     * Only fixes matter here; the service state callbacks are ignored.
     */
    @Override
    public void servicesStopped() {
    }

    @Override
    public void servicesStarted() {
    }

    @Override
    public void servicesAuthorized() {
    }

    @Override
    public void servicesDenied() {
    }
}
