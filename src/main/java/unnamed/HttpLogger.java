/*
 * Formats HTTP traffic from HttpURLConnection and Apache HttpClient exchanges into multi-line
 * debug text and hands it, like plain text and JSON-serialized values, to logPrint. The public
 * entry points build a StringBuilder only when isDebuggable reports the app's debuggable flag,
 * then call private appenders that each write one banner-delimited section: request line with
 * port, body or query pairs, headers, client params, then status, timing, headers and body. Some
 * header and parameter data is read through reflection on private fields of the connection or
 * params objects, and any failure there just drops that part. The class has no instances, and its
 * only mutable state is the cached debuggable flag.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpLogger {
    private static final String TAG = "LogHelper";
    private static final boolean DEBUG = false;
    private static final int MAX_LOG_LENGTH = 4000;
    private static Boolean debuggable;
    /**
     * Factor from nanoseconds to milliseconds, 1e-6; 2,500,000 ns becomes 2.5 ms.
     */
    private static final double NANOS_TO_MS = 1.0 / Math.pow(10.0, 6.0);

    private HttpLogger() {
        throw new AssertionError("no instance");
    }

    /**
     * startNanos must be an earlier elapsedNanos() reading so both values come from the same
     * boot-based clock; the difference is scaled to fractional milliseconds.
     */
    public static double elapsedMillis(long startNanos) {
        long elapsedNanos = elapsedNanos();
        return (elapsedNanos - startNanos) * NANOS_TO_MS;
    }

    public static long elapsedNanos() {
        // Counts from boot including deep sleep, so wall-clock changes do not affect measured
        // intervals.
        return SystemClock.elapsedRealtimeNanos();
    }

    public static void logText(String tag, String msg) {
        logPrint(tag, msg, null);
    }

    /**
     * A Throwable goes to logPrint as the throwable with head as the message; a Thread is swapped
     * for its stack-trace array before serialization; any other value is JSON-serialized and
     * appended after head and a space.
     */
    public static void logValue(String tag, String head, Object value) {
        if (value instanceof Throwable) {
            logPrint(tag, head, (Throwable) value);
        } else {
            if (value instanceof Thread) {
                value = ((Thread) value).getStackTrace();
            }
            logText(tag, head + " " + JSON.toJSONString(value));
        }
    }

    // output is disabled, log calls end here
    public static void logPrint(String tag, String log, Throwable throwable) {
    }

    /**
     * Decodes the whole body first, then splits on '&' so each pair gets its own line with no
     * trailing newline; "a=1&b=x%20y" prints as "a=1" and "b=x y". A null or empty body adds
     * nothing, not even the banner.
     */
    private static void appendRequestBody(String body, StringBuilder ss) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        ss.append("\n").append(">>>>>>>>>>>>>>> httpC request params or body --------------------\n");
        String[] list = Uri.decode(body).split("&");
        int N = list.length;
        for (int i = 0; i < N; i++) {
            ss.append(list[i]);
            if (i != N - 1) {
                ss.append("\n");
            }
        }
    }

    /**
     * Builds nothing unless the app is debuggable and a connection is given; a null tag falls back
     * to TAG.
     */
    public static void logUrlResponse(String tag, HttpURLConnection urlResponse, double elapsedMillis) {
        if (isDebuggable() && urlResponse != null) {
            StringBuilder ss = new StringBuilder();
            appendUrlResponse(ss, urlResponse, elapsedMillis);
            tag = tag == null ? TAG : tag;
            logText(tag, ss.toString());
        }
    }

    /**
     * The request section is written whenever request is non-null, the response section only when
     * a response is also given, so an exchange without a response still logs what was sent.
     */
    public static void logHttpExchange(String tag, HttpUriRequest request, HttpParams requestParams, HttpResponse response, String responseBody, double elapsedMillis) {
        if (isDebuggable() && request != null) {
            StringBuilder ss = new StringBuilder();
            appendHttpRequest(ss, request, requestParams);
            if (response != null) {
                appendHttpResponse(ss, response, responseBody, elapsedMillis);
            }
            tag = tag == null ? TAG : tag;
            logText(tag, ss.toString());
        }
    }

    /**
     * Writes method, decoded URL and port, then the status line, optional timing and both header
     * sets between banners.
     */
    private static void appendUrlResponse(StringBuilder ss, HttpURLConnection urlResponse, double elapsedMillis) {
        if (isDebuggable() && urlResponse != null) {
            ss.append("<-----------------> urlC response start <----------------->\n");
            HttpURLConnection connection = urlResponse;
            String method = connection.getRequestMethod().toUpperCase();
            URL url = connection.getURL();
            Uri uri = Uri.parse(url.toString());
            ss.append(method).append(" ").append(Uri.decode(uri.toString()));
            int port = uri.getPort();
            // Uri.getPort returns -1 when the URL names no port, so the scheme default is filled
            // in: 80 for http, 443 for any other scheme.
            if (port < 0) {
                if ("http".equalsIgnoreCase(uri.getScheme())) {
                    port = 80;
                } else {
                    port = 443;
                }
            }
            ss.append(" PORT ").append(port).append("\n");
            // The null key names the status line, such as "HTTP/1.1 200 OK"; nothing is appended
            // when it is absent.
            String status = connection.getHeaderField(null);
            if (status != null) {
                ss.append(status);
            }
            // Timing is printed only when positive, so passing 0 leaves it out.
            ss.append(elapsedMillis > 0.0 ? (" " + elapsedMillis + "ms") : "");
            ss.append("\n<----------------> urlC response headers <---------------->\n");
            appendUrlHeaders(connection, ss);
            ss.append("\n<-------------------> urlC end <------------------------->\n");
        }
    }

    private static void appendHttpResponse(StringBuilder ss, HttpResponse response, String responseBody, double elapsedMillis) {
        if (isDebuggable() && response != null) {
            ss.append("--------------------- httpC response start <<<<<<<<<<<<<<<<<<<<<<<<\n");
            // Status line first, then headers one per line without a trailing newline, then the
            // body only when the caller passed it as a string.
            ss.append(response.getStatusLine().toString());
            ss.append(elapsedMillis > 0.0 ? (" " + elapsedMillis + "ms") : "");
            Header[] responseHeaders = response.getAllHeaders();
            if (null != responseHeaders && responseHeaders.length > 0) {
                ss.append("\n-------------------- httpC response headers <<<<<<<<<<<<<<<<<<<<<<<<\n");
                int N = responseHeaders.length;
                for (int i = 0; i < N; i++) {
                    Header h = responseHeaders[i];
                    ss.append(h.getName()).append(": ").append(h.getValue());
                    if (i != N - 1) {
                        ss.append("\n");
                    }
                }
            }
            if (responseBody != null) {
                ss.append("\n").append("---------------------- httpC response body <<<<<<<<<<<<<<<<<<<<<<<<<\n").append(responseBody);
            }
            ss.append("\n---------------------- httpC response end <<<<<<<<<<<<<<<<<<<<<<<<<\n");
        }
    }

    private static void appendHttpRequest(StringBuilder ss, HttpUriRequest request, HttpParams requestParams) {
        if (isDebuggable() && request != null) {
            ss.append(">>>>>>>>>>>>>>>>>>>>> httpC request start ------------------------\n");
            ss.append(request.getMethod().toUpperCase()).append(" ");
            // urlQuery[0] is the URI up to the first '?', so the query stays out of the request
            // line and is shown with the body instead.
            String[] urlQuery = request.getURI().toString().split("\\?");
            ss.append(urlQuery[0]).append(" ");
            String scheme = request.getURI().getScheme();
            int port = request.getURI().getPort();
            if (port < 0) {
                if ("http".equalsIgnoreCase(scheme)) {
                    port = 80;
                } else {
                    port = 443;
                }
            }
            ss.append(" PORT ").append(port);
            String requestBody = null;
            // HeaderPair compares names case-insensitively and HashSet.add keeps the element
            // already present, so entity-derived Content-Type, Content-Encoding and
            // Content-Length, added first, win over same-named request headers added later.
            Set<NameValuePair> headers = new HashSet<>();
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
                if (null != enclosingRequest.getEntity()) {
                    // getContentType and getContentEncoding may return null; such pairs get a null
                    // name and are skipped when printing.
                    headers.add(new HeaderPair(enclosingRequest.getEntity().getContentType()));
                    headers.add(new HeaderPair(enclosingRequest.getEntity().getContentEncoding()));
                    headers.add(new HeaderPair("Content-Length", enclosingRequest.getEntity().getContentLength()));
                }
                try {
                    // Reading the entity text can fail, for example on a null entity; the error is
                    // dropped and the body section is omitted.
                    requestBody = EntityUtils.toString(enclosingRequest.getEntity());
                } catch (Exception ignore) {
                }
            } else if (urlQuery.length > 1) {
                // Requests without an entity show their query string as the body, split into pairs
                // by appendRequestBody.
                requestBody = urlQuery[1];
            }
            appendRequestBody(requestBody, ss);
            for (Header header : request.getAllHeaders()) {
                headers.add(new HeaderPair(header));
            }
            if (headers.size() > 0) {
                ss.append("\n>>>>>>>>>>>>>>>>> httpC request headers ------------------------\n");
                int N = headers.size();
                // i advances for every set element, including skipped null-name ones, so it tracks
                // set position for the no-trailing-newline check.
                int i = 0;
                for (NameValuePair header : headers) {
                    if (header != null && header.getName() != null) {
                        ss.append(header.getName()).append(": ").append(header.getValue());
                        if (i != N - 1) {
                            ss.append("\n");
                        }
                    }
                    i++;
                }
            }
            // Client params come last; appendHttpParams writes nothing when they cannot be read or
            // are empty.
            appendHttpParams(requestParams, ss);
            ss.append("\n>>>>>>>>>>>>>>>>>>> httpC request end ---------------------------\n");
        }
    }

    /**
     * Appends request headers read by reflection, then the response headers from getHeaderFields.
     */
    private static void appendUrlHeaders(URLConnection connection, StringBuilder headers) {

        try {
            // request headers are read via reflection from the underlying connection implementation
            Object proxyObject = connection;
            // An HTTPS connection holds the actual connection in a field named delegate, which is
            // unwrapped before reading request headers.
            if (proxyObject instanceof HttpsURLConnection) {
                Field delegate = proxyObject.getClass().getDeclaredField("delegate");
                delegate.setAccessible(true);
                proxyObject = delegate.get(proxyObject);
            }

            Field url = proxyObject.getClass().getDeclaredField("requestHeaders");
            url.setAccessible(true);
            proxyObject = url.get(proxyObject);
            url = proxyObject.getClass().getDeclaredField("namesAndValues");
            url.setAccessible(true);
            // namesAndValues is a flat list alternating names and values, read in steps of two:
            // [Host, a, Accept, b] gives "Host: a" and "Accept: b".
            List<String> list = (List<String>) url.get(proxyObject);
            int N = list.size();
            int i = 0;
            while (i < N) {
                headers.append(list.get(i)).append(": ").append(list.get(i + 1));
                if (i + 1 < N) {
                    headers.append("\n");
                }
                i = i + 2;
            }
        } catch (Throwable e) {
            //ignore
        }

        // If any reflected field is missing or of another type, the Throwable is swallowed above
        // and only response headers are listed.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields != null) {
            int m = 0;
            Iterator keyIterator = headerFields.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                // The null key holds the status line and is skipped, but still counted for newline
                // placement; values print as lists, e.g. "Content-Type: [text/html]".
                if (key != null) {
                    headers.append(key).append(": ").append(headerFields.get(key));
                }
                if (m != headerFields.size() - 1) {
                    headers.append("\n");
                }
                m++;
            }
        }
    }

    /**
     * Reads the private parameters map by reflection; a null mParams or a missing field throws
     * inside the try, leaving params null so nothing is written.
     */
    private static void appendHttpParams(HttpParams mParams, StringBuilder ss) {
        Map<Object, Object> params
                = null;
        try {
            // the parameter map is read via reflection
            Field parameters = mParams.getClass().getDeclaredField("parameters");
            parameters.setAccessible(true);
            params = (Map<Object, Object>) parameters.get(mParams);
        } catch (Exception ignore) {

        }
        if (params == null || params.size() == 0) {
            return;
        }
        ss.append("\n>>>>>>>>>>>>>>>>> httpClient params --------------------------\n");
        int N = params.size();
        int i = 0;
        for (Object key : params.keySet()) {
            ss.append(key).append(": ").append(params.get(key));
            if (i != N - 1) {
                ss.append("\n");
                i++;
            }
        }
    }

    /**
     * A true result is cached; while the flag is null or false, the application's FLAG_DEBUGGABLE
     * bit is read again on every call. Each public formatting entry point checks this before
     * building any text.
     */
    public static Boolean isDebuggable() {
        if ((debuggable == null || !debuggable)
                && (MXKit.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debuggable = true;
        }
        return null != debuggable && debuggable;
    }

    /**
     * Name-value pair built either from an Apache Header or from a name and any value; a null
     * Header yields a null name and value.
     */
    private static class HeaderPair implements NameValuePair {
        HeaderPair(Header h) {
            this.name = (h == null ? null : h.getName());
            this.value = (h == null ? null : h.getValue());
        }

        HeaderPair(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            // Matches Header and NameValuePair instances, by name, ignoring case.
            if (other instanceof Header) {
                if (name != null) {
                    return name.equalsIgnoreCase(((Header) other).getName());
                }
            }
            if (other instanceof NameValuePair && name != null) {
                return name.equalsIgnoreCase(((NameValuePair) other).getName());
            }
            return false;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            // String.valueOf renders a long Content-Length as digits and a null value as "null".
            return String.valueOf(value);
        }

        @Override
        public int hashCode() {
            // Hashes the lower-cased name so it agrees with the case-insensitive equals:
            // "Content-Type" and "content-type" share a hash; a null name hashes to 0.
            return name == null ? 0 : name.toLowerCase().hashCode();
        }

        final String name;
        final Object value;
    }
}
