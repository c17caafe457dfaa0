/*
 * A concrete favourite type that adds nothing of its own. Its three constructors pass straight
 * through, so it is built from a legacy model, from direct values or from a stored JsonObject
 * exactly as BSLocationModel is, and isDeviceLocation returns false for it.
 */
package com.sybemex.forecastsdk.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;

/**
 * A place the user added to the favourites list.
 */
public class BSFavoriteLocationModel extends BSLocationModel {

    public BSFavoriteLocationModel(BSLocationModel_v1 location_v1) {
        super(location_v1);
    }

    public BSFavoriteLocationModel(LatLng coordinate, String name, String city, String state, String country) {
        super(coordinate, name, city, state, country);
    }

    public BSFavoriteLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);
    }
}
