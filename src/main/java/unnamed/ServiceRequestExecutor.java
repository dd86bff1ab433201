/*
 * Runs a ServiceRequestBuilder's request over HttpURLConnection on a new thread for each execute
 * call and reports the outcome to the callback on the main looper. send builds the URL from the
 * configured server host, the interface path and the URL-encoded query parameters, then applies
 * the method, timeouts and headers before reading the body. A 2xx status goes to success and any
 * other status to failure with that status, while an IOException becomes a failure with -1.
 * Requests share only the callback and the main-thread handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.welbefen.client.core.ServiceError;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Sends a ServiceRequestBuilder's request to the configured server host on a worker thread and
 * answers the callback on the main thread: success with the response body for a 2xx status,
 * failure with the HTTP status and body otherwise, or failure with -1 when the host could not be
 * reached.
 */
public class ServiceRequestExecutor {
    /**
     * Used for both the connect and the read timeout: up to 15 seconds to connect and up to 15
     * seconds of silence between reads.
     */
    private static final int TIMEOUT_MS = 15000;
    private final ActivityCallbackBase callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ServiceRequestExecutor(ActivityCallbackBase callback) {
        this.callback = callback;
    }

    public void execute(final ServiceRequestBuilder builder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(builder);
            }
        }, "ServiceRequestExecutor").start();
    }

    private void send(ServiceRequestBuilder builder) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(MXKit.getInstance().getKitConfiguration().getServerHost());
            url.append(builder.getInterface().getFace());
            if (builder.getParams() != null && !builder.getParams().isEmpty()) {
                // If the path already has a query string, parameters are added with &: with one
                // pair a=b, "/api?x=1" gives "/api?x=1&a=b", and "/api" gives "/api?a=b".
                char separator = url.indexOf("?") >= 0 ? '&' : '?';
                for (NameValuePair pair : builder.getParams()) {
                    // A null value is sent as an empty value, "k=", rather than dropped; form
                    // encoding turns a space into +.
                    url.append(separator).append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(builder.getMethod().name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (builder.getHeaders() != null) {
                for (Map.Entry<String, String> header : builder.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This call sends the request, so every request property has to be set before this
            // point.
            int status = connection.getResponseCode();
            // For 4xx and 5xx responses the body comes from the error stream, which may be null,
            // because getInputStream throws for those statuses.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = readBody(in);
            if (status >= 200 && status < 300) {
                postSuccess(body);
            } else {
                // An empty or missing body falls back to the HTTP reason phrase; for example, 404
                // with no body reports "Not Found".
                postFailure(new ServiceError(status, body == null || body.isEmpty() ? connection.getResponseMessage() : body));
            }
        } catch (IOException e) {
            MXLog.e("ServiceRequestExecutor", e);
            // -1 marks a failure with no HTTP status, such as a timeout, an unknown host or a
            // malformed URL.
            postFailure(new ServiceError(-1, e.getMessage()));
        } finally {
            if (connection != null) {
                // The connection is released on every path, whether the request succeeded or
                // failed.
                connection.disconnect();
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        // A null stream comes from an error response with no body; send treats the null result the
        // same as an empty body.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void postSuccess(final String body) {
        // The result is posted to the main looper, so the callback runs on the main thread and may
        // update views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(body);
            }
        });
    }

    private void postFailure(final ServiceError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(error);
            }
        });
    }
}
