/*
 * Base for requests whose response is raw bytes, such as the .png map and WMS images. Each request
 * owns its own DataOperation, which fetches the URL signed by ProductRequest.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.Client.Operations.DataOperation;

public abstract class DataProductRequest extends ProductRequest {
    private DataOperation dataOperation;

    public DataProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters parameters) {
        super(hostsController, path, parameters);

        dataOperation = new DataOperation();
    }

    /**
     * Perform a synchronous request against the server.
     *
     * @return byte array
     */
    @Nullable
    public byte[] executeSync() {
        // This blocks the calling thread until the bytes arrive, and it may return null.
        return dataOperation.executeSync(getUrl());
    }

    @Override
    public void onCancel() {
        // Reached through ProductRequest.cancel, which sets the canceled flag first and then stops
        // the byte download.
        dataOperation.cancel();
    }
}
