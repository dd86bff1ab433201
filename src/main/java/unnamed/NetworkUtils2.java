package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network calls of RetryingUrlFetcher: whether the device is connected, and a plain GET.
 */
public final class NetworkUtils2 {
    private static final int TIMEOUT_MS = 10000;

    private NetworkUtils2() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return WBSysUtils.isNetworkConnected(context);
    }

    /**
     * The body of a GET on url as UTF-8 text, or null when the request fails or the server answers
     * with a status other than 2xx; the caller counts null as a failed attempt.
     */
    public static String httpGet(Context context, URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
