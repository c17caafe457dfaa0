/*
 * Base for requests against the API host: subclasses supply only a path and optional parameters,
 * and the host controller comes from SDKConfiguration.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;

public abstract class APIProductRequest extends ProductRequest {

    public APIProductRequest(@NonNull String path, @Nullable APIParameters parameters) {
        super(SDKConfiguration.getAPIHostController(), path, parameters);
    }

}
