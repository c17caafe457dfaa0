/*
 * Starts the real application under Robolectric with a local server on its default port, serving
 * the files under src/test/resources/server. It asks the app's prefs database for the auth pair of
 * the host named in the string resources, then waits for AsyncTask's pool to go idle before
 * reading the pair again. The server must know only the pair that is finally stored. The test then
 * checks that the bootstrap used the sharedkey path under the keystore key. It also checks that a
 * geocode call through the app's own connector carries the stored key in its path.
 */
package com.bradanor.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.util.Pair;

import com.baynews9.baynews9plus.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

/**
 * From the app's side: the app's connector gets its key as the app asks for it (the prefs
 * database inserts an auth row, the provider runs initAuth with the keystore key and open secret
 * from the string resources) and signs a geocode call with it, on the hosts of hosts.xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SybeMexApplication.class)
public class AppKeyBootstrapTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The fixed default port is used because no host is passed in here: the app takes its
        // hosts from its own resources.
        server = LocalServer.start(new File("src/test/resources/server"), LocalServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appBootstrapsKeyAndSignsWithIt() throws Exception {
        SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getPrefsDatabase().getAuth(app.getString(R.string.hostName), app.getString(R.string.baronKeystoreKey)));
        // getAuth's inserts run on AsyncTask's thread pool, and on a slow machine one more may still
        // replace the key it returned: the stored key is read once they are done
        ThreadPoolExecutor inserts = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait is capped at 30 seconds, so a task that never ends fails the assertions below
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (inserts.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        Pair<String, String> auth = app.getPrefsDatabase().getAuth(app.getString(R.string.hostName), app.getString(R.string.baronKeystoreKey));
        // The server's secret for the stored key must equal the stored secret, so the pair kept is
        // one the server itself issued.
        assertEquals(auth.second, server.secretOf(auth.first));
        assertEquals("/v1/local-keystore-key/sharedkey", server.requests("sharedkey").get(0).path);

        BaronTextProducts.GeocodeLookupResult geo = app.getBaronWebConnector().fetchJson("reports/geocode/city.json", "name=Tampa", BaronTextProducts.GeocodeLookupResult.class);
        assertEquals("Tampa", geo.geocode.data[0].city);
        assertTrue(server.requests("reports/geocode/city.json").get(0).path.startsWith("/v1/" + auth.first + "/"));
    }
}
