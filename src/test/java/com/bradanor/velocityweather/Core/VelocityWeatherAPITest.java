/*
 * Runs the SDK's request classes end to end against a LocalServer serving files from
 * src/test/resources/server. setUp starts the server, has the connector fetch an app key and
 * shared secret from it, and points the static SDKConfiguration at it; each test then waits on
 * requests through await or its own latch and checks both the parsed models and the requests the
 * server recorded. Because SDKConfiguration is static, every test relies on setUp having run
 * first, and tearDown stops the server.
 */
package com.bradanor.velocityweather.Core;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhaseArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEventsArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * The SDK's data calls against the local server, signed with a key the connector bootstraps
 * from the key store as the app does (keystore key and open secret, then setSharedAccessKeyAndSecret).
 * Runs with a plain Application, so the app's own start does not change the SDK settings made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VelocityWeatherAPITest {

    /**
     * Started anew for each test; besides serving files it records requests and knows the keys it
     * issued, which the tests look up and revoke.
     */
    private LocalServer server;
    /**
     * The key and secret initAuth returned; appKey is expected as the first path segment after
     * /v1/ in signed requests.
     */
    private BaronWebConnector.Auth auth;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the real port is read back from getPort on the next line.
        server = LocalServer.start(new File("src/test/resources/server"), 0);
        String host = "127.0.0.1:" + server.getPort();
        // The same local host fills every host slot, so all connector traffic, including initAuth,
        // reaches the local server.
        BaronWebConnector connector = new AndroidBaronWebConnector(() -> null, host, host, host, host, host,
                "local-keystore-key", "local-keystore-secret", "test-agent", "local-private-key");
        // Must come before the SDKConfiguration calls, which use the key and secret it returns.
        auth = connector.initAuth();
        SDKConfiguration.setAPIHost("http://" + host + "/v1/");
        SDKConfiguration.setSharedAccessKeyAndSecret(auth.appKey, auth.sharedSecret);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a request's executeAsync and waits for its answer: the model, or the error. */
    private static <T extends com.bradanor.velocityweather.Core.Models.APIModel> Object await(TextProductRequest<T> request) throws InterruptedException {
        // One-element arrays let the anonymous callback hand back a value, since captured locals
        // must be effectively final.
        final Object[] result = new Object[1];
        // A count of one: whichever of onResponse or onError fires first releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        request.executeAsync(new APICallback<T>() {
            @Override
            public void onResponse(T response) {
                result[0] = response;
                latch.countDown();
            }

            @Override
            public void onError(Error error) {
                result[0] = error;
                latch.countDown();
            }
        });
        // Ten seconds bounds a hang; on timeout the test fails with "no answer" instead of going
        // on with null.
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        // Callers cast this value to the model type, so an Error in its place fails the test as a
        // ClassCastException.
        return result[0];
    }

    @Test
    public void signedTextProductsArePagedAndParsed() throws Exception {
        // Confirms the server knows a secret for the key initAuth returned before any signed call
        // relies on it.
        assertNotNull(server.secretOf(auth.appKey));

        StormVectorArray vectors = (StormVectorArray) await(VelocityWeatherAPI.stormVectors().getBaronStormVectors());
        assertEquals(2, vectors.size());
        assertEquals("Hail", vectors.get(0).type);
        assertEquals("Tornado High", vectors.get(1).type);
        // The storm vectors take two requests: the first carries extended=1 with sig and ts, the
        // second asks for page=2.
        List<LocalServer.Recorded> pages = server.requests("stormvector/baron/all.json");
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).path.startsWith("/v1/" + auth.appKey + "/"));
        assertTrue(pages.get(0).query.contains("extended=1") && pages.get(0).query.contains("sig=") && pages.get(0).query.contains("ts="));
        assertTrue(pages.get(1).query.contains("page=2"));

        // measurementSystem is static and is not reset in tearDown, so it stays Imperial for
        // whatever runs after.
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
        Condition metar = (Condition) await(VelocityWeatherAPI.observation().getMETAR(new LatLng(27.96, -82.53)));
        // Read as Celsius converted to Fahrenheit, 78.8 corresponds to 26 °C (26 × 9/5 + 32 =
        // 78.8), within 0.01.
        assertEquals(78.8, metar.temperature.getValue(Units.Celsius, Units.Fahrenheit), 0.01);
        assertEquals("KTPA", metar.station.stationId);
        assertEquals("61%", metar.relativeHumidity.getDescription());
        // The query must begin with lat and then lon in that order, the signing parameters
        // following after the ampersand.
        assertTrue(server.requests("reports/metar/nearest.json").get(0).query.startsWith("lat=27.96&lon=-82.53&"));

        AlertArray alerts = (AlertArray) await(VelocityWeatherAPI.nwsAlerts().getAlerts(new LatLng(27.96, -82.53)));
        assertEquals("SV.W", alerts.get(0).code);
    }

    @Test
    public void forecastAstronomyAndPointQueryParse() throws Exception {
        LatLng tampa = new LatLng(27.95, -82.46);
        DailyForecastArray daily = (DailyForecastArray) await(VelocityWeatherAPI.forecast().getDailyForecasts(tampa, 7));
        // Seven days are asked for and four come back, so the count follows the served data, not
        // the argument.
        assertEquals(4, daily.size());
        assertEquals(19, daily.get(0).temperatureMin.getValue(Units.Celsius, Units.Celsius), 0);
        assertEquals("14", daily.get(0).nighttimeForecast.weatherCodeValue);
        // A day can come without a night part; it is then null rather than an empty object, so
        // readers must check.
        assertNull(daily.get(1).nighttimeForecast);
        HourlyForecastArray hourly = (HourlyForecastArray) await(VelocityWeatherAPI.forecast().getHourlyForecasts(tampa, 24));
        assertEquals(30, hourly.get(1).precipitationProbability.getSourceValue(), 0);
        // The hour count passes straight into the query as hours=24.
        assertTrue(server.requests("forecast/hourly.json").get(0).query.contains("hours=24"));
        SunEventsArray sun = (SunEventsArray) await(VelocityWeatherAPI.astronomy().getSunEvents(tampa, new Date()));
        assertEquals(SunEvents.REGULAR, sun.get(0).type);
        assertNotNull(sun.get(0).riseTime);
        MoonPhaseArray moon = (MoonPhaseArray) await(VelocityWeatherAPI.astronomy().getMoonPhases(tampa, new Date()));
        assertEquals(MoonPhase.WAXING_CRESCENT, moon.get(0).type);

        // The point query is waited on by hand with the same array and latch pattern that await
        // uses.
        final Object[] point = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        VelocityWeatherAPI.pointQuery().getPointQuery("C39-0x0302-0", "Standard-Mercator", "2026-12-14T21:00:00Z", null, tampa).executeAsync(new APICallback<PointQuery>() {
            @Override public void onResponse(PointQuery r) { point[0] = r; latch.countDown(); }
            @Override public void onError(Error e) { point[0] = e; latch.countDown(); }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The cast requires the answer to parse as the numeric kind; an Error in the slot fails as
        // a ClassCastException.
        assertEquals(35.5, ((NumericPointQuery) point[0]).value.getSourceValue(), 0);
    }

    @Test
    public void emptyAnswerAndRefusedKeyReachOnError() throws Exception {
        // A window from three hours ago up to now.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR, -3);
        // An empty answer reaches onError rather than onResponse with an empty array, carrying the
        // message "parser has returned null".
        Object empty = await(VelocityWeatherAPI.observation().getLocalStormReports(from.getTime(), new Date()));
        assertTrue(empty instanceof Error);
        assertEquals("parser has returned null", ((Error) empty).getMessage());

        // Revoking the key must turn the next signed request into an onError; it comes last
        // because the key stays revoked until the next setUp.
        server.revoke(auth.appKey);
        Object refused = await(VelocityWeatherAPI.nwsAlerts().getAlerts(new LatLng(27.96, -82.53)));
        assertTrue(refused instanceof Error);
    }

    @Test
    public void productInstancesListedAndEmptyListIsAnError() throws Exception {
        // Both requests run at once, each writing its own slot, and the latch waits for both
        // before anything is checked.
        final Object[] result = new Object[2];
        final CountDownLatch latch = new CountDownLatch(2);
        // The third argument becomes limit=1 as the first query parameter; the two-argument form
        // below sends no limit.
        new ProductInstancesRequest("C39-0x0302-0", "Standard-Mercator", 1).executeAsync(new APICallback<ProductInstanceArray>() {
            @Override public void onResponse(ProductInstanceArray r) { result[0] = r; latch.countDown(); }
            @Override public void onError(Error e) { result[0] = e; latch.countDown(); }
        });
        new ProductInstancesRequest("C39-0x0302-0", "Empty-Mercator").executeAsync(new APICallback<ProductInstanceArray>() {
            @Override public void onResponse(ProductInstanceArray r) { result[1] = r; latch.countDown(); }
            @Override public void onError(Error e) { result[1] = e; latch.countDown(); }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        ProductInstanceArray instances = (ProductInstanceArray) result[0];
        assertEquals(1, instances.size());
        assertEquals("2026-12-14T21:00:00Z", instances.get(0).time);
        assertTrue(server.requests("product-instances/C39-0x0302-0/Standard-Mercator").get(0).query.startsWith("limit=1&"));
        // An empty instance list is reported through onError.
        assertTrue(result[1] instanceof Error);
        assertTrue(!server.requests("Empty-Mercator").get(0).query.contains("limit"));
    }
}
