/*
 * Base class for a map layer. It holds the WeatherMapView between create and destroy and offers
 * hooks the view calls. The add methods draw through the view's GoogleMap. Markers added through
 * addMarker are tracked so the view can send taps to their owner and destroy can remove them.
 * Other shapes are not tracked. While the layer is off a map, the drawing methods throw
 * LayerException and the getters fall back to null or defaults.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * A set of map objects drawn by one data source. WeatherMapView creates the layer from its options,
 * calls onCreate, routes the map's camera changes, marker taps and info windows to the layer that
 * owns the marker, and calls onDestroy when the layer is removed.
 */
public abstract class Layer {

    /**
     * Non-null only between create and destroy, and isAdded and every drawing call rely on this.
     */
    private WeatherMapView mapView;
    private float zIndex;
    private float opacity = 1f;
    private boolean useInfoWindow = true;
    /**
     * The layer's markers: a marker a presenter removes through removeMarker goes from here too.
     */
    private final Set<Marker> markers = Collections.newSetFromMap(new HashMap<Marker, Boolean>());

    /**
     * The fields are set before onCreate, so onCreate can already draw and read its z-index and
     * opacity.
     */
    final void create(@NonNull WeatherMapView mapView, @NonNull LayerOptions options) {
        this.mapView = mapView;
        this.zIndex = options.zIndex;
        this.opacity = options.opacity;
        onCreate(options);
    }

    /**
     * onDestroy runs first, while mapView is still set, so subclasses can still reach the map.
     * After this, drawing calls throw LayerException.
     */
    final void destroy() {
        onDestroy();
        // Only markers are removed here. Polylines, polygons, overlays and circles are untracked,
        // so onDestroy must remove them.
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        markers.clear();
        mapView = null;
    }

    protected abstract void onCreate(LayerOptions options);

    protected abstract void onDestroy();

    protected void onRefresh() {
    }

    protected void onCameraChange(CameraPosition position, Projection projection) {
    }

    /**
     * The default claims no marker taps.
     */
    protected boolean onSelectMarker(@NonNull Marker marker) {
        return false;
    }

    protected void onDeselectMarker(@NonNull Marker marker) {
    }

    protected void onInfoWindowClick(Marker marker) {
    }

    protected View getInfoWindow(Context context, Marker marker) {
        return null;
    }

    protected View getInfoContents(Context context, Marker marker) {
        return null;
    }

    protected void onUpdateOpacity() {
    }

    protected void onMarkerDragEnd(Marker marker) {
    }

    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Reloads the layer's data.
     */
    public void refresh() {
        onRefresh();
    }

    /**
     * Answers the point query of this layer at the coordinate; layers without one report no data.
     */
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        // The default reports no data to the callback.
        callback.onDataNotAvailable();
    }

    /**
     * The new value is stored first, because onUpdateOpacity reads it back through getOpacity.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        onUpdateOpacity();
    }

    public boolean isAdded() {
        return mapView != null;
    }

    final boolean containsMarker(Marker marker) {
        return markers.contains(marker);
    }

    final WeatherMapView getWeatherMapView() {
        return mapView;
    }

    private GoogleMap getMap() {
        // A layer used before create or after destroy fails here with a clear message.
        if (mapView == null) throw new LayerException("The layer is not on a map");
        return mapView.getMap();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = getMap().addMarker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The view is told before the marker is dropped so that it can act on it. Off a map the
     * notification is skipped, and the marker is still removed.
     */
    public void removeMarker(@NonNull Marker marker) {
        if (mapView != null) mapView.onMarkerRemoved(marker);
        markers.remove(marker);
        marker.remove();
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The result is not recorded, so the caller owns it and must remove it; the same holds for
        // the other shape adders below.
        return getMap().addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return getMap().addPolygon(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return getMap().addGroundOverlay(options);
    }

    public Circle addCircle(CircleOptions options) {
        return getMap().addCircle(options);
    }

    public LatLngBounds getVisibleRegionBounds() {
        return getVisibleRegion().latLngBounds;
    }

    protected Context getContext() {
        // Null when the layer is not on a map.
        return mapView == null ? null : mapView.getContext();
    }

    protected float getZIndex() {
        return zIndex;
    }

    protected float getOpacity() {
        return opacity;
    }

    protected float getMapLayersOpacity() {
        // Fully opaque when the layer is not on a map.
        return mapView == null ? 1f : mapView.getMapLayersOpacity();
    }

    /**
     * Screen density: sizes in dp times the scale give pixels.
     */
    protected float getScale() {
        // Needs the layer on a map, since getContext is null otherwise. Example: density 2 turns
        // 10 dp into 20 px.
        return getContext().getResources().getDisplayMetrics().density;
    }

    protected boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    public CameraPosition getCameraPosition() {
        return getMap().getCameraPosition();
    }

    protected Projection getProjection() {
        // Throws LayerException when the layer is not on a map, and so do the camera and
        // visible-region helpers that go through getMap.
        return getMap().getProjection();
    }

    protected VisibleRegion getVisibleRegion() {
        return getProjection().getVisibleRegion();
    }

    protected void animateCamera(CameraUpdate update) {
        getMap().animateCamera(update);
    }

    protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        getMap().animateCamera(update, durationMs, callback);
    }

    /**
     * Closes the selection of whichever layer holds the selected marker.
     */
    protected void deselectWeatherMapMarkers() {
        // Does nothing when the layer is not on a map.
        if (mapView != null) mapView.deselectMarker();
    }
}
