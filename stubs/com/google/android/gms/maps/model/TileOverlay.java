// Stand-in for Google Maps' TileOverlay (Play services maps client), used by the weather/map SDK and the app: a tile overlay kept on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private float zIndex;
    private boolean visible;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeShape(this);
    }
}
