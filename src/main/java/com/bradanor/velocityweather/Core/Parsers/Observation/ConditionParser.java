/*
 * Parses one observation object into a Condition, which is not wrapped in a list. The temperature
 * object is the anchor: its units are shared by dew point, heat index and wind chill. Wind, cloud
 * cover, weather code and station are each read only when their object is present, and within them
 * each value is set only when its key exists, so absent readings stay unset rather than becoming
 * NaN.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a METAR report: temperature {value, units, dew_point, heat_index, wind_chill}, wind
 * {speed, dir, gust, speed_units, dir_units}, weather_code {value, text}, cloud_cover {value,
 * units, text}, station {coordinates [lon, lat], id, name, elev, priority} and the plain values.
 * A report without a temperature value gives null.
 */
public class ConditionParser extends Parser {

    @Nullable
    @Override
    public Condition parse(@NonNull JSONObject jsonObject) {
        // Overrides the base single-object parse only to narrow the return type to Condition. It
        // does the same work.
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Condition parseDataItem(@NonNull JSONObject item) {
        JSONObject temperature = item.optJSONObject("temperature");
        // The temperature object must exist and hold a value, or the whole condition is null.
        if (temperature == null || !temperature.has("value")) return null;
        // These units are reused for the three derived temperatures, which carry no units of their
        // own.
        String temperatureUnits = temperature.optString("units", null);
        Condition.Builder builder = Condition.builder(DataValue.build(temperature.optDouble("value"), temperatureUnits));
        // Each derived value is set only when its key exists. For example,
        // {"value":20,"units":"C","dew_point":12} gives a temperature of 20 C and a dew point of
        // 12 C, and leaves heat index and wind chill unset.
        if (temperature.has("dew_point")) builder.dewPoint(DataValue.build(temperature.optDouble("dew_point"), temperatureUnits));
        if (temperature.has("heat_index")) builder.heatIndex(DataValue.build(temperature.optDouble("heat_index"), temperatureUnits));
        if (temperature.has("wind_chill")) builder.windChill(DataValue.build(temperature.optDouble("wind_chill"), temperatureUnits));

        // The issue time is kept as the raw string, not parsed into a Date. Daylight reads false
        // when absent. The ceiling key feeds cloudCeiling.
        builder.daylight(item.optBoolean("daylight"))
               .rawMetar(item.optString("raw_metar", null))
               .issueTime(item.optString("issuetime", null))
               .pressure(optDataValue(item, "pressure"))
               .visibility(optDataValue(item, "visibility"))
               .relativeHumidity(optDataValue(item, "relative_humidity"))
               .cloudCeiling(optDataValue(item, "ceiling"));

        // The weather code's value and text are both read as strings.
        JSONObject weatherCode = item.optJSONObject("weather_code");
        if (weatherCode != null) {
            builder.weatherCodeValue(weatherCode.optString("value", null))
                   .weatherCodeText(weatherCode.optString("text", null));
        }
        JSONObject cloudCover = item.optJSONObject("cloud_cover");
        if (cloudCover != null) {
            // The text is set even when the object has no value.
            builder.cloudCoverText(cloudCover.optString("text", null));
            if (cloudCover.has("value")) builder.cloudCover(DataValue.build(cloudCover.optDouble("value"), cloudCover.optString("units", null)));
        }
        JSONObject wind = item.optJSONObject("wind");
        if (wind != null) {
            // speed_units applies to both speed and gust. The direction has its own dir_units.
            String speedUnits = wind.optString("speed_units", null);
            if (wind.has("speed")) builder.windSpeed(DataValue.build(wind.optDouble("speed"), speedUnits));
            if (wind.has("gust")) builder.windGust(DataValue.build(wind.optDouble("gust"), speedUnits));
            if (wind.has("dir")) builder.windDirection(DataValue.build(wind.optDouble("dir"), wind.optString("dir_units", null)));
        }
        JSONObject station = item.optJSONObject("station");
        // A station without exactly two coordinates is left off the condition entirely, even if it
        // has an id or a name.
        JSONArray coordinates = station != null ? station.optJSONArray("coordinates") : null;
        if (coordinates != null && coordinates.length() == 2) {
            // [lon, lat] is swapped into LatLng(lat, lon). The id, name and elevation may be null,
            // and priority defaults to 0.
            builder.station(Station.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)))
                    .stationId(station.optString("id", null))
                    .name(station.optString("name", null))
                    .elevation(optDataValue(station, "elev"))
                    .priority(station.optInt("priority"))
                    .build());
        }
        return builder.build();
    }
}
