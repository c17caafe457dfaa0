package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaronWebConnector {

    public static int NO_FAIL_ON_ERROR = 1;
    protected static final int DEBUG = 0;
    protected static final int INFO = 1;
    protected static final int ERR = 2;

    private final Util$Cache<ApiSession> requestCache = new Util$Cache<>(5, new SessionFactory(this));

    final BaronWebConnector$BaronWebApiDetails apiDetails;
    final BaronWebConnector$AuthStore authStore;

    final Object lock = new Object();
    BaronWebConnector$Auth auth = null;
    final Gson gson;
    final BaronWebConnector$Logger logger;

    public BaronWebConnector(final BaronWebConnector$AuthStore authStore_, final BaronWebConnector$BaronWebApiDetails apiDetails, final BaronWebConnector$Logger logger)
    {
        gson = BaronTextProducts.gson;
        authStore = authStore_;
        this.apiDetails = apiDetails;
        this.logger = logger;
    }

    /**
     * A session is borrowed from requestCache and returned in finally, so it goes back even when
     * authentication or the request throws. A null result becomes an IOException, so this never
     * returns null.
     */
    public <T> T fetchJson(final BaronWebConnector$Request request, final Class<T> type) throws IOException {
        final T results;

        ApiSession connection = requestCache.get();
        try {
            // Authentication is checked on every call, before the request is sent.
            if (!connection.authenticate()) throw new IOException("Could not get authentication token");
            results = connection.requestJson(request, type);
        } finally {
            requestCache.put(connection);
        }
        if (results == null) throw new IOException("Unknown error");
        return results;
    }

    public <T> T fetchJson(final String path, final Object params, final Class<T> type, final BaronWebConnector$TargetServer target, final BaronWebConnector$Method method) throws IOException {
        final BaronWebConnector$Request request = new BaronWebConnector$Request(path);
        // params has static type Object. The cast is what selects the setParams(String) overload,
        // and without it a String would go to the Object overload.
        if (params instanceof String) {
            request.setParams((String) params);
        } else {
            request.setParams(params);
        }
        request.setServer(target);
        request.setMethod(method);
        return fetchJson(request, type);
    }

    /**
     * Defaults the method to GET.
     */
    public <T> T fetchJson(final String path, final Object params, final Class<T> type, final BaronWebConnector$TargetServer target) throws IOException {
        return fetchJson(path, params, type, target, BaronWebConnector$Method.GET);
    }

    /**
     * Defaults to the DEFAULT server and GET.
     */
    public <T> T fetchJson(final String path, final Object params, final Class<T> type) throws IOException {
        return fetchJson(path, params, type, BaronWebConnector$TargetServer.DEFAULT, BaronWebConnector$Method.GET);
    }


    /**
     * Follows the same borrow, authenticate and return pattern as fetchJson. A null body becomes
     * an IOException.
     */
    public byte[] fetchBlob(final BaronWebConnector$Request request) throws IOException {
        final byte[] results;

        ApiSession connection = requestCache.get();
        try {
            if (!connection.authenticate()) throw new IOException("Could not get authentication token");
            results = connection.requestBlob(request);
        } finally {
            requestCache.put(connection);
        }
        if (results == null) throw new IOException("Unknown error");
        return results;
    }

    public byte[] fetchBlob(final String path, final Object params, final BaronWebConnector$TargetServer target, final BaronWebConnector$Method method) throws IOException {
        final BaronWebConnector$Request request = new BaronWebConnector$Request(path);
        // The cast selects the String overload, as in fetchJson.
        if (params instanceof String) {
            request.setParams((String) params);
        } else {
            request.setParams(params);
        }
        request.setServer(target);
        request.setMethod(method);
        return fetchBlob(request);
    }

    public byte[] fetchBlob(final String path, final Object params, final BaronWebConnector$TargetServer target) throws IOException {
        return fetchBlob(path, params, target, BaronWebConnector$Method.GET);
    }

    public byte[] fetchBlob(final String path, final Object params) throws IOException {
        return fetchBlob(path, params, BaronWebConnector$TargetServer.DEFAULT, BaronWebConnector$Method.GET);
    }

    /**
     * Flushes the cached sessions.
     */
    public void dispose() {
        requestCache.flush();
    }

    /**
     * Returns null when HmacSHA1 is unavailable or the key is rejected. The error is only printed,
     * so callers must check for null.
     */
    static Mac createHmac(final String token) {
        final SecretKeySpec signingKey = new SecretKeySpec(token.getBytes(), "HmacSHA1");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
        } catch (final NoSuchAlgorithmException e) {
            System.err.println(e);
        } catch (final InvalidKeyException e) {
            System.err.println(e);
        }
        return mac;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        while (-1 != (count = in.read(buffer))) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Reads and discards everything until end of stream. An IOException is printed and swallowed,
     * and the stream stays open.
     */
    public static void consumeContent(final InputStream content) {
        try {
            final byte[] buffer = new byte[1024];
            while (-1 != content.read(buffer))
                ;
        } catch (final IOException e) {
            System.err.println(e);
        }
    }

    /**
     * A close failure is printed instead of thrown, so this can be used in finally blocks without
     * masking an earlier exception.
     */
    public static void safeClose(final Closeable stream) {
        try {
            stream.close();
        } catch (final IOException e) {
            System.err.println(e);
        }
    }
}
