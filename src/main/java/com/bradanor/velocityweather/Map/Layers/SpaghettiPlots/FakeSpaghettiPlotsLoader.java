/*
 * Supplies spaghetti plots from a bundled JSON file through the same Loader contract as the
 * network loader, so the layer can run on fixed data. The whole load runs synchronously inside
 * getSpaghettiPlots, so cancel has nothing to stop.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;

import org.json.JSONArray;

import java.util.List;

public class FakeSpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader
{
    public FakeSpaghettiPlotsLoader(int maxAge)
    {
        super();
    }

    @Override
    public void getSpaghettiPlots(@NonNull SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback)
    {
        SpaghettiPlotParser spaghettiPlotParser = new SpaghettiPlotParser();
        // The array is looked up under the key "data" at any depth. When none is found, the
        // callback receives neither onSpaghettiPlotsLoaded nor onDataNotAvailable.
        JSONArray jsonArray = JsonHelper.recursiveArrayForKey(FileHelper.getJSONDataFromFile("FakeSpaghettiPlots.json"), "data");
        if(jsonArray != null)
        {
            List<SpaghettiPlot> spaghettiPlots = spaghettiPlotParser.parse(jsonArray);
            callback.onSpaghettiPlotsLoaded(spaghettiPlots);
        }
    }

    @Override
    public void cancel()
    {

    }
}
