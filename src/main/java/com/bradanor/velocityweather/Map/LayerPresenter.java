/*
 * Adds shapes, markers and overlays to a GoogleMap on behalf of a layer and tracks at most one
 * selected marker. Subclasses react to selection through the onSelectMarker and onDeselectMarker
 * hooks, which do nothing in this class.
 */
package com.bradanor.velocityweather.Map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class LayerPresenter {

    @NonNull
    private GoogleMap map;

    @Nullable
    private Marker selectedMarker = null;

    public LayerPresenter(GoogleMap map) {
        this.map = map;
    }

    protected boolean isContainsMarker(Marker marker) {
        return false;
    }

    protected boolean hasSelectedMarker() {
        return selectedMarker != null;
    }

    /**
     * The field is set before the hook runs, so the hook sees the new marker as selected; a
     * previous selection is replaced without onDeselectMarker.
     */
    protected boolean selectMarker(@NonNull Marker marker) {
        selectedMarker = marker;
        return onSelectMarker(selectedMarker);
    }

    protected void deselectMarker() {
        // The hook gets the current selection, which is null when nothing is selected, and the
        // field is cleared only afterwards.
        onDeselectMarker(selectedMarker);
        selectedMarker = null;
    }

    protected boolean isMarkerSelected(@NonNull Marker marker) {
        Marker selected = getSelectedMarker();
        return selected != null && selected.equals(marker);
    }

    @Nullable
    protected Marker getSelectedMarker() {
        return selectedMarker;
    }

    protected boolean onSelectMarker(@NonNull Marker marker) {
        return false;
    }

    protected void onDeselectMarker(@NonNull Marker marker) {
    }

    public void removeMarker(@NonNull Marker marker) {
        // Deselecting first keeps selectedMarker from pointing at a marker that is gone from the
        // map.
        if (isMarkerSelected(marker)) {
            deselectMarker();
        }
        marker.remove();
    }

    /**
     * Each add method passes the options straight to the map and returns the object it creates.
     */
    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return map.addPolygon(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return map.addMarker(options);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return map.addTileOverlay(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return map.addGroundOverlay(options);
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return map.addCircle(circleOptions);
    }

}
