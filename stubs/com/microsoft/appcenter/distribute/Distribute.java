// Stand-in for the App Center Distribute (in-app update) service class, passed to AppCenter.start by
// MobileMetActivity.
package com.microsoft.appcenter.distribute;

public class Distribute {
}
