/*
 * Writes messages to the Android log at debug, info, warning or error level under the given tag,
 * with "Logger" as the default tag. The Context parameter is accepted but never used.
 * String.valueOf turns a null message into the text "null".
 */
package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging front of the forecast SDK: writes each message to the Android log under its tag.
 */
public class Logger {

    public static void dLog(String tag, String msg, Context ctx) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void iLog(String tag, String msg, Context ctx) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void iLog(String msg, Context ctx) {
        Log.i("Logger", String.valueOf(msg));
    }

    public static void wLog(String tag, String msg, Context ctx) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void eLog(String tag, String msg, Context ctx) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void eLog(String tag, String msg, Throwable tr, Context ctx) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
