package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.StormVectors.StormVectorParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Storm vector requests.
 */
public class APIStormVectors extends APIBase
{
    /**
     * Gets Baron storm vectors.
     *
     * @return the Baron storm vectors
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors()
    {
        // Every storm vector request in this class sends extended=1. Here it goes through the
        // two-argument APIParameters constructor; the other methods put it explicitly.
        APIParameters p = new APIParameters("extended", "1");
        return new TextProductRequest<>("reports/stormvector/baron/all.json", p, new StormVectorParser());
    }

    /**
     * Gets NWS storm vectors.
     *
     * @return the NWS storm vectors
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors()
    {
        APIParameters p = new APIParameters();
        p.put("extended", "1");
        return new TextProductRequest<>("reports/stormvector/nws/all.json", p, new StormVectorParser());
    }

    /**
     * Gets storm vectors filtered by the "all" parameter.
     *
     * @return the storm vectors
     */
    public TextProductRequest<StormVectorArray> getStormVectors()
    {
        APIParameters p = new APIParameters();
        p.put("extended", "1");
        return new TextProductRequest<>("reports/stormvector/all.json", p, new StormVectorParser());
    }

    /**
     * Gets baron storm vectors filtered by the "radius" parameter.
     *
     * @param coordinate the coordinate
     * @param radius     the radius
     * @return the baron storm vectors
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(final @NonNull LatLng coordinate, final @IntRange(from = 1L) int radius)
    {
        // The radius is checked before the coordinate, so a call with a radius below 1 and a null
        // coordinate reports the radius. @IntRange is only a lint hint; this check enforces the
        // rule at run time.
        if (radius <= 0)
        {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = new APIParameters();
        // Double.toString gives locale-independent text, so the decimal point is always '.'.
        // Magnitudes below 0.001 come out in scientific notation, e.g. 1.0E-4.
        p.put("lat", Double.toString(coordinate.latitude));
        p.put("lon", Double.toString(coordinate.longitude));
        p.put("radius", Integer.toString(radius));
        p.put("extended", "1");
        return new TextProductRequest<>("stormvector/baron/radius", p, new StormVectorParser());
    }

    /**
     * Gets NWS storm vectors filtered by the "radius" parameter.
     *
     * @param coordinate the coordinate
     * @param radius     the radius
     * @return the NWS storm vectors
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(final @NonNull LatLng coordinate, final @IntRange(from = 1L) int radius)
    {
        // Same rule as the Baron radius request: the radius must be at least 1 and is checked
        // before the coordinate.
        if (radius <= 0)
        {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = new APIParameters();
        p.put("lat", Double.toString(coordinate.latitude));
        p.put("lon", Double.toString(coordinate.longitude));
        p.put("radius", Integer.toString(radius));
        p.put("extended", "1");
        return new TextProductRequest<>("stormvector/nws/radius", p, new StormVectorParser());
    }

    /**
     * Gets storm vectors filtered by the "radius" parameter.
     *
     * @param coordinate the coordinate
     * @param radius     the radius
     * @return the storm vectors
     */
    public TextProductRequest<StormVectorArray> getStormVectors(final @NonNull LatLng coordinate, final @IntRange(from = 1L) int radius)
    {
        if (radius <= 0)
        {
            throw new IllegalArgumentException("radius can't be < 1");
        }

        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = new APIParameters();
        p.put("lat", Double.toString(coordinate.latitude));
        p.put("lon", Double.toString(coordinate.longitude));
        p.put("radius", Integer.toString(radius));
        p.put("extended", "1");
        return new TextProductRequest<>("stormvector/radius", p, new StormVectorParser());
    }

    /**
     * Gets baron storm vectors filtered by the "region" parameter.
     *
     * @param northWest the North West coordinate
     * @param southEast the South East coordinate
     * @return the baron storm vectors
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(final @NonNull LatLng northWest, final @NonNull LatLng southEast)
    {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");
        // The corners go to the two-argument APIParameters constructor exactly as given. The
        // antimeridian adjustment used by the NWS and combined region requests is not applied
        // here.
        APIParameters p = new APIParameters(northWest, southEast);
        p.put("extended", "1");
        return new TextProductRequest<>("reports/stormvector/baron/region", p, new StormVectorParser());
    }

    /**
     * Gets NWS storm vectors filtered by the "region" parameter.
     *
     * @param northWest the North West coordinate
     * @param southEast the South East coordinate
     * @return the NWS storm vectors
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(final @NonNull LatLng northWest, final @NonNull LatLng southEast)
    {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");
        // By default the box runs from the north-west longitude to the south-east longitude. West
        // greater than east means the box crosses the antimeridian. The query is then cut to the
        // wider side by pinning the other edge near ±180, and the narrower side is left out.
        double east = southEast.longitude;
        double west = northWest.longitude;
        if (northWest.longitude > southEast.longitude)
        {
            // Region crosses the antimeridian: keep the wider of the two sides
            if (Math.abs(-180 - (southEast.longitude)) > Math.abs(northWest.longitude - 180))
            {
                // Example: west 178, east -170. The eastern side spans 10 degrees (-180..-170) and
                // the western side 2 (178..180), so the query covers -179.999..-170.
                west = -179.999;
            }
            else
            {
                // Example: west 170, east -175. The western side spans 10 degrees (170..180) and
                // the eastern side 5, so the query covers 170..179.999.
                east = 179.999;
            }
        }
        APIParameters p = new APIParameters();
        p.put("w_lon", Double.toString(west));
        p.put("e_lon", Double.toString(east));
        p.put("n_lat", Double.toString(northWest.latitude));
        p.put("s_lat", Double.toString(southEast.latitude));
        p.put("extended", "1");
        return new TextProductRequest<>("reports/stormvector/nws/region", p, new StormVectorParser());
    }

    /**
     * Gets storm vectors filtered by the "region" parameter.
     *
     * @param northWest the North West coordinate
     * @param southEast the South East coordinate
     * @return the storm vectors
     */
    public TextProductRequest<StormVectorArray> getStormVectors(final @NonNull LatLng northWest, final @NonNull LatLng southEast)
    {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");
        double east = southEast.longitude;
        double west = northWest.longitude;
        // Same antimeridian handling as the NWS region request. The strict > sends equal widths to
        // the else branch, which keeps the western side: west 175, east -175 gives 175..179.999.
        if (northWest.longitude > southEast.longitude)
        {
            // Region crosses the antimeridian: keep the wider of the two sides
            if (Math.abs(-180 - (southEast.longitude)) > Math.abs(northWest.longitude - 180))
            {
                west = -179.999;
            }
            else
            {
                east = 179.999;
            }
        }
        APIParameters p = new APIParameters();
        p.put("w_lon", Double.toString(west));
        p.put("e_lon", Double.toString(east));
        p.put("n_lat", Double.toString(northWest.latitude));
        p.put("s_lat", Double.toString(southEast.latitude));
        p.put("extended", "1");
        return new TextProductRequest<>("reports/stormvector/region", p, new StormVectorParser());
    }

    /**
     * Gets baron storm vectors filtered by the "station" parameter.
     *
     * @param stationName the stationName parameter
     * @return the baron storm vectors
     */
    public TextProductRequest<StormVectorArray> getBaronStormVectors(final @NonNull String stationName)
    {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");
        // String.format puts the name into the path as written, e.g. "ABC" gives
        // reports/stormvector/baron/station/ABC.json. An empty name passes the null check and
        // gives station/.json.
        String s = String.format("reports/stormvector/baron/station/%s.json", stationName);
        APIParameters p = new APIParameters();
        p.put("extended", "1");
        return new TextProductRequest<>(s, p, new StormVectorParser());
    }

    /**
     * Gets NWS storm vectors filtered by the "station" parameter.
     *
     * @param stationName the stationName parameter
     * @return the NWS storm vectors
     */
    public TextProductRequest<StormVectorArray> getNWSStormVectors(final @NonNull String stationName)
    {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");
        String s = String.format("reports/stormvector/nws/station/%s.json", stationName);
        APIParameters p = new APIParameters();
        p.put("extended", "1");
        return new TextProductRequest<>(s, p, new StormVectorParser());
    }

    /**
     * Gets storm vectors filtered by the "station" parameter.
     *
     * @param stationName the stationName parameter
     * @return the storm vectors
     */
    public TextProductRequest<StormVectorArray> getStormVectors(final @NonNull String stationName)
    {
        Preconditions.checkNotNull(stationName, "stationName cannot be null");
        String s = String.format("reports/stormvector/station/%s.json", stationName);
        APIParameters p = new APIParameters();
        p.put("extended", "1");
        return new TextProductRequest<>(s, p, new StormVectorParser());
    }
}
