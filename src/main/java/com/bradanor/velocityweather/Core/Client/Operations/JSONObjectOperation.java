/*
 * Parses response bodies into JSONObject and adds a path for sending a JSON body that does not go
 * through parseResponse.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.toolbox.JsonObjectRequest;
import com.bradanor.velocityweather.Core.APICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectOperation extends AbstractOperation<JSONObject> {

    @Nullable
    @Override
    protected JSONObject parseResponse(byte[] response) {
        try {
            // Decodes with the platform default charset; malformed JSON returns null, which the
            // async path reports as a parse error.
            String data = new String(response);
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public void postJsonRequestAsync(@NonNull final String url, @NonNull final JSONObject json, @NonNull final APICallback<JSONObject> callback){
        // Volley's JsonObjectRequest sends a non-null body as POST and parses the reply itself,
        // passing a JSONObject to SuccessListener.
        JsonObjectRequest request = new JsonObjectRequest(url, json,
                SuccessListener.create(callback),
                error -> callback.onError(new Error(error.getMessage())));
        performRequest(request);
    }
}
