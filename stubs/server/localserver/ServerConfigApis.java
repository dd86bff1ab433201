/*
 * Stand-in for the app's own server (not available): the configuration a server QR code or
 * invitation code with t=1 points at, fetched before login as GET <url>/config?client=android. It
 * names this server as the HTTP server, and the push and VPN servers of server_config.json, sealed
 * in the app's cipher under the key and salt the app decrypts it with (server_config.json). With a
 * tunnel gateway (server_config.json's vpn_server, or the one a test's tunnel server listens on,
 * tunnelGateway), it also gives the tunnel's client secret and public key.
 * Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerConfigApis {
    private static final Map<LocalServer, String> GATEWAYS = new ConcurrentHashMap<>();

    private ServerConfigApis() {
    }

    /** Names the tunnel gateway ("host:port") this server's configuration gives. */
    public static void tunnelGateway(LocalServer server, String hostPort) {
        GATEWAYS.put(server, hostPort);
    }

    static void register(LocalServer server) {
        JSONObject seed = LocalServer.load("server_config.json");
        server.servePublic("GET /config", call -> {
            if (!"android".equals(call.params.get("client"))) {
                throw new LocalServer.Refusal(400, "invalid_request", "unknown client");
            }
            JSONObject config = new JSONObject();
            config.put("httpserver", server.url());
            config.put("pushserever", seed.getString("push_server"));
            String gateway = GATEWAYS.getOrDefault(server, seed.getString("vpn_server"));
            config.put("vpnserver", gateway);
            if (!gateway.isEmpty()) {
                config.put("SafeClient_Android", seed.getString("tunnel_client_secret"));
                config.put("public_pem", seed.getString("tunnel_public_pem"));
            }
            String sealed = AppCipher.encrypt(seed.getString("cipher_key"), seed.getString("cipher_salt"), config.toJSONString());
            return new JSONObject().fluentPut("secretStr", sealed).toJSONString();
        });
    }
}
