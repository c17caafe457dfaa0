/*
 * Shows shear markers as map icons and reports taps to an optional listener. onCreate builds a
 * ShearMarkersLoader and requests data, and onRefresh requests it again. Each result delivered to
 * onShearsLoaded replaces all existing markers. The shearMarkers map links each added Marker to
 * its ShearMarker and is used for tap lookups, icon swaps and removal. markerSize keeps the last
 * computed size, so icons are rebuilt only when a camera change alters that size.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class ShearMarkersLayer extends Layer implements ShearLayerContract.LoadShearMarkersCallback {
  public interface OnShearMarkerClickListener {
    void onClick(ShearMarker sheerMarker);
  }

  /**
   * Holds the markers now on the map, each keyed to the data it shows; clearShearMarkers empties
   * it.
   */
  private Map<Marker, ShearMarker>          shearMarkers = new HashMap<>();
  private ShearMarkersLoader                loader;
  private ShearMarkersLayer.OnShearMarkerClickListener clickListener;
  private int                               markerSize;

  @Override
  protected void onCreate(LayerOptions options) {
    Preconditions.checkInstanceOf(options, ShearMarkersLayerOptions.class);

    // The loader is kept so that onRefresh can reuse it and onDestroy can cancel its request.
    loader = new ShearMarkersLoader();
    loader.getShearMarkers(this);
  }

  @Override
  protected void onRefresh() {
    loader.getShearMarkers(this);
  }

  @Override
  public void onShearsLoaded(@NonNull ShearMarkerArray shears) {
    // Old markers are removed first, so a refresh replaces the previous set instead of adding a
    // second copy.
    clearShearMarkers();

    CameraPosition cameraPosition = getCameraPosition();
    // Stores the size for the current zoom so onCameraChange can tell when the icons need
    // rebuilding.
    markerSize = ShearMarkerIcons.getMarkerSize(getScale(), cameraPosition.zoom);

    BitmapDescriptor lowerDescriptor = ShearMarkerIcons.getSheerLowerIcon(getContext(), cameraPosition.zoom);
    BitmapDescriptor upperDescriptor = ShearMarkerIcons.getSheerUpperIcon(getContext(), cameraPosition.zoom);

    for (ShearMarker shear : shears) {
      // Entries without a coordinate are skipped, because a marker needs a position.
      if (shear.coordinate != null) {
        // A marker is added when the upper icon exists for a tilt above 2, or whenever the lower
        // icon exists. The icon itself is then chosen by tilt alone: tilt 3 uses the upper icon
        // and tilt 2 the lower.
        if ((shear.tilt > 2 && upperDescriptor != null) || lowerDescriptor != null) {
          Marker marker = addMarker(new MarkerOptions()
                  .position(shear.coordinate)
                  .icon(shear.tilt > 2 ? upperDescriptor : lowerDescriptor)
                  .anchor(0.5f, 0.5f)
                  .zIndex(getZIndex()));

          shearMarkers.put(marker, shear);
        }
      }
    }
  }

  @Override
  public void onDataNotAvailable() {}

  @Override
  protected void onDestroy() {
    loader.cancel();
    loader = null;
    clearShearMarkers();
    clickListener = null;
  }

  private void clearShearMarkers() {
    for (Marker i : shearMarkers.keySet()) {
      removeMarker(i);
    }
    shearMarkers.clear();
  }

  @Override
  protected boolean onSelectMarker(@NonNull Marker marker) {
    // The lookup gives null for a marker not in this layer's map, and that value is passed to the
    // listener as is.
    ShearMarker shearMarker = shearMarkers.get(marker);

    if (isUseInfoWindow())
      marker.showInfoWindow();

    if (clickListener != null)
      clickListener.onClick(shearMarker);

    return true;
  }

  @Override
  protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
    int markerSizeNew = ShearMarkerIcons.getMarkerSize(getScale(), cameraPosition.zoom);
    // Icons are rebuilt only when the zoom yields a different size, so a camera move that keeps
    // the size changes nothing.
    if (markerSizeNew != markerSize) {
      markerSize = ShearMarkerIcons.getMarkerSize(getScale(), cameraPosition.zoom);

      BitmapDescriptor lowerDescriptor = ShearMarkerIcons.getSheerLowerIcon(getContext(), cameraPosition.zoom);
      BitmapDescriptor upperDescriptor = ShearMarkerIcons.getSheerUpperIcon(getContext(), cameraPosition.zoom);

      for (Map.Entry<Marker, ShearMarker> entry : shearMarkers.entrySet()) {
        // Each marker gets its icon by the same tilt rule used when it was added.
        entry.getKey().setIcon(entry.getValue().tilt > 2 ? upperDescriptor : lowerDescriptor);
      }
    }
  }

  public void setOnShearMarkerClickListener(ShearMarkersLayer.OnShearMarkerClickListener listener) {
    clickListener = listener;
  }
}
