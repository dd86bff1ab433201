package com.welbefen.mxsocks.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.dalletia.ShadowSafesocksJNI;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.mxsocks.manager.version.TunnelV3InitRunnable;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.Config;

import selneLio.LocalProxies;
import unnamed.MqttPushClient;

/**
 * Job 59, the version-3 tunnel (a build whose mx_tunnel_version is not 4; the test begins behind
 * that switch): its engine starts for the configured gateway, and the app's proxy port, tunnel
 * socket and push connection then reach the server through the engine's local ports.
 */
@Config(shadows = ShadowSafesocksJNI.class, instrumentedPackages = "com.welbefen.dalletia")
public class TunnelV3JobTest extends SignedInWithPush {
    @Test
    public void versionThreeTunnelCarriesTheAppsSockets() throws Exception {
        // Push is connected straight to its broker before the tunnel comes up.
        waitForPush();
        URI host = URI.create(server.url());
        MXKit.getInstance().getKitConfiguration().switchVpnServerHost(app, host.getHost() + ":" + host.getPort());
        AtomicReference<String> result = new AtomicReference<>();
        Thread pipe = new Thread(new TunnelV3InitRunnable(app, new MXVPNKit(), app.getCacheDir().getPath(), new MXPipeEventCallBack() {
            @Override
            public void onComplete() {
                result.set("up");
            }

            @Override
            public void onFail(MXError error) {
                result.set("failed " + error.getErrorCode());
            }
        }));
        pipe.start();
        assertEquals("up", waitFor(result::get));
        assertEquals(host.getHost() + ":" + host.getPort(), ShadowSafesocksJNI.server);
        assertEquals(String.valueOf(MXKit.getInstance().getProxyPort()), System.getProperty("http.proxyPort"));
        // The tunnel's port reaches the push connection, which connects again through the tunnel.
        waitFor(() -> LocalProxies.socksConnections == 1 && MqttPushClient.getInstance().isConnected());

        Socket socket = MXKit.getInstance().getSocksSocket().getSocksSocket();
        socket.connect(InetSocketAddress.createUnresolved(host.getHost(), host.getPort()), 5000);
        socket.getOutputStream().write("GET /api/v1/ping HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(new String(socket.getInputStream().readNBytes(8), StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1"));
        assertEquals(2, LocalProxies.socksConnections);
    }
}
