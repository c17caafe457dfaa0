/*
 * Parses a response body into a JSONArray, decoding the bytes with the platform default charset;
 * malformed JSON yields null, which the async path reports as a parse error.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayOperation extends AbstractOperation<JSONArray>{

    @Nullable
    @Override
    protected JSONArray parseResponse(byte[] response) {
        try {
            String data = new String(response);
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
