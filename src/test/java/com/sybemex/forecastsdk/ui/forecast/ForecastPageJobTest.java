/*
 * Drives the SDK's forecast screen inside a Robolectric activity against a local HTTP server that
 * serves a per-test directory of fixture files, then reads back the widgets. setUp stores one
 * favourite location in shared preferences and gives the SDK its keys. Each test builds the page
 * and polls with runUntil until the asynchronous answers have filled the views. It then idles the
 * main looper a little longer so late callbacks land, and asserts. A test that needs other answers
 * overwrites fixture files before the page is built.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sybemex.forecastsdk.SdkTestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.squareup.picasso.PicassoProvider;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import com.sybemex.forecastsdk.SdkTestSupport;

import localserver.LocalServer;

/**
 * The forecast page shows the active location's current conditions, alerts, hourly graph,
 * daily forecast, humidity/wind rings and sun/moon from what the weather API answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastPageJobTest {

    /**
     * Started fresh for each test on the fixed default port and stopped in tearDown, so two
     * servers never hold that port at once.
     */
    private LocalServer server;
    private Application app;

    private Path data;

    @Before
    public void setUp() throws Exception {
        // The directory returned here is both what the server serves and what tests rewrite to
        // change the API's answers.
        data = SdkTestSupport.copyServerData();
        server = LocalServer.start(data.toFile(), LocalServer.DEFAULT_PORT);
        // Runs before any singleton below is configured, so the configuration that follows starts
        // from a reset state.
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The image library's provider, which the platform creates at app start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApplicationContextManager.getInstance().setContext(app);
        JsonArray stored = new JsonArray();
        // The only favourite: its nickname Home is what the page header must show, and the last
        // test refreshes it as location 0.
        stored.add(new BSFavoriteLocationModel(new LatLng(27.95, -82.46), "Home", "Tampa", "FL", "US").toJson());
        // commit writes synchronously, so the load on the next line can already see the stored
        // list.
        app.getSharedPreferences("BSFavLocManager", Context.MODE_PRIVATE).edit().putString("locations", stored.toString()).commit();
        BSFavLocManager.getInstance().load(null);
        // As the app hands the SDK its weather API key.
        BaronForecast.getInstance().initialize(app);
        BaronForecast.getInstance().setForecastKeys("local-private-key", "local-private-secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts without a check, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null until the location page has a view, which lets runUntil poll it; the first
     * location fragment with a view wins.
     */
    private static View page(BaseActivity host) {
        BSForecastFragment forecast = (BSForecastFragment) host.getSupportFragmentManager().findFragmentByTag("forecast");
        for (Fragment f : forecast.getChildFragmentManager().getFragments()) {
            if (f instanceof BSForecastLocationFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    private static BaseActivity showForecastPage() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so page() can find it by the forecast tag
        // straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BSForecastFragment(), "forecast").commitNow();
        return host;
    }

    @Test
    public void emptyForecastNoAlertsAndAFailedObservationLeavePlaceholders() throws Exception {
        // An empty daily list, an empty alert list and a 500 status for the nearest observation,
        // all written before the page is built so its first requests get them.
        Files.write(data.resolve("reports/forecast/daily.json"), "{\"daily_forecast\": {\"data\": []}}".getBytes("UTF-8"));
        Files.write(data.resolve("reports/alert/point.json"), "{\"alert\": {\"data\": []}}".getBytes("UTF-8"));
        Files.write(data.resolve("reports/metar/nearest.json.status"), "500".getBytes("UTF-8"));
        final BaseActivity host = showForecastPage();
        // The alert request having been made and the moon name leaving its placeholder show the
        // page has handled its answers; the extra half second lets any late callback overwrite a
        // placeholder before the checks.
        assertTrue(runUntil(() -> page(host) != null && server.requests("/reports/alert/point.json").size() > 0
                && !text(page(host), R.id.bs_tv_moonName).equals("---")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View page = page(host);
        assertEquals("---", text(page, R.id.tv_currentbasicTemp));
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.lv_forecast)).getChildCount());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_alertLayout).getVisibility());
    }

    @Test
    public void showsConditionsForecastGraphPieAndSunMoon() throws Exception {
        final BaseActivity host = showForecastPage();
        // Waits until forecast rows exist and both the temperature and the moon name have left
        // their placeholder text.
        assertTrue(runUntil(() -> page(host) != null && ((LinearLayout) page(host).findViewById(R.id.lv_forecast)).getChildCount() > 0
                && !text(page(host), R.id.tv_currentbasicTemp).equals("---") && !text(page(host), R.id.bs_tv_moonName).equals("---")));
        View page = page(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("Home", text(page, R.id.tv_locNickName));
        // 26 C in the standard units.
        assertTrue(text(page, R.id.tv_currentbasicTemp), text(page, R.id.tv_currentbasicTemp).startsWith("79"));
        assertEquals("Partly Cloudy", text(page, R.id.tv_currentbasicCondition));
        assertEquals("Severe Thunderstorm Warning and 2 others...", text(page, R.id.tv_alertName));
        // The expected row count comes from the served fixture, one row per entry in its data
        // array.
        int days = new org.json.JSONObject(new String(Files.readAllBytes(data.resolve("reports/forecast/daily.json")), "UTF-8"))
                .getJSONObject("daily_forecast").getJSONArray("data").length();
        assertEquals(days, ((LinearLayout) page.findViewById(R.id.lv_forecast)).getChildCount());
        assertEquals("61%", text(page, R.id.tv_pieHumid));
        float[] humidity = ((PieChart) page.findViewById(R.id.pc_Humidity)).getSliceAngles();
        // Humidity 61% means the first slice sweeps 360 × 0.61 = 219.6 degrees, checked to within
        // half a degree.
        assertEquals(360f * 0.61f, humidity[0], 0.5f);
        assertEquals("Waxing Crescent", text(page, R.id.bs_tv_moonName));
        assertFalse(text(page, R.id.bs_tv_sunrise).equals("---"));
        // GraphView's curvePoints is read by reflection, so renaming that field makes this test
        // fail with NoSuchFieldException.
        Field points = GraphView.class.getDeclaredField("curvePoints");
        points.setAccessible(true);
        assertFalse(((List<?>) points.get(page.findViewById(R.id.graphView))).isEmpty());
        assertNotNull(server.requests("/reports/forecast/hourly.json").get(0).query);
    }

    // two refreshes of one place that overlap each report their end once
    @Test
    public void overlappingRefreshesEachEndOnce() throws Exception {
        // One success counter per refresh, so a callback delivered twice, or to the wrong refresh,
        // shows in the final array.
        final int[] ends = new int[2];
        for (int i = 0; i < 2; i++) {
            final int refresh = i;
            // Both refreshes start before either can finish, the second with the flag true;
            // onFailure is empty, so a failed refresh leaves its counter at 0 and runUntil fails.
            BSFavLocManager.getInstance().getLocations().get(0).refreshWeatherData(i == 1, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    ends[refresh]++;
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
        assertTrue(runUntil(() -> ends[0] > 0 && ends[1] > 0));
        // Half a second more of idling gives a duplicate onSuccess time to arrive before the exact
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[1, 1]", java.util.Arrays.toString(ends));
    }
}
