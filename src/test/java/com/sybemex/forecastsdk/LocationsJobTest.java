/*
 * setUp clears the SDK's singletons and grants fine location. It seeds two favourites into the
 * prefs BSFavLocManager reads, then loads the favourites, device and active-location managers. The
 * search test runs a local server on a copied data set, so it can rewrite the geocode answer
 * mid-test and see the empty-result message. The other test drives the screen through a simulated
 * location reading, a delete, a selection and switching the device location off. It checks both
 * the rows shown and what reloads from storage. rowNames builds one fresh view per row and reads
 * its name field.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import localserver.LocalServer;

/**
 * The locations screen lists the favourites, selects and removes one, and follows the device
 * location reported by the platform location manager (GPSManager).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset first, so the loads below build new managers that read this test's prefs instead
        // of state left by an earlier test.
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ApplicationContextManager.getInstance().setContext(app);
        // Granted before any manager or screen asks for location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Two favourites stored as a previous run left them.
        JsonArray stored = new JsonArray();
        stored.add(new BSFavoriteLocationModel(new LatLng(27.77, -82.64), "Home", "St. Petersburg", "FL", "US").toJson());
        stored.add(new BSFavoriteLocationModel(new LatLng(28.54, -81.38), "Orlando", "Orlando", "FL", "US").toJson());
        app.getSharedPreferences("BSFavLocManager", Context.MODE_PRIVATE).edit().putString("locations", stored.toString()).commit();
        // Loaded after the commit above, so the two seeded favourites are read in.
        BSFavLocManager.getInstance().load(null);
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
    }

    private static List<String> rowNames(ListView list) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.bs_tv_locationName)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchAddsAFavouriteAndSaysWhenNothingIsFound() throws Exception {
        java.nio.file.Path data = SdkTestSupport.copyServerData();
        // The server reads from the copy, so rewriting a file under data changes its next answer
        // without touching the shared resources.
        LocalServer server = LocalServer.start(data.toFile(), LocalServer.DEFAULT_PORT);
        try {
            // The app hands the SDK its alerts keys, which sign the search.
            BaronForecast.getInstance().setAlertKeys("local-alerts-key", "local-alerts-secret");
            BSLocationsActivity activity = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
            ListView results = (ListView) activity.findViewById(R.id.bs_lv_locationResults);
            ((EditText) activity.findViewById(R.id.bs_et_locationSearch)).setText("Tampa");
            activity.findViewById(R.id.bs_btn_locationSearch).performClick();
            // The result arrives asynchronously, so the main looper is run until rows appear or
            // runUntil's ten seconds pass.
            assertTrue(SdkTestSupport.runUntil(() -> results.getAdapter().getCount() > 0));
            // Only the first query parameter is compared, since more parameters follow it.
            assertEquals("name=Tampa", server.requests("/reports/geocode/city.json").get(0).query.split("&")[0]);
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            ListView list = (ListView) activity.findViewById(R.id.bs_lv_locations);
            // Picking a result adds it after the stored favourites, named after the geocoded city.
            assertEquals(java.util.Arrays.asList("Home", "Orlando", "Tampa"), rowNames(list));
            BSFavLocManager.getInstance().load(null);
            // Reloading from prefs shows the third favourite was saved with the geocoded latitude
            // 27.9506.
            assertEquals(27.9506, BSFavLocManager.getInstance().getLocations().get(2).getLatitude(), 1e-6);

            // An empty data array becomes the geocode answer for the next search.
            java.nio.file.Files.write(data.resolve("reports/geocode/city.json"), "{\"geocode\": {\"data\": []}}".getBytes("UTF-8"));
            ((EditText) activity.findViewById(R.id.bs_et_locationSearch)).setText("Nowhere");
            activity.findViewById(R.id.bs_btn_locationSearch).performClick();
            TextView message = (TextView) activity.findViewById(R.id.bs_tv_locationsMessage);
            assertTrue(SdkTestSupport.runUntil(() -> message.getText().toString().equals(activity.getString(R.string.bs_locations_no_results))));
            // The earlier result is cleared rather than left under the message.
            assertEquals(0, results.getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void listsSelectsRemovesAndFollowsDevice() {
        ActivityController<BSLocationsActivity> controller = Robolectric.buildActivity(BSLocationsActivity.class).setup();
        BSLocationsActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.bs_lv_locations);
        // Before any location is reported, only the two stored favourites show.
        assertEquals(java.util.Arrays.asList("Home", "Orlando"), rowNames(list));

        // The platform reports a fix: the device location appears first and is stored.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.77);
        fix.setLongitude(-82.64);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the reading to the location manager's listeners; idling the main
        // looper lets the list refresh.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Current Location", "Home", "Orlando"), rowNames(list));
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        assertEquals(27.77, device.getLatitude(), 1e-9);

        // Removing Home drops it from the list and from storage.
        View homeRow = list.getAdapter().getView(1, null, list);
        homeRow.findViewById(R.id.bs_btn_locationDelete).performClick();
        assertEquals(java.util.Arrays.asList("Current Location", "Orlando"), rowNames(list));
        BSFavLocManager.getInstance().load(null);
        // Reloading from prefs leaves one favourite, so the removal was written to storage.
        assertEquals(1, BSFavLocManager.getInstance().getLocations().size());

        // Selecting Orlando makes it the active location and closes the screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(activity.isFinishing());
        List<BSLocationModel> ordered = BSFavLocManager.getInstance().getLocations();
        // moveActiveToFront reorders the list in place; the device location is put first to show
        // the active favourite still moves ahead of it.
        ordered.add(0, device);
        BSActiveLocationManager.getInstance().moveActiveToFront(ordered);
        assertEquals("Orlando", ordered.get(0).getNickName());

        // Switching the device location off hides it from the pages that need an enabled one.
        BSDeviceManager.getInstance().setUserEnabled(false);
        // The user switch hides the location from this getter, while getDeviceLocation with these
        // flags still returns the stored reading.
        assertNull(BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation());
        assertNotNull(BSDeviceManager.getInstance().getDeviceLocation(false, false, true));
        GPSManager.getInstance().stopLocationUpdates();
    }
}
