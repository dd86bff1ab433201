/*
 * Stand-in for the app's own server (not available): message actions on ChatApis's messages,
 * forwarding messages one by one to other conversations (forward_mesage) and read receipts (who
 * of a conversation's other members read a message, and when) and quick replies (who answered a
 * message with one, kept in its message_info). Registered on LocalServer at its start, after
 * ChatApis.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageActionsApis {
    private static final Map<LocalServer, MessageActionsApis> BY_SERVER = new java.util.WeakHashMap<>();

    private final LocalServer server;
    private final ChatApis chat;
    /** For each message id, who of the other members read it, and when (seconds). */
    private final Map<Long, Map<Integer, Long>> readAt = new HashMap<>();
    private long nextReplyId = 1;

    private MessageActionsApis(LocalServer server) {
        this.server = server;
        this.chat = ChatApis.of(server);
    }

    static void register(LocalServer server) {
        MessageActionsApis a = new MessageActionsApis(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, a);
        }
        a.chat.serve(server, "POST /api/v1/conversations/forward_mesage", a::forward);
        a.chat.serve(server, "POST /api/v1/messages/mc_receipt", call -> {
            a.markRead(call);
            return "{}";
        });
        a.chat.serve(server, "POST /api/v1/messages/receipt", call -> JSON.toJSONString(a.markRead(call)));
        a.chat.serve(server, "GET /api/v1/messages/mc_receipt", a::receipts);
        a.chat.serve(server, "POST /api/v1/conversations/quick_reply", call -> {
            String id = call.params.get("message_id");
            if (id == null || !id.trim().matches("\\d{1,18}")) {
                throw new LocalServer.Refusal(400, "invalid_request", "message_id is required");
            }
            return a.quickReply(ChatApis.me(call), Long.parseLong(id.trim()), call.params.get("body")).toJSONString();
        });
    }

    /**
     * Records the user's quick reply (body) to a message of his conversations in the message's
     * message_info (message_replies: one for each user and body) and raises the message's version;
     * answers with the message, as the app's ConversationParser reads it.
     */
    private JSONObject quickReply(int user, long messageId, String body) {
        if (body == null || body.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "body is required");
        }
        JSONObject m = ChatApis.visibleMessage(server, user, messageId);
        if (m == null) {
            throw new LocalServer.Refusal(404, "message_not_found", "no such message: " + messageId);
        }
        String now = Instant.now().toString();
        JSONObject info = m.getJSONObject("message_info");
        if (info == null) {
            info = new JSONObject();
            info.put("id", messageId);
            info.put("message_id", messageId);
            info.put("created_at", now);
            info.put("message_replies", new JSONArray());
            m.put("message_info", info);
        }
        JSONArray replies = info.getJSONArray("message_replies");
        for (Object o : replies) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("user_id") == user && body.equals(r.getString("body"))) {
                return m;
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("id", nextReplyId++);
        reply.put("message_id", messageId);
        reply.put("message_info_id", info.getLongValue("id"));
        reply.put("user_id", user);
        reply.put("body", body);
        reply.put("created_at", now);
        reply.put("updated_at", now);
        replies.add(reply);
        info.put("updated_at", now);
        info.put("version", info.getIntValue("version") + 1);
        m.put("version", m.getIntValue("version") + 1);
        return m;
    }

    /**
     * Copies each message of forward_data (message_id) to its conversation (conversation_id), or to
     * the one-to-one conversation with user_id, under the local_id the app gave; answers with the
     * copies.
     */
    private String forward(LocalServer.Call call) {
        int me = call.session.user.getIntValue("id");
        JSONArray data = call.body == null || call.body.isEmpty() ? null : JSON.parseObject(call.body).getJSONArray("forward_data");
        if (data == null || data.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "forward_data is required");
        }
        JSONArray items = new JSONArray();
        for (Object o : data) {
            JSONObject f = (JSONObject) o;
            JSONObject source = ChatApis.visibleMessage(server, me, f.getLongValue("message_id"));
            if (source == null) {
                throw new LocalServer.Refusal(404, "message_not_found", "no such message: " + f.getLongValue("message_id"));
            }
            JSONObject to = f.containsKey("conversation_id") ? chat.member(call, f.getLongValue("conversation_id"))
                    : chat.oneToOne(me, Integer.parseInt(f.getString("user_id").trim()));
            JSONObject copy = chat.post(to, me, source.getString("message_type"), source.getString("body"), f.getString("local_id"));
            copy.put("forward_msg_ids", String.valueOf(source.getLongValue("id")));
            if (source.containsKey("graph")) {
                copy.put("graph", source.get("graph"));
            }
            items.add(copy);
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        return r.toJSONString();
    }

    /** Marks the messages (message_ids) read by the signed-in user; answers with the ids marked, as strings. */
    private JSONArray markRead(LocalServer.Call call) {
        JSONArray marked = new JSONArray();
        for (String id : ids(call)) {
            JSONObject m = ChatApis.visibleMessage(server, ChatApis.me(call), Long.parseLong(id));
            if (m != null && read(m, ChatApis.me(call))) {
                marked.add(id);
            }
        }
        return marked;
    }

    /** Records that the user read the message, unless he sent it; false when he did. */
    private boolean read(JSONObject m, int user) {
        if (m.getIntValue("sender_id") == user) {
            return false;
        }
        readAt.computeIfAbsent(m.getLongValue("id"), k -> new LinkedHashMap<>()).putIfAbsent(user, System.currentTimeMillis() / 1000);
        return true;
    }

    /**
     * For each message (message_ids) the signed-in user sent, or that is in a group he administers:
     * read, [[member, seconds]...], and unread, [member...], of its conversation's other members;
     * with only_count, the two counts.
     */
    private String receipts(LocalServer.Call call) {
        boolean onlyCount = Boolean.parseBoolean(call.params.get("only_count"));
        JSONArray r = new JSONArray();
        for (String id : ids(call)) {
            JSONObject m = ChatApis.visibleMessage(server, ChatApis.me(call), Long.parseLong(id));
            JSONObject c = m == null ? null : chat.conversations.get(m.getLongValue("conversation_id"));
            if (c == null || m.getIntValue("sender_id") != ChatApis.me(call)
                    && !(c.getBooleanValue("is_multi_user") && GroupChatApis.admins(c).contains(ChatApis.me(call)))) {
                continue;
            }
            Map<Integer, Long> read = readAt.getOrDefault(m.getLongValue("id"), Map.of());
            JSONArray readers = new JSONArray();
            JSONArray unread = new JSONArray();
            for (Integer member : c.getJSONArray("user_ids").toJavaList(Integer.class)) {
                if (member == m.getIntValue("sender_id")) {
                    continue;
                }
                if (read.containsKey(member)) {
                    readers.add(new Object[] {member, read.get(member)});
                } else {
                    unread.add(member);
                }
            }
            JSONObject info = new JSONObject();
            info.put("message_id", m.getLongValue("id"));
            info.put("read", onlyCount ? (Object) readers.size() : readers);
            info.put("unread", onlyCount ? (Object) unread.size() : unread);
            r.add(info);
        }
        return r.toJSONString();
    }

    private static String[] ids(LocalServer.Call call) {
        String ids = call.params.get("message_ids");
        if (ids == null || ids.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "message_ids is required");
        }
        return ids.trim().split("\\s*,\\s*");
    }

    /** The user reads the message on another device of his (another member's app, in a test). */
    public static void readAs(LocalServer server, int userId, long messageId) {
        MessageActionsApis a;
        synchronized (BY_SERVER) {
            a = BY_SERVER.get(server);
        }
        synchronized (a.chat) {
            a.read(ChatApis.visibleMessage(server, userId, messageId), userId);
        }
    }

    /** The user quick-replies (body) to the message from another device of his (another member's app, in a test). */
    public static JSONObject quickReplyAs(LocalServer server, int userId, long messageId, String body) {
        MessageActionsApis a;
        synchronized (BY_SERVER) {
            a = BY_SERVER.get(server);
        }
        synchronized (a.chat) {
            return a.quickReply(userId, messageId, body);
        }
    }
}
