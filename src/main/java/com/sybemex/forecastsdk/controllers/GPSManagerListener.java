/*
 * Callbacks for each new device position and for each change in the state of location services.
 */
package com.sybemex.forecastsdk.controllers;

import android.location.Location;

public interface GPSManagerListener {
    void locationUpdatedWith(Location location);

    void servicesStopped();

    void servicesStarted();

    void servicesAuthorized();

    void servicesDenied();
}
