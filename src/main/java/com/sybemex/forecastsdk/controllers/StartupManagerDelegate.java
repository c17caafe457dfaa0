/*
 * One no-argument callback for each startup step and for a missing internet connection. The calls
 * carry no data, so an implementer that needs a step's result has to read it from the objects the
 * step updated.
 */
package com.sybemex.forecastsdk.controllers;

/**
 * Hears each step of StartupManager's base and registration sequences.
 */
public interface StartupManagerDelegate {
    void initComplete();

    void loadComplete();

    void checkInternetComplete();

    void weatherFetchComplete();

    void noInternetFound();

    void fmComplete();

    void registerComplete();

    void enableAlertsComplete();

    void fetchSubscriptionsComplete();

    void updateSubscriptionsComplete();

    void mergeLocationsComplete();

    void gpsQueryComplete();

    void gpsStartComplete();

    void startupComplete();
}
