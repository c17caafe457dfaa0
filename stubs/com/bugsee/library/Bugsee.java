// Stand-in for Bugsee (bug and crash reporting), launched by SybeMexApplication.enableBugsee when the
// remote config turns it on. No service is reached.
package com.bugsee.library;

import android.app.Application;

import java.util.HashMap;

public class Bugsee {

    /**
     * The body is empty here; the real launch starts Bugsee's recording and reporting.
     */
    public static void launch(Application application, String appToken, HashMap<String, Object> options) {
    }
}
