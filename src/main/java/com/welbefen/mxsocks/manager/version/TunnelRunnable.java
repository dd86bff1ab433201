/*
 * Defines the common base for the tunnel implementations that MXVPNKit stores and queues on
 * MXNetPipeWork as a Runnable. It declares the proxy, login, WebView and socket operations that
 * MXVPNKit forwards. It holds no state of its own.
 */
package com.welbefen.mxsocks.manager.version;

import android.content.Context;
import android.webkit.WebView;

import java.net.Socket;

public abstract class TunnelRunnable implements Runnable {

    public TunnelRunnable() {
    }

    public abstract Boolean checkProxyServer(final Context context, Long time);

    public abstract Socket getSocksSocket();

    public abstract Boolean isLoginSuccess();

    public abstract void logout();

    public abstract void setProxyHeaders(String headers);

    public abstract void setUAWhiteList();

    public abstract void setUpWebView(WebView webView);

    public abstract void setUrlCheck(int urlCheck);

    public abstract void setupProxy(Context context, int port);

}
