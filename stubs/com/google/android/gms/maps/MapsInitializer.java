// Stand-in for Google Maps' MapsInitializer (Play services maps client), used by the app: the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (success): the stand-in map is always available. */
    public static int initialize(Context context) {
        return 0;
    }
}
