/*
 * Trades an app key and an open shared secret for a key and secret pair through an asynchronous
 * JSON POST. requestAuth checks its inputs, builds the body and hands the request to
 * JSONObjectOperation. It then turns the reply into calls on this class's two-string Callback.
 * Each failure path (building the body, the transport, or parsing the reply) reaches the caller as
 * onError with a fixed message.
 */
package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPIClient {

    public void requestAuth(@NonNull String appKey, @NonNull String openSharedSecret, @NonNull final Callback callback) {
        Preconditions.checkNotNull(appKey, "appKey cannot be null");
        Preconditions.checkNotNull(openSharedSecret, "openSharedSecret cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // The app key becomes a path segment before "/sharedkey" on a fixed base URL.
        String url = String.format("%s%s/sharedkey", "https://secure.weatherdata.example/v1/", appKey);
        JSONObject body = createKeySecretObject(openSharedSecret);

        // A null body means building the JSON failed, so the error is reported right away and no
        // request is sent.
        if (body == null) {
            notifyError("Invalid key and secret", callback);
        } else {
            new JSONObjectOperation().postJsonRequestAsync(url, body, new APICallback<JSONObject>() {
                @Override
                public void onResponse(@NonNull JSONObject response) {
                    try {
                        // The reply must hold both "key" and "secret"; if either is missing,
                        // getString throws and onResponse is never called.
                        callback.onResponse(response.getString("key"), response.getString("secret"));
                    } catch (JSONException e) {
                        notifyError("AuthAPI client returns an incorrect response", callback);
                    }
                }

                @Override
                public void onError(@NonNull Error e) {
                    // The transport error is dropped; the caller only sees this fixed message.
                    notifyError("Invalid key and secret", callback);
                }
            });
        }
    }

    private static void notifyError(@NonNull String message, @NonNull Callback callback) {
        Preconditions.checkNotNull(message, "message cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        callback.onError(new Error(message));
    }

    @Nullable
    private static JSONObject createKeySecretObject(@NonNull String openSharedSecret) {
        Preconditions.checkNotNull(openSharedSecret, "openSharedSecret cannot be null");

        try {
            JSONObject json = new JSONObject();
            json.put("open_shared_key_secret", openSharedSecret);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public interface Callback {
        void onResponse(@NonNull String key, @NonNull String secret);

        void onError(@NonNull Error error);
    }
}
