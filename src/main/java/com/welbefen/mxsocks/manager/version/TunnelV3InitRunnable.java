/*
 * Runs tunnel setup for the non-default tunnel version that MXVPNKit selects, driving the
 * TunnelManager singleton and publishing the resulting local proxy details. run() calls initProxy,
 * which registers a logger and listeners on TunnelManager, validates the configured "host:port"
 * server address and starts TunnelManager.init. initProxy reports success or failure through the
 * optional MXPipeEventCallBack. When TunnelManager sends ports, the listener copies the HTTP port,
 * SOCKS port and token into MXKit and MXPreferenceEngine, broadcasts them and installs a SOCKS
 * socket factory. checkProxyServer republishes the same values when both proxies are alive and
 * otherwise reruns initProxy; the remaining methods forward to TunnelManager.
 */
package com.welbefen.mxsocks.manager.version;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.internal.core.socket.sockslib.client.Socks5;
import com.welbefen.kit.internal.core.socket.sockslib.client.SocksSocket;
import com.welbefen.kit.plugin.android.dignostic.DiagnosisManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.MXVPNKit;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import unnamed.AppTunnelCallback;
import unnamed.CheckRequestListener;
import unnamed.DebugLogger;
import unnamed.DnsResolver;
import unnamed.ProxyPortListener;
import unnamed.TunnelLogger;
import unnamed.TunnelManager;

public class TunnelV3InitRunnable extends TunnelRunnable {
    /**
     * Used for configuration, preferences and TunnelManager setup; checkProxyServer uses its own
     * context argument instead.
     */
    private Context context;
    /**
     * May be null; every place that reports success or failure checks it first.
     */
    private MXPipeEventCallBack mxTaskExecuteListener = null;
    /**
     * May be null; checkProxyServer then skips the main-process check and the broadcast is
     * skipped.
     */
    private MXVPNKit vpnKit;
    private String logPath;
    /**
     * Reported when initProxy throws, for example when the configured port has too many digits to
     * parse.
     */
    public static final int ERROR_CORD_FOR_UNKNOW = 10000;
    /**
     * Reported when the server address is not exactly "host:port" or its port part is not all
     * digits.
     */
    public static final int ERROR_CORD_FOR_ILLEGALITY_HOST = 10001;
    public TunnelV3InitRunnable(Context context, MXVPNKit vpnKit, String logPath, MXPipeEventCallBack mxTaskExecuteListener) {
        this.context = context;
        this.mxTaskExecuteListener = mxTaskExecuteListener;
        this.vpnKit = vpnKit;
        this.logPath = logPath;
    }

    @Override
    public void run() {
        // Runs on whichever thread MXNetPipeWork uses to execute the queued event.
        this.initProxy();
    }

    /**
     * Returns true when the process is not the main one, after republishing live proxy details, or
     * after starting a restart. It returns false only when an exception escapes.
     */
    public Boolean checkProxyServer(final Context context, Long time) {
        try {
            if(this.vpnKit == null || this.vpnKit.isMainProcess(context)) {
                // The liveness check and republishing happen under TunnelManager.LOCK, but the
                // restart further down runs after the lock is released.
                synchronized(TunnelManager.LOCK) {
                    if(TunnelManager.getInstance().isTunnelProxyAlive() && TunnelManager.getInstance().isHttpProxyAlive()) {
                        MXLog.log("apptunnel", "[MXVPNKit][checkProxyServer](~proxy) proxy server is alive ... ");
                        // Resolves the server host with a 5000 ms timeout. On failure the fixed
                        // address is left as it was and the push task is not started, but the
                        // proxy values below are still published.
                        DnsResolver.Result result = DnsResolver.getInstance().resolve(TunnelManager.getInstance().getServerHost(), 5000L);
                        DebugLogger.log("[MXVPNKit][TunnelV3InitRunnable][checkAndRecoverTunnel] DnsResolver, result is " + result);
                        if(result.success) {
                            TunnelManager.getInstance().setFixedIpAddress(result.address);
                            MXKit.getInstance().startPushTask(context);
                        }

                        MXLog.log("apptunnel", "[MXVPNKit][checkProxyServer](~proxy) proxy host is " + System.getProperty("http.proxyHost") + ", port is " + System.getProperty("http.proxyPort"));
                        TunnelManager.getInstance().applyProxy(context);
                        int httpPort = TunnelManager.getInstance().getHttpProxyPort();
                        MXKit.getInstance().setProxyPort(httpPort);
                        final int tunnelPort = TunnelManager.getInstance().getTunnelProxyPort();
                        MXKit.getInstance().setTunnelPort(tunnelPort);
                        final String token = TunnelManager.getInstance().getToken();
                        MXKit.getInstance().setHttpProxyToken(token);
                        MXKit.getInstance().setSocks5Password(token);
                        // The SOCKS5 user name is always the literal "anything", and the one token
                        // serves as both the HTTP proxy token and the SOCKS5 password. This
                        // matches what sendProxyPort stores in initProxy.
                        MXKit.getInstance().setSocks5UserName("anything");
                        MXPreferenceEngine.getInstance(context).saveTunnelHttpPort(httpPort);
                        MXPreferenceEngine.getInstance(context).saveTunnelPort(tunnelPort);
                        MXPreferenceEngine.getInstance(context).saveTunnelToken(token);
                        MXPreferenceEngine.getInstance(context).saveTunnelHttpPassword(token);
                        MXPreferenceEngine.getInstance(context).saveTunnelSocks5UserName("anything");
                        if(this.vpnKit != null) {
                            MXVPNKit kit = this.vpnKit;
                            kit.sendBroadcast(tunnelPort, "anything", token);
                        }

                        // The factory captures this call's port and token, so each socket it
                        // builds targets that loopback port. It is replaced only when this method
                        // or sendProxyPort runs again, and returns null if building the socket
                        // fails.
                        MXKit.getInstance().setSocksSocket(new ISocksSocket() {
                            public Socket getSocksSocket() {
                                try {
                                    InetSocketAddress address = new InetSocketAddress("127.0.0.1", tunnelPort);
                                    Socks5 socks = new Socks5(address, "anything", token);
                                    SocksSocket socket = new SocksSocket(socks);
                                    return socket;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        });
                        return Boolean.valueOf(true);
                    }
                }

                // Reached when either proxy is not alive; initProxy rebuilds the listeners and
                // calls TunnelManager.init again.
                MXLog.log("apptunnel", "[MXVPNKit][checkProxyServer](~proxy) proxy server is dead ... reStart ...");
                this.initProxy();
                MXLog.log("apptunnel", "[MXVPNKit][checkProxyServer](~proxy) proxy server reStart completed");
                // Returns true once the restart is started; the actual outcome arrives later
                // through the callback passed to TunnelManager.init.
                return Boolean.valueOf(true);
            } else {
                return Boolean.valueOf(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("apptunnel", "[MXVPNKit][checkProxyServer](~proxy) proxy server reStart error, error is {}", new Object[]{e});
            return Boolean.valueOf(false);
        }
    }

    /**
     * Unlike the factory installed in MXKit, this reads the current port and token from
     * TunnelManager on every call. Only IOException is caught here.
     */
    public Socket getSocksSocket() {
        try {
            String token = TunnelManager.getInstance().getToken();
            int tunnelPort = TunnelManager.getInstance().getTunnelProxyPort();
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", tunnelPort);
            Socks5 socks = new Socks5(address, "anything", token);
            SocksSocket socket = new SocksSocket(socks);
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Boolean isLoginSuccess() {
        // No login state is tracked for this tunnel version, so MXVPNKit reports login success
        // whenever this runnable is active.
        return Boolean.valueOf(true);
    }

    public void logout() {
    }

    public void setProxyHeaders(String headers) {
        TunnelManager.getInstance().setHttpHeaders(headers);
    }

    public void setUAWhiteList() {
    }

    public void setUpWebView(WebView webView) {
        TunnelManager.getInstance().setUpWebView(webView);
    }

    public void setUrlCheck(int urlCheck) {
        TunnelManager.getInstance().setUrlCheck(urlCheck);
    }

    public void setupProxy(Context context, int port) {
        TunnelManager.getInstance().setupProxy(context, port);
    }

    /**
     * The logger and port listener are registered before TunnelManager.init, so any callbacks made
     * during init can already reach them.
     */
    private void initProxy() {
        MXLog.log("mxdebug", "[MXAppLauncher][initProxy]new e {}", new Object[]{new Exception()});
        MXLog.log("apptunnel", "[MXVPNKit][initProxy](~proxy) initialize the tunnel service");
        TunnelManager.getInstance().setLogger(new TunnelLogger() {
            public void diagnosisLog(String message) {
                DiagnosisManager.Log(message);
            }

            public void log(String tag, String message) {
                MXLog.log(tag, message);
            }

            public void log(String tag, String message, Object... args) {
                MXLog.log(tag, message, args);
            }
        });
        TunnelManager.getInstance().setProxyPortListener(new ProxyPortListener() {
            // Publishes the same values, in the same stores, as the alive branch of
            // checkProxyServer; both copies must be changed together.
            public void sendProxyPort(int httpPort, final int socksPort, final String token) {
                MXLog.log("apptunnel", "[MXVPNKit][sendProxyPort]httpPort\uff1a{} socksPort:{}", new Object[]{Integer.valueOf(httpPort), Integer.valueOf(socksPort)});
                MXKit.getInstance().setProxyPort(httpPort);
                MXKit.getInstance().setHttpProxyToken(token);
                MXKit.getInstance().setSocks5Password(token);
                MXKit.getInstance().setTunnelPort(socksPort);
                MXKit.getInstance().setSocks5UserName("anything");
                MXPreferenceEngine.getInstance(TunnelV3InitRunnable.this.context).saveTunnelHttpPort(httpPort);
                MXPreferenceEngine.getInstance(TunnelV3InitRunnable.this.context).saveTunnelPort(socksPort);
                MXPreferenceEngine.getInstance(TunnelV3InitRunnable.this.context).saveTunnelToken(token);
                MXPreferenceEngine.getInstance(TunnelV3InitRunnable.this.context).saveTunnelHttpPassword(token);
                MXPreferenceEngine.getInstance(TunnelV3InitRunnable.this.context).saveTunnelSocks5UserName("anything");
                if(TunnelV3InitRunnable.this.vpnKit != null) {
                    TunnelV3InitRunnable.this.vpnKit.sendBroadcast(socksPort, "anything", token);
                }

                MXKit.getInstance().setSocksSocket(new ISocksSocket() {
                    public Socket getSocksSocket() {
                        try {
                            InetSocketAddress address = new InetSocketAddress("127.0.0.1", socksPort);
                            Socks5 socks = new Socks5(address, "anything", token);
                            SocksSocket socket = new SocksSocket(socks);
                            return socket;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
            }
        });
        TunnelManager.getInstance().setCheckRequestListener(new CheckRequestListener() {
            public void receiveCheckRequest() {
            }
        });

        try {
            String vpnServerHost = MXKit.getInstance().getKitConfiguration().getVpnServerHost(this.context);
            // The boolean resource flag is passed to TunnelManager.init as 1 or 0.
            int useIpByDns = ResourceUtil.getConfBoolean(this.context, "tunnel_address_use_ip_by_dns")?1:0;
            // Example: "a:8443" splits into two parts and passes this check; "a" or "a:b:8443"
            // gives one or three parts and is rejected with 10001.
            String[] hostParts = vpnServerHost.split(":");
            if(hostParts.length != 2) {
                MXError error = new MXError();
                error.setErrorCode(ERROR_CORD_FOR_ILLEGALITY_HOST);
                error.setMessage("illegality tunnel host");
                if(this.mxTaskExecuteListener != null) {
                    this.mxTaskExecuteListener.onFail(error);
                }

                return;
            }

            // A digits-only check does not bound the value: "a:99999999999" passes here, then
            // parseInt overflows and the catch reports 10000.
            if(!TextUtils.isDigitsOnly(hostParts[1])) {
                MXError error = new MXError();
                error.setErrorCode(ERROR_CORD_FOR_ILLEGALITY_HOST);
                error.setMessage("illegality tunnel host");
                if(this.mxTaskExecuteListener != null) {
                    this.mxTaskExecuteListener.onFail(error);
                }

                return;
            }

            int port = Integer.parseInt(hostParts[1]);
            int vpnAlgorithmValue = MXKit.getInstance().getKitConfiguration().getVpnAlgorithmValue(this.context);
            // The completion and error callbacks from TunnelManager are forwarded to the listener;
            // an init error keeps TunnelManager's own code and message.
            TunnelManager.getInstance().init(this.context, hostParts[0], port, this.logPath, useIpByDns, vpnAlgorithmValue, 0, new AppTunnelCallback() {
                public void appTunnelInitComplete() {
                    if(TunnelV3InitRunnable.this.mxTaskExecuteListener != null) {
                        TunnelV3InitRunnable.this.mxTaskExecuteListener.onComplete();
                    }

                }

                public void appTunnelInitError(int code, String message) {
                    MXError error = new MXError();
                    error.setErrorCode(code);
                    error.setMessage(message);
                    if(TunnelV3InitRunnable.this.mxTaskExecuteListener != null) {
                        TunnelV3InitRunnable.this.mxTaskExecuteListener.onFail(error);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MXError error = new MXError();
            error.setErrorCode(ERROR_CORD_FOR_UNKNOW);
            error.setMessage("UNKNOW ERROR");
            if(this.mxTaskExecuteListener != null) {
                this.mxTaskExecuteListener.onFail(error);
            }
        }

    }

}
