/*
 * Shows one weather product as map tiles and, when animated, as a ground overlay whose image is
 * swapped frame by frame. On creation it builds three loaders for the product, one for instance
 * lists, one for tiles and one for WMS frames, and asks for the newest instance. When that
 * arrives, its time and forecast issued time are stored in the tile loader and tiles are drawn;
 * camera moves redraw tiles only once such a timestamp exists. During an animation the tiles are
 * hidden and the overlay made by prepareAnimation shows each frame passed to updateFrame until
 * stopAnimation removes it.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class TileProductLayer extends AnimationLayer implements WMSAnimationDelegate {

    protected String productCode;
    protected String productConfig;
    protected String productName;

    /**
     * Kept alongside the loader's copies so setMaxAge and setInstancesLimit still record the value
     * when no loader exists.
     */
    private int maxAge;
    private int instancesLimit;
    private TileManager tileManager;
    @Nullable
    private GroundOverlay overlay;

    private TileProductWMSLoader wmsLoader;
    private TileProductInstancesLoader instancesLoader;
    private TileProductLoader tileLoader;

    @Override
    protected void onCreate(@NonNull LayerOptions o) {
        // Fails unless the options are a TileProductLayerOptions, so a layer built with other
        // options is rejected before any field is set.
        TileProductLayerOptions options = Preconditions.checkInstanceOf(o, TileProductLayerOptions.class);
        Log.v(String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d",
                options.productCode, options.productConfig, options.productTimestep,
                options.instancesLimit, options.getMaxAge()));
        this.animated = options.animated;
        this.productName = options.productName;
        this.productCode = options.productCode;
        this.productConfig = options.productConfig;
        this.timestep = options.productTimestep;
        this.maxAge = options.getMaxAge();
        this.instancesLimit = options.instancesLimit;

        instancesLoader = new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
        tileLoader = new TileProductLoader(productCode, productConfig);
        wmsLoader = new TileProductWMSLoader(productCode, productConfig);

        // The tile manager must exist before updateProductInstances runs, because its success
        // callback calls updateTiles on it.
        tileManager = new TileManager(getContext(), this, tileLoader);
        // Effective opacity is the product of the map-wide and the per-layer opacity, for example
        // 0.8 × 0.5 = 0.4.
        tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());

        updateProductInstances(instancesLoader);
    }

    @Override
    public Animation getAnimation() {
        // Returns null when the options turned animation off, so no animation is built for this
        // layer.
        if (!animated) return null;
        return new WMSAnimation(timestep, getAlignedWMSMapRect(), this, wmsLoader, instancesLoader);
    }

    @Override
    protected void onDestroy() {
        Log.v("onDestroy");
        instancesLoader.cancel();
        instancesLoader = null;
        tileLoader = null;
        tileManager.close();
        tileManager = null;
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        super.onCameraChange(position, projection);
        Log.v("position " + position.toString());
        // Until the newest instance has loaded, the tile loader has no timestamp, so no tiles are
        // requested yet.
        if (tileLoader.getTimestamp() != null) {
            tileManager.updateTiles(getCameraPosition(), getProjection());
        }
    }

    @Override
    protected void onRefresh() {
        // Refreshing asks for the newest instance again; when it arrives the tile loader switches
        // to it and tiles are redrawn.
        updateProductInstances(instancesLoader);
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        // Null before onCreate and after onDestroy; the value is then only kept in the field.
        if (instancesLoader == null) return;
        instancesLoader.setMaxAge(maxAge);
    }

    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        if (instancesLoader == null) return;
        instancesLoader.setInstancesLimit(instancesLimit);
    }

    private void updateProductInstances(TileProductInstancesLoader loader) {
        Log.v("updateProductInstances");
        loader.requestNewestProductInstance(new TileProductInstancesLoader.ProductInstanceCallback() {
            @Override
            public final void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
                tileLoader.setTimestamp(instance.time);
                tileLoader.setForecastIssuedTime(forecastIssuedTime);
                tileManager.updateTiles(getCameraPosition(), getProjection());
            }

            // Nothing happens on failure: the tile loader keeps the timestamp it had, or none if
            // no instance has loaded yet.
            @Override
            public final void onDataNotAvailable() {
            }
        });
    }

    @Override
    protected void onUpdateOpacity() {
        Log.v("opacity - " + getOpacity() + "mapOpacity - " + getMapLayersOpacity());
        tileManager.setOpacity(getMapLayersOpacity() * getOpacity());
        if (overlay == null) return;
        // Transparency is the inverse of opacity; with a combined opacity of 0.4 the overlay gets
        // 0.6.
        overlay.setTransparency(1 - (getMapLayersOpacity() * getOpacity()));
    }

    @Override
    public void prepareAnimation(final MapHelper.WMSMapRect wmsMapRect) {
        Log.v("wmsMapRect " + wmsMapRect.frame.toString());
        // The overlay is placed over the aligned visible region of the map.
        LatLngBounds bounds = getAlignedVisibleRegion();
        // A blank bitmap sized to the frame image gives the overlay its first image; the overlay
        // stays hidden until startAnimation.
        Bitmap bitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, 0);
        overlay = addGroundOverlay(new GroundOverlayOptions()
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .zIndex(getZIndex())
                .visible(false)
                .transparency(1 - (getOpacity() * getMapLayersOpacity())));
    }

    @Override
    public void startAnimation() {
        // Tiles are hidden so only overlay frames show; if prepareAnimation has not run there is
        // no overlay to show.
        tileManager.setVisible(false);
        if (overlay == null) return;
        overlay.setVisible(true);
    }

    @Override
    public void stopAnimation() {
        // Tiles are shown again first, then the overlay is removed from the map and dropped, so
        // the next animation must prepare a new one.
        tileManager.setVisible(true);
        if (overlay == null) return;
        overlay.setVisible(false);
        overlay.remove();
        overlay = null;
    }

    @Override
    public void updateFrame(Animation animation, Bitmap bitmap) {
        if (overlay == null) return;
        // A null frame hides the overlay rather than leaving the previous image on screen.
        if (bitmap != null) {
            overlay.setVisible(true);
            overlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            overlay.setVisible(false);
        }
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");
        PointQueryContract.Loader loader;
        // Alert products are queried through the NWS alerts endpoint
        if (productCode.equals("alert-all") || productCode.equals("alert-all-poly")
                || productCode.equals("alert-poly") || productCode.equals("alert-marine")) {
            // The local copy shadows the field, so the mapping below leaves this.productCode
            // unchanged.
            String productCode = this.productCode;
            // Each alert code loses its "alert-" prefix, e.g. "alert-marine" becomes "marine".
            switch (productCode) {
                case "alert-all":
                    productCode = "all";
                    break;
                case "alert-all-poly":
                    productCode = "all-poly";
                    break;
                case "alert-poly":
                    productCode = "poly";
                    break;
                case "alert-marine":
                    productCode = "marine";
                    break;
            }
            loader = new NWSAlertsPointQuery(productCode);
        } else {
            TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
            // Other products are queried at the same instance the tiles show, using the times
            // stored by the last successful instance load; both are null if none has loaded.
            pointQuery.forecastIssuedTime = tileLoader.getForecastIssuedTime();
            pointQuery.timestamp = tileLoader.getTimestamp();
            loader = pointQuery;
        }
        loader.getPointQuery(coordinate, callback);
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductConfig() {
        return productConfig;
    }

    public String getProductName() {
        return productName;
    }
}
