/*
 * Sends signed HTTP requests to configured hosts and returns the response body either as raw bytes
 * or as an object parsed by Gson. Each fetchJson or fetchBlob call borrows an ApiSession from
 * requestCache and has it authenticate. Credentials are fetched lazily from the AuthStore and
 * shared by all sessions under lock. The session then builds a signed URL, writes any JSON or
 * multipart body, and goes back to the cache in a finally block. initAuth is a separate call that
 * obtains a fresh key and secret from the key store host.
 */
package com.bradanor.webapi;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaronWebConnector {

    public static int NO_FAIL_ON_ERROR = 1;
    /**
     * Log levels passed to Logger.log: DEBUG for each request URL, INFO for a new shared key and
     * ERR for failed requests.
     */
    protected static final int DEBUG = 0;
    protected static final int INFO = 1;
    protected static final int ERR = 2;

    /**
     * Pool of ApiSession objects. SessionFactory creates new ones and does nothing on recycle, so
     * a returned session keeps its last copied auth.
     */
    private final Util.Cache<ApiSession> requestCache = new Util.Cache<>(5, new SessionFactory(this));

    final BaronWebConnector.BaronWebApiDetails apiDetails;
    BaronWebConnector.AuthStore authStore;

    /**
     * Guards auth and authStore between authenticate and setAuthStore.
     */
    final Object lock = new Object();
    /**
     * Credentials shared by every session. It stays null until the store first returns non-null,
     * and setAuthStore resets it to null. While it is null, each authenticate call asks the store
     * again.
     */
    BaronWebConnector.Auth auth = null;
    final Gson gson;
    final BaronWebConnector.Logger logger;

    public BaronWebConnector(final BaronWebConnector.AuthStore authStore_, final BaronWebConnector.BaronWebApiDetails apiDetails, final BaronWebConnector.Logger logger)
    {
        gson = BaronTextProducts.gson;
        authStore = authStore_;
        this.apiDetails = apiDetails;
        this.logger = logger;
    }

    /**
     * The session goes back to the cache in the finally block even when authentication or the
     * request throws. A null parse result becomes an IOException: an empty response body makes
     * Gson return null, so the call fails with "Unknown error".
     */
    public <T> T fetchJson(final BaronWebConnector.Request request, final Class<T> type) throws IOException {
        final T results;

        ApiSession connection = requestCache.get();
        try {
            if (!connection.authenticate()) throw new IOException("Could not get authentication token");
            results = connection.requestJson(request, type);
        } finally {
            requestCache.put(connection);
        }
        if (results == null) throw new IOException("Unknown error");
        return results;
    }

    /**
     * A String params becomes the query string. Any other object, null included, is set as the
     * JSON body, and null leaves the request with no body.
     */
    public <T> T fetchJson(final String path, final Object params, final Class<T> type, final BaronWebConnector.TargetServer target, final BaronWebConnector.Method method) throws IOException {
        final BaronWebConnector.Request request = new BaronWebConnector.Request(path);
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
     * Uses GET.
     */
    public <T> T fetchJson(final String path, final Object params, final Class<T> type, final BaronWebConnector.TargetServer target) throws IOException {
        return fetchJson(path, params, type, target, BaronWebConnector.Method.GET);
    }

    /**
     * Uses the DEFAULT server and GET.
     */
    public <T> T fetchJson(final String path, final Object params, final Class<T> type) throws IOException {
        return fetchJson(path, params, type, BaronWebConnector.TargetServer.DEFAULT, BaronWebConnector.Method.GET);
    }


    /**
     * Uses the same session handling as fetchJson but returns the raw response bytes. When the
     * request does not fail on error codes, an error response body is returned as-is.
     */
    public byte[] fetchBlob(final BaronWebConnector.Request request) throws IOException {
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

    /**
     * Params are split into a query string or a JSON body the same way as in the matching
     * fetchJson overload.
     */
    public byte[] fetchBlob(final String path, final Object params, final BaronWebConnector.TargetServer target, final BaronWebConnector.Method method) throws IOException {
        final BaronWebConnector.Request request = new BaronWebConnector.Request(path);
        if (params instanceof String) {
            request.setParams((String) params);
        } else {
            request.setParams(params);
        }
        request.setServer(target);
        request.setMethod(method);
        return fetchBlob(request);
    }

    public byte[] fetchBlob(final String path, final Object params, final BaronWebConnector.TargetServer target) throws IOException {
        return fetchBlob(path, params, target, BaronWebConnector.Method.GET);
    }

    public byte[] fetchBlob(final String path, final Object params) throws IOException {
        return fetchBlob(path, params, BaronWebConnector.TargetServer.DEFAULT, BaronWebConnector.Method.GET);
    }

    public void dispose() {
        requestCache.flush();
    }

    /**
     * Keys HMAC-SHA1 with the token's bytes in the platform default charset. It returns null if
     * the algorithm or key is rejected, and signedUrl turns that null into an IOException.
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
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        while (-1 != (count = in.read(buffer))) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Reads and discards the rest of the stream. A read error is printed and swallowed, and the
     * stream is left open.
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
     * Close errors are printed, not thrown, so a call in a finally block does not replace an
     * exception already in flight.
     */
    public static void safeClose(final Closeable stream) {
        try {
            stream.close();
        } catch (final IOException e) {
            System.err.println(e);
        }
    }

    /**
     * Replaces the store the credentials come from; the next request asks the new store.
     */
    public void setAuthStore(final BaronWebConnector.AuthStore authStore) {
        // Clearing auth under the lock makes the next authenticate call go back to the store. A
        // session already signing a request keeps its own copy until then.
        synchronized (lock) {
            this.authStore = authStore;
            this.auth = null;
        }
    }

    /**
     * The secret the app's private access key is signed with: the open secret it was set up with,
     * so it is there before any key exchange (the app reads it while starting).
     */
    public String getPrivateAccessKeySecret() {
        return apiDetails.keystoreOpenSecret;
    }

    /**
     * Asks the key store for a new shared key: the app's keystore key and open secret go to
     * {keystore}/v1/{keystoreKey}/sharedkey, and the answer's key and secret come back.
     */
    public BaronWebConnector.Auth initAuth() throws IOException {
        final String url = "http://" + apiDetails.hosts.get(BaronWebConnector.TargetServer.KEYSTORE) + "/v1/" + apiDetails.keystoreKey + "/sharedkey";
        final byte[] body = gson.toJson(new BaronTextProducts.SharedKeyParams(apiDetails.keystoreOpenSecret)).getBytes(UTF8);
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", apiDetails.userAgent);
            final OutputStream out = connection.getOutputStream();
            out.write(body);
            // The body must be complete before getResponseCode, which sends the request and reads
            // the status.
            out.close();
            final int status = connection.getResponseCode();
            // Any status of 400 or above fails with a null access key, because no key is in use
            // yet.
            if (status >= 400) {
                throw new BaronWebConnector.RequestFailedException(status, null, "Key store answered " + status);
            }
            final BaronTextProducts.SharedKey sharedKey = gson.fromJson(new String(readAll(connection.getInputStream()), UTF8), BaronTextProducts.SharedKey.class);
            if (sharedKey == null || sharedKey.key == null || sharedKey.secret == null) {
                throw new IOException("Key store answer has no key");
            }
            logger.log(INFO, "New shared key " + sharedKey.key);
            // The new Auth is returned, not stored in auth; requests are signed only with what the
            // AuthStore hands out.
            return new BaronWebConnector.Auth(sharedKey.key, sharedKey.secret);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Charset used for every request body, the key store body and each decoded response.
     */
    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Buffers the whole stream in memory and closes it even when copying fails.
     */
    static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out);
        } finally {
            safeClose(in);
        }
        return out.toByteArray();
    }

    /**
     * A key and secret pair requests are signed with.
     */
    public static class Auth {
        /**
         * Placed in the URL path and in the signed message.
         */
        public final String appKey;
        /**
         * Used only as the HMAC key; signedUrl never puts it in the URL.
         */
        public final String sharedSecret;

        public Auth(final String appKey, final String sharedSecret) {
            this.appKey = appKey;
            this.sharedSecret = sharedSecret;
        }
    }

    /**
     * Where the connector gets its credentials; null while there are none.
     */
    public interface AuthStore {
        BaronWebConnector.Auth getAuth();
    }

    /**
     * Host of each server (host[:port], reached over http), the key store's app key and open
     * secret, and the user agent sent with every request.
     */
    public static class BaronWebApiDetails {
        /**
         * Filled with one entry per TargetServer, so hosts.get(server) is null only if the host
         * string given for that server was null.
         */
        final Map<BaronWebConnector.TargetServer, String> hosts = new EnumMap<>(BaronWebConnector.TargetServer.class);
        final String keystoreKey;
        final String keystoreOpenSecret;
        final String userAgent;

        public BaronWebApiDetails(final String defaultHost, final String alertsHost, final String mobileHost, final String keystoreHost, final String ugcHost,
                                  final String keystoreKey, final String keystoreOpenSecret, final String userAgent) {
            hosts.put(BaronWebConnector.TargetServer.DEFAULT, defaultHost);
            hosts.put(BaronWebConnector.TargetServer.ALERTS, alertsHost);
            hosts.put(BaronWebConnector.TargetServer.MOBILE, mobileHost);
            hosts.put(BaronWebConnector.TargetServer.KEYSTORE, keystoreHost);
            hosts.put(BaronWebConnector.TargetServer.UGC, ugcHost);
            this.keystoreKey = keystoreKey;
            this.keystoreOpenSecret = keystoreOpenSecret;
            this.userAgent = userAgent;
        }
    }

    /**
     * Receives the connector's messages at DEBUG, INFO or ERR level.
     */
    public interface Logger {
        void log(int level, String message);
    }

    /**
     * Picks which entry of BaronWebApiDetails.hosts a request goes to; initAuth uses KEYSTORE.
     */
    public enum TargetServer {
        DEFAULT, ALERTS, MOBILE, KEYSTORE, UGC
    }

    /**
     * name() is used verbatim as the HTTP method. PUT and POST always send a body, an empty one if
     * nothing else is set.
     */
    public enum Method {
        GET, PUT, POST, DELETE
    }

    /**
     * Called after each 4096-byte chunk of a multipart upload, with the bytes written so far and
     * the file size.
     */
    public interface ProgressListener {
        void onFileUploadProgress(long uploadedBytes, long totalBytes);
    }

    /**
     * An error status from the server. 401 and 403 mean the access key was refused.
     */
    public static class RequestFailedException extends IOException {
        private static final long serialVersionUID = 1L;
        public final int statusCode;
        /**
         * The appKey the failing session signed with, or null when thrown by initAuth.
         */
        private final String accessKey;

        public RequestFailedException(final int statusCode, final String accessKey, final String message) {
            super(message);
            this.statusCode = statusCode;
            this.accessKey = accessKey;
        }

        public boolean invalidAccessKey() {
            return statusCode == 401 || statusCode == 403;
        }

        public String getAccessKey() {
            return accessKey;
        }
    }

    /**
     * One call: a path under the server's /v1/{key}/, its parameters (a query string, or an object
     * sent as JSON), the server, the method and, for uploads, the stream and its content type.
     */
    public static class Request {
        final String path;
        /**
         * Query string placed before the signature parameters; it is not encoded here.
         */
        String query;
        /**
         * Serialized with Gson as the JSON body, or as the metadata part when stream is set.
         */
        Object body;
        BaronWebConnector.TargetServer server = BaronWebConnector.TargetServer.DEFAULT;
        BaronWebConnector.Method method = BaronWebConnector.Method.GET;
        String contentType;
        /**
         * When set, the request goes out as multipart, and this stream is read to its end and
         * closed.
         */
        InputStream stream;
        /**
         * False by default. Then only 401 and 403 throw, and other error statuses return the error
         * body.
         */
        boolean failOnErrorCode;
        BaronWebConnector.ProgressListener progressListener;

        public Request(final String path) {
            this.path = path;
        }

        public void setParams(final String query) {
            this.query = query;
        }

        public void setParams(final Object body) {
            this.body = body;
        }

        public void setServer(final BaronWebConnector.TargetServer server) {
            this.server = server;
        }

        public void setMethod(final BaronWebConnector.Method method) {
            this.method = method;
        }

        public void setContentType(final String contentType) {
            this.contentType = contentType;
        }

        public void setStream(final InputStream stream) {
            this.stream = stream;
        }

        public void setFailOnErrorCode(final boolean failOnErrorCode) {
            this.failOnErrorCode = failOnErrorCode;
        }

        public void setProgressListener(final BaronWebConnector.ProgressListener progressListener) {
            this.progressListener = progressListener;
        }
    }

    /**
     * Builds sessions for requestCache, each bound to the owning connector.
     */
    static final class SessionFactory implements Util.Factory<ApiSession> {
        private final BaronWebConnector connector;

        SessionFactory(final BaronWebConnector connector) {
            this.connector = connector;
        }

        @Override
        public ApiSession create() {
            return new ApiSession(connector);
        }

        @Override
        public void recycle(final ApiSession session) { }
    }

    /**
     * Signs and sends requests: http://{host}/v1/{key}/{path}?{query}&sig=..&ts=.., where sig is
     * the URL-safe base 64 HMAC-SHA1 of "{key}:{ts}" under the secret and ts the time in seconds.
     */
    static final class ApiSession {
        private static final String BOUNDARY = "----BaronWebConnectorBoundary";
        private final BaronWebConnector connector;
        private BaronWebConnector.Auth auth;

        ApiSession(final BaronWebConnector connector) {
            this.connector = connector;
        }

        /**
         * Copies the shared auth under the lock, so signing and error reporting use one pair for
         * this request. It returns false when the store has none.
         */
        boolean authenticate() {
            synchronized (connector.lock) {
                if (connector.auth == null) {
                    connector.auth = connector.authStore.getAuth();
                }
                auth = connector.auth;
            }
            return auth != null;
        }

        <T> T requestJson(final BaronWebConnector.Request request, final Class<T> type) throws IOException {
            // A zero-length body reaches Gson as an empty string, which yields null.
            final byte[] data = requestBlob(request);
            return data == null ? null : connector.gson.fromJson(new String(data, UTF8), type);
        }

        /**
         * The body is chosen in this order: a stream sends multipart; otherwise a body object
         * sends JSON; otherwise PUT and POST send an empty JSON body. GET and DELETE with neither
         * send nothing.
         */
        byte[] requestBlob(final BaronWebConnector.Request request) throws IOException {
            final String url = signedUrl(request);
            connector.logger.log(DEBUG, request.method + " " + url);
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(request.method.name());
                connection.setRequestProperty("User-Agent", connector.apiDetails.userAgent);
                if (request.stream != null) {
                    writeMultipart(connection, request);
                } else if (request.body != null) {
                    writeBody(connection, connector.gson.toJson(request.body).getBytes(UTF8));
                } else if (request.method == BaronWebConnector.Method.PUT || request.method == BaronWebConnector.Method.POST) {
                    writeBody(connection, new byte[0]);
                }
                final int status = connection.getResponseCode();
                // 401 and 403 always throw, whatever failOnErrorCode is. Example: a 404 with
                // failOnErrorCode false falls through, and its error stream is returned.
                if (status == 401 || status == 403 || (status >= 400 && request.failOnErrorCode)) {
                    connector.logger.log(ERR, "Request failed with " + status + ": " + url);
                    throw new BaronWebConnector.RequestFailedException(status, auth.appKey, "Request failed with status " + status);
                }
                final InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // getErrorStream may return null when there is no error body; that case yields an
                // empty array.
                return in == null ? new byte[0] : readAll(in);
            } finally {
                connection.disconnect();
            }
        }

        private String signedUrl(final BaronWebConnector.Request request) throws IOException {
            // With appKey abc and ts 1000, the HMAC covers the bytes of abc:1000. Locale.US keeps
            // the digits ASCII.
            final long ts = System.currentTimeMillis() / 1000;
            final Mac mac = createHmac(auth.sharedSecret);
            if (mac == null) throw new IOException("Cannot sign request");
            final String sig = Util.base64encode(mac.doFinal(String.format(Locale.US, "%s:%d", auth.appKey, ts).getBytes(UTF8)), true);
            final StringBuilder url = new StringBuilder("http://");
            url.append(connector.apiDetails.hosts.get(request.server)).append("/v1/").append(auth.appKey).append("/").append(request.path).append("?");
            // A null or empty query leaves just ?sig=..&ts=.. with no stray &.
            if (request.query != null && request.query.length() > 0) {
                url.append(request.query).append("&");
            }
            return url.append("sig=").append(sig).append("&ts=").append(ts).toString();
        }

        /**
         * Fixed-length mode needs the exact byte count before getOutputStream. An empty array
         * gives a zero-length body with a JSON content type.
         */
        private static void writeBody(final HttpURLConnection connection, final byte[] body) throws IOException {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            final OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }

        /**
         * The parameters as a JSON "metadata" part and the stream as a "file" part.
         */
        private void writeMultipart(final HttpURLConnection connection, final BaronWebConnector.Request request) throws IOException {
            // The whole stream is read into memory first so the total length is known for
            // fixed-length streaming; readAll also closes it.
            final byte[] file = readAll(request.stream);
            final ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The metadata part is written only when a body object is set.
            if (request.body != null) {
                head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"metadata\"\r\nContent-Type: application/json\r\n\r\n").getBytes(UTF8));
                head.write(connector.gson.toJson(request.body).getBytes(UTF8));
                head.write("\r\n".getBytes(UTF8));
            }
            // Defaults to application/octet-stream when no content type is given.
            final String type = request.contentType != null ? request.contentType : "application/octet-stream";
            head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(UTF8));
            final byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF8);

            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Must equal the bytes written below: head, then file, then tail.
            connection.setFixedLengthStreamingMode(head.size() + file.length + tail.length);
            final OutputStream out = connection.getOutputStream();
            out.write(head.toByteArray());
            // Example: a 10000-byte file goes out as 4096, 4096 and 1808 bytes, reporting 4096,
            // 8192 and 10000 of 10000; an empty file reports nothing.
            for (int offset = 0; offset < file.length; offset += 4096) {
                final int count = Math.min(4096, file.length - offset);
                out.write(file, offset, count);
                if (request.progressListener != null) {
                    request.progressListener.onFileUploadProgress(offset + count, file.length);
                }
            }
            out.write(tail);
            out.close();
        }
    }
}
