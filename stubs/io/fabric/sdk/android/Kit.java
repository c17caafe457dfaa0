// Stand-in for a Fabric kit (Crashlytics is one), used by LandingPageActivity's Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
