// Stand-in for App Center (crash reports, analytics, in-app updates), started by MobileMetActivity.
// No service is reached; it only notes which services were started.
package com.microsoft.appcenter;

import android.app.Application;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppCenter {

    private static final Set<Class<?>> started = new LinkedHashSet<Class<?>>();

    public static synchronized void start(Application application, String appSecret, Class<?>... services) {
        for (Class<?> service : services) started.add(service);
    }
}
