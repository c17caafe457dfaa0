/*
 * Shows weather on a map: a primary product (and an optional secondary one) drawn as tiles through
 * a TileManager, a time-filtered list of product instances for animation, and optional
 * severe-weather alert polygons. layerDidLoad reads WeatherLayerOptions, starts the asynchronous
 * instance and alert requests and builds the tile manager when a primary code is set. Camera moves
 * update the tiles, refresh re-fetches instances and alerts and reloads tiles, and layerDidUnload
 * closes tiles, cancels requests and removes polygons. Opacity is shared state: tiles take it
 * directly, and polygon colors are scaled from each alert's own colors by withOpacity.
 */
package com.bradanor.velocityweather.Map.WeatherLayer;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.WeatherManager;
import com.bradanor.velocityweather.GroundOverlays.TileManager;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherLayer extends AnimationLayer {
    /**
     * RADAR keeps every fetched instance, while FORECAST keeps only instances dated after the
     * current time; this filter runs both at load and on refresh.
     */
    public enum WeatherLayerType {
        RADAR,
        FORECAST
    }

    private boolean showPolygons;
    /**
     * Links each drawn polygon to the alert it came from, so that setOpacity can recompute colors
     * from the alert's unscaled colors and unload or refresh can remove every polygon; only the
     * alert handlers add entries.
     */
    Map<Polygon, PolyAlert> polygonAlerts = new HashMap<>();

    private TileManager tileManager;
    private RequestGraphicalProduct primaryRequest;
    private String primaryProductCode;
    private String primaryProductConfig;
    float primaryProductOpacity;
    WeatherLayerType weatherLayerType;

    private RequestGraphicalProduct secondaryRequest;
    private String secondaryProductCode;
    private String secondaryProductConfig;
    private float secondaryProductOpacity;
    /**
     * First instance of the secondary response; it stays null until a response arrives with no
     * error and at least one instance.
     */
    ProductInstance secondaryProductInstance;

    private boolean animated;

    @Override
    public void layerDidLoad(LayerOptions options) {
        // Any other LayerOptions subtype fails this cast with a ClassCastException.
        WeatherLayerOptions wOptions = (WeatherLayerOptions)options;
        animated = wOptions.isAnimated();
        weatherLayerType = wOptions.getWeatherLayerType();
        primaryProductCode = wOptions.getPrimaryProductCode();
        primaryProductConfig = wOptions.getPrimaryProductConfig();
        primaryProductOpacity = wOptions.getPrimaryProductOpacity();
        timestep = wOptions.getPrimaryProductTimestep();

        secondaryProductCode = wOptions.getSecondaryProductCode();
        secondaryProductConfig = wOptions.getSecondaryProductConfig();
        secondaryProductOpacity = wOptions.getSecondaryProductOpacity();

        showPolygons = wOptions.isShowPolygons();

        // Runs before the tile manager and any polygons exist, so at this point only the base
        // layer's opacity changes; tiles get the opacity through setProducts and polygons through
        // withOpacity when drawn.
        setOpacity(primaryProductOpacity);

        // Load Primary Product
        if(!TextUtils.isEmpty(primaryProductCode)) {
            primaryRequest = new RequestGraphicalProduct(primaryProductCode, primaryProductConfig);
            primaryRequest.requestProductInstances(new RequestGraphicalProduct.OnRequestProductInstancesCallback() {
                @Override
                public void onRequest(List<ProductInstance> productInstances, Throwable error) {
                    List<ProductInstance> productInstancesFiltered;
                    if(productInstances != null) {
                        long now = System.currentTimeMillis();
                        productInstancesFiltered = new ArrayList<>();
                        for(ProductInstance instance : productInstances) {
                            long instanceTimeInMillis = instance.getDate().getTime();
                            // With the layer type FORECAST, an instance dated one millisecond
                            // before now is dropped and one dated an hour ahead is kept; with
                            // RADAR every instance passes, and a null layer type keeps none.
                            if ((weatherLayerType == WeatherLayerType.FORECAST && instanceTimeInMillis > now)
                                    || (weatherLayerType == WeatherLayerType.RADAR)) {
                                productInstancesFiltered.add(instance);
                            }
                        }
                    } else {
                        // A null response list becomes an empty list, so listeners always receive
                        // a non-null list.
                        productInstancesFiltered = new ArrayList<>();
                    }

                    // Replaces the base class's instance list as a whole rather than merging with
                    // an earlier result.
                    WeatherLayer.this.productInstances = productInstancesFiltered;

                    if(listener != null)
                        listener.didUpdateInstances(WeatherLayer.this, productInstancesFiltered);
                }
            });
        }

        // Secondary Data
        if(!TextUtils.isEmpty(secondaryProductCode)) {
            secondaryRequest = new RequestGraphicalProduct(secondaryProductCode, secondaryProductConfig);
            secondaryRequest.requestProductInstances(new RequestGraphicalProduct.OnRequestProductInstancesCallback() {
                @Override
                public void onRequest(List<ProductInstance> productInstances, Throwable error) {
                    // On error or an empty list the previous secondary instance is kept, which at
                    // load time is null.
                    if(error == null && productInstances != null && !productInstances.isEmpty())
                        secondaryProductInstance = productInstances.get(0);
                }
            });
        }

        // Radar tiles
        if(!TextUtils.isEmpty(primaryProductCode)) {
            // Tiles exist only when a primary product code is set; an alerts-only layer has no
            // tile manager, which is why later calls check tileManager for null.
            tileManager = new TileManager(getContext(), Engine.getInstance().getConsumerKey(), Engine.getInstance().getConsumerSecret());
            tileManager.setMap(getMap(), wOptions.getRootView(), 0, getScale());
            // The primary tiles sit 0.1 above the layer's z-index and the secondary tiles at it,
            // so the primary is drawn over the secondary.
            tileManager.setProducts(primaryProductCode, primaryProductConfig, primaryProductOpacity, getZIndex() + 0.1f,
                    secondaryProductCode, secondaryProductConfig, secondaryProductOpacity, getZIndex(), false);
            tileManager.resume();
        }

        // Severe Weather
        if(showPolygons)
            WeatherManager.getInstance().requestPolyAlerts(new WeatherManager.RequestPolyAlertsHandler() {
                @Override
                public void onResponse(List<PolyAlert> polyAlerts, Throwable error) {
                    if(error == null) {
                        try {
                            for (PolyAlert polyAlert : polyAlerts) {
                                PolygonOptions opts = new PolygonOptions();
                                opts.strokeColor( withOpacity(polyAlert.strokeColor, primaryProductOpacity));
                                opts.fillColor( withOpacity(polyAlert.fillColor, primaryProductOpacity));
                                // Stroke width follows the display scale, for example a scale of 3
                                // gives a 6-pixel outline.
                                opts.strokeWidth(2f * getScale());
                                // A fixed z-index of 1000 is used rather than one relative to the
                                // layer's z-index.
                                opts.zIndex(1000.f);
                                opts.addAll(polyAlert.getPoints());
                                // A null polygon is not tracked, so later opacity, visibility and
                                // removal calls skip it.
                                Polygon polygon = addPolygon(opts);
                                if(polygon != null)
                                    polygonAlerts.put(polygon, polyAlert);
                            }
                        } catch (LayerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
    }

    @Override
    public void layerDidUnload() {
        // Tiles are closed and pending requests cancelled first, so no late response repopulates
        // state after the polygons below are removed.
        if(tileManager != null)
            tileManager.close();

        if(primaryRequest != null)
            primaryRequest.cancel();

        if(secondaryRequest != null)
            secondaryRequest.cancel();

        for (Polygon polygon : polygonAlerts.keySet()) {
            polygon.remove();
        }
        // Clearing keeps later setVisible or setOpacity calls from touching polygons already
        // removed from the map.
        polygonAlerts.clear();
    }

    @Override
    protected void onCameraChange(CameraPosition newPosition, Projection projection) {
        if(tileManager != null) {
            try {
                // Uses the layer's current camera position from getCameraPosition rather than the
                // newPosition argument.
                tileManager.updateTiles(getCameraPosition());
            } catch (LayerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the product instances of the primary product for this weather layer.
     * @param callback The responding callback
     */
    public void requestProductInstances(RequestGraphicalProduct.OnRequestProductInstancesCallback callback) {
        // The callback receives the raw response without the forecast time filter; primaryRequest
        // exists only when a primary product code was set at load.
        primaryRequest.requestProductInstances(callback);
    }

    /**
     * Retrieves a single WMS frame for a specific bounding box.
     * @param northeast Northeast position of the bounding box
     * @param southwest Southwest position of the bounding box
     * @param width Width in pixels
     * @param height Height in pixels
     * @param productInstanceId Specific instance to request
     * @return byte[] containing the frame within this bounding box
     */
    public byte[] requestPrimaryWMSFrame(PointF northeast, PointF southwest, int width, int height, String productInstanceId) {
        return primaryRequest.requestProductWithNEAndSW(northeast, southwest, width, height, productInstanceId);
    }

    public byte[] requestSecondaryWMSFrame(PointF northeast, PointF southwest, int width, int height, String productInstanceId) {
        // Uses the secondary request, which exists only when a secondary product code was set at
        // load.
        return secondaryRequest.requestProductWithNEAndSW(northeast, southwest, width, height, productInstanceId);
    }


    public ProductInstance getPrimaryProductInstance() {
        return getNewestProductInstance();
    }

    public ProductInstance getSecondaryProductInstance() {
        // Fixed at the first instance of the load-time secondary response; refresh does not update
        // it.
        return secondaryProductInstance;
    }

    @Override
    public void setVisible(boolean visible) {
        // Visibility is applied to the tiles and to each tracked alert polygon.
        if(tileManager != null)
            tileManager.setVisible(visible);

        for (Polygon polygon : polygonAlerts.keySet()) {
            polygon.setVisible(visible);
        }
    }

    @Override
    public void refresh(final OnRefreshLayerCallback callback) {
        // Load Primary Product
        if(!TextUtils.isEmpty(primaryProductCode)) {
            // The refresh callback is called only from this response, so a layer without a primary
            // product code never calls it.
            primaryRequest.requestProductInstances(new RequestGraphicalProduct.OnRequestProductInstancesCallback() {
                @Override
                public void onRequest(List<ProductInstance> productInstances, Throwable error) {
                    // On error the current instance list is left as it was, yet listeners are
                    // still notified below with that list and the callback gets the error.
                    if(error == null) {
                        if (productInstances != null) {
                            long now = System.currentTimeMillis();
                            List<ProductInstance> productInstancesFiltered = new ArrayList<>();
                            for (ProductInstance instance : productInstances) {
                                long instanceTimeInMillis = instance.getDate().getTime();
                                if ((weatherLayerType == WeatherLayerType.FORECAST && instanceTimeInMillis > now)
                                        || (weatherLayerType == WeatherLayerType.RADAR)) {
                                    productInstancesFiltered.add(instance);
                                }
                            }

                            WeatherLayer.this.productInstances = productInstancesFiltered;

                        } else {
                            WeatherLayer.this.productInstances = new ArrayList<>();
                        }
                    }

                    if(listener != null)
                        listener.didUpdateInstances(WeatherLayer.this, WeatherLayer.this.productInstances);

                    if(callback != null)
                        callback.onRefresh(error);
                }
            });
        }

        // Severe Weather
        if(showPolygons) {
            // Old polygons are removed before the new request, so no alerts show until the
            // response is drawn.
            for (Polygon polygon : polygonAlerts.keySet()) {
                polygon.remove();
            }
            polygonAlerts.clear();

            WeatherManager.getInstance().requestPolyAlerts(new WeatherManager.RequestPolyAlertsHandler() {
                @Override
                public void onResponse(List<PolyAlert> polyAlerts, Throwable error) {
                    if(error == null) {
                        try {
                            for (PolyAlert polyAlert : polyAlerts) {
                                PolygonOptions opts = new PolygonOptions();
                                // Colors use primaryProductOpacity from load time, not an opacity
                                // later passed to setOpacity.
                                opts.strokeColor(withOpacity(polyAlert.strokeColor, primaryProductOpacity));
                                opts.fillColor(withOpacity(polyAlert.fillColor, primaryProductOpacity));
                                opts.strokeWidth(2f * getScale());
                                opts.zIndex(1000.f);
                                opts.addAll(polyAlert.getPoints());
                                Polygon polygon = addPolygon(opts);
                                if(polygon != null)
                                    polygonAlerts.put(polygon, polyAlert);
                            }
                        } catch (LayerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Radar tiles
        if(tileManager != null) {
            // Tiles are reloaded right away, without waiting for the instance response above.
            tileManager.reloadTiles();
        }
    }

    @Override
    public void setOpacity(float opacity) {
        // The base opacity is set first; tiles and polygons then follow the new value.
        super.setOpacity(opacity);
        if(tileManager != null)
            tileManager.setOpacity(opacity);

        for (Map.Entry<Polygon, PolyAlert> entry : polygonAlerts.entrySet()) {
            // Colors are recomputed from the alert's unscaled colors, so calls do not compound:
            // alpha 200 at 0.5 gives 100, and a later 1.0 restores 200.
            entry.getKey().setFillColor(withOpacity(entry.getValue().fillColor, opacity));
            entry.getKey().setStrokeColor(withOpacity(entry.getValue().strokeColor, opacity));
        }
    }

    // Accessors
    public WeatherLayerType getWeatherLayerType() {
        return weatherLayerType;
    }

    public List<ProductInstance> getPrimaryProductInstances() {
        // Returns a copy, so callers cannot change the layer's list.
        return new ArrayList<>(productInstances);
    }

    public String getPrimaryProductCode() {
        return primaryProductCode;
    }

    public String getPrimaryProductConfig() {
        return primaryProductConfig;
    }

    /**
     * Returns the opacity from the load options, which setOpacity does not change.
     */
    public float primaryProductOpacity() {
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

    public float getPrimaryProductTimestep() {
        // The timestep comes from the load options.
        return timestep;
    }

    public List<PolyAlert> getPolyAlerts() {
        // A copy of the tracked alerts, in HashMap order, with no defined order.
        return new ArrayList<>(this.polygonAlerts.values());
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Scales only the alpha channel and keeps RGB: alpha 255 at opacity 0.3 gives Math.round(76.5)
     * = 77.
     */
    static int withOpacity(int color, float opacity) {
        return Color.argb(Math.round(Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
    }
}
