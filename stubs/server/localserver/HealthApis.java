/*
 * Stand-in for the app's own server (not available): the health job's step counter and rankings.
 * Registered on LocalServer at its start. POST /api/app/running_man/step/<n> records n as the
 * signed-in user's steps of the day; the app sends the day's running count, so the last one sent
 * stands. The colleagues' steps of health.json stand as uploaded on the day the server starts.
 * GET /api/app/running_man/ranking/poly/<date> answers that day's ranking: the users with steps
 * recorded that day, most steps first, each with its place, and the signed-in user's own entry
 * ("me", place 0 without steps); no likes are held.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HealthApis {
    /** Per running server: "user id/day" to the steps recorded. */
    private static final Map<LocalServer, Map<String, Integer>> STEPS = Collections.synchronizedMap(new WeakHashMap<>());

    private HealthApis() {
    }

    /** The steps the user with this id has recorded today, or null. */
    public static Integer stepsToday(LocalServer server, int userId) {
        return STEPS.get(server).get(userId + "/" + LocalDate.now());
    }

    static void register(LocalServer server) {
        Map<String, Integer> steps = new ConcurrentHashMap<>();
        STEPS.put(server, steps);
        LocalServer.load("health.json").getJSONObject("steps_today")
                .forEach((userId, count) -> steps.put(userId + "/" + LocalDate.now(), (Integer) count));
        server.serve("POST /api/app/running_man/step/*", call -> {
            if (!call.parts[0].matches("\\d{1,9}")) {
                throw new LocalServer.Refusal(422, "invalid_params", "the steps are a count");
            }
            steps.put(call.session.user.getIntValue("id") + "/" + LocalDate.now(), Integer.parseInt(call.parts[0]));
            return "{}";
        });
        server.serve("GET /api/app/running_man/ranking/poly/*", call -> {
            String date = call.parts[0];
            List<JSONObject> ranking = new ArrayList<>();
            for (Object o : server.users()) {
                JSONObject user = (JSONObject) o;
                Integer count = steps.get(user.getIntValue("id") + "/" + date);
                if (count != null) {
                    ranking.add(entry(user, date, count));
                }
            }
            ranking.sort(Comparator.comparingInt(e -> -e.getIntValue("step_count")));
            JSONObject me = entry(call.session.user, date, 0);
            for (int i = 0; i < ranking.size(); i++) {
                ranking.get(i).put("ranking", i + 1);
                if (ranking.get(i).getIntValue("user_id") == me.getIntValue("user_id")) {
                    me = (JSONObject) ranking.get(i).clone();
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("me", me);
            answer.put("like_me", new JSONArray());
            answer.put("ranking", ranking);
            return answer.toJSONString();
        });
    }

    /** A user's place in the day's ranking, in the fields the app reads; place 0 until ranked. */
    private static JSONObject entry(JSONObject user, String date, int count) {
        JSONObject e = new JSONObject();
        e.put("account_id", user.getIntValue("account_id"));
        e.put("user_id", user.getIntValue("id"));
        e.put("user_name", user.getString("name"));
        e.put("avatar_url", "");
        e.put("image_url", "");
        e.put("step_count", count);
        e.put("like_count", 0);
        e.put("has_like", false);
        e.put("running_date", date);
        e.put("ranking", 0);
        return e;
    }
}
