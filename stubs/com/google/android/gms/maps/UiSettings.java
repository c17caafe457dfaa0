// Stand-in for Google Maps' UiSettings (Play services maps client), used by the forecast SDK's map pages: keeps the gesture setting.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;

    /**
     * Only stores the flag; Google Maps turns the map's gestures on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
