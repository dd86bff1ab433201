/*
 * Stand-in for the app's own server (not available): the mail job's calls. Registered on
 * LocalServer at its start. The mail server settings of the organisation's mail domains come from
 * mail.json (a test points their ports at the mail server it runs): GET /api/v1/mailserver
 * answers those of the asked domain. The Exchange helper's registration (the address, user and
 * encrypted password of an account) is kept per address until its logout.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MailApis {
    private static final Map<LocalServer, JSONArray> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<LocalServer, Map<String, JSONObject>> REGISTERED = Collections.synchronizedMap(new WeakHashMap<>());

    private MailApis() {
    }

    /** The settings of a mail domain, as served (a test sets the ports of the mail server it runs). */
    public static JSONObject mailServer(LocalServer server, String domain) {
        for (Object o : SERVERS.get(server)) {
            if (domain.equalsIgnoreCase(((JSONObject) o).getString("server_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The Exchange registrations by address. */
    public static Map<String, JSONObject> registrations(LocalServer server) {
        return REGISTERED.get(server);
    }

    static void register(LocalServer server) {
        SERVERS.put(server, LocalServer.load("mail.json").getJSONArray("servers"));
        Map<String, JSONObject> registered = new ConcurrentHashMap<>();
        REGISTERED.put(server, registered);

        server.serve("GET /api/v1/mailserver", call -> {
            String address = call.params.get("address");
            String domain = address == null ? "" : address.substring(address.indexOf('@') + 1);
            JSONObject settings = mailServer(server, domain);
            if (settings == null) {
                throw new LocalServer.Refusal(404, "mail_server_not_found", "No mail server for " + domain);
            }
            return settings.toJSONString();
        });
        server.serve("POST /api/v2/exchange/register", call -> {
            String email = call.params.get("email");
            if (email == null || call.params.get("password") == null) {
                throw new LocalServer.Refusal(422, "invalid_params", "email and password are required");
            }
            JSONObject registration = new JSONObject();
            registration.put("email", email);
            registration.put("username", call.params.get("username"));
            registration.put("password", call.params.get("password"));
            registration.put("user_id", call.session.user.getIntValue("id"));
            registered.put(email, registration);
            return "{\"msg\":\"OK\"}";
        });
        server.serve("POST /api/v2/exchange/logout", call -> {
            registered.remove(String.valueOf(call.params.get("email")));
            return "{\"msg\":\"OK\"}";
        });
    }
}
