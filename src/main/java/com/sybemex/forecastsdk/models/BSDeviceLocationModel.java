/*
 * Model for the device's own position. NICKNAME is passed as the name, so it also becomes the
 * nickname. City, state and country start null, so actualName stays null until it is set or
 * geocoded. There is no legacy constructor. userEnabled is written by toJson and read back by the
 * JSON constructor.
 */
package com.sybemex.forecastsdk.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

/**
 * The device's own position, named "Current Location", which the user can switch on or off.
 */
public class BSDeviceLocationModel extends BSLocationModel {
    public static final String NICKNAME = "Current Location";

    private boolean userEnabled = true;

    public BSDeviceLocationModel(LatLng coordinate) {
        super(coordinate, NICKNAME, null, null, null);
    }

    public BSDeviceLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);
        // A missing key restores the location as enabled, matching the field default; this differs
        // from registeredOnServer, which defaults to false.
        userEnabled = !jsonObject.has("userEnabled") || jsonObject.get("userEnabled").getAsBoolean();
    }

    @Override
    public JsonObject toJson() {
        JsonObject obj = super.toJson();
        obj.addProperty("userEnabled", userEnabled);
        return obj;
    }

    public boolean getUserEnabled() {
        return userEnabled;
    }

    public void setUserEnabled(boolean userEnabled) {
        this.userEnabled = userEnabled;
    }
}
