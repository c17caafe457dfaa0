/*
 * Builds the compass marker icon at 92 density-independent pixels, fetched through the shared
 * MediaManager by the resource id from Resources.
 */
package com.bradanor.velocityweather.Map.Layers.Compass;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

final class CompassIcons {
  static BitmapDescriptor getCompassIcon(final Context context) {
    final int compassImageId = Resources.getCompassImageId();
    // At density 2.0 this gives 184 pixels.
    final int compassIconSize = (int) (92 * context.getResources().getDisplayMetrics().density);
    return MediaManager.getInstance().getBitmapDescriptor(context, compassImageId, compassIconSize);
  }
}
