/*
 * The abstract common type of shown locations; BSDeviceLocationModel and BSFavoriteLocationModel
 * extend it. The constructors only pass through to BSAlertsLocationModel.
 */
package com.sybemex.forecastsdk.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;

/**
 * A location the SDK shows: the device location or one of the user's favourites.
 */
public abstract class BSLocationModel extends BSAlertsLocationModel {

    public BSLocationModel(BSLocationModel_v1 location_v1) {
        super(location_v1);
    }

    public BSLocationModel(LatLng coordinate, String name, String city, String state, String country) {
        super(coordinate, name, city, state, country);
    }

    public BSLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);
    }

    /**
     * Decided by runtime type, not by name, so a favourite named "Current Location" still returns
     * false.
     */
    public boolean isDeviceLocation() {
        return this instanceof BSDeviceLocationModel;
    }
}
