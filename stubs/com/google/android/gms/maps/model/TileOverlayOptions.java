// Stand-in for Google Maps' TileOverlayOptions (Play services maps client), used by the weather/map SDK and the app: the settings a tile overlay is added with.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
