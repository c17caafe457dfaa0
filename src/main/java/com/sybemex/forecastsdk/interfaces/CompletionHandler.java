/*
 * Outcome callback for an operation that has no result: success, or the cause of failure.
 */
package com.sybemex.forecastsdk.interfaces;

public interface CompletionHandler {
    void onSuccess();

    void onFailure(Throwable error);
}
