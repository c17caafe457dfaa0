/*
 * Operation whose parsed result is the response body, unchanged byte for byte.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.Nullable;

/**
 * Fetches raw bytes, such as tile images.
 */
public class DataOperation extends AbstractOperation<byte[]> {

    @Nullable
    @Override
    protected byte[] parseResponse(byte[] response) {
        return response;
    }
}
