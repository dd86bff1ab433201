/*
 * Stand-in for the app's own server (not available): the secure tunnel's white list, the hosts the
 * tunnel lets through, kept in the organisation's settings (users.json's tunnel_white_list, which
 * the login also carries). Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class TunnelApis {
    private TunnelApis() {
    }

    static void register(LocalServer server) {
        server.serve("GET /api/v1/users/current/tunnel_white_list", call -> {
            JSONObject r = new JSONObject();
            r.put("tunnel_white_list", server.network().getJSONArray("tunnel_white_list"));
            return r.toJSONString();
        });
    }

    /** An administrator sets the organisation's white list ("host" or "host:port" each). */
    public static void setWhiteList(LocalServer server, List<String> hosts) {
        server.network().put("tunnel_white_list", new JSONArray(new java.util.ArrayList<>(hosts)));
    }
}
