/*
 * Wraps one Ship as an item for the clustering utility, exposing the ship's coordinate as its
 * position and empty strings as title and snippet. The ship itself stays reachable through
 * getShip.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class ShipClusterItem implements ClusterItem {
  private LatLng position;
  private int    index;
  private Ship   ship;

  @Override
  public final LatLng getPosition() {
    return position;
  }

  @Override
  public final String getTitle() {
    return "";
  }

  @Override
  public final String getSnippet() {
    return "";
  }

  public final Ship getShip() {
    return ship;
  }

  ShipClusterItem(int index, Ship ship) {
    this.index = index;
    // The position is read once here, so a later reassignment of the ship's coordinate is not
    // reflected; a null ship throws at this line.
    position = ship.coordinate;
    this.ship = ship;
  }
}
