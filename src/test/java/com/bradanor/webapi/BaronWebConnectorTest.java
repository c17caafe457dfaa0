/*
 * Runs a connector against a local server on a free port, with every host pointing at that one
 * server, so target servers differ only by path. The auth supplier bootstraps through initAuth on
 * first use and caches the pair in stored. Later calls therefore reuse one key, and the test can
 * read that key back. The first test covers signing, JSON parsing, a PUT with a JSON body, and a
 * multipart upload with progress. The second covers how a revoked key and a wrong open secret are
 * reported.
 */
package com.bradanor.webapi;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradanor.android.AndroidBaronWebConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The web connector's key bootstrap, geocode, alert-account and upload calls, as the app's
 * auth store, LocationPicker, LocationUpdateService and ImageUploadService start them.
 * Runs with a plain Application, so the app's own start does not change the SDK settings made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaronWebConnectorTest {

    private LocalServer server;
    private BaronWebConnector connector;
    /**
     * A one-slot array lets the lambda in setUp write the cached pair; JUnit builds a new instance
     * for each test method, so each test starts with it empty.
     */
    private final BaronWebConnector.Auth[] stored = new BaronWebConnector.Auth[1];

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; getPort reads it back for the host strings.
        server = LocalServer.start(new File("src/test/resources/server"), 0);
        String host = "127.0.0.1:" + server.getPort();
        // Like the app's store: the first lookup runs the key bootstrap and keeps the pair.
        connector = new AndroidBaronWebConnector(() -> {
            if (stored[0] == null) {
                try {
                    // The lambda reads the connector field when it is called, not when it is
                    // built; a failed bootstrap returns null and leaves the slot empty, so the
                    // next lookup tries again.
                    stored[0] = connector.initAuth();
                } catch (IOException e) {
                    return null;
                }
            }
            return stored[0];
        }, host, host, host, host, host, "local-keystore-key", "local-keystore-secret", "test-agent", "local-private-key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bootstrapsKeyAndMakesSignedGeocodeAccountAndUploadCalls() throws Exception {
        BaronTextProducts.GeocodeLookupResult geo = connector.fetchJson("reports/geocode/address.json", "location=Tampa+FL", BaronTextProducts.GeocodeLookupResult.class);
        assertEquals("Tampa", geo.geocode.data[0].city);
        // Index 1 of coordinates holds the latitude, 27.9506, of the first match.
        assertEquals(27.9506, geo.geocode.data[0].coordinates[1], 1e-6);
        LocalServer.Recorded keyRequest = server.requests("sharedkey").get(0);
        assertEquals("/v1/local-keystore-key/sharedkey", keyRequest.path);
        assertTrue(keyRequest.bodyText().contains("\"open_shared_key_secret\":\"local-keystore-secret\""));
        String key = stored[0].appKey;
        assertEquals(stored[0].sharedSecret, server.secretOf(key));
        LocalServer.Recorded geoRequest = server.requests("geocode").get(0);
        assertEquals("/v1/" + key + "/reports/geocode/address.json", geoRequest.path);
        // The signature is appended after the caller's own query, which keeps its given order.
        assertTrue(geoRequest.query.startsWith("location=Tampa+FL&sig="));

        // MOBILE picks the mobile host; since all hosts are the same local server here, only the
        // path tells the calls apart.
        BaronTextProducts.SaftnetAccountInfo account = connector.fetchJson("saftnet/accounts/42", "", BaronTextProducts.SaftnetAccountInfo.class, BaronWebConnector.TargetServer.MOBILE);
        assertEquals(42, account.saftnetId);
        BaronTextProducts.SaftnetStatusFlags status = new BaronTextProducts.SaftnetStatusFlags();
        status.active = 1;
        connector.fetchBlob("saftnet/accounts/42/status", status, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
        LocalServer.Recorded put = server.requests("saftnet/accounts/42/status").get(0);
        assertEquals("PUT", put.method);
        assertEquals("{\"active\":1}", put.bodyText());

        BaronWebConnector.Request upload = new BaronWebConnector.Request("ugc/upload/photos");
        upload.setServer(BaronWebConnector.TargetServer.UGC);
        BaronTextProducts.UploadInfo info = new BaronTextProducts.UploadInfo();
        info.author = new BaronTextProducts.UploadInfo.Author("Ann", "ann@example.org");
        info.text = "Hail on Main St";
        upload.setParams(info);
        upload.setContentType("image/jpeg");
        upload.setStream(new ByteArrayInputStream(new byte[10000]));
        upload.setMethod(BaronWebConnector.Method.POST);
        upload.setFailOnErrorCode(true);
        final List<Long> progress = new ArrayList<>();
        upload.setProgressListener((uploaded, total) -> progress.add(uploaded));
        BaronTextProducts.UploadResult result = connector.fetchJson(upload, BaronTextProducts.UploadResult.class);
        assertTrue(result.object.content.original.url.contains("/ugc/media/"));
        // The listener may be called many times as bytes go out; only the last value must equal
        // the 10000 bytes of the stream.
        assertEquals(10000L, (long) progress.get(progress.size() - 1));
        String body = server.requests("ugc/upload/photos").get(0).bodyText();
        assertTrue(body.contains("\"text\":\"Hail on Main St\"") && body.contains("Content-Type: image/jpeg"));
    }

    @Test
    public void refusedKeyThrowsWithTheKeyUsed() throws Exception {
        connector.fetchJson("reports/geocode/city.json", "name=Tampa", BaronTextProducts.GeocodeLookupResult.class);
        // After revoke the server refuses the cached key, but the connector keeps sending it,
        // because the supplier bootstraps only while the slot is empty.
        server.revoke(stored[0].appKey);
        try {
            connector.fetchJson("reports/geocode/city.json", "name=Tampa", BaronTextProducts.GeocodeLookupResult.class);
            fail();
        } catch (BaronWebConnector.RequestFailedException e) {
            assertTrue(e.invalidAccessKey());
            assertEquals(stored[0].appKey, e.getAccessKey());
        }

        // The supplier always returns null and only the first and fourth hosts point at the
        // server; only initAuth is called, with an open secret the server does not hold.
        BaronWebConnector wrongSecret = new AndroidBaronWebConnector(() -> null, "127.0.0.1:" + server.getPort(), "", "", "127.0.0.1:" + server.getPort(), "",
                "local-keystore-key", "not-the-secret", "test-agent", "local-private-key");
        try {
            wrongSecret.initAuth();
            fail();
        } catch (BaronWebConnector.RequestFailedException e) {
            // A refused bootstrap surfaces as an exception carrying the server's status, here 403,
            // not as a null pair.
            assertEquals(403, e.statusCode);
        }
    }
}
