/*
 * Wraps a DefaultHttpClient with a 60-second connect and read timeout and an optional user agent,
 * and forwards each HttpClient method to it unchanged. Static helpers add an "Accept-Encoding:
 * gzip" header to a request and wrap a response entity's stream in a GZIPInputStream when its
 * Content-Encoding mentions gzip, so a caller prepares the request, executes it, then reads the
 * body through getEntityStream. Each factory builds a fresh client with its own connection
 * manager, which close() shuts down.
 */
package unnamed;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * An HTTP client for one exchange or a short series of them, sending the app's user agent, with
 * helpers to ask for and read gzip-compressed bodies. close(), release() and shutdown() all free
 * its connections.
 */
public final class HttpClientHelper implements HttpClient {

    /**
     * 60 * 1000 = 60000 ms, used for both the connection timeout and the socket read timeout.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private final DefaultHttpClient delegate;

    private HttpClientHelper(String userAgent) {
        delegate = new DefaultHttpClient();
        HttpParams params = delegate.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        // With a null user agent the client keeps whatever user agent DefaultHttpClient sets by
        // default.
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
    }

    /**
     * Each call returns a new client; create and getInstance go through this too, so none of them
     * hand out a shared one.
     */
    public static HttpClientHelper newInstance(String userAgent, Context context) {
        return new HttpClientHelper(userAgent);
    }

    public static HttpClientHelper create(String userAgent, Context context) {
        return newInstance(userAgent, context);
    }

    public static HttpClientHelper getInstance(String userAgent, Context context) {
        return newInstance(userAgent, context);
    }

    /** Asks the server for a gzip-compressed body. */
    public static void prepareRequest(HttpRequest request) {
        // addHeader adds rather than replaces, so calling this twice on one request sends the
        // header twice.
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static void addCompressionHeaders(HttpRequest request) {
        prepareRequest(request);
    }

    /** The entity's content, unzipped when its Content-Encoding is gzip. */
    public static InputStream getEntityStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        if (in == null) {
            // A null content stream is passed back as null, not wrapped.
            return null;
        }
        Header encoding = entity.getContentEncoding();
        // The match is case-insensitive and by substring, so "GZIP" and "x-gzip" both count; any
        // other or missing encoding returns the raw stream.
        if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
            // Building the GZIPInputStream reads the gzip header at once, so a body that is not
            // gzip fails here with an IOException.
            return new GZIPInputStream(in);
        }
        return in;
    }

    public static InputStream getDecodedContent(HttpEntity entity) throws IOException {
        return getEntityStream(entity);
    }

    public void close() {
        // Shutting down the connection manager closes its connections; release and shutdown only
        // call this.
        delegate.getConnectionManager().shutdown();
    }

    public void release() {
        close();
    }

    public void shutdown() {
        close();
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        // Every execute overload goes straight to the wrapped client, whose parameters carry the
        // timeouts and user agent set in the constructor.
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        return delegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        return delegate.execute(request, handler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        return delegate.execute(target, request, handler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(target, request, handler, context);
    }
}
