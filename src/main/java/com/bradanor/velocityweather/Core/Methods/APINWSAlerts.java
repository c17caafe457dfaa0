/*
 * Builds NWS alert requests: the alerts at a point, optionally narrowed to one product, and the
 * polygons of all current alerts. The two point forms share one path and parser, and differ only
 * in the product parameter.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.AlertParser;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.PolyAlertParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * NWS alert requests.
 */
public class APINWSAlerts extends APIBase
{
    /**
     * The alerts in force at a coordinate.
     */
    public TextProductRequest<AlertArray> getAlerts(final @NonNull LatLng coordinate)
    {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        // Sends only lat and lon, with no product filter.
        return new TextProductRequest<>("reports/alert/point.json", pointParameters(coordinate), new AlertParser());
    }

    /**
     * The alerts of one alert product in force at a coordinate.
     */
    public TextProductRequest<AlertArray> getAlerts(final @NonNull String productCode, final @NonNull LatLng coordinate)
    {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters p = pointParameters(coordinate);
        // The product is added after the point parameters, on the same path as the unfiltered
        // form.
        p.put("product", productCode);
        return new TextProductRequest<>("reports/alert/point.json", p, new AlertParser());
    }

    /**
     * The polygons of every alert in force.
     */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts()
    {
        // Takes no parameters, so one request covers every polygon, and PolyAlertParser parses the
        // result into an AlertPolygonArray.
        return new TextProductRequest<>("reports/alert/all-poly.json", null, new PolyAlertParser());
    }
}
