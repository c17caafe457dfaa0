// Stand-in for the Crashlytics kit, handed to Fabric.with by LandingPageActivity.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * An empty kit here, so no crash reporting is installed, unlike the real Crashlytics.
 */
public class Crashlytics extends Kit {
}
