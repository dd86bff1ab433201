/*
 * Holds one HTTP event (source, status code, URL, elapsed milliseconds, network type and error)
 * and renders it as one brace-delimited line through format. Static helpers append request details
 * to a caller's StringBuilder: decoded form parameters one per line, the parameters map of an
 * HttpParams read by reflection, and connection headers. The headers are read by reflection from a
 * private name/value list, and the connection's public header fields are added after them. Two
 * checks decide from a header value whether a body is encoded or printable as text.
 * ComparableHeader compares headers by name only.
 */
package com.welbefen.kit.utils.logutils;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

/**
 * Provides utility methods for loggers.
 */
public final class HttpLog {

    private static final String HTTP_LOG = "HttpLog";

    /**
     * Values for the source field, naming where an HTTP event came from.
     */
    public static final String SOURCE_DOWNLOAD = "download",
            SOURCE_IMAGE = "image", SOURCE_WEB_VIEW = "webView",
            SOURCE_API = "api";

    private static final long TIME_UNIT = 1000L;

    /**
     * The source of the event
     */
    private final String source;
    /**
     * The status code associated with the HTTP event
     */
    private final int statusCode;
    /**
     * The targeted URL
     */
    private final String url;
    /**
     * The elapsed time of the request
     */
    private final double elapsedTime; // In ms
    /**
     * The optional error that might have occurred
     */
    private final Throwable error;


    private HttpLog(String source, int statusCode, String url, Throwable error, double elapsedTime) {
        this.source = source;
        this.statusCode = statusCode;
        this.url = url;
        this.error = error;
        this.elapsedTime = elapsedTime;
    }

    private static boolean bodyEncoded(@NonNull Header header) {
        // Only the value is inspected, lowercased with the default locale; anything other than
        // identity counts as encoded, and a null value throws NullPointerException.
        return ! "identity".equals(header.getValue().toLowerCase());
    }

    /**
     * Produces text such as {source=api, url=..., statusCode=200, elapsedTime=12.5ms,
     * networkType=null, error=null}; unset references print as null.
     */
    private String format() {
        StringBuilder builder = new StringBuilder();
        builder
                .append("{")
                .append("source=").append(source)
                .append(", url=").append(url)
                .append(", statusCode=").append(statusCode)
                .append(", elapsedTime=").append(elapsedTime).append("ms")
                .append(", networkType=").append(networkType)
                .append(", error=").append(error)
                .append("}");
        return builder.toString();
    }

    private String networkType;

    /**
     * Return flag indicating whether body response is printable as plain text
     */
    private static boolean printable(@NonNull Header header) {
        String type = header.getValue().toLowerCase();
        // application/json and chunked must match exactly, so application/json; charset=utf-8 is
        // not printable, while any text/ subtype is.
        return "application/json".equals(type)
                || "chunked".equals(type)
                || type.startsWith("text/");
    }

    public static void logHttpCRequest(String tag, HttpUriRequest request, HttpParams params) {
    }

    public static void logHttpCResponse(String tag, HttpResponse response, String errorMsg, double elapsedTime) {
    }

    public static void logUrlCResponse(String tag, HttpURLConnection conn, double elapsedTime) {
    }

    /**
     * Does nothing for null. Otherwise it URL-decodes the whole string before splitting on &, so
     * an encoded %26 inside a value also splits. For example, a=1&b=x%20y appends a=1 and b=x y on
     * separate lines, with no trailing newline.
     */
    private static void tryAppendParamsOrBody(String params, StringBuilder builder) {
        if (params == null)
            return;

        builder.append("\n")
                .append("---------------httpC request params or body---------------------")
                .append("\n");
        String[] p = Uri.decode(params).split("&");
        for (int i = 0, len = p.length; i < len; i++) {
            builder.append(p[i]);
            if (i != len - 1)
                builder.append("\n");
        }
    }

    /**
     * Reads the private parameters field, looked up only on the runtime class and not its
     * superclasses. A null params, a missing field or a value that is not a map throws an
     * exception that is swallowed, and nothing is appended.
     */
    private static void tryAppendHttpClientParams(HttpParams params, StringBuilder builder) {
        Map<String, Object> map = null;
        try {
            Field field = null;
            field = params.getClass().getDeclaredField("parameters");

            field.setAccessible(true);
            map = (Map<String, Object>) field.get(params);
        } catch (Exception e) {
            // no-op
        }
        if (map == null || map.size() == 0)
            return;

        builder.append("\n")
                .append("------------------httpClient params---------------------------")
                .append("\n");
        // The counter leaves out the newline after the last entry; entries follow the map's own
        // key order.
        int size = map.size();
        int i = 0;
        for (Object key : map.keySet()) {
            builder.append(key);
            builder.append(": ");
            builder.append(map.get(key));
            if (i != size - 1) {
                builder.append("\n");
            }
            i += 1;
        }
    }

    /**
     * Request headers come from private fields reached by reflection, reading the wrapped delegate
     * first for HTTPS. The fields must hold a flat list alternating name and value. A reflection
     * failure is swallowed, and then only the public header fields are appended.
     */
    private static void tryAppendHeaders(URLConnection connection, StringBuilder builder) {
        try {
            // HttpsURLConnection wraps the actual connection in its "delegate" field
            Object target;
            if (connection instanceof HttpsURLConnection) {
                Field field = connection.getClass().getDeclaredField("delegate");
                field.setAccessible(true);
                target = field.get(connection);
            } else {
                target = connection;
            }
            Field field = target.getClass().getDeclaredField("requestHeaders");
            field.setAccessible(true);
            Object requestHeaders = field.get(target);

            field = requestHeaders.getClass().getDeclaredField("namesAndValues");
            field.setAccessible(true);
            List<?> headers = (List<?>) field.get(requestHeaders);

            // Steps by two over the flat list; for example [Host, a, Accept, b] appends Host: a
            // and Accept: b.
            for (int i = 0, size = headers.size(); i < size; i += 2) {
                builder.append(headers.get(i)).append(": ").append(headers.get(i + 1));
                if (i + 1 < size)
                    builder.append("\n");
            }
        } catch (Exception e) {
            // no-op
        }

        // Not guarded: a null connection throws here even though the reflection errors above were
        // caught. Entries with a null key are not printed, and values print as lists such as
        // [text/html]. A newline follows every entry unless the map holds exactly one.
        Map<String, List<String>> defHeaders = connection.getHeaderFields();
        if (defHeaders == null) return;
        for (String cookieName : defHeaders.keySet()) {
            if (cookieName != null) {
                builder.append(cookieName).append(": ").append(defHeaders.get(cookieName));
            }
            if (defHeaders.size() - 1 == 0)
                continue;
            builder.append("\n");
        }
    }

    /**
     * Compares headers by name
     */
    static class ComparableHeader implements NameValuePair {
        final String name;
        final Object value;

        ComparableHeader(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        /**
         * A null header gives a null name and value, and getValue then returns the string null
         * through String.valueOf.
         */
        ComparableHeader(Header header) {
            this.name = header != null ? header.getName() : null;
            this.value = header != null ? header.getValue() : null;
        }

        /**
         * Equality uses only the name, case-sensitively, and also accepts a plain Header, so
         * (Accept, x) equals (Accept, y) but not (accept, x). hashCode hashes only the name to
         * stay consistent.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof ComparableHeader)
                return Objects.equals(name, ((ComparableHeader) object).name);
            return (object instanceof Header)
                    && Objects.equals(name, ((Header) object).getName());
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return String.valueOf(value);
        }

        @Override
        public int hashCode() {
            return name == null ? 0 : name.hashCode();
        }
    }
}
