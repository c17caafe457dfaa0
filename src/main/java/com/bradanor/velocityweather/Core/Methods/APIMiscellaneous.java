/*
 * Covers legends and the radar and sensor station lists, in two styles. requestLegend builds a
 * request, starts it asynchronously and hands the result to the callback. The station lists are
 * fetched synchronously through fetchListSync, which signs a URL, blocks for the JSON and parses
 * its data array. A failed list fetch becomes an empty list, so those methods never return null.
 */
package com.bradanor.velocityweather.Core.Methods;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.LegendParser;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.RadarParser;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.SensorParser;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Legends and the radar and sensor station lists.
 */
public class APIMiscellaneous extends APIBase
{
    /**
     * Fetches the legend of a product and hands it to the callback.
     */
    public TextProductRequest<Legend> requestLegend(final @NonNull String productCode, final @NonNull String productConfig, final @NonNull APICallback<Legend> callback)
    {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        // Code and config become path segments, for example "legend/ABC/default.json", and no
        // query parameters are added.
        TextProductRequest<Legend> request = new TextProductRequest<>(String.format("legend/%s/%s.json", productCode, productConfig), null, new LegendParser(productCode, productConfig));
        // The request is started before it is returned, so the caller gets a handle to a request
        // that is already running.
        request.executeAsync(callback);
        return request;
    }

    /**
     * The NEXRAD radar sites; waits for the answer, and is empty when the request fails.
     */
    @NonNull
    public RadarArray getNexradRadars()
    {
        APIList radars = fetchListSync("reports/nexrad/all.json", new RadarParser());
        // The cast relies on RadarParser producing a RadarArray.
        return radars != null ? (RadarArray) radars : new RadarArray();
    }

    /**
     * The METAR sensor stations; waits for the answer, and is empty when the request fails.
     */
    @NonNull
    public SensorArray getSensors()
    {
        APIList sensors = fetchListSync("reports/metar/stations.json", new SensorParser());
        return sensors != null ? (SensorArray) sensors : new SensorArray();
    }

    @Nullable
    private static APIList fetchListSync(String path, Parser parser)
    {
        // The path is signed against the currently selected host, with an empty parameter set.
        String url = SDKConfiguration.getAPIClient().signURL(SDKConfiguration.getAPIHostController().get(), path, new APIParameters());
        // Blocks the calling thread until the operation returns.
        JSONObject json = new JSONObjectOperation().executeSync(url);
        JSONArray data = JsonHelper.recursiveArrayForKey(json, "data");
        // When no data array is found the result is null, and both callers turn that into an empty
        // list.
        return data != null ? parser.parse(data) : null;
    }
}
