/*
 * Stand-in for the app's own server (not available): the chat extras (screenshot audit, secret
 * chat, VIP and deal-later lists, quick replies, pinned messages, cards, the sticker store, history
 * recovery). Registered on LocalServer at its start. State lives in memory, per server.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ChatExtrasApis {
    private static final Map<LocalServer, ChatExtrasApis> BY_SERVER = new java.util.WeakHashMap<>();

    /** Screenshot records by unique_key, and the audit log, in the order they came. */
    private final Map<String, JSONObject> screenshots = new java.util.LinkedHashMap<>();
    private final List<JSONObject> auditLog = new ArrayList<>();

    private ChatExtrasApis() {
    }

    static void register(LocalServer server) {
        ChatExtrasApis extras = new ChatExtrasApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, extras);
        }
        extras.serve(server, "POST /api/v1/audit_logger/submit", extras::audit);
        extras.serve(server, "POST /api/v1/analysis/screenshots", extras::screenshot);
        extras.serve(server, "POST /api/v1/analysis/screenshots/add_file_id", extras::screenshotFile);
    }

    /** Serves the call with this file's state held by one call at a time. */
    private void serve(LocalServer server, String call, LocalServer.Api api) {
        server.serve(call, c -> {
            synchronized (this) {
                return api.answer(c);
            }
        });
    }

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }

    private static String required(LocalServer.Call call, String name) {
        String value = call.params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " is required");
        }
        return value;
    }

    // ---- screenshot audit ----

    private String audit(LocalServer.Call call) {
        JSONObject entry = new JSONObject(new java.util.LinkedHashMap<>(call.params));
        required(call, "action");
        entry.put("user_id", me(call));
        auditLog.add(entry);
        return "{}";
    }

    private String screenshot(LocalServer.Call call) {
        JSONObject record = new JSONObject(new java.util.LinkedHashMap<>(call.params));
        record.put("user_id", me(call));
        screenshots.put(required(call, "unique_key"), record);
        return record.toJSONString();
    }

    private String screenshotFile(LocalServer.Call call) {
        JSONObject record = screenshots.get(required(call, "unique_key"));
        if (record == null || record.getIntValue("user_id") != me(call)) {
            throw new LocalServer.Refusal(404, "not_found", "no such screenshot record");
        }
        record.put("file_id", required(call, "file_id"));
        return record.toJSONString();
    }

    // ---- what tests read ----

    private static ChatExtrasApis of(LocalServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** The screenshot records the server holds, oldest first. */
    public static List<JSONObject> screenshots(LocalServer server) {
        ChatExtrasApis extras = of(server);
        synchronized (extras) {
            return new ArrayList<>(extras.screenshots.values());
        }
    }

    /** The audit log's entries, oldest first. */
    public static List<JSONObject> auditLog(LocalServer server) {
        ChatExtrasApis extras = of(server);
        synchronized (extras) {
            return new ArrayList<>(extras.auditLog);
        }
    }
}
