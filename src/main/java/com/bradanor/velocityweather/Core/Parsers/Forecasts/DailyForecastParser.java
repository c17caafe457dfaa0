/*
 * Reads daily forecast items into a DailyForecastArray. Each item needs both temperature bounds.
 * Its daytime and nighttime halves go through parseForecast, which returns null for a missing or
 * unusable half, so the day is still built without it. Every value object is read with the shared
 * optDataValue and optDate helpers from Parser. Items that come back null are dropped by the base
 * loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses daily forecast items: temperature_min and temperature_max (required), description and
 * the "daytime" and "nighttime" halves.
 */
public class DailyForecastParser extends Parser {

    @NonNull
    @Override
    public DailyForecastArray parse(@NonNull JSONArray jsonArray) {
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        APIList list = super.parse(jsonArray);
        return new DailyForecastArray(list);
    }

    @Nullable
    @Override
    protected DailyForecast parseDataItem(@NonNull JSONObject item) {
        DataValue min = optDataValue(item, "temperature_min");
        DataValue max = optDataValue(item, "temperature_max");
        // Both bounds must carry a value. For example, an item with only
        // {"temperature_min":{"value":10}} gives null and is left out of the array.
        if (min == null || max == null) return null;
        // The description is null when absent. Either half may be null, and the builder takes it
        // as it is.
        return DailyForecast.builder(min, max)
                .description(item.optString("description", null))
                .daytimeForecast(parseForecast(item.optJSONObject("daytime")))
                .nighttimeForecast(parseForecast(item.optJSONObject("nighttime")))
                .build();
    }

    /**
     * One half of a day; null when absent or without a temperature value.
     */
    @Nullable
    private static DailyForecast.Forecast parseForecast(@Nullable JSONObject json) {
        // An absent half gives null, and the builder gets no forecast for that half of the day.
        if (json == null) return null;
        DataValue temperature = optDataValue(json, "temperature");
        // A half without a temperature value is dropped whole rather than built with some fields
        // missing.
        if (temperature == null) return null;
        DailyForecast.Forecast.Builder builder = DailyForecast.Forecast.builder(temperature)
                .description(json.optString("description", null))
                .validBegin(optDate(json, "valid_begin"))
                .validEnd(optDate(json, "valid_end"))
                .dewPoint(optDataValue(json, "dew_point"))
                .heatIndex(optDataValue(json, "heat_index"))
                .windChill(optDataValue(json, "wind_chill"))
                .cloudCoverValue(optDataValue(json, "cloud_cover"))
                .relativeHumidity(optDataValue(json, "relative_humidity"))
                .precipitationProbability(optDataValue(json, "precipitation_probability"))
                .precipitationSnow(optDataValue(json, "precipitation_snow"))
                .precipitationLiquid(optDataValue(json, "precipitation_liquid"))
                .windSpeed(optDataValue(json, "wind_speed"))
                .windDirection(optDataValue(json, "wind_direction"))
                .windGust(optDataValue(json, "wind_gust"))
                .pressure(optDataValue(json, "pressure"))
                .pressureMax(optDataValue(json, "pressure_max"))
                .pressureMin(optDataValue(json, "pressure_min"))
                .text(json.optString("text", null));
        // cloud_cover is read twice. The builder call above takes its value and units, and this
        // step takes its text. An object holding text but no value therefore still gives the text,
        // with a null value.
        JSONObject cloudCover = json.optJSONObject("cloud_cover");
        if (cloudCover != null) builder.cloudCoverText(cloudCover.optString("text", null));
        // weather_code is not a DataValue, so its value and text are both read as strings and are
        // left unset when the object is absent.
        JSONObject weatherCode = json.optJSONObject("weather_code");
        if (weatherCode != null) {
            builder.weatherCodeValue(weatherCode.optString("value", null))
                   .weatherCodeText(weatherCode.optString("text", null));
        }
        // Every optional field left unread stays null in the builder.
        return builder.build();
    }
}
