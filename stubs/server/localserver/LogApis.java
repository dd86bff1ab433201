/*
 * Stand-in for the app's own server (not available): collecting client logs. Registered on LocalServer at its start.
 * An administrator asks a user's logs (requestLogs); the conversation sync's meta then carries the
 * upload command (upload_log_commands: action_type, timestamp, url) until the client reports it
 * done. POST /api/v1/mobile/report takes the log archive as the request body (named by its
 * Content-Disposition) and keeps it for the signed-in user; POST /api/v1/mobile/upload_client_logs_done
 * ends that user's request.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LogApis {
    /** Per running server: the pending upload command of each user id. */
    private static final Map<LocalServer, Map<Integer, JSONObject>> PENDING = new ConcurrentHashMap<>();
    /** Per running server: the last log archive each user id uploaded. */
    private static final Map<LocalServer, Map<Integer, byte[]>> UPLOADED = new ConcurrentHashMap<>();

    private LogApis() {
    }

    /** An administrator asks this user's logs: the next syncs carry the command. */
    public static void requestLogs(LocalServer server, String loginName) {
        JSONObject command = new JSONObject();
        command.put("action_type", "upload_log");
        command.put("timestamp", String.valueOf(System.currentTimeMillis()));
        command.put("url", server.url() + "/api/v1/mobile/report");
        PENDING.get(server).put(server.user(loginName).getIntValue("id"), command);
    }

    /** Whether this user's log request is still open. */
    public static boolean requested(LocalServer server, String loginName) {
        return PENDING.get(server).containsKey(server.user(loginName).getIntValue("id"));
    }

    /** The last log archive this user uploaded, or null. */
    public static byte[] uploaded(LocalServer server, String loginName) {
        return UPLOADED.get(server).get(server.user(loginName).getIntValue("id"));
    }

    /** The upload command the sync's meta carries for this user, or null. */
    static JSONObject pendingFor(LocalServer server, int userId) {
        Map<Integer, JSONObject> pending = PENDING.get(server);
        return pending == null ? null : pending.get(userId);
    }

    static void register(LocalServer server) {
        PENDING.put(server, new ConcurrentHashMap<>());
        UPLOADED.put(server, new ConcurrentHashMap<>());
        server.serve("POST /api/v1/mobile/report", call -> {
            String disposition = call.header("Content-Disposition");
            if (call.bytes == null || call.bytes.length == 0 || disposition == null || !disposition.contains(".zip")) {
                throw new LocalServer.Refusal(400, "invalid_log", "a zip log archive is required");
            }
            UPLOADED.get(server).put(call.session.user.getIntValue("id"), call.bytes);
            return "{\"size\":" + call.bytes.length + "}";
        });
        server.serve("POST /api/v1/mobile/upload_client_logs_done", call -> {
            int userId = call.session.user.getIntValue("id");
            if (!UPLOADED.get(server).containsKey(userId)) {
                throw new LocalServer.Refusal(409, "no_log_uploaded", "no log archive was uploaded");
            }
            PENDING.get(server).remove(userId);
            return "{}";
        });
    }
}
