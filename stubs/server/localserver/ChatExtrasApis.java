/*
 * Stand-in for the app's own server (not available): the chat extras (screenshot audit, secret
 * chat, VIP and deal-later lists, quick replies, pinned messages (and those a user closed for himself), cards, the sticker store, history
 * recovery). Registered on LocalServer at its start. State lives in memory, per server, under
 * ChatApis's lock, as its calls read ChatApis's conversations and messages.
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
    /** Deal-later jobs: a user's note to come back to a message, until marked done. */
    private final List<JSONObject> delayJobs = new ArrayList<>();
    /** Pinned messages by conversation id: the conversation's version and its pins, in order. */
    private final Map<Long, JSONObject> pins = new java.util.HashMap<>();
    private int nextTopId = 1;
    /** The pins each user closed for himself, by "userId-conversationId": their top ids and the version of his closing. */
    private final Map<String, JSONObject> closedPins = new java.util.HashMap<>();
    /** Each user's VIPs in a conversation ("userId-conversationId"): whose messages the VIP list gathers. */
    private final Map<String, java.util.Set<Integer>> vips = new java.util.HashMap<>();

    private ChatExtrasApis() {
    }

    static void register(LocalServer server) {
        ChatExtrasApis extras = new ChatExtrasApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, extras);
        }
        CardApis.register(server);
        StickerApis.register(server);
        RecoverApis.register(server);
        extras.serve(server, "POST /api/v1/audit_logger/submit", extras::audit);
        extras.serve(server, "POST /api/v1/analysis/screenshots", extras::screenshot);
        extras.serve(server, "POST /api/v1/analysis/screenshots/add_file_id", extras::screenshotFile);
        extras.serve(server, "POST /api/v1/delay_message_jobs", call -> extras.addDelayJob(call, server));
        extras.serve(server, "GET /api/v1/delay_message_jobs", extras::delayJobs);
        extras.serve(server, "POST /api/v1/delay_message_jobs/*/complete", extras::completeDelayJobs);
        extras.serve(server, "POST /api/v1/conversations/*/close_friends", call -> extras.addVips(call, chat(server)));
        extras.serve(server, "DELETE /api/v1/conversations/*/close_friends/*", call -> extras.removeVip(call, chat(server)));
        extras.serve(server, "POST /api/v1/conversations_top/messages/add", call -> extras.pin(call, server));
        extras.serve(server, "POST /api/v1/conversations_top/messages/remove", call -> extras.unpin(call, server));
        extras.serve(server, "POST /api/v1/conversations_top/messages/set_order", call -> extras.reorder(call, server));
        extras.serve(server, "POST /api/v1/conversations_top/messages/close", call -> extras.close(call, server));
        extras.serve(server, "GET /api/v1/conversations_top/messages", call -> extras.pinned(call, server));
        server.serve("GET /api/v1/conversations/secret_chat", call -> secretChat(call, chat(server)));
        server.serve("POST /api/v1/conversations/secret_chat/*/message", call -> secretMessage(call, chat(server)));
    }

    /** Serves the call under ChatApis's lock, which this file's state shares: no call holds one file's lock while it takes the other's. */
    private void serve(LocalServer server, String call, LocalServer.Api api) {
        server.serve(call, c -> {
            synchronized (chat(server)) {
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

    // ---- deal later ----

    /** The message with this id in a conversation of the signed-in user; 404 otherwise. */
    private static JSONObject visibleMessage(LocalServer.Call call, LocalServer server, long id) {
        for (JSONObject m : ChatApis.messages(server)) {
            if (m.getLongValue("id") == id) {
                for (JSONObject c : ChatApis.conversations(server)) {
                    if (c.getLongValue("id") == m.getLongValue("conversation_id") && c.getJSONArray("user_ids").contains(me(call))) {
                        return m;
                    }
                }
            }
        }
        throw new LocalServer.Refusal(404, "message_not_found", "no such message");
    }

    private String addDelayJob(LocalServer.Call call, LocalServer server) {
        JSONObject m = visibleMessage(call, server, Long.parseLong(required(call, "message_id")));
        for (JSONObject job : delayJobs) {
            if (job.getIntValue("user_id") == me(call) && job.getLongValue("message_id") == m.getLongValue("id") && !job.getBooleanValue("done")) {
                return job.toJSONString();
            }
        }
        JSONObject conversation = null;
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getLongValue("id") == m.getLongValue("conversation_id")) {
                conversation = c;
            }
        }
        JSONObject job = new JSONObject();
        job.put("id", delayJobs.size() + 1);
        job.put("user_id", me(call));
        job.put("message_id", m.getLongValue("id"));
        job.put("conversation_id", m.getLongValue("conversation_id"));
        job.put("brief", call.params.get("brief"));
        job.put("message_body", m.getString("body"));
        JSONObject msgAttrs = new JSONObject();
        msgAttrs.put("sender_id", m.getIntValue("sender_id"));
        msgAttrs.put("created_at", java.time.Instant.parse(m.getString("created_at")).getEpochSecond());
        job.put("msg_attrs", msgAttrs);
        JSONObject conversationAttrs = new JSONObject();
        conversationAttrs.put("is_multi", conversation.getBooleanValue("is_multi_user"));
        conversationAttrs.put("name", conversation.getString("name"));
        job.put("conversation_attrs", conversationAttrs);
        job.put("done", false);
        delayJobs.add(job);
        return job.toJSONString();
    }

    /** The user's open jobs, newest first, one page (page from 1, page_size). */
    private String delayJobs(LocalServer.Call call) {
        int page = Integer.parseInt(call.params.getOrDefault("page", "1"));
        int size = Integer.parseInt(call.params.getOrDefault("page_size", "20"));
        List<JSONObject> open = new ArrayList<>();
        for (int i = delayJobs.size() - 1; i >= 0; i--) {
            JSONObject job = delayJobs.get(i);
            if (job.getIntValue("user_id") == me(call) && !job.getBooleanValue("done")) {
                open.add(job);
            }
        }
        int from = Math.min(open.size(), (page - 1) * size);
        return new com.alibaba.fastjson.JSONArray(new ArrayList<Object>(open.subList(from, Math.min(open.size(), from + size)))).toJSONString();
    }

    /** Marks the user's job for the message of the path done, or all of them with all=true. */
    private String completeDelayJobs(LocalServer.Call call) {
        boolean all = "true".equals(call.params.get("all"));
        int done = 0;
        for (JSONObject job : delayJobs) {
            if (job.getIntValue("user_id") == me(call) && !job.getBooleanValue("done")
                    && (all || job.getLongValue("message_id") == call.id(0))) {
                job.put("done", true);
                done++;
            }
        }
        if (done == 0 && !all) {
            throw new LocalServer.Refusal(404, "not_found", "no such deal-later job");
        }
        return "{\"result\":true}";
    }

    // ---- VIPs of a conversation ----

    private java.util.Set<Integer> vipsOf(LocalServer.Call call, ChatApis chat) {
        synchronized (chat) {
            chat.member(call, call.id(0));
        }
        return vips.computeIfAbsent(me(call) + "-" + call.id(0), k -> new java.util.TreeSet<>());
    }

    /** Adds members of the conversation (user_ids, comma-separated) to the user's VIPs there. */
    private String addVips(LocalServer.Call call, ChatApis chat) {
        java.util.Set<Integer> set = vipsOf(call, chat);
        JSONObject conversation;
        synchronized (chat) {
            conversation = chat.member(call, call.id(0));
        }
        for (String id : required(call, "user_ids").split(",")) {
            int userId = Integer.parseInt(id.trim());
            if (!conversation.getJSONArray("user_ids").contains(userId)) {
                throw new LocalServer.Refusal(400, "not_member", "user " + userId + " is not in the conversation");
            }
            set.add(userId);
        }
        JSONObject r = new JSONObject();
        r.put("close_friends", set);
        return r.toJSONString();
    }

    private String removeVip(LocalServer.Call call, ChatApis chat) {
        java.util.Set<Integer> set = vipsOf(call, chat);
        if (!set.remove(Integer.parseInt(call.parts[1]))) {
            throw new LocalServer.Refusal(404, "not_found", "not a VIP of the conversation");
        }
        JSONObject r = new JSONObject();
        r.put("close_friends", set);
        return r.toJSONString();
    }

    // ---- pinned messages ----

    /** The conversation, when the user is one of its members; 404 otherwise. */
    private static JSONObject conversationOf(LocalServer server, int userId, long conversationId) {
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getLongValue("id") == conversationId && c.getJSONArray("user_ids").contains(userId)) {
                return c;
            }
        }
        throw new LocalServer.Refusal(404, "conversation_not_found", "no such conversation");
    }

    /** The pins of a conversation, as the app reads them (version, top_messages). */
    private JSONObject pinsOf(long conversationId) {
        return pins.computeIfAbsent(conversationId, id -> {
            JSONObject p = new JSONObject();
            p.put("conversation_id", id);
            p.put("version", 0);
            p.put("top_messages", new com.alibaba.fastjson.JSONArray());
            return p;
        });
    }

    /** Pins a message of the conversation (JSON body conversation_id, message_id). */
    private String pin(LocalServer.Call call, LocalServer server) {
        JSONObject body = com.alibaba.fastjson.JSON.parseObject(call.body);
        return pin(server, me(call), body.getLongValue("conversation_id"), body.getLongValue("message_id")).toJSONString();
    }

    /** Pins a message as this member; its admins may, and the others unless only admins pin there. */
    private JSONObject pin(LocalServer server, int userId, long conversationId, long messageId) {
        JSONObject conversation = conversationOf(server, userId, conversationId);
        if (conversation.getIntValue("creator_id") != userId && conversation.getBooleanValue("only_admin_top_message")) {
            throw new LocalServer.Refusal(403, "forbidden", "only the group's admins pin messages");
        }
        boolean found = false;
        for (JSONObject m : ChatApis.messages(server)) {
            found |= m.getLongValue("id") == messageId && m.getLongValue("conversation_id") == conversationId;
        }
        if (!found) {
            throw new LocalServer.Refusal(404, "message_not_found", "no such message in the conversation");
        }
        JSONObject p = pinsOf(conversationId);
        com.alibaba.fastjson.JSONArray tops = p.getJSONArray("top_messages");
        if (tops.stream().noneMatch(o -> ((JSONObject) o).getLongValue("message_id") == messageId)) {
            JSONObject top = new JSONObject();
            top.put("top_id", nextTopId++);
            top.put("message_id", messageId);
            top.put("user_id", userId);
            top.put("top_at", (int) (System.currentTimeMillis() / 1000));
            top.put("order", tops.size() + 1);
            tops.add(top);
        }
        return changed(server, conversation, p);
    }

    /** Unpins the pins of the conversation named by their top ids (JSON body conversation_id, top_ids). */
    private String unpin(LocalServer.Call call, LocalServer server) {
        JSONObject body = com.alibaba.fastjson.JSON.parseObject(call.body);
        JSONObject conversation = conversationOf(server, me(call), body.getLongValue("conversation_id"));
        JSONObject p = pinsOf(body.getLongValue("conversation_id"));
        List<Integer> ids = body.getJSONArray("top_ids").toJavaList(Integer.class);
        p.getJSONArray("top_messages").removeIf(o -> ids.contains(((JSONObject) o).getIntValue("top_id")));
        return changed(server, conversation, p).toJSONString();
    }

    /** Puts the conversation's pins in the order of top_ids (JSON body conversation_id, top_ids), each pin named once. */
    private String reorder(LocalServer.Call call, LocalServer server) {
        JSONObject body = com.alibaba.fastjson.JSON.parseObject(call.body);
        JSONObject conversation = conversationOf(server, me(call), body.getLongValue("conversation_id"));
        JSONObject p = pinsOf(body.getLongValue("conversation_id"));
        List<Integer> ids = body.getJSONArray("top_ids").toJavaList(Integer.class);
        com.alibaba.fastjson.JSONArray tops = p.getJSONArray("top_messages");
        if (ids.size() != tops.size() || !tops.stream().allMatch(o -> ids.contains(((JSONObject) o).getIntValue("top_id")))) {
            throw new LocalServer.Refusal(400, "invalid_request", "top_ids names each pin once");
        }
        tops.sort(java.util.Comparator.comparingInt(o -> ids.indexOf(((JSONObject) o).getIntValue("top_id"))));
        for (int i = 0; i < tops.size(); i++) {
            tops.getJSONObject(i).put("order", i + 1);
        }
        return changed(server, conversation, p).toJSONString();
    }

    /**
     * A new version of the pins: each member's app is told by a conv_top_message sync, as the
     * server does; answers with the pins.
     */
    private static JSONObject changed(LocalServer server, JSONObject conversation, JSONObject p) {
        p.put("version", p.getIntValue("version") + 1);
        JSONObject attr = new JSONObject();
        attr.put("method", "change");
        attr.put("attribute", "top_message_ids");
        attr.put("value", p.getJSONArray("top_messages").clone());
        JSONObject sync = new JSONObject();
        sync.put("object", "conv_top_message");
        sync.put("conversation_id", p.get("conversation_id"));
        sync.put("version", p.get("version"));
        sync.put("attrs", java.util.Collections.singletonList(attr));
        for (Object member : conversation.getJSONArray("user_ids")) {
            PushBroker.publish(server, (Integer) member, "sync", sync);
        }
        JSONObject r = new JSONObject(new java.util.LinkedHashMap<>(p));
        r.put("status", "200");
        return r;
    }

    /** The pins the user closed for himself in the conversation (top_ids, their message_ids, version), of those still pinned. */
    private JSONObject closedOf(LocalServer server, int userId, long conversationId) {
        JSONObject closed = closedPins.computeIfAbsent(userId + "-" + conversationId,
                k -> new JSONObject().fluentPut("top_ids", new com.alibaba.fastjson.JSONArray()).fluentPut("version", 0));
        com.alibaba.fastjson.JSONArray messageIds = new com.alibaba.fastjson.JSONArray();
        closed.getJSONArray("top_ids").removeIf(id -> pinsOf(conversationId).getJSONArray("top_messages").stream()
                .noneMatch(o -> ((JSONObject) o).getIntValue("top_id") == (Integer) id));
        for (Object o : pinsOf(conversationId).getJSONArray("top_messages")) {
            if (closed.getJSONArray("top_ids").contains(((JSONObject) o).getIntValue("top_id"))) {
                messageIds.add(((JSONObject) o).getLongValue("message_id"));
            }
        }
        return new JSONObject(new java.util.LinkedHashMap<>(closed)).fluentPut("message_ids", messageIds);
    }

    /**
     * Closes pins of the conversation for the signed-in user only (JSON body conversation_id, top_ids: all he has
     * closed there); his other clients are told by a conv_top_closed_message sync. Answers with the pins and his closed ones.
     */
    private String close(LocalServer.Call call, LocalServer server) {
        JSONObject body = com.alibaba.fastjson.JSON.parseObject(call.body);
        long conversationId = body.getLongValue("conversation_id");
        JSONObject conversation = conversationOf(server, me(call), conversationId);
        List<Integer> ids = body.getJSONArray("top_ids").toJavaList(Integer.class);
        com.alibaba.fastjson.JSONArray tops = pinsOf(conversationId).getJSONArray("top_messages");
        if (ids.isEmpty() || !ids.stream().allMatch(id -> tops.stream().anyMatch(o -> ((JSONObject) o).getIntValue("top_id") == id))) {
            throw new LocalServer.Refusal(400, "invalid_request", "top_ids names pins of the conversation");
        }
        JSONObject closed = closedPins.computeIfAbsent(me(call) + "-" + conversationId, k -> new JSONObject());
        closed.put("top_ids", new com.alibaba.fastjson.JSONArray(new ArrayList<Object>(new java.util.TreeSet<>(ids))));
        closed.put("version", closed.getIntValue("version") + 1);
        JSONObject attr = new JSONObject();
        attr.put("method", "change");
        attr.put("attribute", "conv_top_closed_message");
        attr.put("value", closed.getJSONArray("top_ids"));
        JSONObject sync = new JSONObject();
        sync.put("object", "conv_top_closed_message");
        sync.put("conversation_id", conversation.getLongValue("id"));
        sync.put("version", closed.getIntValue("version"));
        sync.put("attrs", java.util.Collections.singletonList(attr));
        PushBroker.publish(server, me(call), "sync", sync);
        JSONObject r = new JSONObject(new java.util.LinkedHashMap<>(pinsOf(conversationId)));
        r.put("closed_top_message", closedOf(server, me(call), conversationId));
        return r.toJSONString();
    }

    private String pinned(LocalServer.Call call, LocalServer server) {
        long conversationId = Long.parseLong(required(call, "conversation_id"));
        // A conversation the server doesn't hold (the app's draft of a new chat, until its first message) has no pins.
        if (ChatApis.conversations(server).stream().anyMatch(c -> c.getLongValue("id") == conversationId)) {
            conversationOf(server, me(call), conversationId);
        }
        JSONObject r = new JSONObject(new java.util.LinkedHashMap<>(pinsOf(conversationId)));
        r.put("closed_top_message", closedOf(server, me(call), conversationId));
        return r.toJSONString();
    }

    // ---- secret chat: a conversation of two kept apart from their ordinary one, in ChatApis ----

    private static ChatApis chat(LocalServer server) {
        synchronized (ChatApis.BY_SERVER) {
            return ChatApis.BY_SERVER.get(server);
        }
    }

    /** The secret chat of the signed-in user with the user uid (a list may also name him), made on first use. */
    private static String secretChat(LocalServer.Call call, ChatApis chat) {
        int me = me(call);
        List<Integer> others = new ArrayList<>();
        for (String id : required(call, "uid").split(",")) {
            if (!id.trim().isEmpty() && Integer.parseInt(id.trim()) != me) {
                others.add(Integer.parseInt(id.trim()));
            }
        }
        if (others.size() != 1 || chat.user(others.get(0)) == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "a secret chat is with one other user");
        }
        synchronized (chat) {
            for (JSONObject c : chat.conversations.values()) {
                if (c.getBooleanValue("is_secret_chat") && c.getJSONArray("user_ids").contains(me)
                        && c.getJSONArray("user_ids").contains(others.get(0))) {
                    return chat.view(c, me).toJSONString();
                }
            }
            List<Integer> ids = new ArrayList<>(others);
            ids.add(me);
            JSONObject c = chat.newConversation(chat.nextConversationId++, false, "", me, ids);
            c.put("is_secret_chat", true);
            chat.conversations.put(c.getLongValue("id"), c);
            return chat.view(c, me).toJSONString();
        }
    }

    /** Stores a message sent to a secret chat; answers with the message. */
    private static String secretMessage(LocalServer.Call call, ChatApis chat) {
        String body = required(call, "body");
        synchronized (chat) {
            JSONObject c = chat.member(call, call.id(0));
            if (!c.getBooleanValue("is_secret_chat")) {
                throw new LocalServer.Refusal(400, "not_secret_chat", "not a secret chat");
            }
            String type = call.params.get("message_type");
            JSONObject m = chat.post(c, me(call), type == null ? "text_message" : type, body, call.params.get("local_id"));
            m.put("is_secret_chat", "true");
            return m.toJSONString();
        }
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
        synchronized (chat(server)) {
            return new ArrayList<>(extras.screenshots.values());
        }
    }

    /** The deal-later jobs, done or not, oldest first. */
    public static List<JSONObject> delayJobs(LocalServer server) {
        ChatExtrasApis extras = of(server);
        synchronized (chat(server)) {
            return new ArrayList<>(extras.delayJobs);
        }
    }

    /** The VIPs a user keeps in a conversation. */
    public static java.util.Set<Integer> vips(LocalServer server, int userId, long conversationId) {
        ChatExtrasApis extras = of(server);
        synchronized (chat(server)) {
            return new java.util.TreeSet<>(extras.vips.getOrDefault(userId + "-" + conversationId, new java.util.TreeSet<>()));
        }
    }

    /** A message the user pins from another client of his. */
    public static void pinAs(LocalServer server, int userId, long conversationId, long messageId) {
        synchronized (chat(server)) {
            of(server).pin(server, userId, conversationId, messageId);
        }
    }

    /** The pins of a conversation, in order. */
    public static com.alibaba.fastjson.JSONArray pins(LocalServer server, long conversationId) {
        ChatExtrasApis extras = of(server);
        synchronized (chat(server)) {
            JSONObject p = extras.pins.get(conversationId);
            return p == null ? new com.alibaba.fastjson.JSONArray() : (com.alibaba.fastjson.JSONArray) p.getJSONArray("top_messages").clone();
        }
    }

    /** The top ids of the pins a user closed for himself in a conversation. */
    public static List<Integer> closedPins(LocalServer server, int userId, long conversationId) {
        ChatExtrasApis extras = of(server);
        synchronized (chat(server)) {
            JSONObject closed = extras.closedPins.get(userId + "-" + conversationId);
            return closed == null ? new ArrayList<>() : closed.getJSONArray("top_ids").toJavaList(Integer.class);
        }
    }

    /** The audit log's entries, oldest first. */
    public static List<JSONObject> auditLog(LocalServer server) {
        ChatExtrasApis extras = of(server);
        synchronized (chat(server)) {
            return new ArrayList<>(extras.auditLog);
        }
    }
}
