/*
 * Reads hourly forecast items into an HourlyForecastArray. Each item needs a temperature value,
 * and every other reading is optional and taken through Parser's optDataValue and optDate helpers.
 * Items that come back null are dropped by the base loop.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses hourly forecast items; an item without a temperature value is left out.
 */
public class HourlyForecastParser extends Parser {

    @NonNull
    @Override
    public HourlyForecastArray parse(@NonNull JSONArray jsonArray) {
        APIList list = super.parse(jsonArray);
        // Wraps the plain APIList from the base loop so that callers get the typed array.
        return new HourlyForecastArray(list);
    }

    @Nullable
    @Override
    protected HourlyForecast parseDataItem(@NonNull JSONObject item) {
        DataValue temperature = optDataValue(item, "temperature");
        // Without a temperature value the item is dropped.
        if (temperature == null) return null;
        // optBoolean gives false when daylight is absent, so a missing flag reads as night.
        HourlyForecast.Builder builder = HourlyForecast.builder(temperature)
                .daylight(item.optBoolean("daylight"))
                .validBegin(optDate(item, "valid_begin"))
                .dewPoint(optDataValue(item, "dew_point"))
                .heatIndex(optDataValue(item, "heat_index"))
                .windChill(optDataValue(item, "wind_chill"))
                .relativeHumidity(optDataValue(item, "relative_humidity"))
                .precipitationProbability(optDataValue(item, "precipitation_probability"))
                .windSpeed(optDataValue(item, "wind_speed"))
                .windDirection(optDataValue(item, "wind_direction"))
                .windGust(optDataValue(item, "wind_gust"))
                .pressure(optDataValue(item, "pressure"))
                .cloudCoverValue(optDataValue(item, "cloud_cover"));
        // cloud_cover is read twice. cloudCoverValue above takes its value and units, and this
        // step takes its text, which is kept even when the object has no value.
        JSONObject cloudCover = item.optJSONObject("cloud_cover");
        if (cloudCover != null) builder.cloudCoverText(cloudCover.optString("text", null));
        // weather_code's value and text are both read as strings and stay unset when the object is
        // absent.
        JSONObject weatherCode = item.optJSONObject("weather_code");
        if (weatherCode != null) {
            builder.weatherCodeValue(weatherCode.optString("value", null))
                   .weatherCodeText(weatherCode.optString("text", null));
        }
        return builder.build();
    }
}
