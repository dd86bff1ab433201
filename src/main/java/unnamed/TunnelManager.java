package unnamed;

import android.content.Context;
import android.webkit.WebView;

import com.dalletia.proxy.JVMProxy;
import com.welbefen.dalletia.safesocksJNI;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Front of the version-3 app tunnel: holds the server, the local proxy ports and token, and
 * points the process proxy at the local HTTP port. The tunnel engine itself is native
 * (safesocksJNI).
 */
public class TunnelManager {
    public static final Object LOCK = new Object();
    private static final String LOCAL_HOST = "127.0.0.1";
    private static TunnelManager instance;

    private TunnelLogger logger;
    private ProxyPortListener proxyPortListener;
    private CheckRequestListener checkRequestListener;
    private String serverHost;
    private int serverPort;
    private String fixedIpAddress;
    private String httpHeaders;
    private int urlCheck;
    private int httpProxyPort;
    private int tunnelProxyPort;
    private String token;

    public static synchronized TunnelManager getInstance() {
        if (instance == null) {
            instance = new TunnelManager();
        }
        return instance;
    }

    /**
     * Starts the tunnel engine (safesocksJNI) for this server and reads the local ports and token
     * it opened; they are published to the port listener and the process proxy points at the HTTP
     * port. A missing engine (its library not loaded) or one that opens no port reports -1.
     */
    public void init(Context context, String host, int port, String logPath, int useIpByDns, int algorithm, int option, AppTunnelCallback callback) {
        this.serverHost = host;
        this.serverPort = port;
        if (logger != null) {
            logger.log("apptunnel", "[TunnelManager][init] host {} port {}", host, port);
        }
        try {
            synchronized (LOCK) {
                safesocksJNI.init_safesocks_ex(host, port, logPath, useIpByDns, algorithm, option);
                safesocksJNI.start_safesocks();
                httpProxyPort = safesocksJNI.get_http_proxy_port();
                tunnelProxyPort = safesocksJNI.get_tunnel_proxy_port();
                token = safesocksJNI.get_token();
            }
        } catch (UnsatisfiedLinkError e) {
            httpProxyPort = 0;
        }
        if (httpProxyPort <= 0 || tunnelProxyPort <= 0) {
            if (callback != null) {
                callback.appTunnelInitError(-1, "tunnel engine not available");
            }
            return;
        }
        applyProxy(context, true);
        if (proxyPortListener != null) {
            proxyPortListener.sendProxyPort(httpProxyPort, tunnelProxyPort, token);
        }
        if (callback != null) {
            callback.appTunnelInitComplete();
        }
    }

    public void setLogger(TunnelLogger logger) {
        this.logger = logger;
    }

    public void setProxyPortListener(ProxyPortListener listener) {
        this.proxyPortListener = listener;
    }

    public void setCheckRequestListener(CheckRequestListener listener) {
        this.checkRequestListener = listener;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setFixedIpAddress(String address) {
        this.fixedIpAddress = address;
    }

    public int getHttpProxyPort() {
        return httpProxyPort;
    }

    public int getTunnelProxyPort() {
        return tunnelProxyPort;
    }

    public String getToken() {
        return token;
    }

    public boolean isHttpProxyAlive() {
        return isListening(httpProxyPort);
    }

    public boolean isTunnelProxyAlive() {
        return isListening(tunnelProxyPort);
    }

    public void applyProxy(Context context) {
        applyProxy(context, false);
    }

    /** Points the process proxy at the local HTTP port; with force it is set even if already so. */
    public void applyProxy(Context context, boolean force) {
        if (httpProxyPort <= 0) {
            return;
        }
        String port = String.valueOf(httpProxyPort);
        if (force || !JVMProxy.checkProxy(LOCAL_HOST, port)) {
            JVMProxy.setProxy(context, LOCAL_HOST, port);
        }
    }

    public void setupProxy(Context context, int port) {
        this.httpProxyPort = port;
        applyProxy(context, true);
    }

    public void setHttpHeaders(String headers) {
        this.httpHeaders = headers;
    }

    public void setUrlCheck(int urlCheck) {
        this.urlCheck = urlCheck;
    }

    public void setUpWebView(WebView webView) {
        if (webView == null || httpProxyPort <= 0) {
            return;
        }
        JVMProxy.setProxy(webView.getContext(), LOCAL_HOST, String.valueOf(httpProxyPort));
    }

    private static boolean isListening(int port) {
        if (port <= 0) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(LOCAL_HOST, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
