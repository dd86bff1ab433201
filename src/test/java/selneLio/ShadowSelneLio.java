package selneLio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of the tunnel's native core (a Go library behind JNI, not available here). Init
 * checks the config the app hands over and opens the tunnel's two local ports (LocalProxies, the
 * SOCKS5 one with the user name and password it reports) and reports them in the config form
 * DalleTia parses. Login takes any non-empty name and password (the gateway would check them
 * with the app's server); logout closes both ports, and a restart opens them again only while
 * logged in.
 */
@Implements(SelneLio.class)
public class ShadowSelneLio {
    /** What the core was last given: the gateway address and the login. */
    public static volatile String serverAddr;
    public static volatile String loginName;
    public static volatile String password;
    private static volatile boolean loggedIn;
    private static LocalProxies proxies;

    @Implementation
    protected static String dalletiaInit(EventHandler handler, DalletiaConfig config, HostInformation host) throws IOException {
        serverAddr = config.getServerAddr();
        if (empty(config.getClientID()) || empty(config.getClientSecret()) || empty(serverAddr) || empty(config.getPublicPemBase64())) {
            return "{\"error_message\":{\"code\":\"40\",\"message\":\"config incomplete\"}}";
        }
        start();
        return confirmDalletiaStart();
    }

    @Implementation
    protected static void dalletiaLogin(String name, String pwd, RequestHandler handler) {
        loginName = name;
        password = pwd;
        boolean ok = !empty(name) && !empty(pwd);
        loggedIn = ok;
        handler.handlerRequestResult(ok ? 200 : 401, (ok ? "{}" : "{\"error\":\"login name or password is empty\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** The SMS-code login (its parameters as DalleTia passes them): any non-empty phone and code. */
    @Implementation
    protected static void dalletiaLoginByCode(String name, String pwd, String phone, String code, String grantType,
            String extra, long timeoutMs, RequestHandler handler) {
        dalletiaLogin(empty(phone) || empty(code) ? "" : name, pwd, handler);
    }

    @Implementation
    protected static String dalletiaLogout(RequestHandler handler) throws IOException {
        loggedIn = false;
        if (proxies != null) {
            proxies.close();
        }
        proxies = null;
        handler.handlerRequestResult(200, "{}".getBytes(StandardCharsets.UTF_8));
        return "";
    }

    @Implementation
    protected static boolean getStatus() {
        return proxies != null;
    }

    @Implementation
    protected static String getDalletiaConfigStr() {
        return proxies == null ? "" : "{\"sock5_port\":\"" + proxies.socks.getLocalPort() + "\",\"httpproxy_port\":\"" + proxies.http.getLocalPort()
                + "\",\"socks5_uname\":\"" + proxies.user + "\",\"socks5_pwd\":\"" + proxies.secret + "\",\"http_proxy_pwd\":\"" + proxies.secret + "\",\"home_page\":\"\"}";
    }

    @Implementation
    protected static String confirmDalletiaStart() {
        return proxies == null ? "{\"error_message\":{\"code\":\"1\",\"message\":\"tunnel is not started\"}}"
                : "{\"error_message\":{\"code\":\"0\",\"message\":\"\"},\"config\":" + getDalletiaConfigStr() + "}";
    }

    @Implementation
    protected static void dalleTiaRestart() throws IOException {
        if (proxies == null && loggedIn) {
            start();
        }
    }

    private static void start() throws IOException {
        if (proxies != null) {
            proxies.close();
        }
        proxies = new LocalProxies("u" + UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
