/*
 * Stand-in for the app's own server (not available): the points and medals job. Registered on
 * LocalServer at its start. Each user's points and medals come from points.json; each event the app
 * reports (POST /mx_event_hubs/api/v2/event, a JSON array) is kept, and an event type that the
 * rules of points.json value adds those points to the user it names. GET
 * /mx_pointmedal/api/v2/my/overview answers the signed-in user's points, with the medals when
 * isHaveMedalStatus is 1.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PointsApis {
    private static final Map<LocalServer, List<JSONObject>> EVENTS = Collections.synchronizedMap(new WeakHashMap<>());

    private PointsApis() {
    }

    /** The events the app reported, as received. */
    public static List<JSONObject> events(LocalServer server) {
        return EVENTS.get(server);
    }

    static void register(LocalServer server) {
        JSONObject data = LocalServer.load("points.json");
        JSONArray points = data.getJSONArray("points");
        JSONObject rules = data.getJSONObject("rules");
        List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
        EVENTS.put(server, events);

        server.serve("GET /mx_pointmedal/api/v2/my/overview", call -> {
            JSONObject user = call.session.user;
            JSONObject mine = pointsOf(points, user.getIntValue("id"));
            JSONObject overview = new JSONObject();
            overview.put("id", user.getIntValue("id"));
            overview.put("userId", user.getIntValue("id"));
            overview.put("user_name", user.getString("name"));
            overview.put("integral", mine.getIntValue("integral"));
            if ("1".equals(call.params.get("isHaveMedalStatus"))) {
                overview.put("medals", mine.getJSONArray("medals"));
            }
            return overview.toJSONString();
        });
        server.serve("POST /mx_event_hubs/api/v2/event", call -> {
            JSONArray reported = JSON.parseArray(call.body);
            for (Object o : reported) {
                JSONObject event = (JSONObject) o;
                if (event.getString("event_type") == null) {
                    throw new LocalServer.Refusal(422, "invalid_event", "event_type is required");
                }
                events.add(event);
                int userId = event.containsKey("user_id") ? event.getIntValue("user_id") : call.session.user.getIntValue("id");
                JSONObject mine = pointsOf(points, userId);
                synchronized (mine) {
                    mine.put("integral", mine.getIntValue("integral") + rules.getIntValue(event.getString("event_type")));
                }
            }
            return "{}";
        });
    }

    private static synchronized JSONObject pointsOf(JSONArray points, int userId) {
        for (Object o : points) {
            if (((JSONObject) o).getIntValue("userId") == userId) {
                return (JSONObject) o;
            }
        }
        JSONObject none = new JSONObject();
        none.put("userId", userId);
        none.put("integral", 0);
        none.put("medals", new JSONArray());
        points.add(none);
        return none;
    }
}
