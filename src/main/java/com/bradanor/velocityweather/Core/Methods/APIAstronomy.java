/*
 * Builds the sun-event and moon-phase requests for a coordinate and day, and returns them without
 * calling execute. Both use APIBase's point parameters and UTC date format, and differ only in
 * path and parser.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhaseArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEventsArray;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonPhaseParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.SunEventsParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Sun and moon requests for a place and day.
 */
public class APIAstronomy extends APIBase
{
    public TextProductRequest<SunEventsArray> getSunEvents(final @NonNull LatLng coordinate, final @NonNull Date day)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = pointParameters(coordinate);
        // The day is sent as its exact UTC instant, not as a calendar date: local midnight in a
        // UTC-5 zone goes out as 05:00:00Z of the same date.
        p.put("date", formatDate(day));
        return new TextProductRequest<>("reports/astronomy/sun.json", p, new SunEventsParser());
    }

    public TextProductRequest<MoonPhaseArray> getMoonPhases(final @NonNull LatLng coordinate, final @NonNull Date day)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = pointParameters(coordinate);
        // Same parameters as getSunEvents; only the path and parser differ.
        p.put("date", formatDate(day));
        return new TextProductRequest<>("reports/astronomy/moon.json", p, new MoonPhaseParser());
    }
}
