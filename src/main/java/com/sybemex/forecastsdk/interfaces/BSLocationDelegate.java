/*
 * A single callback, raised when the map button on the radar view is pressed.
 */
package com.sybemex.forecastsdk.interfaces;

public interface BSLocationDelegate {
    void radarViewMapButtonPressed();
}
