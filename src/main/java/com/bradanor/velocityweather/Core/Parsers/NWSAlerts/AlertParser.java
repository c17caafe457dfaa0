/*
 * Maps one alert JSON object to an Alert and wraps array results from the base Parser in an
 * AlertArray. parseDataItem reads four required strings and builds the Alert directly, and the
 * single-object parse delegates to it.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Parsing Alert object from API JSON
 */

public class AlertParser extends Parser {

    public AlertParser(){}

    @Override
    @Nullable
    public Alert parse(@NonNull JSONObject jsonObject){

        return  parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public AlertArray parse(@NonNull JSONArray jsonArray){
        APIList list = super.parse(jsonArray);
        return new AlertArray(list);
    }

    @Override
    @Nullable
    public Alert parseDataItem(@NonNull JSONObject jsonObject){

        Alert alert = null;

        try {
            // All four keys are required; the first missing one throws, the error is logged and
            // null is returned.
            String description = jsonObject.getString("text");
            String expire = jsonObject.getString("valid_end");
            String title = jsonObject.getString("type");
            String alertCode = jsonObject.getString("code");

            // JSON keys map to differently named arguments: code as is, type as title, text as
            // description, and valid_end as the raw, unparsed expiry string.
            alert = new Alert(alertCode, title, description, expire);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alert;
    }

}
