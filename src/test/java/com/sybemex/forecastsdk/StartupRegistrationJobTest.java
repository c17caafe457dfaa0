/*
 * setUp copies the server data, starts the server on its default port, resets the SDK singletons,
 * and stores one Tampa favourite. beginStartup initialises the SDK with the key store key and open
 * secret. It installs a proxy delegate that records each callback name in steps, and starts the
 * StartupManager on a fresh activity. startUp then waits for startupComplete. Tests change the
 * server's answers by writing into the copied data: a status file that forces 500, or a body
 * carrying an error code. They then delete or restore the file to get the normal answer back.
 * Assertions read the recorded requests, the stored prefs and the managers' state.
 */
package com.sybemex.forecastsdk;

import static com.sybemex.forecastsdk.SdkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/**
 * The start registers the device with the alerts server (keys from the key store, subscriber,
 * activation), loads the alert types, pings, and keeps its keys when the server reports them purged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupRegistrationJobTest {

    private LocalServer server;
    private Path data;
    private Application app;
    /**
     * Synchronized because the proxy may append from whichever thread calls the delegate while the
     * test thread reads the list.
     */
    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        data = SdkTestSupport.copyServerData();
        server = LocalServer.start(data.toFile(), LocalServer.DEFAULT_PORT);
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ApplicationContextManager.getInstance().setContext(app);
        JsonArray stored = new JsonArray();
        stored.add(new BSFavoriteLocationModel(new LatLng(27.95, -82.46), "Tampa", "Tampa", "FL", "US").toJson());
        app.getSharedPreferences("BSFavLocManager", Context.MODE_PRIVATE).edit().putString("locations", stored.toString()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The start as StartupController runs it, with the app's key store key and open secret. */
    private void startUp() throws Exception {
        beginStartup();
        assertTrue("steps " + steps, runUntil(() -> steps.contains("startupComplete")));
    }

    private Activity beginStartup() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The SDK, both keys and the delegate are set before beginStartup is called.
        BaronForecast.getInstance().initialize(app);
        BaronForecast.getInstance().setAppKey("local-keystore-key");
        BaronForecast.getInstance().setAlertSharedSecret("local-keystore-secret");
        // A dynamic proxy implements every delegate method at once; each call records its method
        // name and returns null.
        StartupManager.getInstance().delegate = (StartupManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartupManagerDelegate.class}, (proxy, method, args) -> {
                    steps.add(method.getName());
                    return null;
                });
        StartupManager.getInstance().beginStartup(activity);
        return activity;
    }

    @Test
    public void startRegistersActivatesLoadsTypesAndPings() throws Exception {
        // Places the device at 28.54, -81.38; the device location checked later comes from this.
        com.bradanor.mobilemet.StartApp.Launch.placeDevice(28.54, -81.38);
        startUp();

        // One bootstrap call under the key store key, so the start fetched its keys once.
        assertEquals(1, server.requests("/v1/local-keystore-key/sharedkey").size());
        LocalServer.Recorded register = server.requests("/subscriber/").get(0);
        assertEquals("POST", register.method);
        // The access key is the third part of the split path: a path such as /v2/abc/subscriber/
        // splits into "", "v2", "abc", so index 2 is abc.
        String key = register.path.split("/")[2];
        assertTrue(server.secretOf(key) != null);
        assertTrue(register.bodyText().contains("\"application_appkey\":\"local-keystore-key\""));
        // Only the token's prefix is checked.
        assertTrue(register.bodyText().contains("\"delivery_token\":\"tok-"));
        LocalServer.Recorded activate = server.requests("/v2/" + key + "/subscriber/sub-1").get(0);
        assertEquals("PUT", activate.method);
        assertTrue(BaronForecast.getInstance().isBaronAlertsActive());
        assertEquals(2, BSAlertSubscriptionManager.getInstance().countSubscriptions());
        // The server's location id is matched to the stored favourite by its label.
        assertEquals("loc-tampa", BSFavLocManager.getInstance().getLocations().get(0).getUuid());
        String kept = app.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE).getString("server_api", "");
        // The expected text has a space after the colon, matching how the kept server state is
        // written to prefs.
        assertTrue(kept.contains("\"subscriptionId\": \"sub-1\"") && kept.contains(key));

        // the device location the app follows once started is added on the server, keeps its place and id
        // there, and is pinged with the favourite
        GPSManager.getInstance().startRequestedLocationUpdates(true);
        assertTrue(runUntil(() -> BSDeviceManager.getInstance().getDeviceLocation(true, true, true) != null
                && BSDeviceManager.getInstance().getDeviceLocation(true, true, true).isRegisteredOnServer()));
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(true, true, true);
        assertEquals(28.54, device.getLatitude(), 1e-9);
        BaronForecast.getInstance().ping();
        // ping runs asynchronously, so the loop waits for the server to record it.
        assertTrue(runUntil(() -> server.requests("/ping").size() == 1));
        String ping = server.requests("/ping").get(0).bodyText();
        assertTrue(ping, ping.contains("\"status\":\"active\"") && ping.contains("\"location_id\":\"loc-tampa\"")
                && ping.contains("\"alert_type_id\":\"t-tor\"") && ping.contains("\"label\":\"mobile\"")
                && ping.contains("\"location_id\":\"" + device.getUuid() + "\"") && ping.contains("[-81.38,28.54]"));

        // two favourites added one after the other keep their own places and get their own ids
        BSFavoriteLocationModel stPete = new BSFavoriteLocationModel(new LatLng(27.77, -82.64), "Home", "St. Petersburg", "FL", "US");
        BSFavoriteLocationModel orlando = new BSFavoriteLocationModel(new LatLng(28.54, -81.38), "Orlando", "Orlando", "FL", "US");
        for (BSFavoriteLocationModel favourite : new BSFavoriteLocationModel[]{stPete, orlando}) {
            BSFavLocManager.getInstance().addLocation(favourite, new CompletionHandler() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
            // Each favourite is awaited before the next is added, so their places and ids can be
            // checked one by one below.
            assertTrue(runUntil(() -> favourite.isRegisteredOnServer()));
        }
        assertEquals(27.77, stPete.getLatitude(), 1e-9);
        assertEquals(-81.38, orlando.getLongitude(), 1e-9);
        assertNotEquals(stPete.getUuid(), orlando.getUuid());
    }

    // a registration the server refuses ends that start's attempt, and the next start registers
    @Test
    public void refusedRegistrationIsDoneByTheNextStart() throws Exception {
        // A .status file beside the answer makes the server reply with that status, here 500, to
        // the registration POST.
        Path refused = data.resolve("subscriber/index.post.json.status");
        Files.write(refused, "500".getBytes("UTF-8"));
        Activity activity = beginStartup();
        assertTrue(runUntil(() -> server.requests("/subscriber/").size() == 1));
        // Half a second more shows the start did not go on to complete after the refusal.
        SdkTestSupport.runFor(500);
        assertFalse(steps.contains("startupComplete"));
        Files.delete(refused);
        // The same activity starts again, and the server now answers the registration normally.
        StartupManager.getInstance().beginStartup(activity);
        assertTrue("steps " + steps, runUntil(() -> steps.contains("startupComplete")));
        assertTrue(BaronForecast.getInstance().isBaronAlertsActive());
    }

    @Test
    public void purgedKeyIsReplacedAndKept() throws Exception {
        startUp();
        // The old key is taken from the registration path, as in the first test.
        String oldKey = server.requests("/subscriber/").get(0).path.split("/")[2];
        Path ping = data.resolve("subscriber/_/ping.post.json");
        Files.write(ping, "{\"error_code\": 800103}".getBytes("UTF-8"));

        BaronForecast.getInstance().ping();
        assertTrue(runUntil(() -> server.requests("/ping").size() == 1));
        // Deleted once the first ping is recorded, so the repeated ping gets the normal answer.
        Files.delete(ping);
        // New keys are fetched, handed to the subscriber, stored, and the ping is sent again.
        assertTrue(runUntil(() -> server.requests("/ping").size() == 2));
        // The repeated ping's key is read from its path, and it must differ from the key used at
        // start.
        String newKey = server.requests("/ping").get(1).path.split("/")[2];
        assertNotEquals(oldKey, newKey);
        // The subscriber update under the new key carries an old_access_key field.
        assertTrue(server.requests("/v2/" + newKey + "/subscriber/sub-1").get(0).bodyText().contains("old_access_key"));
        assertTrue(app.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE).getString("server_api", "").contains(newKey));

        // Calls signed with the new key are accepted: the inbox's notices arrive.
        final boolean[] done = {false};
        BSAlertStorageManager.getInstance().retrieveAlerts(new CompletionHandler() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        assertTrue(runUntil(() -> done[0]));
        // The notice n-1 comes from the server's data, fetched with calls signed by the new key.
        assertEquals("Take cover now in an interior room.", BSAlertStorageManager.getInstance().getAlertById("n-1").getNoticeText());

        // A subscriber call that meets a purged key answers its caller once, after the retry.
        Path put = data.resolve("subscriber/_.put.json");
        // The normal answer is saved so it can be written back once the refused call is seen.
        byte[] answer = Files.readAllBytes(put);
        Files.write(put, "{\"error_code\": 800103}".getBytes("UTF-8"));
        // Baseline count, so the waits below count only the calls this toggle makes.
        final int puts = server.requests("/subscriber/sub-1").size();
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        BaronForecast.getInstance().toggleAlerts(new CompletionHandler() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailure(Throwable error) {
                outcomes.add("failure");
            }
        });
        // The normal answer is restored as soon as the refused call is recorded, so the repeat
        // succeeds.
        assertTrue(runUntil(() -> server.requests("/subscriber/sub-1").size() > puts));
        Files.write(put, answer);
        // the refused call, the new keys handed over, the repeated call
        assertTrue(runUntil(() -> server.requests("/subscriber/sub-1").size() >= puts + 3));
        // An extra second would let a late second callback arrive; the list must still hold a
        // single success.
        SdkTestSupport.runFor(1000);
        assertEquals(Collections.singletonList("success"), outcomes);
        // The toggle turned alerts off, since the start had left them active.
        assertFalse(BaronForecast.getInstance().isBaronAlertsActive());
    }
}
