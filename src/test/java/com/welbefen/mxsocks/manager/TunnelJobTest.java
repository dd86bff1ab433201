package com.welbefen.mxsocks.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.webkit.WebViewFeature;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.ml.scan.HmsScan;
import com.welbefen.client.SignedIn;
import com.welbefen.client.login.LoginYDActivity;
import com.welbefen.client.login.ScanCaptureActivity;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import localserver.LocalServer;
import localserver.ServerConfigApis;
import localserver.TunnelApis;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import selneLio.LocalProxies;
import selneLio.ShadowSelneLio;
import unnamed.LoginHelper2;
import unnamed.MqttPushClient;
import unnamed.SyncMessageHandler;

/**
 * Job 59: with the server's QR config (its t=1 code scanned) naming a tunnel gateway, the login first brings the secure
 * tunnel up with the user's credentials, then logs in, and each start brings it up again; the tunnel's white list follows the server's
 * sync signal; the app's HTTP proxy, a web app's web view and MQTT push go through the tunnel's local ports, and logging
 * out closes the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelneLio.class, instrumentedPackages = "selneLio")
public class TunnelJobTest {
    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginBringsTheTunnelUpAndLogoutEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = SignedIn.startApp();
        // The device's id, where the host's settings shadow reads it (a device hands Settings.Secure's).
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "8e1f5a0c3d7b9264");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The organisation's tunnel gateway, this machine's (the shadow's ports pass traffic on to the server).
        URI host = URI.create(server.url());
        ServerConfigApis.tunnelGateway(server, host.getHost() + ":" + host.getPort());
        // The server's code (t=1) scanned from the welcome screen: its sealed configuration names the
        // gateway, which takes a restart, so the app asks first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity welcome = Robolectric.buildActivity(LoginYDActivity.class).setup().get();
        ((CheckBox) welcome.findViewById(com.welbefen.client.R.id.checkbox)).setChecked(true);
        welcome.findViewById(com.welbefen.client.R.id.tvScan).performClick();
        Activity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(scanner).callOnActivityResult(0x1101, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan(server.url() + "?t=1")));
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null)
                .findViewById(R.id.dialog_ok).performClick();
        assertEquals(host.getHost() + ":" + host.getPort(), MXKit.getInstance().getKitConfiguration().getVpnServerHost(app));

        // The tunnel comes up with the password the user typed, before the login itself.
        assertEquals("signed in", SignedIn.logIn(app, "10002", "Passw0rd!1002"));
        assertEquals("10002", ShadowSelneLio.loginName);
        assertEquals("Passw0rd!1002", ShadowSelneLio.password);
        assertEquals(MXConstants.MXConnectState.AVAILABLE, MXKit.getInstance().connectStateNormal(app));
        int httpPort = MXKit.getInstance().getProxyPort();
        assertEquals(String.valueOf(httpPort), System.getProperty("http.proxyPort"));

        // A web app's page loads through the tunnel: the container hands its web view the tunnel's
        // HTTP port as it loads a link. This host's WebView offers no ProxyController override, so
        // the web view's proxy is the process-wide one (the tunnel's own setting is taken away first).
        System.clearProperty("https.proxyPort");
        String page = server.url() + "/h5/notice/index.html";
        MXWebActivity.loadUrl(screen, page);
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
        assertFalse(WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE));
        assertEquals(String.valueOf(httpPort), System.getProperty("https.proxyPort"));

        // The administrator changes the white list; the server's sync signal makes the app fetch it.
        TunnelApis.setWhiteList(server, List.of("10.1.2.3:8443", "intranet.example.org"));
        new SyncMessageHandler().handleSyncData(app, JSON.parseObject("{\"object\":\"tunnel_white_list_sync_signal\"}"));
        List<TunnelWhite> hosts = SignedIn.waitFor(() -> {
            TunnelWhiteList list = MXCacheManager.getInstance().getTunnelWhiteList(MXCacheManager.getInstance().getCurrentUser().getAccount_id());
            return list == null || list.getList().isEmpty() ? null : list.getList();
        });
        assertEquals("10.1.2.3", hosts.get(0).getHost());
        assertEquals(8443, hosts.get(0).getPort());
        assertEquals(80, hosts.get(1).getPort());

        // MQTT push gets its socket from the tunnel: it reaches the server through the SOCKS5 port.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(SSLSocketFactory.getDefault());
        ReflectionHelpers.callInstanceMethod(MqttPushClient.getInstance(), "configureSocket",
                ClassParameter.from(Context.class, app), ClassParameter.from(MqttConnectOptions.class, options));
        Socket push = ReflectionHelpers.callInstanceMethod(options.getSocketFactory(), "getSocket");
        push.connect(InetSocketAddress.createUnresolved(host.getHost(), host.getPort()), 5000);
        push.getOutputStream().write("GET /api/v1/ping HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        InputStream reply = push.getInputStream();
        assertTrue(new String(reply.readNBytes(8), StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1"));
        assertEquals(1, LocalProxies.socksConnections);

        // At the next start the signed-in user's tunnel comes up again, with his refresh token.
        new MXVPNKit().init(app);
        SignedIn.waitFor(() -> "MXRefreshToken".equals(ShadowSelneLio.loginName) && MXKit.getInstance().getProxyPort() != httpPort);
        assertTrue(ShadowSelneLio.password.startsWith("10002_$_"));

        LoginHelper2.logout(screen);
        int lastPort = MXKit.getInstance().getProxyPort();
        SignedIn.waitFor(() -> !isOpen(lastPort));
        Thread.sleep(500);
        assertFalse(isOpen(lastPort));
        assertFalse(isOpen(MXKit.getInstance().getTunnelPort()));
    }

    private static boolean isOpen(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception refused) {
            return false;
        }
    }
}
