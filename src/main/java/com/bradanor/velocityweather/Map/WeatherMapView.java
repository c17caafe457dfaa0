/*
 * Wraps one GoogleMap and owns an ordered list of layers. The constructor installs every map
 * listener once, so camera-idle, tap, info-window and drag events all pass through this class.
 * Marker events go to the first layer in list order whose containsMarker accepts the marker. At
 * most one selection is tracked at a time, as a marker together with its layer, and it is dropped
 * when that layer or marker is removed.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The weather map over a GoogleMap: it creates layers from their options, keeps them in order, and
 * routes the map's camera changes, marker taps, info windows and drags to the layer that owns the
 * marker. It supplies the layers' animations to an AnimationController.
 */
public class WeatherMapView implements AnimationControllerDataSource {

    public interface OnWeatherMapReadyCallback {
        void onWeatherMapReady(@NonNull WeatherMapView weatherMapView);
    }

    private final Context context;
    private final GoogleMap map;
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Shared by all layers and not clamped here, so a caller passing 1.5 stores 1.5.
     */
    private float mapLayersOpacity = 1f;
    /**
     * selectedMarker and selectedLayer are always set and cleared together.
     */
    private Marker selectedMarker;
    private Layer selectedLayer;

    public WeatherMapView(@NonNull Context context, @NonNull GoogleMap map) {
        this.context = context;
        this.map = map;

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Iterates over a copy, so a layer may add or remove layers inside onCameraChange
                // without breaking the loop.
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onCameraChange(WeatherMapView.this.map.getCameraPosition(), WeatherMapView.this.map.getProjection());
                }
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns false for a marker no layer owns, which lets the map apply its default
                // tap handling.
                return selectMarker(marker);
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A tap on open map closes any selection.
                deselectMarker();
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Layer layer = findLayer(marker);
                if (layer != null) layer.onInfoWindowClick(marker);
            }
        });
        // Only the end of a drag is routed to a layer; start and move events are ignored.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Layer layer = findLayer(marker);
                if (layer != null) layer.onMarkerDragEnd(marker);
            }
        });
        // When both methods return null, the map falls back to its default info window.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                Layer layer = findLayer(marker);
                return layer == null ? null : layer.getInfoWindow(WeatherMapView.this.context, marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                Layer layer = findLayer(marker);
                return layer == null ? null : layer.getInfoContents(WeatherMapView.this.context, marker);
            }
        });
    }

    @NonNull
    public GoogleMap getMap() {
        return map;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Creates the layer its options describe, adds it to the map and returns it.
     */
    public Layer addLayer(@NonNull LayerOptions options) {
        return addLayer(newLayer(options), options);
    }

    /**
     * Adds a layer made by the caller, for layers whose options name no layer of their own.
     */
    public <T extends Layer> T addLayer(@NonNull T layer, @NonNull LayerOptions options) {
        // The layer joins the list before create runs, so findLayer already finds any markers it
        // adds during create.
        layers.add(layer);
        layer.create(this, options);
        return layer;
    }

    public void removeLayer(@NonNull Layer layer) {
        // Layers not in the list are ignored. The selection is dropped without calling
        // onDeselectMarker, because the layer is destroyed right after.
        if (!layers.remove(layer)) return;
        if (selectedLayer == layer) {
            selectedMarker = null;
            selectedLayer = null;
        }
        layer.destroy();
    }

    public List<Layer> getLayers() {
        // Returns a copy, so later adds and removes do not show through and callers cannot change
        // the list.
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }

    public float getMapLayersOpacity() {
        return mapLayersOpacity;
    }

    public void setMapLayersOpacity(float opacity) {
        // Stored before the loop, so a layer that reads getMapLayersOpacity in onUpdateOpacity
        // sees the new value.
        this.mapLayersOpacity = opacity;
        for (Layer layer : layers) {
            layer.onUpdateOpacity();
        }
    }

    @NonNull
    @Override
    public List<Animation> getAnimations(@NonNull AnimationController controller) {
        // Kept in layer order; layers whose getAnimation returns null add nothing.
        List<Animation> animations = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer) {
                Animation animation = ((AnimationLayer) layer).getAnimation();
                if (animation != null) animations.add(animation);
            }
        }
        return animations;
    }

    /**
     * Each options class names its layer: the layer class has the options class's name without
     * "Options", in the same package (TileProductLayerOptions makes a TileProductLayer).
     */
    private static Layer newLayer(LayerOptions options) {
        String optionsName = options.getClass().getName();
        try {
            // Always drops the last seven characters, so ...MapStyleLayerOptions loads
            // ...MapStyleLayer, which needs a public no-argument constructor. A missing class, a
            // class that is not a Layer, or a name shorter than seven characters ends in
            // LayerException.
            return (Layer) Class.forName(optionsName.substring(0, optionsName.length() - "Options".length())).newInstance();
        } catch (ReflectiveOperationException | ClassCastException | StringIndexOutOfBoundsException e) {
            throw new LayerException("No layer is made from " + optionsName + "; add it with addLayer(layer, options)");
        }
    }

    /**
     * If two layers claim the same marker, the first one in list order wins.
     */
    private Layer findLayer(Marker marker) {
        for (Layer layer : layers) {
            if (layer.containsMarker(marker)) return layer;
        }
        return null;
    }

    private boolean selectMarker(Marker marker) {
        Layer layer = findLayer(marker);
        if (layer == null) return false;
        // Selecting a different marker closes the old selection first. Tapping the selected marker
        // again skips that step and calls onSelectMarker once more.
        if (selectedMarker != null && !selectedMarker.equals(marker)) {
            deselectMarker();
        }
        selectedMarker = marker;
        selectedLayer = layer;
        return layer.onSelectMarker(marker);
    }

    /**
     * Closes the current selection, telling its layer.
     */
    public void deselectMarker() {
        // The fields are cleared before the layer is told, so a call back into deselectMarker from
        // onDeselectMarker finds nothing selected.
        Marker marker = selectedMarker;
        Layer layer = selectedLayer;
        selectedMarker = null;
        selectedLayer = null;
        if (marker != null) {
            marker.hideInfoWindow();
            if (layer != null) layer.onDeselectMarker(marker);
        }
    }

    /**
     * Drops the selection when the removed marker is the selected one, without hiding its info
     * window or calling onDeselectMarker.
     */
    void onMarkerRemoved(Marker marker) {
        if (marker.equals(selectedMarker)) {
            selectedMarker = null;
            selectedLayer = null;
        }
    }
}
