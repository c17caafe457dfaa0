/*
 * Builds geocoding requests: forward from an address, reverse from a coordinate, and a city search
 * inside a polygon. All three parse into a PlacemarkArray with the same parser, and differ only in
 * path and parameters.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.PlacemarkParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Geocoding requests.
 */
public class APIGeocode extends APIBase
{
    /**
     * Places matching a free-form address.
     */
    public TextProductRequest<PlacemarkArray> getPlacemarks(final @NonNull String address)
    {
        Preconditions.checkNotNull(address, "address cannot be null");
        // The address is passed unchanged as the single location parameter.
        return new TextProductRequest<>("reports/geocode/address.json", new APIParameters("location", address), new PlacemarkParser());
    }

    /**
     * Places nearest to a coordinate.
     */
    public TextProductRequest<PlacemarkArray> getPlacemarks(final @NonNull LatLng coordinate)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        return new TextProductRequest<>("reports/geocode/reverse.json", pointParameters(coordinate), new PlacemarkParser());
    }

    /**
     * Cities inside a polygon, sent as "lon,lat" pairs joined by ";".
     */
    public TextProductRequest<PlacemarkArray> getCities(final @NonNull List<LatLng> polygon)
    {
        // An empty polygon is rejected here and never sent.
        Preconditions.checkNotNullOrEmpty(polygon, "polygon cannot be null or empty");
        StringBuilder points = new StringBuilder();
        for (LatLng point : polygon)
        {
            // The separator goes before every point except the first, so there is no trailing
            // semicolon.
            if (points.length() > 0) points.append(";");
            // Longitude comes first, the reverse of LatLng: (40.0, -75.5) then (41.0, -74.0) gives
            // "-75.5,40.0;-74.0,41.0". The ring is not closed on the caller's behalf.
            points.append(String.format(Locale.US, "%s,%s", Double.toString(point.longitude), Double.toString(point.latitude)));
        }
        return new TextProductRequest<>("reports/geocode/cities.json", new APIParameters("polygon", points.toString()), new PlacemarkParser());
    }
}
