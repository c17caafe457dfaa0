// Stand-in for Google Maps' CameraUpdate (Play services maps client), used by the weather/map SDK and the app:
// a change of the stand-in map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
