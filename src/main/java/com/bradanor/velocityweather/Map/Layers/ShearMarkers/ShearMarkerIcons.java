/*
 * Supplies map icons for shear markers by choosing the upper or lower image resource. Each icon is
 * sized by getMarkerSize from the screen density, and the descriptor is fetched from the shared
 * MediaManager at that pixel size.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

final class ShearMarkerIcons {
  static BitmapDescriptor getSheerUpperIcon(Context context, float zoom) {
    int resourceId = Resources.getSheerMarkerUpperImageId();
    int markerSize = getMarkerSize(context.getResources().getDisplayMetrics().density, zoom);
    return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, markerSize);
  }

  static BitmapDescriptor getSheerLowerIcon(Context context, float zoom) {
    int resourceId = Resources.getSheerMarkerLowerImageId();
    int markerSize = getMarkerSize(context.getResources().getDisplayMetrics().density, zoom);
    return MediaManager.getInstance().getBitmapDescriptor(context, resourceId, markerSize);
  }

  /**
   * Every zoom branch returns 30 density-scaled pixels, so at density 2 the size is 60 px at any
   * zoom.
   */
  static int getMarkerSize(float scale, float zoom) {
    if (zoom < 4.0f)
      return (int)(30 * scale);
    else if (zoom < 5.0f)
      return (int)(30 * scale);
    else if (zoom < 6.0f)
      return (int)(30 * scale);

    return (int)(30 * scale);
  }
}
