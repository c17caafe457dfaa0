/*
 * resetSingletons nulls each listed static field by reflection, so every manager's next use starts
 * from nothing. It also gives BaronForecast a new object from its no-argument constructor and
 * clears that class's static switches and handlers. copyServerData copies the server's resource
 * tree into a new temporary directory. runFor and runUntil run the main looper in 50 ms steps of
 * looper time, with 20 ms real sleeps between steps, so work from other threads gets time to post
 * back.
 */
package com.sybemex.forecastsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test support: the SDK's singletons outlive a Robolectric test (one class loader), so each test
 * starts them afresh; and a loop that runs the main looper while the server answers.
 */
public final class SdkTestSupport {

    /**
     * Each entry pairs a class name with the static field that holds its instance;
     * BSAlertStorageManager's field has a different name from the rest.
     */
    private static final String[][] SINGLETONS = {
            {"com.sybemex.forecastsdk.controllers.ServerApi", "instance"},
            {"com.sybemex.forecastsdk.controllers.StartupManager", "instance"},
            {"com.sybemex.forecastsdk.controllers.BSFavLocManager", "instance"},
            {"com.sybemex.forecastsdk.controllers.BSDeviceManager", "instance"},
            {"com.sybemex.forecastsdk.controllers.BSActiveLocationManager", "instance"},
            {"com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager", "instance"},
            {"com.sybemex.forecastsdk.controllers.BSAlertStorageManager", "sharedAlertStorageManager"},
            {"com.sybemex.forecastsdk.controllers.GPSManager", "instance"},
    };

    public static void resetSingletons() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // For a static field the target object passed to set is null; the value written is
            // null too.
            f.set(null, null);
        }
        Field forecast = Class.forName("com.sybemex.forecastsdk.controllers.BaronForecast").getDeclaredField("ourInstance");
        forecast.setAccessible(true);
        java.lang.reflect.Constructor<?> c = Class.forName("com.sybemex.forecastsdk.controllers.BaronForecast").getDeclaredConstructor();
        // setAccessible lets newInstance use the constructor even if it is not public.
        c.setAccessible(true);
        forecast.set(null, c.newInstance());
        // The app's start sets these switches and handlers; a test starts without them.
        BaronForecast.disableAccessKeyRegenerate = false;
        BaronForecast.purgedKeyHandler = null;
        BaronForecast.mapButtonHander = null;
        BaronForecast.alertsViewHandler = null;
    }

    /** A copy of the local server's test data, so a test can change an answer while it runs. */
    public static java.nio.file.Path copyServerData() throws java.io.IOException {
        final java.nio.file.Path data = java.nio.file.Files.createTempDirectory("server");
        final java.nio.file.Path source = new java.io.File("src/test/resources/server").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(source)) {
            // files::iterator adapts the stream to a for-each loop, and the try block closes the
            // walk's directory handles.
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator) {
                // Files.walk visits a directory before its contents, so createDirectories has run
                // before any file is copied into it; relativize and resolve place each path under
                // the temporary directory.
                java.nio.file.Path target = data.resolve(source.relativize(p).toString());
                if (java.nio.file.Files.isDirectory(p)) java.nio.file.Files.createDirectories(target);
                else java.nio.file.Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return data;
    }

    /** Runs the main looper for about the given time. */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock 50 ms and runs what falls due; the real sleep lets
            // other threads post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds or about ten seconds have passed. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after every step, so it returns as soon as it holds; false
            // means the ten seconds ran out.
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
