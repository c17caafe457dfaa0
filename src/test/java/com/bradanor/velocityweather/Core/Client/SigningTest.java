/*
 * Checks that HostsController hands out its hosts in turn and that APIClient.signURL builds the
 * expected URL shape, first without credentials and then with a key and secret set.
 */
package com.bradanor.velocityweather.Core.Client;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.APIParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host rotation and the signed URL form (key segment, parameters, sig and ts rounded to ten
 * minutes).
 * Runs with a plain Application, so the app's own start does not change the SDK settings made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigningTest {

    @Test
    public void hostsRotateAndUrlsCarryKeySigAndRoundedTs() {
        // get() is expected to return the host after the current one, starting with the second and
        // wrapping back to the first; set replaces the list and starts over.
        HostsController hosts = new HostsController(Arrays.asList("http://a/v1/", "http://b/v1/", "http://c/v1/"));
        assertEquals("http://b/v1/", hosts.get());
        assertEquals("http://c/v1/", hosts.get());
        assertEquals("http://a/v1/", hosts.get());
        hosts.set(Arrays.asList("http://d/v1/"));
        assertEquals("http://d/v1/", hosts.get());

        APIClient client = new APIClient(new Credential());
        // Without key and secret the URL is only joined: the missing slash after v1 is added, no
        // key segment is inserted, and the parameters end with a trailing ampersand.
        assertEquals("http://a/v1/reports/x.json?lat=1.5&", client.signURL("http://a/v1", "reports/x.json", new APIParameters("lat", "1.5")));
        client.setKeyAndSecret("key1", "secret1");
        String url = client.signURL("http://a/v1/", "reports/x.json", new APIParameters("name", "St Pete"));
        // The space in the name is expected as a plus, the signature as 28 characters from the
        // URL-safe Base64 alphabet, and ts as whole seconds.
        Matcher m = Pattern.compile("^http://a/v1/key1/reports/x\\.json\\?name=St\\+Pete&sig=([A-Za-z0-9_=-]{28})&ts=(\\d+)$").matcher(url);
        assertTrue(url, m.matches());
        // A multiple of 600 seconds is the ten-minute rounding of ts.
        assertEquals(0, Long.parseLong(m.group(2)) % 600);
    }
}
