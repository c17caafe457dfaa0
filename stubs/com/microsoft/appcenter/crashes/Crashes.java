// Stand-in for the App Center Crashes service class, passed to AppCenter.start by MobileMetActivity.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
