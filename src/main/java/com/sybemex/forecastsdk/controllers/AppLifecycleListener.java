/*
 * On every ON_START event of the lifecycle it observes, calls ping on the BaronForecast singleton;
 * it holds no state of its own.
 */
package com.sybemex.forecastsdk.controllers;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

/**
 * Process lifecycle observer: when the app comes to the foreground the device pings the alerts
 * server.
 */
public class AppLifecycleListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        BaronForecast.getInstance().ping();
    }
}
