/*
 * Opens the SDK's full map page and its small map tile in a Robolectric activity, with the local
 * server answering from the fixed resources folder. setUp stores one favourite, Orlando at 28.54,
 * -81.38. It also gives the SDK its keys and default radar product code, and builds the host
 * activity to which both tests add their fragments. Each test waits with runUntil for the
 * fragment's weatherMap to appear before reading the map, its layers and its camera.
 */
package com.sybemex.forecastsdk.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sybemex.forecastsdk.SdkTestSupport.runUntil;

import android.app.Application;
import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import com.sybemex.forecastsdk.SdkTestSupport;

import localserver.LocalServer;

/**
 * The host part: the map page and the small map open the weather map with the default radar
 * layer and centre it on a location.
 */
@RunWith(RobolectricTestRunner.class)
public class MapHostJobTest {

    private LocalServer server;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        // Served straight from the resources folder; these tests only read from it.
        server = LocalServer.start(new File("src/test/resources/server"), LocalServer.DEFAULT_PORT);
        SdkTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextManager.getInstance().setContext(app);
        JsonArray stored = new JsonArray();
        // These coordinates are what the camera checks expect: latitude 28.54 on the map page and
        // longitude -81.38 on the small map.
        stored.add(new BSFavoriteLocationModel(new LatLng(28.54, -81.38), "Orlando", "Orlando", "FL", "US").toJson());
        app.getSharedPreferences("BSFavLocManager", Context.MODE_PRIVATE).edit().putString("locations", stored.toString()).commit();
        BSFavLocManager.getInstance().load(null);
        // As StartupController configures the SDK.
        BaronForecast.getInstance().initialize(app);
        BaronForecast.getInstance().setForecastKeys("local-private-key", "local-private-secret");
        // The radar layer, the metadata request and the legend are all checked against this
        // product code.
        BaronForecast.getInstance().setDefaultForecastRadarProductCode("C39-0x0302-0");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first tile product layer on the map, or null when there is none, so
     * assertNotNull catches a map opened without radar.
     */
    private static TileProductLayer radar(com.bradanor.velocityweather.Map.WeatherMapView map) {
        for (Layer layer : map.getLayers()) {
            if (layer instanceof TileProductLayer) return (TileProductLayer) layer;
        }
        return null;
    }

    @Test
    public void mapPageShowsRadarAtTheActiveLocationOrThePanDestination() throws Exception {
        final BSMapFragment page = new BSMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(runUntil(() -> page.weatherMap != null));
        TileProductLayer radar = radar(page.weatherMap);
        assertNotNull(radar);
        assertEquals("C39-0x0302-0", radar.getProductCode());
        GoogleMap map = page.weatherMap.getMap();
        assertEquals(28.54, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // A request to this product's tile metadata path must reach the server.
        assertTrue(runUntil(() -> !server.requests("/meta/tiles/product-instances/C39-0x0302-0/Standard-Mercator").isEmpty()));
        assertTrue(runUntil(() -> page.legendsBarView.getLegendsBar().containsLegend("C39-0x0302-0")));
        // the time bar steps the six served frames, five minutes apart
        page.animationBar.onPlayButtonClick();
        // timestamps is read by reflection from the animation controller; six entries match the
        // served frames once playback has loaded them.
        assertTrue(runUntil(() -> {
            java.util.List<?> steps = ReflectionHelpers.getField(page.animationBar.getAnimationController(), "timestamps");
            return steps != null && steps.size() == 6;
        }));
        page.animationBar.onNowButtonClick();

        // A pan request (an alert's location) wins over the active location, once.
        BaronForecast.getInstance().setMapPanDestination(27.95, -82.46);
        final BSMapFragment second = new BSMapFragment();
        // replace drops the first page, so the second one builds its own map and reads the pan
        // request as it starts.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, second).commitNow();
        assertTrue(runUntil(() -> second.weatherMap != null));
        // 27.95 is the pan destination's latitude, not Orlando's 28.54.
        assertEquals(27.95, second.weatherMap.getMap().getCameraPosition().target.latitude, 1e-6);
        // Using the pan request cleared it, which limits it to this one map.
        assertFalse(BaronForecast.getInstance().getIsMapAutoPanRequested());
    }

    @Test
    public void smallMapCentresOnItsLocationWithAMarker() throws Exception {
        final SimpleMapFragment tile = new SimpleMapFragment(false, true);
        // Makes the tile open the default radar layer, which radar() then finds.
        tile.useDefaultRadarProduct = true;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tile).commitNow();
        BSLocationModel orlando = BSFavLocManager.getInstance().getLocations().get(0);
        // Given after the commit; the map appears asynchronously, hence the wait below.
        tile.setLocation(orlando, false);
        assertTrue(runUntil(() -> tile.weatherMap != null));
        GoogleMap map = tile.weatherMap.getMap();
        assertNotNull(radar(tile.weatherMap));
        assertEquals(-81.38, map.getCameraPosition().target.longitude, 1e-6);
        // One marker, for the location given, and all of the tile's gestures are off.
        assertEquals(1, map.getMarkers().size());
        assertFalse(map.getUiSettings().isAllGesturesEnabled());
    }
}
