/*
 * Eagerly created singleton holding one context; getAppContext returns null until setContext runs,
 * and the managers' prefs and GPSManager calls dereference it, so it must be set first.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

/**
 * Keeps the application context for the parts of the SDK that have no context of their own.
 */
public class ApplicationContextManager {

    private static final ApplicationContextManager instance = new ApplicationContextManager();

    private Context appContext;

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }
}
