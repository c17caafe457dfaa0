// Stand-in for the Flurry analytics agent, used by the app (SybeMexApplication, Util.logEvent,
// activities' sessions). Analytics records nothing here.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    /**
     * The key is ignored; the real init sets up the agent that later sessions and events report
     * through.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void onPageView() {
    }
}
