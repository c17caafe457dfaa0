/*
 * Holds the settings that WeatherLayer.layerDidLoad reads once: the layer type, the primary and
 * secondary product codes, configs and opacities, the timestep, the animation and alert-polygon
 * flags, and the root view handed to the tile manager. Its four constructors fill the fields for
 * different uses: a primary product alone, a primary with a secondary product and polygons, a
 * radar shortcut with a fixed timestep, and an alerts-only layer with no product. Fields not set
 * by a constructor keep their defaults, so animated stays true unless a constructor sets it. After
 * construction the values are only read, through getters.
 */
package com.bradanor.velocityweather.Map.WeatherLayer;

import android.view.View;

import com.bradanor.velocityweather.Map.LayerOptions;

public class WeatherLayerOptions extends LayerOptions {
    private WeatherLayer.WeatherLayerType weatherLayerType;
    private String primaryProductCode;
    private String primaryProductConfig;
    private float primaryProductOpacity;
    private float primaryProductTimestep;
    private String secondaryProductCode;
    private String secondaryProductConfig;
    private float secondaryProductOpacity;
    /**
     * Defaults to true, so the first two constructors give animated layers.
     */
    private boolean animated = true;

    private boolean showPolygons;

    /**
     * Passed to TileManager.setMap when the layer has a primary product.
     */
    private View rootView;

    public WeatherLayerOptions(View rootView, WeatherLayer.WeatherLayerType weatherLayerType, String primaryProductCode, String primaryProductConfig, float primaryProductOpacity, float primaryProductTimestep) {
        this.rootView = rootView;
        this.weatherLayerType = weatherLayerType;
        this.primaryProductCode = primaryProductCode;
        this.primaryProductConfig = primaryProductConfig;
        this.primaryProductOpacity = primaryProductOpacity;
        this.primaryProductTimestep = primaryProductTimestep;
        // With a null secondary code the layer makes no secondary request, and polygons are off.
        this.secondaryProductCode = null;
        this.secondaryProductConfig = null;
        this.secondaryProductOpacity = 0;
        this.showPolygons = false;
    }

    /**
     * Leaves animated at its default of true.
     */
    public WeatherLayerOptions(View rootView, WeatherLayer.WeatherLayerType weatherLayerType, String primaryProductCode, String primaryProductConfig, float primaryProductOpacity, float primaryProductTimestep,
                               String secondaryProductCode, String secondaryProductConfig, float secondaryProductOpacity, boolean showPolygons) {
        this.rootView = rootView;
        this.weatherLayerType = weatherLayerType;
        this.primaryProductCode = primaryProductCode;
        this.primaryProductConfig = primaryProductConfig;
        this.primaryProductOpacity = primaryProductOpacity;
        this.primaryProductTimestep = primaryProductTimestep;
        this.secondaryProductCode = secondaryProductCode;
        this.secondaryProductConfig = secondaryProductConfig;
        this.secondaryProductOpacity = secondaryProductOpacity;
        this.showPolygons = showPolygons;
    }

    public WeatherLayerOptions(View rootView, String primaryProductCode, String primaryProductConfig, float primaryProductOpacity, boolean showPolygons, boolean animated) {
        this.rootView = rootView;
        // This shortcut is always RADAR, so every fetched instance is kept, and the timestep is
        // fixed at 10.
        this.weatherLayerType = WeatherLayer.WeatherLayerType.RADAR;
        this.primaryProductCode = primaryProductCode;
        this.primaryProductConfig = primaryProductConfig;
        this.primaryProductOpacity = primaryProductOpacity;
        this.primaryProductTimestep = 10;
        this.secondaryProductCode = null;
        this.secondaryProductConfig = null;
        this.secondaryProductOpacity = 0;
        this.showPolygons = showPolygons;
        // The only constructor that lets the caller pass the animated flag.
        this.animated = animated;
    }

    public WeatherLayerOptions(View rootView, boolean showPolygons, float primaryProductOpacity) {
        this.rootView = rootView;
        this.weatherLayerType = WeatherLayer.WeatherLayerType.RADAR;
        // A null primary code makes WeatherLayer skip the instance request and the tile manager,
        // leaving only the alert polygons.
        this.primaryProductCode = null;
        this.primaryProductConfig = null;
        // Still used here, because alert polygon colors are scaled by the primary opacity.
        this.primaryProductOpacity = primaryProductOpacity;
        this.primaryProductTimestep = 0;
        this.secondaryProductCode = null;
        this.secondaryProductConfig = null;
        this.secondaryProductOpacity = 0;
        this.showPolygons = showPolygons;
        // Not animated, as this layer has no product instances to step through.
        this.animated = false;
    }

    public WeatherLayer.WeatherLayerType getWeatherLayerType() {
        return weatherLayerType;
    }

    public float getPrimaryProductTimestep() {
        return primaryProductTimestep;
    }

    public String getPrimaryProductCode() {
        return primaryProductCode;
    }

    public String getPrimaryProductConfig() {
        return primaryProductConfig;
    }

    public float getPrimaryProductOpacity() {
        return primaryProductOpacity;
    }

    public String getSecondaryProductCode() {
        return secondaryProductCode;
    }

    public String getSecondaryProductConfig() {
        return secondaryProductConfig;
    }

    public float getSecondaryProductOpacity() {
        return secondaryProductOpacity;
    }

    public boolean isShowPolygons() {
        return showPolygons;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isAnimated() {
        return animated;
    }
}
