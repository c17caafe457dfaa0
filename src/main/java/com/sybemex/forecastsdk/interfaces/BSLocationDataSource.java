/*
 * Supplies location models on request, either the device location or a location looked up by its
 * id, always typed as BSLocationModel.
 */
package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * Hands a forecast page its location, by id or as the device location.
 */
public interface BSLocationDataSource {
    BSLocationModel getDeviceLocation();

    BSLocationModel getLocationForId(String locationId);
}
