package com.bradanor.velocityweather.Core.Requests;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Product request object
 *
 */
public abstract class ProductRequest {
    /**
     * The host is resolved once, at construction. Later changes to the hosts controller do not
     * affect this request.
     */
    @NonNull public final String host;
    @NonNull public final String path;
    @NonNull private APIParameters parameters;
    @NonNull private IAPIClient apiClient;
    /**
     * Set only by cancel() and never cleared. Once true, no result or error reaches the callback.
     */
    private boolean canceled;

    public ProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters parameters) {
        Preconditions.checkNotNull(hostsController, "hostsController cannot be null");
        Preconditions.checkNotEmpty(path, "path cannot be empty");

        this.canceled = false;
        this.host = hostsController.get();
        this.path = path;
        // Null parameters become an empty set, so getUrl always has parameters to sign.
        this.parameters = parameters != null ? parameters : new APIParameters();
        // The client is captured at construction. setAPIClient replaces it for this request only.
        this.apiClient = SDKConfiguration.getAPIClient();
    }

    @NonNull
    protected String getUrl() {
        // The URL is signed on every call, so it reflects the current parameters and client.
        return apiClient.signURL(host, path, parameters);
    }

    /**
     * Performs any cleanup requirements for current request.
     */
    public abstract void onCancel();

    /**
     * Cancel the request. Also known as unsubscribing the request.
     *
     * Note: If you want to reuse this request afterwards you MUST create a new ProductRequest. Once
     * cancelled it is not guaranteed the same state can be reproduced.
     */
    public void cancel() {
        // The flag is set before subclass cleanup runs.
        canceled = true;
        onCancel();
    }

    /**
     * Did the request get cancelled?
     *
     * @return boolean - true if canceled otherwise false
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Gets the APIParameters
     *
     * @return APIParameters
     */
    @NonNull
    public APIParameters getParameters() {
        return parameters;
    }

    /**
     * Sets the APIParameters
     *
     * @param parameters new APIParameters
     */
    public void setParameters(@NonNull APIParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters cannot be null");

        this.parameters = parameters;
    }

    @NonNull
    public IAPIClient getAPIClient() {
        return apiClient;
    }

    public void setAPIClient(@NonNull IAPIClient apiClient) {
        Preconditions.checkNotNull(apiClient, "apiClient cannot be null");

        this.apiClient = apiClient;
    }

    /**
     * Handles data results delivery.
     */
    protected <T> void handleResult(final APICallback<T> callback, final T data) {
        // Callbacks of type UIThreadAPICallback are posted to the main looper. The canceled flag
        // is checked when the post runs, so cancelling between posting and running still
        // suppresses delivery. Other callbacks run on the calling thread.
        if(callback instanceof UIThreadAPICallback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if(!canceled)
                    callback.onResponse(data);
            });
        } else {
            if(canceled) return;

            callback.onResponse(data);
        }
    }

    /**
     * Handles error delivery.
     */
    protected void handleError(final APICallback callback, final Error error) {
        // Follows the same threading and cancellation rules as handleResult.
        if(callback instanceof UIThreadAPICallback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if(!canceled)
                    callback.onError(error);
            });
        } else {
            if(canceled) return;

            callback.onError(error);
        }
    }
}
