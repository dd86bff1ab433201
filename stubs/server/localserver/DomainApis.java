/*
 * Stand-in for the app's own server (not available): the domains job. Each organisation's domains
 * come from domains.json; a request works in the organisation its NETWORK-ID header names (the
 * signed-in user's home one without it), which the user must belong to. It lists the domains a
 * user joined there, recommends those not yet joined, searches them by name, and joins and leaves
 * the ones that allow it, kept in memory. Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class DomainApis {
    private final LocalServer server;
    private final JSONArray domains = LocalServer.load("domains.json").getJSONArray("domains");
    /** The ids of the domains each account joined. */
    private final Map<Integer, Set<Integer>> joined = new ConcurrentHashMap<>();

    private DomainApis(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        DomainApis apis = new DomainApis(server);
        server.serve("GET /api/v1/domains/joined_domains", call -> apis.list(call, d -> apis.joined(call).contains(d.getIntValue("id"))));
        server.serve("GET /api/v1/domains/recommend", call -> apis.list(call, d -> !apis.joined(call).contains(d.getIntValue("id"))));
        server.serve("GET /api/v1/domains/search", call -> {
            String keyword = String.valueOf(call.params.get("keyword")).toLowerCase(Locale.ROOT);
            return apis.list(call, d -> d.getString("name").toLowerCase(Locale.ROOT).contains(keyword));
        });
        server.serve("POST /api/v1/domains/join_domain", call -> {
            apis.joined(call).add(apis.domain(call).getIntValue("id"));
            return "{\"result\":true}";
        });
        server.serve("POST /api/v1/domains/leave_domain", call -> {
            JSONObject d = apis.domain(call);
            if (!d.getBooleanValue("can_exit")) {
                throw new LocalServer.Refusal(403, "forbidden", "this domain cannot be left");
            }
            apis.joined(call).remove(d.getIntValue("id"));
            return "{\"result\":true}";
        });
    }

    private Set<Integer> joined(LocalServer.Call call) {
        return joined.computeIfAbsent(call.session.user.getIntValue("account_id"), k -> ConcurrentHashMap.newKeySet());
    }

    /** The organisation the request works in: its NETWORK-ID, which must be one of the user's. */
    private int network(LocalServer.Call call) {
        JSONArray identities = server.userInfo(call.session.user).getJSONArray("users");
        String header = call.header("NETWORK-ID");
        for (Object o : identities) {
            int id = ((JSONObject) o).getIntValue("network_id");
            if (header == null || header.equals(String.valueOf(id))) {
                return id;
            }
        }
        throw new LocalServer.Refusal(403, "forbidden", "not a member of organisation " + header);
    }

    private String list(LocalServer.Call call, Predicate<JSONObject> which) {
        int network = network(call);
        JSONArray r = new JSONArray();
        for (Object o : domains) {
            JSONObject d = (JSONObject) o;
            if (d.getIntValue("network_id") == network && which.test(d)) {
                r.add(d);
            }
        }
        return r.toJSONString();
    }

    /** The domain named by domain_id, in the request's organisation. */
    private JSONObject domain(LocalServer.Call call) {
        int network = network(call);
        for (Object o : domains) {
            JSONObject d = (JSONObject) o;
            if (d.getString("id").equals(call.params.get("domain_id")) && d.getIntValue("network_id") == network) {
                return d;
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such domain");
    }
}
