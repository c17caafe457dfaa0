// Stand-in for the App Center Analytics service class, passed to AppCenter.start by MobileMetActivity.
package com.microsoft.appcenter.analytics;

public class Analytics {
}
