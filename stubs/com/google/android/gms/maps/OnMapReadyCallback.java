// Stand-in for Google Maps' OnMapReadyCallback (Play services maps client), used by the weather/map SDK and the app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
