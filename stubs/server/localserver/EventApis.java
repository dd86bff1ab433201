/*
 * Stand-in for the app's own server (not available): behaviour reporting. Registered on LocalServer at its start.
 * GET /mx_behavior_product/api/v2/report/config answers the reporting limits of events.json;
 * POST /mx_behavior_product/api/v2/report/add takes a JSON array of events, each with an event_id
 * and, where it names a user, the signed-in one, and keeps them. Both answer in the
 * {"responseCode":"80000",...} form the app reads; any other code tells the app to keep its events.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventApis {
    /** Per running server: the events reported, in order. */
    private static final Map<LocalServer, List<JSONObject>> REPORTED = new ConcurrentHashMap<>();

    private EventApis() {
    }

    /** The events this server has taken. */
    public static List<JSONObject> reported(LocalServer server) {
        return new ArrayList<>(REPORTED.get(server));
    }

    static void register(LocalServer server) {
        JSONObject settings = LocalServer.load("events.json");
        List<JSONObject> reported = new ArrayList<>();
        REPORTED.put(server, reported);

        server.serve("GET /mx_behavior_product/api/v2/report/config", call -> answer("80000", settings));
        server.serve("POST /mx_behavior_product/api/v2/report/add", call -> {
            JSONArray events;
            try {
                events = JSON.parseArray(call.body);
            } catch (RuntimeException e) {
                return answer("80001", "events must be a JSON array");
            }
            if (events == null || events.isEmpty()) {
                return answer("80001", "no events");
            }
            int userId = call.session.user.getIntValue("id");
            for (Object o : events) {
                JSONObject event = (JSONObject) o;
                JSONObject user = event.getJSONObject("user");
                if (event.getString("event_id") == null || (user != null && user.getIntValue("mx_user_id") != userId)) {
                    return answer("80002", "an event without an id or of another user");
                }
            }
            synchronized (reported) {
                for (Object o : events) {
                    reported.add((JSONObject) o);
                }
            }
            return answer("80000", null);
        });
    }

    private static String answer(String code, Object data) {
        JSONObject r = new JSONObject();
        r.put("responseCode", code);
        r.put("data", data);
        return r.toJSONString();
    }
}
