/*
 * Passed to the favorites load by the messaging service; it forwards each success and failure
 * callback unchanged to the wrapped handler and keeps the service reference alongside it.
 */
package com.bradanor.mobilemet.services;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

final class LoadCompletionHandler implements com.sybemex.forecastsdk.interfaces.CompletionHandler {

    final BSFirebaseMessagingService service;
    final CompletionHandler handler;


    LoadCompletionHandler(BSFirebaseMessagingService service, CompletionHandler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        handler.onSuccess();
    }

    @Override
    public void onFailure(Throwable throwable) {
        handler.onFailure(throwable);
    }
}
