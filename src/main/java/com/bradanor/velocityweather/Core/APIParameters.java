/*
 * Collects query parameters in insertion order and serialises them as an encoded query string;
 * putting an existing key again replaces its value but keeps its first position.
 */
package com.bradanor.velocityweather.Core;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of an API request. toString gives the URL-encoded query, in the order the
 * parameters were put.
 */
public class APIParameters {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public APIParameters() { }

    public APIParameters(@NonNull String key, @NonNull String value) {
        put(key, value);
    }

    /**
     * Copies the given map, and its iteration order becomes the parameter order.
     */
    public APIParameters(@NonNull Map<String, String> parameters) {
        this.parameters.putAll(parameters);
    }

    /**
     * Region of the two corners as n_lat, s_lat, w_lon and e_lon.
     */
    public APIParameters(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        // For example, corners (30, -90) and (25, -80) serialise as
        // n_lat=30.0&s_lat=25.0&w_lon=-90.0&e_lon=-80.0.
        put("n_lat", Double.toString(northWest.latitude));
        put("s_lat", Double.toString(southEast.latitude));
        put("w_lon", Double.toString(northWest.longitude));
        put("e_lon", Double.toString(southEast.longitude));
    }

    public void put(@NonNull String key, @NonNull String value) {
        parameters.put(key, value);
    }

    public String get(@NonNull String key) {
        return parameters.get(key);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // The separator goes before every entry but the first, so an empty map yields an empty
            // string.
            if (builder.length() > 0) builder.append("&");
            // Keys and values are form-encoded, so a space becomes + and & becomes %26.
            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }
}
