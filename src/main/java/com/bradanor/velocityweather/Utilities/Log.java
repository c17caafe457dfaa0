/*
 * Sends verbose and error messages to the Android log under one fixed tag; a null message is
 * logged as the text null.
 */
package com.bradanor.velocityweather.Utilities;

/**
 * SDK log with a fixed tag.
 */
public final class Log {

    private static final String TAG = "VelocityWeather";

    private Log() { }

    public static void v(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
