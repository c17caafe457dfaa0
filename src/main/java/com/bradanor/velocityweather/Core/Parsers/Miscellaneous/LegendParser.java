/*
 * Parses a single legend object into a Legend, through the base parse(JSONObject), which calls
 * parseDataItem. The product code and config are given at construction and stamped onto the
 * result. Palettes and entries are filtered on the way, so that only palettes with at least one
 * usable entry survive.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a product legend: palettes, each a list of items {color "#RRGGBB", value}. Items with a
 * bad color and empty palettes are left out; a legend without palettes gives null.
 */
public class LegendParser extends Parser {

    /**
     * Both are set once and copied into every Legend this parser builds.
     */
    private final String productCode;
    private final String productConfig;

    public LegendParser(@NonNull String productCode, @NonNull String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Nullable
    @Override
    protected Legend parseDataItem(@NonNull JSONObject item) {
        JSONArray jsonPalettes = item.optJSONArray("palettes");
        if (jsonPalettes == null) return null;
        List<Legend.LegendPalette> palettes = new ArrayList<>();
        // A palette that is not an object, or that has no items array, is skipped without failing
        // the legend.
        for (int p = 0; p < jsonPalettes.length(); p++) {
            JSONObject jsonPalette = jsonPalettes.optJSONObject(p);
            JSONArray jsonItems = jsonPalette != null ? jsonPalette.optJSONArray("items") : null;
            if (jsonItems == null) continue;
            List<Legend.LegendEntry> entries = new ArrayList<>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonEntry = jsonItems.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (jsonEntry == null) continue;
                // Color.parseColor throws IllegalArgumentException for a colour it does not
                // accept. The catch sits inside the loop, so a bad entry drops only itself and the
                // rest of the palette is kept.
                try {
                    entries.add(new Legend.LegendEntry(Color.parseColor(jsonEntry.optString("color")), jsonEntry.optString("value")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // A palette with no usable entries is left out, so no empty palette reaches Legend.
            if (!entries.isEmpty()) palettes.add(new Legend.LegendPalette(entries));
        }
        // If no palette survives, the whole legend is null.
        return palettes.isEmpty() ? null : new Legend(productCode, productConfig, palettes);
    }
}
