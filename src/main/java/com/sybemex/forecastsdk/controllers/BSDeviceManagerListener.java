/*
 * Base class with an empty default, so subclasses override only this callback; distanceMoved is 0
 * for the first fix.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

/**
 * Hears BSDeviceManager when the device location has moved to a new fix.
 */
public abstract class BSDeviceManagerListener {
    protected void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double distanceMoved) {
    }
}
