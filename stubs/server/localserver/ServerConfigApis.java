/*
 * Stand-in for the app's own server (not available): the configuration a server QR code or
 * invitation code with t=1 points at, fetched before login as GET <url>/config?client=android. It
 * names this server as the HTTP server, and the push and VPN servers of server_config.json, sealed
 * in the app's cipher under the key and salt the app decrypts it with (server_config.json).
 * Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

final class ServerConfigApis {
    private ServerConfigApis() {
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
            config.put("vpnserver", seed.getString("vpn_server"));
            String sealed = AppCipher.encrypt(seed.getString("cipher_key"), seed.getString("cipher_salt"), config.toJSONString());
            return new JSONObject().fluentPut("secretStr", sealed).toJSONString();
        });
    }
}
