/*
 * Turns one marine forecast JSON object into a MarineForecast by filling a builder, and wraps
 * array results in a MarineForecastArray. Single objects and array items share one path,
 * parseDataItem. It copies the header fields and the optional zone identity, then adds either a
 * plain text body or a list of period forecasts. Array parsing goes through the base Parser, and
 * the list it returns is then wrapped.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecast;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Purpose: Parsing MarineForecast object from API JSON
 */

public class MarineForecastParser extends Parser {

    public MarineForecastParser(){}

    @Override
    @Nullable
    public MarineForecast parse(@NonNull JSONObject jsonObject){
        // Delegates to parseDataItem, so a single object and an array item are built the same way.
        return  parseDataItem(jsonObject);
    }

    @Override
    @NonNull
    public MarineForecastArray parse(@NonNull JSONArray jsonArray){
        APIList list = super.parse(jsonArray);
        // The base class produces the APIList; this override only changes the container type that
        // is returned.
        return new MarineForecastArray(list);
    }

    @Override
    @Nullable
    public MarineForecast parseDataItem(@NonNull JSONObject jsonObject){

        MarineForecast.Builder marineForecast = MarineForecast.builder();

            // optString without a fallback gives an empty string for an absent key, so these four
            // header fields are always set on the builder.
            marineForecast.category(jsonObject.optString("category"))
                         .fileHeader(jsonObject.optString("file_header"))
                         .blockHeader(jsonObject.optString("block_header"))
                         .issueTime(jsonObject.optString("issuetime"));

        JSONObject zone = jsonObject.optJSONObject("zone");

        // The zone object is optional; when it is absent, zoneId and nwsOffice are not set at all.
        if (zone != null){
            marineForecast.zoneId(zone.optString("id"))
                          .nwsOffice(zone.optString("nws_office"));
        }
        //Either a plain text forecast or a list of period forecasts
        if (jsonObject.has("text")) {
            // A present text key wins, and any forecast array in the same object is then ignored.
            marineForecast.text(jsonObject.optString("text", null));
        }
        else{
            // Without text, periods come from forecast; if that array is missing too, neither text
            // nor forecasts is set.
            JSONArray jsonForecast = jsonObject.optJSONArray("forecast");

            if (jsonForecast != null){

                List<MarineForecast.ZoneForecast> zoneForecasts = new ArrayList<>();

                for (int i = 0; i < jsonForecast.length(); i++){
                    JSONObject zoneForecastObject = jsonForecast.optJSONObject(i);

                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the JSON array. Each kept period gets text and period, with empty-string
                    // defaults.
                    if (zoneForecastObject != null){
                        MarineForecast.ZoneForecast.Builder zoneForecast = MarineForecast.ZoneForecast.builder();

                            zoneForecast.text(zoneForecastObject.optString("text"))
                                        .period(zoneForecastObject.optString("period"));

                        zoneForecasts.add(zoneForecast.build());
                    }
                }

                marineForecast.forecasts(zoneForecasts);
            }
        }

        return marineForecast.build();
    }

}
