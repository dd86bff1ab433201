/*
 * Stand-in for the app's own server (not available): chat history recovery. The app asks for
 * the user's messages since a date (or over the last year, half year or three months); the
 * server packs them, one file a conversation, each line a message encrypted with the history
 * key the app holds, in a zip that the app downloads with the recovery token; the user's recovery
 * setting names him and his organisation, as the login answer's message_recovery does. Registered by
 * ChatExtrasApis. State lives in memory, per server.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class RecoverApis {
    /** The app's history file key and IV, as MessageHistoryImporter holds them. */
    private static final String KEY = "<decrypt-key>";
    private static final String IV = "<decrypt-iv>";

    /** The packed history of each recovery token, and whose it is. */
    private final Map<String, byte[]> archives = new java.util.HashMap<>();
    private final Map<String, Integer> ownerOf = new java.util.HashMap<>();

    private RecoverApis() {
    }

    static void register(LocalServer server) {
        RecoverApis apis = new RecoverApis();
        server.serve("POST /api/v1/message_recover", call -> apis.request(call, server));
        server.serve("GET /api/v1/message_recover/download_url", call -> apis.downloadUrl(call));
        server.serve("GET /file/message_recovery", call -> call.raw(apis.archive(call), "application/zip"));
        server.serve("GET /api/v1/message_recover/setting", call -> new JSONObject(Map.of("c_user_id", call.session.user.getIntValue("id"),
                "network_id", server.network().getIntValue("id"))).toJSONString());
    }

    /** Packs the user's messages since the asked date (read from ChatApis before this file's lock is taken); answers with the token that fetches them. */
    private String request(LocalServer.Call call, LocalServer server) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        String range = call.params.get("last_range");
        LocalDate begin;
        if (range != null && range.matches("[012]")) {
            begin = today.minusMonths(new int[] {12, 6, 3}[Integer.parseInt(range)]).withDayOfMonth(1);
        } else if (call.params.get("begin_date") != null && call.params.get("begin_date").matches("\\d{4}-\\d{2}-\\d{2}")) {
            begin = LocalDate.parse(call.params.get("begin_date"));
        } else {
            throw new LocalServer.Refusal(400, "invalid_request", "last_range or begin_date is required");
        }
        int me = call.session.user.getIntValue("id");
        Map<Long, StringBuilder> files = new java.util.TreeMap<>();
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getJSONArray("user_ids").contains(me)) {
                for (JSONObject m : ChatApis.messages(server)) {
                    if (m.getLongValue("conversation_id") == c.getLongValue("id")
                            && !java.time.Instant.parse(m.getString("created_at")).isBefore(begin.atStartOfDay(ZoneOffset.UTC).toInstant())) {
                        files.computeIfAbsent(c.getLongValue("id"), id -> new StringBuilder())
                                .append(AppCipher.encrypt(KEY, IV, m.toJSONString())).append('\n');
                    }
                }
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<Long, StringBuilder> f : files.entrySet()) {
                out.putNextEntry(new ZipEntry("conversation_" + f.getKey() + ".message"));
                out.write(f.getValue().toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        String token = java.util.UUID.randomUUID().toString();
        synchronized (this) {
            archives.put(token, zip.toByteArray());
            ownerOf.put(token, me);
        }
        return new JSONObject(Map.of("token", token)).toJSONString();
    }

    private synchronized String downloadUrl(LocalServer.Call call) {
        owned(call);
        return new JSONObject(Map.of("download_url", "/file/message_recovery?token=" + call.params.get("token"))).toJSONString();
    }

    private synchronized byte[] archive(LocalServer.Call call) {
        return archives.get(owned(call));
    }

    /** The call's token, when it is the signed-in user's. */
    private String owned(LocalServer.Call call) {
        String token = call.params.get("token");
        if (token == null || !Integer.valueOf(call.session.user.getIntValue("id")).equals(ownerOf.get(token))) {
            throw new LocalServer.Refusal(404, "recovery_not_found", "no such recovery");
        }
        return token;
    }
}
