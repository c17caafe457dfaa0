package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;

import org.json.JSONArray;

// Serves hurricane hunters from the local "FakeHurricaneHunter.json" file instead of the API
public class FakeHurricaneHuntersProductRequest extends TextProductRequest<HurricaneHunterArray>
{

    public FakeHurricaneHuntersProductRequest(int maxAge)
    {
        super("tropicalCyclone", null, new TropicalCycloneConeParser());
    }


    /**
     * Parses the local file and delivers the result to the <code>callback</code> on the calling thread.
     *
     * @param callback Callback to receive response objects.
     */
    @Override
    public void executeAsync(@NonNull APICallback<HurricaneHunterArray> callback)
    {
        // The file is read and parsed within this call, so there is never a pending request
        // afterwards.
        org.json.JSONObject json = FileHelper.getJSONDataFromFile("FakeHurricaneHunter.json");

        HurricaneHunterParser parser = new HurricaneHunterParser();
        // Takes the JSON array found under the "data" key and parses it into hunters.
        JSONArray hurricanesJson = JsonHelper.recursiveArrayForKey(json, "data");
        HurricaneHunterArray hh = parser.parse(hurricanesJson);

        // An empty result is reported as an error, so onResponse only ever receives at least one
        // hunter.
        if( hh.size() > 0 ) {
            callback.onResponse(hh);
        } else {
            callback.onError(new Error("Hurricane hunters loading failed"));
        }
    }

    /**
     * Nothing to cancel: all work finishes inside executeAsync.
     */
    @Override
    public void cancel()
    {

    }
}
