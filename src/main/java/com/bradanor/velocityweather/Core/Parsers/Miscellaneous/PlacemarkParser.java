/*
 * Converts one place record from the API into a Placemark, and wraps array results from the base
 * Parser in a PlacemarkArray. parseDataItem needs a coordinate pair and a city to create the
 * builder. It then adds optional region, country, county and population data. For state and
 * country it prefers the structured objects and falls back to plain strings.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Purpose: Parsing Placemark object from API JSON
 */

public class PlacemarkParser extends Parser {

    public PlacemarkParser(){}

    @Override
    @Nullable
    public Placemark parse(@NonNull JSONObject jsonObject){
        return  parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public PlacemarkArray parse(@NonNull JSONArray jsonArray){
        APIList list = super.parse(jsonArray);
        return new PlacemarkArray(list);
    }

    @Override
    @Nullable
    public Placemark parseDataItem(@NonNull JSONObject jsonObject){

        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        String city = jsonObject.optString("city", null);

        // Coordinates and city are the only required inputs; without either one the item becomes
        // null instead of a partial Placemark.
        if (coordinates == null || city == null){
            return null;
        }

        // The pair is longitude first, so [lon, lat] maps to LatLng(lat, lon); a short array
        // yields NaN from optDouble.
        Placemark.Builder placemark = Placemark.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), city);

        JSONObject region = jsonObject.optJSONObject("region");

        if (region != null){
            // The region code sets regionCode and, through Placemark.getState, the state, so both
            // depend on the same value.
            placemark.regionCode(region.optString("code",null))
                     .state(Placemark.getState(region.optString("code",null)))
                     .region(region.optString("name",null));
        }
        else {
            //No region object; fall back to the plain state string.
            String state = jsonObject.optString("state", null);
            // getState receives null when there is neither a region object nor a state string.
            placemark.state(Placemark.getState(state));
        }

        JSONObject country = jsonObject.optJSONObject("country");

        if (country != null){
            placemark.countryCode(country.optString("code",null))
                     .country(country.optString("name",null));
        }
        else {
            //No country object; fall back to the plain country string.
            String myCountry = jsonObject.optString("country", null);
            // With no country object, only the country name is set and countryCode stays unset.
            placemark.country(myCountry);
        }


        JSONObject county = jsonObject.optJSONObject("county");

        // County has no fallback; without the object both county fields stay unset.
        if (county != null){
            placemark.countyCode(county.optString("code",null))
                     .county(county.optString("name",null));
        }

        JSONObject population = jsonObject.optJSONObject("population");

        if (population != null){
            // optInt returns 0 for a missing count or rank, so a population object without them
            // records zeros instead of leaving the fields unset.
            placemark.population(population.optInt("count"))
                     .rank(population.optInt("rank"));
        }


        return placemark.build();
    }

}
