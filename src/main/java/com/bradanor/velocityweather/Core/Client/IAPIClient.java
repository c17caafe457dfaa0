package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;

/**
 * @exclude
 */
public interface IAPIClient {

    /**
     * Generate the full URL using the signature
     * @param host Host used to sign the URL
     * @param method Method where the request will go
     * @param externalParameters (OPTIONAL) parameters for the method
     * @return The signed URL
     */
    @NonNull
    String signURL(@NonNull String host, @NonNull String method, @Nullable APIParameters externalParameters);
}
