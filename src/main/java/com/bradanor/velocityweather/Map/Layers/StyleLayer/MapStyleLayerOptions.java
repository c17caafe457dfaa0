/*
 * Because its class name ends in Options, WeatherMapView.addLayer(options) builds a MapStyleLayer
 * from it by reflection, and productCode never changes after construction.
 */
package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link MapStyleLayer}: the map product drawn as the map's style.
 */
public class MapStyleLayerOptions extends LayerOptions<MapStyleLayerOptions> {

    public final String productCode;

    public MapStyleLayerOptions(String productCode) {
        this.productCode = productCode;
    }
}
