/*
 * Holds one request object per product family and hands the same object back from each static
 * accessor. All callers share these objects, so any state a request object keeps is seen app-wide.
 */
package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Core.Methods.APIAstronomy;
import com.bradanor.velocityweather.Core.Methods.APIForecast;
import com.bradanor.velocityweather.Core.Methods.APIGeocode;
import com.bradanor.velocityweather.Core.Methods.APIMiscellaneous;
import com.bradanor.velocityweather.Core.Methods.APINWSAlerts;
import com.bradanor.velocityweather.Core.Methods.APIObservation;
import com.bradanor.velocityweather.Core.Methods.APIPointQuery;
import com.bradanor.velocityweather.Core.Methods.APIShearMarkers;
import com.bradanor.velocityweather.Core.Methods.APIStormVectors;
import com.bradanor.velocityweather.Core.Methods.APITropical;

/**
 * Entry point of the data requests, one group per kind of product. Requests are signed with the
 * key pair and sent to the hosts set in SDKConfiguration.
 */
public final class VelocityWeatherAPI {

    /**
     * Created when the class loads and never replaced, so observation() returns the same instance
     * on every call.
     */
    private static final APIObservation observation = new APIObservation();
    private static final APINWSAlerts nwsAlerts = new APINWSAlerts();
    private static final APITropical tropical = new APITropical();
    private static final APIStormVectors stormVectors = new APIStormVectors();
    private static final APIGeocode geocode = new APIGeocode();
    private static final APIPointQuery pointQuery = new APIPointQuery();
    private static final APIMiscellaneous miscellaneous = new APIMiscellaneous();
    private static final APIShearMarkers shearMarkers = new APIShearMarkers();
    private static final APIForecast forecast = new APIForecast();
    private static final APIAstronomy astronomy = new APIAstronomy();

    /**
     * Accessors only, so no instances.
     */
    private VelocityWeatherAPI() { }

    public static APIObservation observation() { return observation; }

    public static APINWSAlerts nwsAlerts() { return nwsAlerts; }

    public static APITropical tropical() { return tropical; }

    public static APIStormVectors stormVectors() { return stormVectors; }

    public static APIGeocode geocode() { return geocode; }

    public static APIPointQuery pointQuery() { return pointQuery; }

    public static APIMiscellaneous miscellaneous() { return miscellaneous; }

    public static APIShearMarkers shearMarkers() { return shearMarkers; }

    public static APIForecast forecast() { return forecast; }

    public static APIAstronomy astronomy() { return astronomy; }
}
