package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Points the app's HTTP(S) traffic at the local tunnel proxy, process-wide through the JVM proxy
 * properties, or takes that proxy away again.
 */
public class ProxyHelper {

    private static final String[] SCHEMES = {"http", "https"};

    public static void setProxy(Context context, String host, int port) {
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /** A web view in this process loads through the same process-wide proxy. */
    public static void setProxy(Context context, View webView, String host, int port) {
        setProxy(context, host, port);
    }

    public static void clearProxy(Context context) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
