/*
 * Stand-in for the app's own server (not available): the health job's step counter and rankings.
 * Registered on LocalServer at its start. POST /api/app/running_man/step/<n> records n as the
 * signed-in user's steps of the day; the app sends the day's running count, so the last one sent
 * stands. The colleagues' steps of health.json stand as uploaded on the day the server starts.
 * GET /api/app/running_man/ranking/poly/<date> answers that day's ranking: the users with steps
 * recorded that day who join the ranking, most steps first, each with its place and likes, and the
 * signed-in user's own entry ("me", place 0 without steps). Each user's settings (joining the
 * ranking, ranking and like notices, the main page's cover) are kept and changed one by one; a
 * like is kept per day, liker and liked (health.json's stand as given on the start day), and
 * GET like/me/<date> lists who liked the user that day, newest first. GET main_page/<user id>
 * answers that user's steps of the last 7 (range=week) or 30 days, oldest first, with his avatar
 * and cover; POST setting/avatar keeps the uploaded picture (multipart) as the user's cover.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HealthApis {
    /** Per running server: "user id/day" to the steps recorded. */
    private static final Map<LocalServer, Map<String, Integer>> STEPS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per running server: each user's settings, by user id. */
    private static final Map<LocalServer, Map<Integer, JSONObject>> SETTINGS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per running server: "liked user id/day" to the likers' ids and when each liked, in order. */
    private static final Map<LocalServer, Map<String, Map<Integer, Long>>> LIKES = Collections.synchronizedMap(new WeakHashMap<>());

    private HealthApis() {
    }

    /** The steps the user with this id has recorded today, or null. */
    public static Integer stepsToday(LocalServer server, int userId) {
        return STEPS.get(server).get(userId + "/" + LocalDate.now());
    }

    /** A copy of the settings of the user with this id. */
    public static JSONObject settings(LocalServer server, int userId) {
        JSONObject s = setting(server, userId);
        synchronized (s) {
            return (JSONObject) s.clone();
        }
    }

    /** The ids of those who liked the user with this id today, in order. */
    public static List<Integer> likersToday(LocalServer server, int userId) {
        synchronized (LIKES.get(server)) {
            return new ArrayList<>(likes(server, userId, LocalDate.now().toString()).keySet());
        }
    }

    static void register(LocalServer server) {
        Map<String, Integer> steps = new ConcurrentHashMap<>();
        STEPS.put(server, steps);
        SETTINGS.put(server, new ConcurrentHashMap<>());
        LIKES.put(server, new HashMap<>());
        JSONObject data = LocalServer.load("health.json");
        data.getJSONObject("steps_today")
                .forEach((userId, count) -> steps.put(userId + "/" + LocalDate.now(), (Integer) count));
        data.getJSONObject("steps_before").forEach((userId, counts) -> {
            for (int i = 0; i < ((JSONArray) counts).size(); i++) {
                steps.put(userId + "/" + LocalDate.now().minusDays(i + 1), ((JSONArray) counts).getInteger(i));
            }
        });
        data.getJSONObject("likes_today").forEach((userId, likers) -> {
            long time = System.currentTimeMillis() - 3_600_000L;
            for (Object liker : (JSONArray) likers) {
                likes(server, Integer.parseInt(userId), LocalDate.now().toString()).put((Integer) liker, time += 60_000L);
            }
        });
        server.serve("GET /api/app/running_man/setting", call -> settings(server, me(call)).toJSONString());
        server.serve("POST /api/app/running_man/setting/*/*", call -> {
            if (!List.of("join_ranking", "rev_ranking", "rev_like").contains(call.parts[0])
                    || !call.parts[1].matches("true|false")) {
                throw new LocalServer.Refusal(404, "not_found", "no such setting: " + call.parts[0] + "/" + call.parts[1]);
            }
            JSONObject s = setting(server, me(call));
            synchronized (s) {
                s.put(call.parts[0], Boolean.parseBoolean(call.parts[1]));
                return s.toJSONString();
            }
        });
        server.serve("POST /api/app/running_man/setting/avatar", call -> {
            JSONArray files = FileApis.multipart(server, call);
            JSONObject s = setting(server, me(call));
            synchronized (s) {
                s.put("image_url", files.getJSONObject(0).getString("download_url"));
                return s.toJSONString();
            }
        });
        server.serve("GET /api/app/running_man/like/me/*", call -> {
            JSONArray list = new JSONArray();
            synchronized (LIKES.get(server)) {
                likes(server, me(call), call.parts[0]).forEach((liker, time) -> {
                    JSONObject user = user(server, liker);
                    JSONObject like = new JSONObject();
                    like.put("running_date", call.parts[0]);
                    like.put("account_id", user.getIntValue("account_id"));
                    like.put("avatar_url", avatar(server, user));
                    like.put("user_name", user.getString("name"));
                    like.put("time", time);
                    list.add(0, like);
                });
            }
            return list.toJSONString();
        });
        server.serve("POST /api/app/running_man/like/*/*", call -> {
            int liked = user(server, Integer.parseInt(call.parts[0])).getIntValue("id");
            if (liked == me(call) || !call.parts[1].matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new LocalServer.Refusal(422, "invalid_params", "a like is for a colleague's steps of a day");
            }
            synchronized (LIKES.get(server)) {
                Map<Integer, Long> likers = likes(server, liked, call.parts[1]);
                likers.putIfAbsent(me(call), System.currentTimeMillis());
                return new JSONObject(Map.of("like_count", likers.size())).toJSONString();
            }
        });
        server.serve("GET /api/app/running_man/main_page/*", call -> {
            JSONObject user = user(server, Integer.parseInt(call.parts[0]));
            int days = "week".equals(call.params.get("range")) ? 7 : 30;
            JSONArray counts = new JSONArray();
            for (int i = days - 1; i >= 0; i--) {
                counts.add(steps.getOrDefault(user.getIntValue("id") + "/" + LocalDate.now().minusDays(i), 0));
            }
            JSONObject page = new JSONObject();
            page.put("account_id", user.getIntValue("account_id"));
            page.put("user_id", user.getIntValue("id"));
            page.put("avatar_url", avatar(server, user));
            page.put("image_url", settings(server, user.getIntValue("id")).getString("image_url"));
            page.put("steps", counts);
            return page.toJSONString();
        });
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
                if (count != null && settings(server, user.getIntValue("id")).getBooleanValue("join_ranking")) {
                    ranking.add(entry(server, call, user, date, count));
                }
            }
            ranking.sort(Comparator.comparingInt(e -> -e.getIntValue("step_count")));
            JSONObject me = entry(server, call, call.session.user, date, 0);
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

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }

    private static JSONObject user(LocalServer server, int id) {
        for (Object o : server.users()) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new LocalServer.Refusal(404, "user_not_found", "no such user");
    }

    /** The user's avatar as a path on this server, as the health screens add the host; "" for none. */
    private static String avatar(LocalServer server, JSONObject user) {
        String url = user.getString("avatar_url");
        return url == null ? "" : url.replace(server.url(), "");
    }

    /** The kept settings of a user: all on, and no cover, until he changes them. */
    private static JSONObject setting(LocalServer server, int userId) {
        return SETTINGS.get(server).computeIfAbsent(userId, id -> {
            JSONObject s = new JSONObject();
            s.put("account_id", user(server, id).getIntValue("account_id"));
            s.put("image_url", "");
            s.put("join_ranking", true);
            s.put("rev_like", true);
            s.put("rev_ranking", true);
            return s;
        });
    }

    /** Who liked the user on the day, and when (under LIKES' lock). */
    private static Map<Integer, Long> likes(LocalServer server, int userId, String date) {
        return LIKES.get(server).computeIfAbsent(userId + "/" + date, k -> new LinkedHashMap<>());
    }

    /** A user's place in the day's ranking, in the fields the app reads; place 0 until ranked. */
    private static JSONObject entry(LocalServer server, LocalServer.Call call, JSONObject user, String date, int count) {
        JSONObject e = new JSONObject();
        e.put("account_id", user.getIntValue("account_id"));
        e.put("user_id", user.getIntValue("id"));
        e.put("user_name", user.getString("name"));
        e.put("avatar_url", avatar(server, user));
        e.put("image_url", settings(server, user.getIntValue("id")).getString("image_url"));
        e.put("step_count", count);
        synchronized (LIKES.get(server)) {
            Map<Integer, Long> likers = likes(server, user.getIntValue("id"), date);
            e.put("like_count", likers.size());
            e.put("has_like", likers.containsKey(me(call)));
        }
        e.put("running_date", date);
        e.put("ranking", 0);
        return e;
    }
}
