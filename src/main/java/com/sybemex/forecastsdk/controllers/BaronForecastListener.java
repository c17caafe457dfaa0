package com.sybemex.forecastsdk.controllers;

/**
 * Callback interface with one method, run when units are updated.
 */
public interface BaronForecastListener {
    void unitsUpdated();
}
