/*
 * Builds a BaronWebConnector for Android. It bundles the host names, key store key, open secret
 * and user agent into a BaronWebApiDetails. It also supplies a Logger that writes every connector
 * message to the Android log.
 */
package com.bradanor.android;

import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;

/**
 * The web connector set up from the app's host names, key store key and open secret, logging to
 * the Android log. The private access key the app passes last is not used by the connector (the
 * app hands it to the forecast SDK itself).
 */
public class AndroidBaronWebConnector extends BaronWebConnector {

    /**
     * One fixed tag is used for all levels, so all connector output can be filtered in logcat by a
     * single tag.
     */
    private static final String TAG = "BaronWebConnector";

    public AndroidBaronWebConnector(final BaronWebConnector.AuthStore authStore, final String hostName, final String alertsHostName,
                                    final String mobileHostName, final String keystoreHostName, final String ugcHostName,
                                    final String keystoreKey, final String keystoreOpenSecret, final String userAgent,
                                    final String privateAccessKey) {
        super(authStore,
                new BaronWebConnector.BaronWebApiDetails(hostName, alertsHostName, mobileHostName, keystoreHostName, ugcHostName,
                        keystoreKey, keystoreOpenSecret, userAgent),
                new BaronWebConnector.Logger() {
                    @Override
                    public void log(int level, String message) {
                        // ERR maps to error and INFO to info. Every other level, including any
                        // unknown value, falls through to debug.
                        if (level == ERR) {
                            Log.e(TAG, message);
                        } else if (level == INFO) {
                            Log.i(TAG, message);
                        } else {
                            Log.d(TAG, message);
                        }
                    }
                });
    }
}
