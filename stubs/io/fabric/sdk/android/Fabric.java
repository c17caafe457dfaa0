// Stand-in for Fabric (Crashlytics crash reporting), started by LandingPageActivity. No service is
// reached.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric();
        return instance;
    }
}
