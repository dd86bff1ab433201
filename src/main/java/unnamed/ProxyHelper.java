package unnamed;

import android.content.Context;
import android.view.View;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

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

    /**
     * A web view reads no JVM property: its engine takes the proxy through ProxyController (for all
     * of the app's web views), where the installed engine offers the override; where it does not,
     * only the process-wide proxy is set.
     */
    public static void setProxy(Context context, View webView, String host, int port) {
        setProxy(context, host, port);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            ProxyConfig config = new ProxyConfig.Builder().addProxyRule(host + ":" + port).build();
            ProxyController.getInstance().setProxyOverride(config, Runnable::run, () -> { });
        }
    }

    public static void clearProxy(Context context) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> { });
        }
    }
}
