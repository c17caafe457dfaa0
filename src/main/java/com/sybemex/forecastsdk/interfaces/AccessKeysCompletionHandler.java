/*
 * Result callback for an access-key request: the new key pair, or the error.
 */
package com.sybemex.forecastsdk.interfaces;

public interface AccessKeysCompletionHandler {
    void onSuccess(String newAccessKey, String newAccessKeySecret);

    void onFailure(Throwable error);
}
