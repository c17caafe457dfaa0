/*
 * Integration tests for the map layers. setUp starts a LocalServer on the shared test data, points
 * the API and maps hosts at it, hosts a WeatherMapFragment in a Robolectric activity, waits for
 * its WeatherMapView and fixes the map at 800 by 800 pixels, zoom 6, over 28, -82.5. Each test
 * adds layers, polls with runUntil until the expected markers, polygons, polylines or overlays
 * show, and sometimes lets runFor pass more time to prove nothing further arrives. idle drains the
 * main looper after taps and drags so listeners have run before the assertions.
 */
package com.bradanor.velocityweather.Map;

import static com.sybemex.forecastsdk.SdkTestSupport.runFor;
import static com.sybemex.forecastsdk.SdkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.Layers.Compass.CompassLayer;
import com.bradanor.velocityweather.Map.Layers.Compass.CompassLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlace;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayer;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHunterLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLayer;
import com.bradanor.velocityweather.Map.Layers.PointQuery.PointQueryLayer;
import com.bradanor.velocityweather.Map.Layers.ShearMarkers.ShearMarkersLayerOptions;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StyleLayer.MapStyleLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.WeatherMapPointQuery;
import com.bradanor.velocityweather.Map.Layers.Sensors.Advanced.AdvancedSensorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsViewPager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/**
 * Map layers started as the map page starts them (WeatherMapFragment, its WeatherMapView
 * and the layer's options), drawing what the local server serves onto the stand-in map.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapLayersTest {

    private LocalServer server;
    /**
     * The view the fragment hands back, used to add layers and to list them for point queries.
     */
    private WeatherMapView weatherMap;
    /**
     * The map behind weatherMap; the tests read its markers, shapes and overlays and drive it with
     * taps and drags.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(new File("src/test/resources/server"), 0);
        String host = "http://127.0.0.1:" + server.getPort() + "/v1/";
        SDKConfiguration.setAPIHost(host);
        SDKConfiguration.setMapsHost(host);
        // Fixed key and secret, set before any layer sends a request.
        SDKConfiguration.setSharedAccessKeyAndSecret("map-test-key", "map-test-secret");

        // setup() takes the activity through its start, so the fragment can be committed at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapFragment fragment = new WeatherMapFragment();
        // commitNow attaches the fragment synchronously, so getWeatherMapAsync can be called right
        // after it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final WeatherMapView[] ready = new WeatherMapView[1];
        fragment.getWeatherMapAsync(view -> ready[0] = view);
        // The view arrives through a callback; runUntil polls until it is set, and setUp fails if
        // it never is.
        assertTrue(runUntil(() -> ready[0] != null));
        weatherMap = ready[0];
        map = weatherMap.getMap();
        // A fixed view size and camera give every test the same visible region.
        map.setViewSize(800, 800);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.0, -82.5), 6f));
        // Runs the work queued by the camera move before a test starts.
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks the map's layers for point queries at the place; the list fills when they answer. */
    private List<PointQuery> queryPoint(LatLng place) {
        // Returned at once and filled later by the callback, so callers poll it with runUntil;
        // onDataNotAvailable leaves it empty, which makes that poll fail.
        final List<PointQuery> answers = new ArrayList<>();
        new WeatherMapPointQuery().getPointQueries(place, weatherMap.getLayers(),
                new WeatherMapPointQuery.WeatherMapPointQueryCallback() {
                    @Override
                    public void onPointQueriesLoaded(List<PointQuery> pointQueries) {
                        answers.addAll(pointQueries);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
        return answers;
    }

    /** The radar tile product shows its newest instance as tiles, answers point queries, animates. */
    @Test
    public void tileProductLayerShowsTilesAnswersPointQueryAndAnimates() throws Exception {
        // The layer's tiles appear as ground overlays; the test waits for the first and checks
        // that its bitmap is not empty.
        weatherMap.addLayer(new TileProductLayerOptions("C39-0x0302-0", "Mask1-Mercator", 5f));
        assertTrue(runUntil(() -> map.getGroundOverlays().size() > 0));
        assertTrue(map.getGroundOverlays().get(0).getImage().getBitmap().getWidth() > 0);

        // The same point as the camera centre; the served value is expected to show as 42 in the
        // description.
        final List<PointQuery> answers = queryPoint(new LatLng(28.0, -82.5));
        assertTrue(runUntil(() -> !answers.isEmpty()));
        assertTrue(answers.get(0).getDescription().contains("42"));
        // addLayer given a layer and options returns the layer with its own type, so
        // showPointQuery can be called on it.
        PointQueryLayer pin = weatherMap.addLayer(new PointQueryLayer(), new LayerOptions());
        pin.showPointQuery(new LatLng(28.0, -82.5), answers.get(0));
        // Showing a point query opens the info window on the pin's marker, whose title carries the
        // same 42.
        assertEquals(pin.getLocation(), map.getInfoWindowMarker().getPosition());
        assertTrue(((TextView) map.getInfoWindowView().findViewById(R.id.wm_infoWindow_TextView_title)).getText().toString().contains("42"));

        // The animation bar plays the layer's WMS frames over the map.
        AnimationBar bar = new AnimationBar(weatherMap);
        // The poll looks for a visible overlay whose bitmap is 64 pixels wide, which the test
        // takes as an animation frame.
        bar.onPlayButtonClick();
        assertTrue(runUntil(() -> {
            for (GroundOverlay o : map.getGroundOverlays()) {
                if (o.isVisible() && o.getImage().getBitmap().getWidth() == 64) return true;
            }
            return false;
        }));
        assertEquals(AnimationBar.AnimationBarState.PLAYING, bar.getState());
        // Now stops playback; idle lets the state change run before it is checked.
        bar.onNowButtonClick();
        idle();
        assertEquals(AnimationBar.AnimationBarState.STOPPED, bar.getState());
    }

    /** NWS alert polygons are drawn from the served outlines (an outline under three points is dropped); alerts answer point queries. */
    @Test
    public void alertPolygonsLayerDrawsServedPolygonsAndAlertsAnswerPointQuery() throws Exception {
        weatherMap.addLayer(new AlertPolygonsLayerOptions());
        // Waits for the first polygon, then runFor gives any others time to arrive, so a count of
        // one proves the short outline was not drawn.
        assertTrue(runUntil(() -> map.getPolygons().size() > 0));
        runFor(300);
        assertEquals(1, map.getPolygons().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        assertEquals(996f, map.getPolygons().get(0).getZIndex(), 0f);

        // Added as a tile product so the map has a layer that answers point queries for alerts;
        // only a non-null description is required.
        weatherMap.addLayer(new TileProductLayerOptions("alert-all", "Mask1-Mercator", 5f));
        final List<PointQuery> answers = queryPoint(new LatLng(28.0, -82.5));
        assertTrue(runUntil(() -> !answers.isEmpty()));
        assertNotNull(answers.get(0).getDescription());
    }

    /** Storm vectors of both sources show the listed display types only; a tap selects one and opens its info window. */
    @Test
    public void stormVectorLayersShowDisplayedTypesAndOpenInfoWindow() throws Exception {
        // NWS: an unknown type is read as "Storm", which the NWS default list shows.
        weatherMap.addLayer(new NWSStormVectorsLayerOptions());
        assertTrue(runUntil(() -> map.getMarkers().size() == 2));
        // Kept for the tap below; as the only layer so far, its first marker belongs to the NWS
        // layer.
        Marker nws = map.getMarkers().get(0);

        // Baron, listing only hail: the served tornado vector stays off the map.
        weatherMap.addLayer(new BaronStormVectorsLayerOptions(Collections.singletonList("Hail")));
        // Hail alone adds one marker to make three; runFor then checks that the tornado vector
        // does not show up late.
        assertTrue(runUntil(() -> map.getMarkers().size() == 3));
        runFor(300);
        assertEquals(3, map.getMarkers().size());
        // Index 2 is the hail vector, the one marker added by the second layer.
        assertEquals(28.1, map.getMarkers().get(2).getPosition().latitude, 1e-6);

        // The tap selects the vector and opens its window; idle runs the click handling first.
        map.tapMarker(nws);
        idle();
        assertEquals(nws, map.getInfoWindowMarker());
        assertNotNull(map.getInfoWindowView());
        // the title quotes characters 4 and 5 of the served id, KTBWA1
        map.tapMarker(map.getMarkers().get(2));
        idle();
        assertTrue(((TextView) map.getInfoWindowView().findViewById(R.id.wm_infoWindow_TextView_title)).getText().toString().startsWith("Hail \"A1\""));
    }

    /** Buoys cluster by zoom; a cluster tap zooms two levels and splits it; an item tap opens its info window. */
    @Test
    public void buoysClusterAndClusterTapZooms() throws Exception {
        weatherMap.addLayer(new BuoysLayer(), new LayerOptions());
        assertTrue(runUntil(() -> map.getMarkers().size() == 2));
        Marker cluster = null;
        // Of the two markers, the cluster is the one west of longitude -80.
        for (Marker m : map.getMarkers()) if (m.getPosition().longitude < -80) cluster = m;
        assertNotNull(cluster);

        // The tap moves the camera from zoom 6 two levels to 8, where the cluster splits and three
        // markers show.
        map.tapMarker(cluster);
        assertTrue(runUntil(() -> map.getMarkers().size() == 3));
        assertEquals(8f, map.getCameraPosition().zoom, 0f);

        // After the split the first marker is a single buoy; its window title is the plain word
        // Buoy.
        Marker item = map.getMarkers().get(0);
        map.tapMarker(item);
        idle();
        assertEquals(item, map.getInfoWindowMarker());
        assertEquals("Buoy", ((TextView) map.getInfoWindowView().findViewById(R.id.wm_infoWindow_TextView_title)).getText().toString());
    }

    /** Earthquakes are asked for in minutes (72 hours) and only those inside the window are shown. */
    @Test
    public void earthquakesLayerAsksForItsWindowAndShowsRecentQuakes() throws Exception {
        weatherMap.addLayer(new EarthquakesLayerOptions());
        assertTrue(runUntil(() -> map.getMarkers().size() > 0));
        runFor(300);
        assertEquals(1, map.getMarkers().size());
        // 72 hours × 60 = 4320 minutes sent as max_age; after runFor exactly one quake marker
        // remains.
        assertTrue(server.requests("earthquake").get(0).query.contains("max_age=4320"));
    }

    /** Lightning strikes of the visible region and the last 15 minutes are asked for and drawn, one marker each. */
    @Test
    public void lightningLayerAsksForVisibleRegionAndDrawsStrikes() throws Exception {
        weatherMap.addLayer(new LightningStrikesLayerOptions());
        assertTrue(runUntil(() -> map.getMarkers().size() == 2));
        // Both from and to must be in the recorded query; the assertion prints the query when it
        // fails.
        String query = server.requests("lightning").get(0).query;
        assertTrue(query, query.contains("from=") && query.contains("to="));
    }

    /** The legends bar loads a product's legend and shows it in its pager. */
    @Test
    public void legendsBarLoadsAndShowsLegend() throws Exception {
        // A separate activity: the legends bar is tested on its own, apart from the map built in
        // setUp.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LegendsBarView bar = new LegendsBarView(activity);
        activity.setContentView(bar);
        bar.getLegendsBar().addLegend("Radar", "C39-0x0302-0", "Mask1-Mercator");
        // The pager turning visible marks a loaded legend; the empty text must then be gone and
        // the adapter hold one page.
        assertTrue(runUntil(() -> bar.findViewById(R.id.view_legends_bar_pager).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, bar.findViewById(R.id.textview_empty).getVisibility());
        assertEquals(1, ((LegendsViewPager) bar.findViewById(R.id.view_legends_bar_pager)).getAdapter().getCount());
    }

    /** A tropical cyclone shows its history track and forecast points; a point tap opens its info window. */
    @Test
    public void tropicalCycloneLayerDrawsTrackAndForecast() throws Exception {
        weatherMap.addLayer(new TropicalCycloneLayerOptions());
        // Five markers mean the storm has loaded; at least four polylines make up its track and
        // forecast.
        assertTrue(runUntil(() -> map.getMarkers().size() == 5));
        assertTrue(map.getPolylines().size() >= 4);
        Marker forecastPoint = null;
        // The forecast point is found by its exact served latitude of 29.0, so marker order does
        // not matter here.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == 29.0) forecastPoint = m;
        assertNotNull(forecastPoint);
        map.tapMarker(forecastPoint);
        idle();
        assertEquals(forecastPoint, map.getInfoWindowMarker());
        assertNotNull(map.getInfoWindowView());
    }

    /** Shear markers and NEXRAD radar sites are drawn one marker each where the server puts them. */
    @Test
    public void shearMarkersAndNexradRadarsAreDrawn() throws Exception {
        weatherMap.addLayer(new ShearMarkersLayerOptions());
        assertTrue(runUntil(() -> map.getMarkers().size() == 2));
        // The NEXRAD layer is not waited for: its two sites must be present at once, making four
        // markers with the two shear markers.
        weatherMap.addLayer(new NexradLayer(), new LayerOptions());
        assertEquals(4, map.getMarkers().size());
        // Index 3 is the last radar site added, at longitude -80.65.
        assertEquals(-80.65, map.getMarkers().get(3).getPosition().longitude, 1e-6);
    }

    /** A hurricane hunter flight is drawn as its track with a marker per report; a report tap opens its info window. */
    @Test
    public void hurricaneHunterLayerDrawsFlightTrack() throws Exception {
        weatherMap.addLayer(new HurricaneHunterLayerOptions());
        // Waits for both track and markers; runFor then lets the rest arrive before three reports
        // and three track points are counted.
        assertTrue(runUntil(() -> map.getPolylines().size() > 0 && map.getMarkers().size() > 0));
        runFor(300);
        assertEquals(3, map.getMarkers().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // The third marker is taken as the latest report.
        Marker latest = map.getMarkers().get(2);
        map.tapMarker(latest);
        idle();
        assertEquals(latest, map.getInfoWindowMarker());
        assertNotNull(map.getInfoWindowView());
    }

    /** The METAR pin loads the nearest observation where it is dropped, opens its info window once it has one, and reloads when dragged. */
    @Test
    public void metarPinShowsObservationAndReloadsWhenDragged() throws Exception {
        MetarPinLayer pin = weatherMap.addLayer(new MetarPinLayer(), new LayerOptions());
        // Dropping the pin adds its marker straight away and starts the nearest-observation
        // request.
        pin.showMetarPin(new LatLng(27.9, -82.4));
        // a tap before the observation arrives opens no window yet
        map.tapMarker(map.getMarkers().get(0));
        // The window stays closed until the observation arrives, after which the layer opens it
        // itself; the poll waits for both the marker and its view.
        assertTrue(map.getInfoWindowMarker() == null);
        assertTrue(runUntil(() -> map.getInfoWindowMarker() != null && map.getInfoWindowView() != null));
        Marker marker = map.getInfoWindowMarker();
        // One request per drop; the drag below must cause exactly one more.
        assertEquals(1, server.requests("metar/nearest").size());

        // The layer must reload for the new place and report it as its position.
        map.dragMarker(marker, new LatLng(28.2, -82.7));
        assertTrue(runUntil(() -> server.requests("metar/nearest").size() == 2));
        assertEquals(new LatLng(28.2, -82.7), pin.getPosition());
    }

    /** The national future product and the map style layer show their tiles, each at its own z-index. */
    @Test
    public void nationalFutureProductAndMapStyleLayersShowTiles() throws Exception {
        // Distinct z-indexes, 10 and 1, let countOverlaysAt tell the two layers' overlays apart.
        weatherMap.addLayer(new NationalFutureProductLayerOptions("Future radar", 5f).zIndex(10f));
        assertTrue(runUntil(() -> countOverlaysAt(10f) > 0));
        weatherMap.addLayer(new MapStyleLayerOptions("style-test").zIndex(1f));
        assertTrue(runUntil(() -> countOverlaysAt(1f) > 0));
        // No recorded path may contain a double slash, so joining host and path must not repeat
        // the separator.
        for (LocalServer.Recorded r : server.requests()) assertFalse(r.path, r.path.contains("//"));
    }

    /**
     * Compares with == because the z-indexes it looks for are the exact values the tests set.
     */
    private int countOverlaysAt(float zIndex) {
        int n = 0;
        for (GroundOverlay o : map.getGroundOverlays()) if (o.getZIndex() == zIndex) n++;
        return n;
    }

    /** A favourite place is pinned with its observation and alerts; a tap hands the place to the listener and opens its info window. */
    @Test
    public void favoritePlaceIsPinnedWithItsWeather() throws Exception {
        FavoritePlacesLayer places = weatherMap.addLayer(new FavoritePlacesLayer(), new LayerOptions());
        final FavoritePlace[] clicked = new FavoritePlace[1];
        // The listener stores the tapped place, checked after the tap.
        places.setFavoritePlacesListener(place -> clicked[0] = place);
        // Built with a name and a state; the place's full name is expected to read "Tampa, FL".
        places.addFavoritePlace(Placemark.builder(new LatLng(27.95, -82.46), "Tampa").state("FL").build());
        assertTrue(runUntil(() -> map.getMarkers().size() == 1));

        Marker pin = map.getMarkers().get(0);
        map.tapMarker(pin);
        idle();
        assertEquals("Tampa, FL", clicked[0].placemark.fullName);
        // The place handed over must already carry its loaded observation.
        assertNotNull(clicked[0].condition);
        assertEquals(pin, map.getInfoWindowMarker());
        assertNotNull(map.getInfoWindowView());
    }

    /** A spaghetti plot draws one track per forecast model. */
    @Test
    public void spaghettiPlotLayerDrawsModelTracks() throws Exception {
        weatherMap.addLayer(new SpaghettiPlotLayerOptions());
        assertTrue(runUntil(() -> map.getPolylines().size() > 0));
        runFor(300);
        List<Integer> trackColors = new ArrayList<>();
        // Every model track has three points; red and blue must both be among the colours, so at
        // least two models are drawn.
        for (Polyline line : map.getPolylines()) {
            assertEquals(3, line.getPoints().size());
            trackColors.add(line.getColor());
        }
        assertTrue(trackColors.contains(0xFFFF0000) && trackColors.contains(0xFF0000FF));
    }

    /** The compass in following mode shows the device location and keeps the camera on it as it moves. */
    @Test
    public void compassFollowsDeviceLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted and the GPS provider enabled before the layer is added.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        CompassLayer compass = (CompassLayer) weatherMap.addLayer(new CompassLayerOptions());
        // Following mode is set before the fix, so the simulated location must move both the
        // marker and the camera.
        compass.setState(CompassLayer.FOLLOWING);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(27.5);
        here.setLongitude(-82.0);
        here.setTime(System.currentTimeMillis());
        // The fix goes through the shadow location manager; idle runs the resulting updates on the
        // main thread.
        shadowOf(system).simulateLocation(here);
        idle();

        // The compass marker is the only marker on the map, at index 0.
        Marker marker = map.getMarkers().get(0);
        assertTrue(marker.isVisible());
        assertEquals(new LatLng(27.5, -82.0), marker.getPosition());
        assertEquals(new LatLng(27.5, -82.0), map.getCameraPosition().target);
    }

    /** Basic and advanced sensors show the observed stations inside the view whose priority the zoom reaches. */
    @Test
    public void sensorsLayersShowVisibleStations() throws Exception {
        // The station list has a data folder of its own: the shared one serves stations.json as an outage.
        LocalServer sensors = LocalServer.start(new File("src/test/resources/map-sensors"), 0);
        try {
            // Only the API host moves to the sensors server; the maps host still points at the
            // shared one.
            SDKConfiguration.setAPIHost("http://127.0.0.1:" + sensors.getPort() + "/v1/");
            weatherMap.addLayer(new BasicSensorsLayerOptions());
            assertTrue(runUntil(() -> map.getMarkers().size() == 2));
            // The advanced layer draws two markers per station: the station model and its text labels.
            weatherMap.addLayer(new AdvancedSensorsLayerOptions());
            assertTrue(runUntil(() -> map.getMarkers().size() == 6));
            // All six markers must lie west of longitude -82.
            for (Marker m : map.getMarkers()) assertTrue(m.getPosition().longitude < -82);
        } finally {
            // Stopped in finally so the second server closes even when an assertion fails, as
            // tearDown stops only the shared one.
            sensors.stop();
        }
    }

    /**
     * Runs all tasks queued on the main looper now, so posted callbacks have happened before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
