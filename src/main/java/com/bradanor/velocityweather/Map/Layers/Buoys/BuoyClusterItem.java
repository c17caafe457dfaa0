/*
 * Wraps a Buoy as a clustering item whose map position is the buoy's coordinate. The title and
 * snippet are empty strings.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

/**
 * This is a cluster item for a marker with a Buoy.
 */
final class BuoyClusterItem implements ClusterItem {
  private LatLng position;
  private Buoy buoy;
  private int index;

  @Override
  public LatLng getPosition() {
    return position;
  }

  BuoyClusterItem(int index, Buoy buoy) {
    this.index = index;
    // The coordinate is read here, so a null buoy throws NullPointerException.
    this.position = buoy.coordinate;
    this.buoy = buoy;
  }

  public Buoy getBuoy() {
    return buoy;
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public String getSnippet() {
    return "";
  }
}
