/*
 * Wraps the weather SDK's Base64 encoder and reads the device language from the default locale.
 */
package com.sybemex.forecastsdk.utils;

import java.util.Locale;

/**
 * Helpers of the forecast SDK. Base64 is the weather SDK's encoder (com.bradanor.webapi.Util).
 */
public class Util {

    /**
     * urlSafe is passed straight through to the SDK encoder.
     */
    public static String base64encode(byte[] data, boolean urlSafe) {
        return com.bradanor.webapi.Util.base64encode(data, urlSafe);
    }

    /**
     * The device language as a two-letter code, e.g. "en".
     */
    public static String getLanguageCodeFromDevice() {
        // Read from the default locale at every call, so a locale change shows up on the next
        // call.
        return Locale.getDefault().getLanguage();
    }
}
