/*
 * Builds observation requests and returns them without running them. The point and station lookups
 * each give a single Condition, and the listing methods give typed arrays. Buoys and ships take no
 * parameters and earthquakes take an age in minutes. Lightning and storm reports take a time
 * window, formatted as UTC by APIBase.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Observation.BuoyParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ConditionParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.EarthquakeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LightningStrikeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LocalStormReportParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ShipParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Observation requests: METAR conditions, buoys, ships, earthquakes, lightning and storm reports.
 */
public class APIObservation extends APIBase
{
    /**
     * The METAR of the station nearest to a coordinate.
     */
    public TextProductRequest<Condition> getMETAR(final @NonNull LatLng coordinate)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        // Looks up the nearest station by the coordinate's lat and lon, with the same parser as
        // the station form.
        return new TextProductRequest<>("reports/metar/nearest.json", pointParameters(coordinate), new ConditionParser());
    }

    /**
     * The METAR of one station.
     */
    public TextProductRequest<Condition> getMETAR(final @NonNull String stationId)
    {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");
        // The station id becomes a path segment unchanged: "KXYZ" gives
        // "reports/metar/station/KXYZ.json".
        return new TextProductRequest<>(String.format("reports/metar/station/%s.json", stationId), null, new ConditionParser());
    }

    public TextProductRequest<BuoyArray> getBuoys()
    {
        // Takes no parameters, so the request names no area or time; ships below work the same
        // way.
        return new TextProductRequest<>("reports/buoy/all.json", null, new BuoyParser());
    }

    public TextProductRequest<ShipArray> getShips()
    {
        return new TextProductRequest<>("reports/ship/all.json", null, new ShipParser());
    }

    /**
     * Earthquakes of the last minutesAgo minutes.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(final int minutesAgo)
    {
        // The age is sent as a plain integer under max_age, so 60 becomes "60". There is no range
        // check, so 0 or a negative number is sent unchanged.
        return new TextProductRequest<>("reports/earthquake/all.json", new APIParameters("max_age", Integer.toString(minutesAgo)), new EarthquakeParser());
    }

    /**
     * Strikes inside the box of the two corners between from and to.
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes(final @NonNull LatLng northWest, final @NonNull LatLng southEast, final @NonNull Date from, final @NonNull Date to)
    {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");
        // The box parameters come from APIParameters' two-corner constructor, and the time window
        // is added to them.
        APIParameters p = new APIParameters(northWest, southEast);
        // Both ends are formatted as UTC instants and sent in the order given; a from after to is
        // not rejected here.
        p.put("from", formatDate(from));
        p.put("to", formatDate(to));
        return new TextProductRequest<>("reports/lightning/region.json", p, new LightningStrikeParser());
    }

    /**
     * Local storm reports issued between start and end.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(final @NonNull Date start, final @NonNull Date end)
    {
        // There are no place parameters, so only the time window is sent, formatted as in the
        // lightning request.
        APIParameters p = new APIParameters();
        p.put("from", formatDate(start));
        p.put("to", formatDate(end));
        return new TextProductRequest<>("reports/lsr/all.json", p, new LocalStormReportParser());
    }
}
