/*
 * Stand-in for the app's own server (not available): the device and status jobs (signed-in devices, working status, do-not-disturb, the desktop's lock, each change pushed to the user's clients as the pc_status sync). Registered on LocalServer at its start.
 *
 * Devices: an account's devices are those LocalServer registered at its logins (server.devices(user)),
 * plus the other clients device_states.json says the user is signed in on (a desktop, a browser...).
 * Each gets a numeric id; listing, renaming, removing and logging one out act on that list.
 * Working states: each account holds its own copy of device_states.json's states; one is active
 * at a time, with an end time after which the default state ("nothing") is active again, and each
 * keeps its auto-reply switch and text.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceApis {
    /** The time form the app sends (deadline) and reads (end_time). */
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /** Each server's preferences, by account id, as tests read them. */
    private static final Map<LocalServer, Map<Integer, JSONObject>> PREFERENCES = new java.util.WeakHashMap<>();
    private static final Map<LocalServer, java.util.function.Function<JSONObject, JSONObject>> ONLINE = new ConcurrentHashMap<>();
    private static final Map<LocalServer, java.util.function.BiFunction<JSONObject, Boolean, String>> LOCK = new ConcurrentHashMap<>();
    private static final Map<LocalServer, java.util.function.Function<JSONObject, JSONObject>> STATE = new ConcurrentHashMap<>();

    private DeviceApis() {
    }

    /** The preferences the account has set (mute_if_desktop_login, disturb_mode...), empty before any. */
    public static JSONObject preference(LocalServer server, int accountId) {
        synchronized (PREFERENCES) {
            return PREFERENCES.get(server).getOrDefault(accountId, new JSONObject());
        }
    }

    /** What the login answer's online_status says: the user's other clients signed in (pc, web, pad) and the mute setting. */
    static JSONObject onlineStatus(LocalServer server, JSONObject user) {
        return ONLINE.get(server).apply(user);
    }

    /** The user's active working state (the default "nothing" while none is set): the user_state of his own profile. */
    static JSONObject workingState(LocalServer server, JSONObject user) {
        return STATE.get(server).apply(user);
    }

    /** The user's desktop client locks or unlocks itself, as it tells the server (lock_notify, unlock_notify). */
    public static void lockDesktop(LocalServer server, String loginName, boolean locked) {
        LOCK.get(server).apply(server.user(loginName), locked);
    }

    private static String lockState(JSONObject preference) {
        return new JSONObject().fluentPut("lock", preference.getBooleanValue("lock")).toJSONString();
    }

    static void register(LocalServer server) {
        JSONObject data = LocalServer.load("device_states.json");
        int appClientId = LocalServer.load("users.json").getJSONArray("client_ids").getIntValue(0);
        AtomicInteger nextId = new AtomicInteger(1);
        Map<Integer, Boolean> seeded = new ConcurrentHashMap<>();
        Map<Integer, JSONObject> preferences = new ConcurrentHashMap<>();
        synchronized (PREFERENCES) {
            PREFERENCES.put(server, preferences);
        }
        Map<Integer, JSONArray> states = new ConcurrentHashMap<>();

        // The account's devices, each with an id; the ones signed in elsewhere are added once.
        java.util.function.Function<JSONObject, Map<String, JSONObject>> devicesOf = user -> {
            Map<String, JSONObject> devices = server.devices(user);
            if (seeded.putIfAbsent(user.getIntValue("account_id"), true) == null) {
                JSONArray others = data.getJSONObject("other_devices").getJSONArray(user.getString("login_name"));
                if (others != null) {
                    for (Object o : others) {
                        JSONObject d = (JSONObject) ((JSONObject) o).clone();
                        devices.putIfAbsent(d.getString("device_uuid"), d);
                    }
                }
            }
            for (JSONObject d : devices.values()) {
                synchronized (d) {
                    if (!d.containsKey("id")) {
                        d.put("id", nextId.getAndIncrement());
                    }
                    // Registered by this app at its login: a phone of the app's own client id.
                    if (!d.containsKey("client_type")) {
                        d.put("client_type", "mobile");
                        d.put("app_id", appClientId);
                    }
                    if (!d.containsKey("last_login_at")) {
                        d.put("last_login_at", new SimpleDateFormat(ISO).format(new Date()));
                    }
                }
            }
            return devices;
        };
        java.util.function.BiFunction<JSONObject, String, JSONObject> deviceById = (user, id) -> {
            for (JSONObject d : devicesOf.apply(user).values()) {
                if (String.valueOf(d.getIntValue("id")).equals(id)) {
                    return d;
                }
            }
            throw new LocalServer.Refusal(404, "device_not_found", "no such device: " + id);
        };
        java.util.function.Function<JSONObject, JSONObject> preferenceOf = user ->
                preferences.computeIfAbsent(user.getIntValue("account_id"), k -> {
                    JSONObject p = new JSONObject();
                    p.put("mute_if_desktop_login", false);
                    p.put("lock", data.getJSONArray("locked_desktops").contains(user.getString("login_name")));
                    return p;
                });

        // ---- signed-in devices ----

        server.serve("GET /api/v1/users/current/my_online_devices", call -> {
            JSONObject r = new JSONObject();
            r.put("devices", new JSONArray(new java.util.ArrayList<Object>(devicesOf.apply(call.session.user).values())));
            JSONObject p = preferenceOf.apply(call.session.user);
            r.put("lock", p.getBooleanValue("lock"));
            r.put("mute_if_desktop_login", p.getBooleanValue("mute_if_desktop_login"));
            return r.toJSONString();
        });
        server.serve("POST /api/v1/users/logout_device", call -> {
            String ids = call.params.get("device_id");
            if (ids == null || ids.isEmpty()) {
                throw new LocalServer.Refusal(400, "invalid_request", "device_id is required");
            }
            Map<String, JSONObject> devices = devicesOf.apply(call.session.user);
            for (String id : ids.split(",")) {
                devices.remove(deviceById.apply(call.session.user, id.trim()).getString("device_uuid"));
            }
            JSONObject r = new JSONObject();
            r.put("result", true);
            return r.toJSONString();
        });
        server.serve("GET /api/v1/users/current/devices", call -> {
            JSONObject r = new JSONObject();
            r.put("devices", new JSONArray(new java.util.ArrayList<Object>(devicesOf.apply(call.session.user).values())));
            return r.toJSONString();
        });
        server.serve("PUT /api/v1/users/current/devices/by_id/*", call -> {
            String name = call.params.get("device_name");
            if (name == null || name.trim().isEmpty()) {
                throw new LocalServer.Refusal(400, "invalid_request", "device_name is required");
            }
            JSONObject d = deviceById.apply(call.session.user, call.parts[0]);
            d.put("device_name", name.trim());
            return d.toJSONString();
        });
        server.serve("DELETE /api/v1/users/current/devices/by_id/*", call -> {
            JSONObject d = deviceById.apply(call.session.user, call.parts[0]);
            devicesOf.apply(call.session.user).remove(d.getString("device_uuid"));
            return "{}";
        });
        server.serve("POST /api/v1/users/current/preference", call -> {
            JSONObject p = preferenceOf.apply(call.session.user);
            String mute = call.params.get("mute_if_desktop_login");
            if (mute != null) {
                if (!"true".equals(mute) && !"false".equals(mute)) {
                    throw new LocalServer.Refusal(400, "invalid_request", "mute_if_desktop_login must be true or false");
                }
                p.put("mute_if_desktop_login", Boolean.parseBoolean(mute));
            }
            // Do-not-disturb: 0 none, 1 all day, 2 at night.
            String disturb = call.params.get("disturb_mode");
            if (disturb != null) {
                if (!disturb.matches("[012]")) {
                    throw new LocalServer.Refusal(400, "invalid_request", "disturb_mode must be 0, 1 or 2");
                }
                p.put("disturb_mode", Integer.parseInt(disturb));
            }
            return p.toJSONString();
        });

        // ---- the desktop client's lock, which the desktop sets and the phone lifts ----

        server.serve("GET /api/v1/pc_status/current", call -> lockState(preferenceOf.apply(call.session.user)));
        // A change is pushed to the user's clients as the sync of pc_status's lock.
        LOCK.put(server, (user, locked) -> {
            String state = lockState(preferenceOf.apply(user).fluentPut("lock", locked));
            JSONObject change = new JSONObject().fluentPut("method", "change").fluentPut("attribute", "lock")
                    .fluentPut("value", new JSONArray().fluentAdd(locked));
            PushBroker.publish(server, user.getIntValue("id"), "sync",
                    new JSONObject().fluentPut("object", "pc_status").fluentPut("attrs", new JSONArray().fluentAdd(change)));
            return state;
        });
        server.serve("POST /api/v1/pc_status/unlock_notify", call -> LOCK.get(server).apply(call.session.user, false));
        server.serve("POST /api/v1/pc_status/lock_notify", call -> LOCK.get(server).apply(call.session.user, true));
        ONLINE.put(server, user -> {
            JSONObject r = new JSONObject();
            for (JSONObject d : devicesOf.apply(user).values()) {
                if (!"mobile".equals(d.getString("client_type"))) {
                    r.put(d.getString("client_type") + "_online", true);
                }
            }
            r.put("mute_if_desktop_login", preferenceOf.apply(user).getBooleanValue("mute_if_desktop_login"));
            return r;
        });

        // ---- working states ----

        java.util.function.Function<JSONObject, JSONArray> statesOf = user -> {
            JSONArray list = states.computeIfAbsent(user.getIntValue("account_id"), k -> {
                JSONArray copy = new JSONArray();
                for (Object o : data.getJSONArray("working_states")) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    s.put("actived", s.getBooleanValue("default"));
                    s.put("auto_reply", false);
                    copy.add(s);
                }
                return copy;
            });
            synchronized (list) {
                // A state past its end time gives way to the default one.
                for (Object o : list) {
                    JSONObject s = (JSONObject) o;
                    String end = s.getString("end_time");
                    if (s.getBooleanValue("actived") && end != null && parse(end) <= System.currentTimeMillis()) {
                        activate(list, null);
                    }
                }
            }
            return list;
        };

        server.serve("GET /api/v1/user_states/current_all_state", call -> {
            JSONArray list = statesOf.apply(call.session.user);
            synchronized (list) {
                JSONArray out = new JSONArray();
                for (Object o : list) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    s.remove("default");
                    out.add(s);
                }
                return out.toJSONString();
            }
        });
        STATE.put(server, user -> {
            JSONArray list = statesOf.apply(user);
            synchronized (list) {
                for (Object o : list) {
                    if (((JSONObject) o).getBooleanValue("actived")) {
                        JSONObject s = (JSONObject) ((JSONObject) o).clone();
                        s.remove("default");
                        return s;
                    }
                }
                return new JSONObject();
            }
        });
        server.serve("GET /api/v1/user_states/current_state", call -> STATE.get(server).apply(call.session.user).toJSONString());
        server.serve("POST /api/v1/user_states/modify_config", call -> {
            JSONArray list = statesOf.apply(call.session.user);
            String code = call.params.get("code");
            boolean active = Boolean.parseBoolean(call.params.get("is_actived"));
            boolean autoReply = Boolean.parseBoolean(call.params.get("auto_reply"));
            String reply = call.params.get("reply_content");
            synchronized (list) {
                JSONObject state = null;
                for (Object o : list) {
                    if (((JSONObject) o).getString("state_code").equals(code)) {
                        state = (JSONObject) o;
                    }
                }
                if (state == null) {
                    throw new LocalServer.Refusal(404, "state_not_found", "no such state: " + code);
                }
                if (autoReply && (reply == null || reply.trim().isEmpty())) {
                    throw new LocalServer.Refusal(400, "invalid_request", "an auto-reply needs its text");
                }
                if (active && state.getBooleanValue("show_config_items")) {
                    String deadline = call.params.get("deadline");
                    if (deadline == null || deadline.isEmpty() || parse(deadline) <= System.currentTimeMillis()) {
                        throw new LocalServer.Refusal(400, "invalid_deadline", "the end time must be a time to come");
                    }
                    state.put("end_time", deadline);
                }
                state.put("auto_reply", autoReply);
                state.put("reply_content", reply);
                if (active) {
                    activate(list, state);
                    state.put("start_time", new SimpleDateFormat(TIME).format(new Date()));
                } else if (state.getBooleanValue("actived")) {
                    activate(list, null);
                }
                JSONObject s = (JSONObject) state.clone();
                s.remove("default");
                return s.toJSONString();
            }
        });
    }

    /** Makes the state the only active one; null makes the default state active. */
    private static void activate(JSONArray list, JSONObject state) {
        for (Object o : list) {
            JSONObject s = (JSONObject) o;
            boolean on = state == null ? s.getBooleanValue("default") : s == state;
            s.put("actived", on);
            if (!on) {
                s.remove("end_time");
                s.remove("start_time");
            }
        }
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            throw new LocalServer.Refusal(400, "invalid_deadline", "time not in the form " + TIME + ": " + time);
        }
    }
}
