/*
 * Serializes an org.json object to its compact text with JSONObject.toString.
 */
package com.sybemex.forecastsdk.controllers;

import org.json.JSONObject;

/**
 * Turns request parameters into the JSON text sent to the alerts server.
 */
public class JsonConversion {
    public static String jsonObjectToString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
