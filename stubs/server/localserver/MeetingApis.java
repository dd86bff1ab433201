/*
 * Stand-in for the meeting server (not available): the calls that the meeting SDK's own code makes
 * at the meeting server (the mxcall app's av_url under the app's server), and the app server's
 * meeting share. Registered on LocalServer at its start.
 * The SDK logs in with the user's app token (no Bearer header) and gets a meeting token, which its
 * later calls carry as Bearer. The meeting licence it reports has already run out (licenceExpire is
 * the moment of login), so the SDK never reuses a session and logs in again before each meeting.
 * A user may hold several sessions at once (the app's status checks log in each time, and two may
 * overlap); a logout ends them all.
 * Answers use the meeting server's {"code","msg","data"} form, code 401 for an unknown token. A
 * colleague's call (placed by a test through call, for the colleague's client that can't run here)
 * waits for the callee until he answers it busy or leaves, or it expires; getUserStatus reports it.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MeetingApis {
    /** The meeting server's path under the app's server: the mxcall app's av_url. */
    static final String MEETING = "/mx_meeting";
    private static final Map<LocalServer, MeetingApis> BY_SERVER = new ConcurrentHashMap<>();

    private final LocalServer server;
    /** Live meeting tokens: token to login name. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Calls waiting for their callee, by the callee's login name. */
    private final Map<String, JSONObject> calls = new ConcurrentHashMap<>();
    /** Meeting logins so far, and the statuses and shares sent, in order. */
    private final List<String> logins = new ArrayList<>();
    private final List<JSONObject> statuses = new ArrayList<>();
    private final List<JSONObject> shares = new ArrayList<>();

    private MeetingApis(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        MeetingApis m = new MeetingApis(server);
        BY_SERVER.put(server, m);
        server.servePublic("POST " + MEETING + "/mgr/v1/auth/login", m::login);
        server.servePublic("POST " + MEETING + "/mgr/v1/auth/logout", call -> {
            String user = m.tokens.remove(m.token(call));
            if (user != null) {
                m.tokens.values().removeIf(user::equals);
            }
            return answer(200, "logged out", null);
        });
        server.servePublic("POST " + MEETING + "/mgr/v1/getUserStatus", call -> {
            String user = m.tokens.get(m.token(call));
            if (user == null) {
                return answer(401, "meeting token is missing or expired", null);
            }
            JSONObject waiting = m.calls.get(user);
            if (waiting != null && waiting.getLongValue("expiration") < Instant.now().getEpochSecond()) {
                m.calls.remove(user, waiting);
                waiting = null;
            }
            return answer(200, "ok", waiting != null ? waiting : JSON.parseObject("{\"msgType\":\"idle\"}"));
        });
        // operation 4 = busy, 7 = left: either way the call to this user in that room is over.
        server.servePublic("POST " + MEETING + "/mgr/v1/postUserStatus", call -> {
            String user = m.tokens.get(m.token(call));
            if (user == null) {
                return answer(401, "meeting token is missing or expired", null);
            }
            JSONObject status = JSON.parseObject(call.body);
            status.put("loginName", user);
            synchronized (m.statuses) {
                m.statuses.add(status);
            }
            JSONObject waiting = m.calls.get(user);
            if (waiting != null && status.getString("roomId").equals(waiting.getJSONObject("meetingData").getString("roomId"))) {
                m.calls.remove(user, waiting);
            }
            return answer(200, "ok", null);
        });
        server.serve("POST /mx_meeting_adapter/v1/shareMeeting", call -> {
            JSONObject share = JSON.parseObject(call.body);
            if (share.getString("roomId") == null || share.getJSONArray("toConversationIds").isEmpty()) {
                throw new LocalServer.Refusal(400, "invalid_request", "roomId and toConversationIds are required");
            }
            share.put("loginName", call.session.user.getString("login_name"));
            synchronized (m.shares) {
                m.shares.add(share);
            }
            return "{}";
        });
    }

    /** {"extraInfo":{"authorization":app token}}: a meeting token for that token's user. */
    private String login(LocalServer.Call call) {
        JSONObject extra = JSON.parseObject(call.body).getJSONObject("extraInfo");
        LocalServer.Session session = server.session(extra == null ? null : extra.getString("authorization"));
        if (session == null) {
            return answer(401, "the app token is not valid", null);
        }
        String user = session.user.getString("login_name");
        String token = LocalServer.random(16);
        tokens.put(token, user);
        synchronized (logins) {
            logins.add(user);
        }
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("loginName", user);
        data.put("expire", Instant.ofEpochMilli(now + 2 * 3600_000L).toString());
        data.put("licenceExpire", now);
        data.put("licenceTrail", true);
        return answer(200, "ok", data);
    }

    private String token(LocalServer.Call call) {
        String header = call.header("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static String answer(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r.toJSONString();
    }

    private static MeetingApis of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** A colleague's client calls this user ("video" or "audio"), as the meeting server then reports it; gives the room id. */
    public static String call(LocalServer server, String callerLogin, String calleeLogin, String type) {
        JSONObject caller = server.user(callerLogin);
        String roomId = LocalServer.random(6);
        JSONObject meetingData = new JSONObject();
        meetingData.put("roomId", roomId);
        meetingData.put("roomName", caller.getString("name") + " " + type);
        meetingData.put("type", type);
        meetingData.put("mode", "single");
        meetingData.put("caller", JSON.parseObject("{\"userId\":\"" + callerLogin + "\",\"userName\":\"" + caller.getString("name") + "\",\"avatar\":\"\"}"));
        meetingData.put("ext", JSON.parseObject("{\"networkId\":\"" + server.network().getIntValue("id") + "\"}"));
        JSONObject waiting = new JSONObject();
        waiting.put("msgType", "calling");
        waiting.put("expiration", Instant.now().getEpochSecond() + 60);
        waiting.put("meetingData", meetingData);
        of(server).calls.put(calleeLogin, waiting);
        return roomId;
    }

    /** The login names that logged in to the meeting server, in order. */
    public static List<String> logins(LocalServer server) {
        synchronized (of(server).logins) {
            return new ArrayList<>(of(server).logins);
        }
    }

    /** Whether this user holds a live meeting token. */
    public static boolean loggedIn(LocalServer server, String loginName) {
        return of(server).tokens.containsValue(loginName);
    }

    /** The statuses users sent ({roomId, operation, loginName}), in order. */
    public static List<JSONObject> statuses(LocalServer server) {
        synchronized (of(server).statuses) {
            return new ArrayList<>(of(server).statuses);
        }
    }

    /** The meetings shared to conversations ({roomId, roomName, toConversationIds, loginName}), in order. */
    public static List<JSONObject> shares(LocalServer server) {
        synchronized (of(server).shares) {
            return new ArrayList<>(of(server).shares);
        }
    }
}
