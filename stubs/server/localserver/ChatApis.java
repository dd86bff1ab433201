/*
 * Stand-in for the app's own server (not available): the messaging jobs (conversation list, one-to-one and group chat, reply threads, each user's remark for a conversation). Registered on LocalServer at its start.
 * Conversations and messages live in memory, seeded from chat.json; each message gets the next
 * id and the next seq, and a user sees only the conversations whose members include him.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatApis {
    static final Map<LocalServer, ChatApis> BY_SERVER = new java.util.WeakHashMap<>();

    /** Messages a sync page carries at most. */
    private static final int PAGE = 50;

    private final LocalServer server;
    final Map<Long, JSONObject> conversations = new LinkedHashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    long nextConversationId = 1000;
    long nextMessageId = 9000;
    /** The scene templates a group may be made with (SceneGroupApis), and the groups' management (GroupChatApis). */
    SceneGroupApis scenes;
    GroupChatApis groupChat;
    private int nextSeq = 1;

    LocalServer server() {
        return server;
    }

    private ChatApis(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        ChatApis chat = new ChatApis(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, chat);
        }
        JSONObject data = LocalServer.load("chat.json");
        for (Object o : data.getJSONArray("conversations")) {
            JSONObject c = (JSONObject) o;
            chat.conversations.put(c.getLongValue("id"), chat.newConversation(c.getLongValue("id"),
                    c.getBooleanValue("is_multi_user"), c.getString("name"), c.getIntValue("creator_id"),
                    c.getJSONArray("user_ids").toJavaList(Integer.class)));
        }
        for (Object o : data.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            chat.post(chat.conversations.get(m.getLongValue("conversation_id")), m.getIntValue("sender_id"),
                    m.getString("message_type"), m.getString("body"), null);
        }
        chat.serve(server, "POST /api/v1/conversations/from_last_seen", chat::sync);
        chat.serve(server, "GET /api/v1/conversations", chat::byList);
        chat.serve(server, "GET /api/v1/conversations/user_settings", chat::userSettings);
        chat.serve(server, "GET /api/v1/conversations/join_in_at", chat::joinedAt);
        chat.serve(server, "PUT /api/v1/conversations/*/user_settings", call -> chat.remark(call, chat.member(call, conversationId(call))));
        // A conversation's info: its view under items, as the app's conversation info parser reads it.
        chat.serve(server, "GET /api/v1/conversations/*", call -> new JSONObject().fluentPut("items",
                new JSONArray().fluentAdd(chat.view(chat.member(call, conversationId(call)), me(call)))).toJSONString());
        chat.serve(server, "GET /api/v1/conversations/to_user/*", call -> chat.view(chat.oneToOne(call), me(call)).toJSONString());
        chat.serve(server, "POST /api/v1/conversations/to_user/*", call -> chat.sent(call, chat.oneToOne(call)));
        chat.serve(server, "POST /api/v1/conversations/*/messages", call -> chat.send(call, chat.member(call, conversationId(call))).toJSONString());
        chat.serve(server, "POST /api/v1/conversations", chat::createGroup);
        chat.serve(server, "DELETE /api/v1/conversations/*/messages/*", call -> chat.revoke(call, chat.member(call, conversationId(call))));
        chat.serve(server, "POST /api/v1/conversations/*/users", call -> chat.invite(call, chat.member(call, conversationId(call))));
        chat.serve(server, "PUT /api/v1/conversations/*", call -> chat.rename(call, chat.member(call, conversationId(call))));
        chat.serve(server, "GET /api/v1/conversations/multi/contains/*", chat::sharedGroups);
        chat.serve(server, "POST /api/v1/conversations/mark_read/*", chat::markRead);
        chat.serve(server, "GET /api/v1/conversations/replies/about_message/*", chat::thread);
        chat.serve(server, "GET /api/v1/conversations/*/replies", call -> chat.replies(call, chat.member(call, conversationId(call))));
        // A chat history's messages (messages.items): those of message_ids in the caller's conversation.
        chat.serve(server, "GET /api/v1/conversations/*/messages/by_message_ids", call -> new JSONObject().fluentPut("messages",
                JSON.parseObject(chat.replies(call, chat.member(call, conversationId(call))))).toJSONString());
    }

    /** Serves the call with this file's state, and that of the files sharing its lock (GroupChatApis, MessageActionsApis, CardApis, ChatExtrasApis, FileApis), held by one call at a time. */
    void serve(LocalServer server, String call, LocalServer.Api api) {
        server.serve(call, c -> {
            synchronized (this) {
                return api.answer(c);
            }
        });
    }

    /** The conversation id of the path; a word there is no call of this file. */
    private static long conversationId(LocalServer.Call call) {
        if (!call.parts[0].matches("\\d{1,18}")) {
            throw new LocalServer.Refusal(404, "not_found", "no such api");
        }
        return call.id(0);
    }

    static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }

    JSONObject newConversation(long id, boolean multi, String name, int creator, List<Integer> userIds) {
        JSONObject c = new JSONObject();
        c.put("id", id);
        c.put("is_multi_user", multi);
        c.put("name", name == null ? "" : name);
        c.put("creator_id", creator);
        c.put("user_ids", new ArrayList<>(userIds));
        c.put("version", 1);
        c.put("updated_at", Instant.now().toString());
        c.put("open_id", java.util.UUID.randomUUID().toString());
        JSONObject joined = new JSONObject();
        userIds.forEach(user -> joined.put(String.valueOf(user), Instant.now().getEpochSecond()));
        c.put("joined_at", joined);
        return c;
    }

    /** A user's conversation with an official account (OcuApis), held here for its messages. */
    static void hold(LocalServer server, long id, String name, int ocuId, int me) {
        ChatApis chat;
        synchronized (BY_SERVER) {
            chat = BY_SERVER.get(server);
        }
        synchronized (chat) {
            chat.conversations.computeIfAbsent(id, k -> chat.newConversation(id, false, name, me, List.of(ocuId, me)).fluentPut("ocu_id", ocuId));
        }
    }

        JSONObject user(int id) {
        for (Object o : server.users()) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The conversation, when the signed-in user is one of its members; 404 otherwise. */
    JSONObject member(LocalServer.Call call, long id) {
        JSONObject c = conversations.get(id);
        if (c == null || !c.getJSONArray("user_ids").contains(me(call))) {
            throw new LocalServer.Refusal(404, "conversation_not_found", "no such conversation");
        }
        return c;
    }

    /** The one-to-one conversation of the signed-in user with the user of the path, made on first use. */
    private JSONObject oneToOne(LocalServer.Call call) {
        return oneToOne(me(call), (int) call.id(0));
    }

    /** The one-to-one conversation of the two users, made on first use. */
    JSONObject oneToOne(int me, int other) {
        if (user(other) == null) {
            throw new LocalServer.Refusal(404, "user_not_found", "no such user");
        }
        for (JSONObject c : conversations.values()) {
            List<Integer> ids = c.getJSONArray("user_ids").toJavaList(Integer.class);
            if (!c.getBooleanValue("is_multi_user") && !c.getBooleanValue("is_secret_chat") && ids.contains(me) && ids.contains(other)
                    && (me != other || ids.size() == 1)) {
                return c;
            }
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(other);
        if (me != other) {
            ids.add(me);
        }
        JSONObject c = newConversation(nextConversationId++, false, "", me, ids);
        conversations.put(c.getLongValue("id"), c);
        return c;
    }

    JSONObject post(JSONObject conversation, int sender, String type, String body, String localId) {
        return post(conversation, sender, type, body, localId, new JSONObject());
    }

    /** Posts a message that carries these fields too (a card). */
    JSONObject post(JSONObject conversation, int sender, String type, String body, String localId, JSONObject fields) {
        JSONObject m = new JSONObject();
        m.putAll(fields);
        m.put("id", nextMessageId++);
        m.put("seq", nextSeq++);
        m.put("conversation_id", conversation.getLongValue("id"));
        m.put("network_id", server.network().getIntValue("id"));
        m.put("sender_id", sender);
        m.put("message_type", type);
        m.put("body", body);
        m.put("created_at", Instant.now().toString());
        if (localId != null) {
            m.put("local_id", localId);
        }
        messages.add(m);
        conversation.put("last_message", m);
        conversation.put("updated_at", m.getString("created_at"));
        for (Object member : conversation.getJSONArray("user_ids")) {
            if ((Integer) member != sender) {
                PushBroker.publish(server, (Integer) member, "private_message", new JSONObject(new LinkedHashMap<>(m)).fluentPut("unread", true));
            }
        }
        return m;
    }

    /** The conversation as the app's ConversationParser reads it, for one of its members. */
    JSONObject view(JSONObject c, int me) {
        JSONObject v = new JSONObject();
        v.put("type", "conversation");
        v.put("id", c.getLongValue("id"));
        v.put("network_id", server.network().getIntValue("id"));
        boolean multi = c.getBooleanValue("is_multi_user");
        v.put("is_multi_user", String.valueOf(multi));
        if (multi) { // a one-to-one chat has no name of its own: the app names it after the colleague
            v.put("name", c.getString("name"));
        } else {
            for (Object id : c.getJSONArray("user_ids")) {
                JSONObject u = user((Integer) id);
                if ((Integer) id != me && u != null) {
                    v.put("default_name", u.getString("name"));
                }
            }
            if (c.containsKey("ocu_id")) { // a chat with an official account is named after the account
                v.put("default_name", c.getString("name"));
            }
        }
        v.put("creator_id", c.getIntValue("creator_id"));
        v.put("remind", String.valueOf(!c.containsKey("muted_by") || !c.getJSONArray("muted_by").contains(me)));
        JSONObject ids = new JSONObject();
        ids.put("ids", c.getJSONArray("user_ids"));
        ids.put("large_conv", false);
        v.put("user_ids", ids);
        if (multi) {
            v.put("group_chat_admin_ids", GroupChatApis.admins(c));
            v.put("close_friends", ChatExtrasApis.vips(server, me, c.getLongValue("id")));
            for (String field : new String[] {"notice", "prohibited", "prohibited_user_ids", "invite_confirm", "only_admin_change_name",
                    "conv_scene_config", "conv_space", "auto_sync"}) {
                v.put(field, c.get(field));
            }
        }
        int unread = 0;
        long lastRead = lastRead(c, me);
        for (JSONObject m : messages) {
            if (m.getLongValue("conversation_id") == c.getLongValue("id") && m.getIntValue("sender_id") != me && m.getLongValue("id") > lastRead) {
                unread++;
            }
        }
        JSONObject stats = new JSONObject();
        stats.put("unread_messages_count", unread);
        stats.put("last_read_message_id", lastRead);
        v.put("stats", stats);
        if (c.containsKey("last_message")) {
            v.put("last_message", c.getJSONObject("last_message"));
        }
        v.put("updated_at", c.getString("updated_at"));
        v.put("version", c.getIntValue("version"));
        v.put("is_secret_chat", c.getBooleanValue("is_secret_chat"));
        if (c.containsKey("ocu_id")) {
            v.put("ocu_id", c.getIntValue("ocu_id"));
        }
        v.put("conversation_openid", c.getString("open_id"));
        if (c.containsKey("graph_id")) {
            v.put("graph_id", c.getString("graph_id"));
        }
        v.put("message_order", "asc");
        return v;
    }

    /** The user's own settings of a conversation: his remark for it (conversation_remark, absent when he set none). */
    private JSONObject settingsOf(JSONObject c, int user) {
        JSONObject settings = new JSONObject();
        settings.put("conversation_id", c.getLongValue("id"));
        JSONObject remarks = c.getJSONObject("remarks");
        settings.put("conversation_remark", remarks == null ? "" : remarks.getString(String.valueOf(user)));
        return settings;
    }

    /** The signed-in user's settings of the listed conversations (ids), or of all of his. */
    private String userSettings(LocalServer.Call call) {
        String ids = call.params.get("ids");
        JSONArray items = new JSONArray();
        for (JSONObject c : conversations.values()) {
            if (c.getJSONArray("user_ids").contains(me(call))
                    && (ids == null || java.util.Arrays.asList(ids.split(",")).contains(String.valueOf(c.getLongValue("id"))))) {
                items.add(settingsOf(c, me(call)));
            }
        }
        return new JSONObject().fluentPut("items", items).toJSONString();
    }

    /** When the signed-in user joined each of the listed conversations (ids), in seconds. */
    private String joinedAt(LocalServer.Call call) {
        JSONArray list = new JSONArray();
        for (String id : call.params.getOrDefault("ids", "").split(",")) {
            JSONObject c = id.trim().matches("\\d{1,18}") ? conversations.get(Long.parseLong(id.trim())) : null;
            if (c != null && c.getJSONArray("user_ids").contains(me(call))) {
                list.add(new JSONObject().fluentPut("conversation_id", c.getLongValue("id"))
                        .fluentPut("join_in_at", c.getJSONObject("joined_at").getLongValue(String.valueOf(me(call)))));
            }
        }
        return new JSONObject().fluentPut("conversations", list).toJSONString();
    }

    /** Sets the signed-in user's remark for the conversation (conversation_remark; empty clears it); his other clients are told by a conversation_user_setting sync. */
    private String remark(LocalServer.Call call, JSONObject conversation) {
        String remark = call.params.get("conversation_remark");
        if (remark == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "conversation_remark is required");
        }
        if (!conversation.containsKey("remarks")) {
            conversation.put("remarks", new JSONObject());
        }
        conversation.getJSONObject("remarks").put(String.valueOf(me(call)), remark.trim());
        JSONObject settings = settingsOf(conversation, me(call));
        JSONObject sync = new JSONObject();
        sync.put("object", "conversation_user_setting");
        sync.put("network_id", server.network().getIntValue("id"));
        sync.put("user_id", me(call));
        sync.put("conversation_id", conversation.getLongValue("id"));
        sync.put("attrs", settings);
        PushBroker.publish(server, me(call), "sync", sync);
        return settings.toJSONString();
    }

    /** The id of the last message the user read in the conversation, as mark_read left it; 0 before. */
    public static long lastRead(JSONObject c, int user) {
        return c.containsKey("last_read") ? c.getJSONObject("last_read").getLongValue(String.valueOf(user)) : 0;
    }

    /** The user has read the conversation of the path's message up to that message (the app sends its last one). */
    private String markRead(LocalServer.Call call) {
        JSONObject m = visibleMessage(server, me(call), conversationId(call));
        if (m == null) {
            throw new LocalServer.Refusal(404, "message_not_found", "no such message");
        }
        JSONObject c = conversations.get(m.getLongValue("conversation_id"));
        if (!c.containsKey("last_read")) {
            c.put("last_read", new JSONObject());
        }
        c.getJSONObject("last_read").put(String.valueOf(me(call)), Math.max(lastRead(c, me(call)), m.getLongValue("id")));
        return "{}";
    }

    /** Messages of the user's conversations after last_seq, plus the missing seqs asked for, oldest first. */
    private String sync(LocalServer.Call call) {
        JSONObject info = call.body == null || call.body.isEmpty() ? null
                : JSON.parseObject(call.body).getJSONObject("req_param");
        info = info == null ? null : info.getJSONObject("messages_info");
        if (info == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "req_param.messages_info is required");
        }
        int lastSeq = info.getIntValue("last_seq");
        Set<Integer> missing = new HashSet<>();
        String missingSeq = info.getString("missing_seq");
        if (missingSeq != null && !missingSeq.isEmpty()) {
            for (String s : missingSeq.split(",")) {
                missing.add(Integer.parseInt(s.trim()));
            }
        }
        int me = me(call);
        JSONArray items = new JSONArray();
        boolean remained = false;
        for (JSONObject m : messages) {
            int seq = m.getIntValue("seq");
            if ((seq > lastSeq || missing.contains(seq))
                    && conversations.get(m.getLongValue("conversation_id")).getJSONArray("user_ids").contains(me)
                    && (!m.containsKey("only_for") || m.getIntValue("only_for") == me)) {
                if (items.size() == PAGE) {
                    remained = true;
                    break;
                }
                items.add(m);
            }
        }
        JSONObject meta = new JSONObject();
        meta.put("remained", remained);
        meta.put("reset_seq", false);
        meta.put("failed_seq", new JSONArray());
        meta.put("server_time", String.valueOf(System.currentTimeMillis()));
        meta.put("upload_log_commands", LogApis.pendingFor(server, me));
        JSONObject page = new JSONObject();
        page.put("items", items);
        page.put("meta", meta);
        JSONObject r = new JSONObject();
        r.put("messages_info", page);
        return r.toJSONString();
    }

    /** The listed conversations (by_list, comma-separated ids) the user is a member of. */
    private String byList(LocalServer.Call call) {
        String list = call.params.get("by_list");
        if (list == null || list.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "by_list is required");
        }
        JSONArray items = new JSONArray();
        for (String id : list.split(",")) {
            JSONObject c = conversations.get(Long.parseLong(id.trim()));
            if (c != null && c.getJSONArray("user_ids").contains(me(call))) {
                items.add(view(c, me(call)));
            }
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        return r.toJSONString();
    }

    /** Stores the text message sent to the conversation; answers with it and the conversation, as a first send does. */
    private String sent(LocalServer.Call call, JSONObject conversation) {
        JSONArray items = new JSONArray();
        items.add(send(call, conversation));
        JSONArray references = new JSONArray();
        references.add(view(conversation, me(call)));
        JSONObject r = new JSONObject();
        r.put("items", items);
        r.put("references", references);
        return r.toJSONString();
    }

    /** Stores the text message sent to the conversation; a reply answers with the message itself. */
    private JSONObject send(LocalServer.Call call, JSONObject conversation) {
        String shareLink = call.params.get("share_link");
        if (shareLink != null) {
            // A link card (what another app shares, a page): its fields as the app reads them back.
            JSONObject link = JSONObject.parseObject(shareLink);
            JSONObject m = post(conversation, me(call), "share_link", null, call.params.get("local_id"));
            for (String field : new String[] {"title", "url", "description", "app_url", "source_id", "source_type"}) {
                m.put(field, link.getString(field));
            }
            m.put("thumbnail_url", link.getString("image_url"));
            return m;
        }
        String body = call.params.get("body");
        String forwarded = call.params.get("forward_msg_ids");
        if ((body == null || body.trim().isEmpty()) && forwarded != null && !forwarded.trim().isEmpty()) {
            body = combined(me(call), forwarded);
        }
        // A file message carries its upload as attached[] ("uploaded_file:<id>", "original_image:<id>", "voice_file:<id>").
        JSONObject file = FileApis.attachment(server, me(call), call.params.get("attached[]"));
        // A group topic started from the "+" panel (interact_message): its interact_body is the circle post it starts.
        if ((body == null || body.trim().isEmpty()) && "interact_message".equals(call.params.get("message_type")) && call.params.get("interact_body") != null) {
            body = CircleApis.topicFromChat(server, me(call), conversation.getLongValue("id"), JSON.parseObject(call.params.get("interact_body")));
        }
        // A graph message carries its graph (graph: a JSON text) in place of a body.
        String graph = call.params.get("graph");
        if ((body == null || body.trim().isEmpty()) && file == null && (graph == null || !"graph_message".equals(call.params.get("message_type")))) {
            throw new LocalServer.Refusal(400, "invalid_request", "body is required");
        }
        String type = call.params.get("message_type");
        JSONObject m = post(conversation, me(call), type != null ? type : file != null && body == null ? file.getString("message_type") : "text_message", body, call.params.get("local_id"));
        if (file != null) {
            file.remove("message_type");
            m.putAll(file);
            FileApis.placed(server, file.getLongValue("file_id"), "conversation_id", String.valueOf(conversation.getLongValue("id")));
        }
        if (graph != null && "graph_message".equals(type)) {
            m.put("graph", JSON.parseObject(graph));
        }
        // A quote, mentions and forwarded messages travel with the message as the app sent them.
        for (String field : new String[] {"reply_to_msg_id", "at_user_ids", "forward_msg_ids"}) {
            if (call.params.get(field) != null && !call.params.get(field).isEmpty()) {
                m.put(field, field.equals("reply_to_msg_id") ? (Object) Long.parseLong(call.params.get(field)) : call.params.get(field));
            }
        }
        // A reply carries the message it quotes (reply_to_msg), which the app reads the quote from.
        messages.stream().filter(x -> m.containsKey("reply_to_msg_id") && x.getLongValue("id") == m.getLongValue("reply_to_msg_id")
                && x.getLongValue("conversation_id") == conversation.getLongValue("id")).findFirst()
                .ifPresent(quoted -> m.put("reply_to_msg", new JSONObject(new LinkedHashMap<>(quoted))));
        CardApis.answer(server, conversation, call.session, m);
        return m;
    }

    /** The message its reply quotes, in the same conversation, or null. */
    private JSONObject quoted(JSONObject reply) {
        return !reply.containsKey("reply_to_msg_id") ? null : messages.stream().filter(x -> x.getLongValue("id") == reply.getLongValue("reply_to_msg_id")
                && x.getLongValue("conversation_id") == reply.getLongValue("conversation_id")).findFirst().orElse(null);
    }

    /** The message that starts the message's reply thread: the one it quotes, and so on up; itself when it quotes none. */
    private JSONObject root(JSONObject m) {
        JSONObject quoted = quoted(m);
        return quoted == null ? m : root(quoted);
    }

    /** The replies of the thread this message starts, oldest first. */
    private List<JSONObject> repliesTo(JSONObject root) {
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m != root && root(m) == root) {
                replies.add(m);
            }
        }
        return replies;
    }

    /** The reply thread of the path's message: its root's id first, then its replies' (ids). */
    private String thread(LocalServer.Call call) {
        JSONObject m = visibleMessage(server, me(call), call.id(0));
        if (m == null) {
            throw new LocalServer.Refusal(404, "message_not_found", "no such message");
        }
        JSONObject root = root(m);
        JSONArray ids = new JSONArray();
        ids.add(root.getLongValue("id"));
        repliesTo(root).forEach(reply -> ids.add(reply.getLongValue("id")));
        return new JSONObject().fluentPut("ids", ids).toJSONString();
    }

    /** The conversation's messages of message_ids (items), each that starts a thread with its number of replies (reply_messages_count). */
    private String replies(LocalServer.Call call, JSONObject conversation) {
        String list = call.params.get("message_ids");
        if (list == null || list.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "message_ids is required");
        }
        JSONArray items = new JSONArray();
        for (String id : list.split(",")) {
            messages.stream().filter(x -> x.getLongValue("id") == Long.parseLong(id.trim())
                    && x.getLongValue("conversation_id") == conversation.getLongValue("id")).findFirst().ifPresent(m -> {
                JSONObject item = new JSONObject(new LinkedHashMap<>(m));
                if (quoted(m) == null) {
                    item.put("reply_messages_count", repliesTo(m).size());
                }
                items.add(item);
            });
        }
        return new JSONObject().fluentPut("items", items).toJSONString();
    }

    /** Revokes the signed-in user's own message: it becomes a revoked_message, and the other members are told (revoke_message). */
    private String revoke(LocalServer.Call call, JSONObject conversation) {
        long id = call.id(1);
        JSONObject m = messages.stream().filter(x -> x.getLongValue("id") == id
                && x.getLongValue("conversation_id") == conversation.getLongValue("id")).findFirst().orElse(null);
        if (m == null) {
            throw new LocalServer.Refusal(404, "message_not_found", "no such message");
        }
        if (m.getIntValue("sender_id") != me(call)) {
            throw new LocalServer.Refusal(403, "forbidden", "only the sender revokes a message");
        }
        m.put("message_type", "revoked_message");
        JSONObject revoked = new JSONObject();
        revoked.put("message_id", id);
        revoked.put("conversation_id", conversation.getLongValue("id"));
        revoked.put("network_id", server.network().getIntValue("id"));
        revoked.put("revoker_id", me(call));
        revoked.put("revoker_type", 0);
        JSONArray list = new JSONArray();
        list.add(revoked);
        for (Object member : conversation.getJSONArray("user_ids")) {
            if ((Integer) member != me(call)) {
                PushBroker.publish(server, (Integer) member, "revoke_message", list);
            }
        }
        return revoked.toJSONString();
    }

    /** A group of the signed-in user and the listed users (direct_to_user_ids), with an optional name and scene template; with one other user, their one-to-one conversation. */
    private String createGroup(LocalServer.Call call) {
        String list = call.params.get("direct_to_user_ids");
        if (list == null || list.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "direct_to_user_ids is required");
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(me(call));
        for (String id : list.split(",")) {
            int userId = Integer.parseInt(id.trim());
            if (user(userId) == null) {
                throw new LocalServer.Refusal(404, "user_not_found", "no such user: " + userId);
            }
            if (!ids.contains(userId)) {
                ids.add(userId);
            }
        }
        // A conversation opened with one colleague is the one-to-one conversation of the two.
        JSONObject c = ids.size() == 2 ? oneToOne(me(call), ids.get(1))
                : newConversation(nextConversationId++, true, call.params.getOrDefault("name", call.params.get("conv_scene_name")), me(call), ids);
        String template = call.params.get("conv_scene_template_id");
        if (template != null && !template.isEmpty() && c.getBooleanValue("is_multi_user")) {
            scenes.apply(c, Long.parseLong(template));
        }
        conversations.put(c.getLongValue("id"), c);
        String body = call.params.get("body");
        JSONArray items = new JSONArray();
        if (body != null && !body.trim().isEmpty()) {
            items.add(post(c, me(call), "text_message", body, call.params.get("local_id")));
        }
        JSONArray references = new JSONArray();
        references.add(view(c, me(call)));
        JSONObject r = new JSONObject();
        r.put("items", items);
        r.put("references", references);
        return r.toJSONString();
    }

    /**
     * Adds the users (user_id[]) to a group; invited into a one-to-one conversation, they make a new group with its two members.
     * The group's messages of message_id[] are shared with them: a system notice (source history_message) names them.
     */
    private String invite(LocalServer.Call call, JSONObject conversation) {
        List<Integer> ids = new ArrayList<>(conversation.getJSONArray("user_ids").toJavaList(Integer.class));
        List<String> history = new ArrayList<>();
        for (String pair : (call.body == null ? "" : call.body).split("&")) {
            String[] kv = java.net.URLDecoder.decode(pair, java.nio.charset.StandardCharsets.UTF_8).split("=", 2);
            if (kv.length == 2 && "message_id[]".equals(kv[0]) && messages.stream().anyMatch(m -> kv[1].trim().equals(m.getString("id"))
                    && m.getLongValue("conversation_id") == conversation.getLongValue("id"))) {
                history.add(kv[1].trim());
            }
            if (kv.length == 2 && "user_id[]".equals(kv[0])) {
                int userId = Integer.parseInt(kv[1].trim());
                if (user(userId) == null) {
                    throw new LocalServer.Refusal(404, "user_not_found", "no such user: " + userId);
                }
                if (!ids.contains(userId)) {
                    ids.add(userId);
                }
            }
        }
        if (ids.size() == conversation.getJSONArray("user_ids").size()) {
            throw new LocalServer.Refusal(400, "invalid_request", "user_id[] names no new member");
        }
        JSONObject group = conversation;
        if (conversation.getBooleanValue("is_multi_user")) {
            List<String> invited = new ArrayList<>();
            ids.subList(conversation.getJSONArray("user_ids").size(), ids.size()).forEach(id -> invited.add(user(id).getString("name")));
            ids.forEach(id -> conversation.getJSONObject("joined_at").putIfAbsent(String.valueOf(id), Instant.now().getEpochSecond()));
            conversation.put("user_ids", ids);
            conversation.put("version", conversation.getIntValue("version") + 1);
            if (!history.isEmpty()) { // the app adds " shared chat history: <n messages>" as the link to them
                JSONObject notice = new JSONObject();
                notice.put("source", "history_message");
                notice.put("history_message_ids", String.join(",", history));
                notice.put("alterText", user(me(call)).getString("name") + " invited " + String.join(", ", invited) + " to the group and");
                // A notice reaches all members, the inviter's clients too.
                PushBroker.publish(server, me(call), "private_message",
                        post(conversation, me(call), "text_message", notice.toJSONString(), null, new JSONObject().fluentPut("system", true)));
            }
        } else {
            group = newConversation(nextConversationId++, true, "", me(call), ids);
            conversations.put(group.getLongValue("id"), group);
        }
        JSONArray items = new JSONArray();
        items.add(view(group, me(call)));
        JSONArray references = new JSONArray();
        for (Integer id : ids) {
            JSONObject u = user(id);
            JSONObject ref = new JSONObject();
            ref.put("type", "user");
            ref.put("id", id);
            ref.put("name", u.getString("name"));
            ref.put("login_name", u.getString("login_name"));
            references.add(ref);
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        r.put("references", references);
        return r.toJSONString();
    }

    /** The groups of the signed-in user that the user of the path is also a member of, as CorporateChat reads them. */
    private String sharedGroups(LocalServer.Call call) {
        int other = (int) call.id(0);
        JSONArray r = new JSONArray();
        for (JSONObject c : conversations.values()) {
            List<Integer> ids = c.getJSONArray("user_ids").toJavaList(Integer.class);
            if (c.getBooleanValue("is_multi_user") && ids.contains(me(call)) && ids.contains(other)) {
                JSONObject g = new JSONObject();
                g.put("id", c.getLongValue("id"));
                g.put("version", c.getIntValue("version"));
                g.put("type", "conversation");
                g.put("is_multi_user", true);
                g.put("name", c.getString("name"));
                g.put("user_count", ids.size());
                g.put("avatar_url", "");
                r.add(g);
            }
        }
        return r.toJSONString();
    }

    /** Renames a group (name); answers with the conversation. */
    private String rename(LocalServer.Call call, JSONObject conversation) {
        String name = call.params.get("name");
        if (!conversation.getBooleanValue("is_multi_user") || name == null || name.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "only a group takes a name, and the name is required");
        }
        conversation.put("name", name.trim());
        conversation.put("version", conversation.getIntValue("version") + 1);
        return view(conversation, me(call)).toJSONString();
    }

    /** A text message the user sends to the conversation from another client of his. */
    public static JSONObject sendAs(LocalServer server, int userId, long conversationId, String body) {
        return sendAs(server, userId, conversationId, "text_message", body);
    }

    public static JSONObject sendAs(LocalServer server, int userId, long conversationId, String type, String body) {
        return sendAs(server, userId, conversationId, type, body, new JSONObject());
    }

    /** A message of this type the user sends from another client, carrying these fields too (a stored file's record, a link's title and address). */
    public static JSONObject sendAs(LocalServer server, int userId, long conversationId, String type, String body, JSONObject fields) {
        ChatApis chat = of(server);
        synchronized (chat) {
            return chat.post(chat.conversations.get(conversationId), userId, type, body, null, fields);
        }
    }

    /** A notification card (body: its articles) from one user to another in their one-to-one conversation, which only the other sees. */
    static JSONObject notify(LocalServer server, int sender, int to, JSONObject body) {
        ChatApis chat = of(server);
        synchronized (chat) {
            JSONObject m = chat.post(chat.oneToOne(sender, to), sender, "notification", body.toJSONString(), null);
            m.put("only_for", to);
            return m;
        }
    }

    /** A combined forward's body, put together here: the messages of the ids (each the user sees), their senders, and whether they come from a group. */
    private String combined(int me, String ids) {
        JSONArray items = new JSONArray();
        Map<Integer, JSONObject> senders = new LinkedHashMap<>();
        JSONObject from = new JSONObject();
        for (String id : ids.split(",")) {
            JSONObject m = visibleMessage(server, me, Long.parseLong(id.trim()));
            if (m == null) {
                throw new LocalServer.Refusal(404, "message_not_found", "no such message: " + id);
            }
            items.add(m);
            JSONObject u = user(m.getIntValue("sender_id"));
            JSONObject sender = new JSONObject();
            sender.put("id", u.getIntValue("id"));
            sender.put("name", u.getString("name"));
            sender.put("avatarUrl", u.getString("avatar_url"));
            senders.put(u.getIntValue("id"), sender);
            from.put("multi", conversations.get(m.getLongValue("conversation_id")).getBooleanValue("is_multi_user"));
        }
        JSONObject body = new JSONObject();
        body.put("forward_from_conv_info", from);
        body.put("forward_senders", new ArrayList<>(senders.values()));
        body.put("body_text", items);
        return body.toJSONString();
    }

    /** The message, when it is in one of the user's conversations; null otherwise. */
    static JSONObject visibleMessage(LocalServer server, int user, long id) {
        ChatApis chat = of(server);
        synchronized (chat) {
            for (JSONObject m : chat.messages) {
                JSONObject c = chat.conversations.get(m.getLongValue("conversation_id"));
                if (m.getLongValue("id") == id && c != null && c.getJSONArray("user_ids").contains(user)) {
                    return m;
                }
            }
            return null;
        }
    }

    static ChatApis of(LocalServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** The messages the server holds, oldest first, and the conversations, as tests read them. */
    public static List<JSONObject> messages(LocalServer server) {
        ChatApis chat;
        synchronized (BY_SERVER) {
            chat = BY_SERVER.get(server);
        }
        synchronized (chat) {
            return new ArrayList<>(chat.messages);
        }
    }

    public static List<JSONObject> conversations(LocalServer server) {
        ChatApis chat;
        synchronized (BY_SERVER) {
            chat = BY_SERVER.get(server);
        }
        synchronized (chat) {
            return new ArrayList<>(chat.conversations.values());
        }
    }
}
