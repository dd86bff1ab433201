/*
 * Stand-in for the app's own server (not available): group chat management (announcement,
 * admins and hand-over, bans, invite confirmation, admin-only renaming, break-up, removing
 * members, mute, sticky, groups saved to contacts, the group QR code, the group's cloud space,
 * to-dos set on its announcements). Registered on LocalServer
 * at its start, after ChatApis. The settings live on ChatApis's conversations, which ChatApis's
 * view shows; a group's admins are its creator until changed.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupChatApis {
    private final ChatApis chat;
    /** The version of the users' sticky lists, raised at each change. */
    private int stickyVersion;
    /** The groups' to-dos set on their announcements, oldest first; each keeps its members' replies (user id to opType). */
    private final List<JSONObject> agencies = new ArrayList<>();

    private GroupChatApis(ChatApis chat) {
        this.chat = chat;
    }

    static void register(LocalServer server) {
        GroupChatApis g = new GroupChatApis(ChatApis.of(server));
        g.chat.groupChat = g;
        g.chat.serve(server, "GET /api/v1/conversations/*/notice", call -> g.notice(g.group(call)).toJSONString());
        g.chat.serve(server, "PUT /api/v1/conversations/*/notice", g::announce);
        g.chat.serve(server, "POST /api/v1/conversations/*/group_chat_admins", call -> g.admins(call, true));
        g.chat.serve(server, "DELETE /api/v1/conversations/*/group_chat_admins", call -> g.admins(call, false));
        g.chat.serve(server, "POST /api/v1/conversations/*/set_new_admin", g::handOver);
        g.chat.serve(server, "POST /groupchat/api/v2/group/conversation/changeAdmin", g::changeAdmin);
        g.chat.serve(server, "PUT /api/v1/conversations/*/prohibited", call -> g.flag(call, "prohibited"));
        g.chat.serve(server, "PUT /api/v1/conversations/*/invite_confirm", call -> g.flag(call, "invite_confirm"));
        g.chat.serve(server, "PUT /api/v1/conversations/*/only_admin_change_name", call -> g.flag(call, "only_admin_change_name"));
        g.chat.serve(server, "POST /api/v1/conversations/*/prohibited_users", g::ban);
        g.chat.serve(server, "DELETE /api/v1/conversations/*/users/by_user_ids", call -> g.remove(call, call.params.get("user_ids")));
        g.chat.serve(server, "DELETE /api/v1/conversations/*/users/*", call -> g.remove(call, call.parts[1]));
        g.chat.serve(server, "DELETE /api/v1/conversations/break_up_conv/*", g::breakUp);
        g.chat.serve(server, "PUT /api/v1/conversations/*/setting", g::remind);
        g.chat.serve(server, "POST /api/v1/conversations/sticky/update", g::sticky);
        g.chat.serve(server, "GET /api/v1/conversations/sticky/current", call -> g.sticky(ChatApis.me(call)).toJSONString());
        g.chat.serve(server, "GET /api/v1/users/current/conversations", g::savedGroups);
        g.chat.serve(server, "POST /api/v1/users/current/conversations", call -> g.save(call, Long.parseLong(call.params.get("id")), true));
        g.chat.serve(server, "DELETE /api/v1/users/current/conversations/*", call -> g.save(call, call.id(0), false));
        g.chat.serve(server, "GET /qr_conversation/get_qrcode", g::qrCode);
        g.chat.serve(server, "PUT /api/v1/conversations/*/conv_space", call -> g.cloudSpace(call, "conv_space"));
        g.chat.serve(server, "PUT /api/v1/conversations/*/auto_sync", call -> g.cloudSpace(call, "auto_sync"));
        g.chat.serve(server, "POST /groupchat/api/v2/group/agency/add", g::addAgency);
        g.chat.serve(server, "GET /groupchat/api/v2/group/agency/list", g::agencies);
        g.chat.serve(server, "POST /groupchat/api/v2/group/agency/reply", g::replyAgency);
        g.chat.serve(server, "POST /groupchat/api/v2/group/agency/rollback", call -> g.closeAgency(call, "revoked"));
        g.chat.serve(server, "POST /groupchat/api/v2/group/agency/del", call -> g.closeAgency(call, "deleted"));
    }

    /** An admin turns the group's cloud space (conv_space) or its files' sync to it (auto_sync, while the space is on) on or off. */
    private String cloudSpace(LocalServer.Call call, String name) {
        JSONObject c = administered(call, call.id(0));
        String value = call.params.get(name);
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " must be true or false");
        }
        if ("auto_sync".equals(name) && !c.getBooleanValue("conv_space")) {
            throw new LocalServer.Refusal(400, "invalid_request", "the group's cloud space is off");
        }
        c.put(name, Boolean.parseBoolean(value));
        if ("conv_space".equals(name) && !c.getBooleanValue(name)) {
            c.put("auto_sync", false);
        }
        c.put("version", c.getIntValue("version") + 1);
        return new JSONObject().fluentPut("code", 200).fluentPut("data", chat.view(c, ChatApis.me(call))).toJSONString();
    }

    /** A to-do as ChatUpComing reads it, for one member: his reply (rStatus, 0 before he answers) and how many completed it (ansNumber). */
    private static JSONObject agencyFor(JSONObject agency, int user) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(agency));
        JSONObject replies = (JSONObject) v.remove("replies");
        v.put("rStatus", replies.getIntValue(String.valueOf(user)));
        v.put("ansNumber", replies.values().stream().filter(op -> Integer.valueOf(1).equals(op)).count());
        v.put("status", "open".equals(v.remove("state")) ? 0 : 1);
        return v;
    }

    private static String ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString();
    }

    /** An admin sets the group's announcement (messageId, content) as a to-do for its members. */
    private String addAgency(LocalServer.Call call) {
        JSONObject c = administered(call, Long.parseLong(call.params.get("conversationId")));
        long messageId = Long.parseLong(call.params.get("messageId"));
        JSONObject notice = ChatApis.visibleMessage(chat.server(), ChatApis.me(call), messageId);
        if (notice == null || notice.getLongValue("conversation_id") != c.getLongValue("id") || !"notice_message".equals(notice.getString("message_type"))) {
            throw new LocalServer.Refusal(400, "invalid_request", "messageId is not an announcement of the group");
        }
        for (JSONObject a : agencies) {
            if (a.getLongValue("messageId") == messageId && "open".equals(a.getString("state"))) {
                return ok(agencyFor(a, ChatApis.me(call)));
            }
        }
        JSONObject a = new JSONObject();
        a.put("id", agencies.size() + 1L);
        a.put("conversationId", c.getLongValue("id"));
        a.put("messageId", messageId);
        a.put("content", call.params.getOrDefault("content", notice.getString("body")));
        a.put("createTime", System.currentTimeMillis());
        a.put("gtype", Integer.parseInt(call.params.getOrDefault("gtype", "0")));
        a.put("userId", ChatApis.me(call));
        a.put("state", "open");
        a.put("replies", new JSONObject());
        agencies.add(a);
        return ok(agencyFor(a, ChatApis.me(call)));
    }

    /** The group's open to-dos set since the member joined (conversationId, joinTime in ms, 0 for all). */
    private String agencies(LocalServer.Call call) {
        JSONObject c = group(call, Long.parseLong(call.params.get("conversationId")));
        long since = Long.parseLong(call.params.getOrDefault("joinTime", "0"));
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (JSONObject a : agencies) {
            if (a.getLongValue("conversationId") == c.getLongValue("id") && "open".equals(a.getString("state")) && a.getLongValue("createTime") >= since) {
                list.add(agencyFor(a, ChatApis.me(call)));
            }
        }
        return ok(list);
    }

    /** The to-do of the id (groupAgencyId), in a group of the signed-in user. */
    private JSONObject agency(LocalServer.Call call) {
        String id = call.params.get("groupAgencyId");
        for (JSONObject a : agencies) {
            if (String.valueOf(a.getLongValue("id")).equals(id)) {
                group(call, a.getLongValue("conversationId"));
                return a;
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such to-do");
    }

    /** A member answers a to-do (groupAgencyId, opType: 1 done, 99 no longer to be done); a revoked one takes only 99. */
    private String replyAgency(LocalServer.Call call) {
        JSONObject a = agency(call);
        String op = call.params.get("opType");
        if (!"1".equals(op) && !"99".equals(op)) {
            throw new LocalServer.Refusal(400, "invalid_request", "opType must be 1 or 99");
        }
        if ("1".equals(op) && !"open".equals(a.getString("state"))) {
            throw new LocalServer.Refusal(403, "20020", "The to-do was withdrawn");
        }
        a.getJSONObject("replies").put(String.valueOf(ChatApis.me(call)), Integer.parseInt(op));
        return ok(agencyFor(a, ChatApis.me(call)));
    }

    /** An admin withdraws or deletes a to-do of his group (groupAgencyId). */
    private String closeAgency(LocalServer.Call call, String state) {
        JSONObject a = agency(call);
        administered(call, a.getLongValue("conversationId"));
        a.put("state", state);
        return ok(agencyFor(a, ChatApis.me(call)));
    }

    /** The to-dos the server holds, oldest first, each with its state and its members' replies, as tests read them. */
    public static List<JSONObject> agencies(LocalServer server) {
        ChatApis chat = ChatApis.of(server);
        synchronized (chat) {
            return new ArrayList<>(chat.groupChat.agencies);
        }
    }

    /** The group of the path (its first '*'), of which the signed-in user is a member. */
    private JSONObject group(LocalServer.Call call) {
        return group(call, call.id(0));
    }

    private JSONObject group(LocalServer.Call call, long id) {
        JSONObject c = chat.member(call, id);
        if (!c.getBooleanValue("is_multi_user")) {
            throw new LocalServer.Refusal(400, "invalid_request", "not a group");
        }
        return c;
    }

    /** The group's admins: its creator until they are changed. */
    static List<Integer> admins(JSONObject c) {
        if (!c.containsKey("group_chat_admin_ids")) {
            List<Integer> admins = new ArrayList<>();
            admins.add(c.getIntValue("creator_id"));
            c.put("group_chat_admin_ids", admins);
        }
        return c.getJSONArray("group_chat_admin_ids").toJavaList(Integer.class);
    }

    /** The group of the path, when the signed-in user is one of its admins; 403 otherwise. */
    private JSONObject administered(LocalServer.Call call, long id) {
        JSONObject c = group(call, id);
        if (!admins(c).contains(ChatApis.me(call))) {
            throw new LocalServer.Refusal(403, "forbidden", "only an admin of the group may do this");
        }
        return c;
    }

    private JSONObject notice(JSONObject c) {
        JSONObject notice = c.getJSONObject("notice");
        JSONObject r = new JSONObject();
        r.put("body", notice == null ? "" : notice.getString("body"));
        if (notice != null) {
            r.put("notice_id", notice.getLongValue("message_id"));
            r.put("sender_id", notice.getIntValue("sender_id"));
            r.put("updated_at", notice.getString("updated_at"));
        }
        JSONObject last = c.getJSONObject("last_message");
        r.put("last_message_id", last == null ? null : last.getLongValue("id"));
        return r;
    }

    /** Sets the announcement (notice_text; empty clears it): posted to the group as a notice_message, which answers. */
    private String announce(LocalServer.Call call) {
        JSONObject c = administered(call, call.id(0));
        String text = call.params.get("notice_text");
        if (text == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "notice_text is required");
        }
        JSONObject m = chat.post(c, ChatApis.me(call), "notice_message", text, null);
        if (text.trim().isEmpty()) {
            c.remove("notice");
        } else {
            JSONObject notice = new JSONObject();
            notice.put("message_id", m.getLongValue("id"));
            notice.put("body", text);
            notice.put("sender_id", ChatApis.me(call));
            notice.put("updated_at", m.getString("created_at"));
            c.put("notice", notice);
        }
        return m.toJSONString();
    }

    /** Adds or removes admins (user_ids, comma-separated members); answers with the admins. */
    private String admins(LocalServer.Call call, boolean add) {
        JSONObject c = administered(call, call.id(0));
        Set<Integer> admins = new LinkedHashSet<>(admins(c));
        for (int id : members(c, call.params.get("user_ids"))) {
            if (add) {
                admins.add(id);
            } else if (id != c.getIntValue("creator_id")) {
                admins.remove(id);
            }
        }
        c.put("group_chat_admin_ids", new ArrayList<>(admins));
        return JSONArray.toJSONString(admins);
    }

    /** Hands the group over to a member (user_id): he becomes its owner and admin in place of the signed-in owner. */
    private String handOver(LocalServer.Call call) {
        JSONObject c = group(call, call.id(0));
        if (c.getIntValue("creator_id") != ChatApis.me(call)) {
            throw new LocalServer.Refusal(403, "forbidden", "only the owner hands the group over");
        }
        int to = members(c, call.params.get("user_id")).get(0);
        List<Integer> admins = admins(c);
        admins.remove((Integer) ChatApis.me(call));
        if (!admins.contains(to)) {
            admins.add(0, to);
        }
        c.put("group_chat_admin_ids", admins);
        c.put("creator_id", to);
        c.put("version", c.getIntValue("version") + 1);
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** The group's pending items follow its new admin (userId, conversationId); they are not kept here, so this only checks the hand-over was made. */
    private String changeAdmin(LocalServer.Call call) {
        JSONObject c = chat.member(call, Long.parseLong(call.params.get("conversationId")));
        if (c.getIntValue("creator_id") != Integer.parseInt(call.params.get("userId"))) {
            throw new LocalServer.Refusal(400, "invalid_request", "userId is not the group's owner");
        }
        return "{\"code\":200}";
    }

    /** Sets one of the group's switches (prohibited, invite_confirm, only_admin_change_name) from its parameter. */
    private String flag(LocalServer.Call call, String name) {
        JSONObject c = administered(call, call.id(0));
        String value = call.params.get(name);
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " must be true or false");
        }
        c.put(name, Boolean.parseBoolean(value));
        c.put("version", c.getIntValue("version") + 1);
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** Bans members from posting or lifts it (user_ids, prohibited); answers with the banned members. */
    private String ban(LocalServer.Call call) {
        JSONObject c = administered(call, call.id(0));
        Set<Integer> banned = new LinkedHashSet<>(c.containsKey("prohibited_user_ids")
                ? c.getJSONArray("prohibited_user_ids").toJavaList(Integer.class) : new ArrayList<>());
        boolean ban = Boolean.parseBoolean(call.params.get("prohibited"));
        for (int id : members(c, call.params.get("user_ids"))) {
            if (ban && admins(c).contains(id)) {
                throw new LocalServer.Refusal(400, "invalid_request", "an admin cannot be banned");
            }
            if (ban) {
                banned.add(id);
            } else {
                banned.remove(id);
            }
        }
        c.put("prohibited_user_ids", new ArrayList<>(banned));
        c.put("version", c.getIntValue("version") + 1);
        JSONObject r = new JSONObject();
        r.put("prohibited_user_ids", banned);
        return r.toJSONString();
    }

    /** Removes members (comma-separated ids) from the group; answers with the group. */
    private String remove(LocalServer.Call call, String ids) {
        JSONObject c = administered(call, call.id(0));
        List<Integer> users = c.getJSONArray("user_ids").toJavaList(Integer.class);
        for (int id : members(c, ids)) {
            if (id == c.getIntValue("creator_id")) {
                throw new LocalServer.Refusal(400, "invalid_request", "the owner cannot be removed");
            }
            users.remove((Integer) id);
        }
        c.put("user_ids", users);
        c.put("version", c.getIntValue("version") + 1);
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** The owner breaks the group up: it is gone for every member. */
    private String breakUp(LocalServer.Call call) {
        JSONObject c = group(call, call.id(0));
        if (c.getIntValue("creator_id") != ChatApis.me(call)) {
            throw new LocalServer.Refusal(403, "forbidden", "only the owner breaks the group up");
        }
        chat.conversations.remove(c.getLongValue("id"));
        return "{}";
    }

    /** The signed-in user's notifications of the conversation (remind true or false). */
    private String remind(LocalServer.Call call) {
        JSONObject c = chat.member(call, call.id(0));
        String remind = call.params.get("remind");
        if (!"true".equals(remind) && !"false".equals(remind)) {
            throw new LocalServer.Refusal(400, "invalid_request", "remind must be true or false");
        }
        mark(c, "muted_by", ChatApis.me(call), !Boolean.parseBoolean(remind));
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** Adds the user to the conversation's list of this name (muted_by, sticky_by, saved_by) or takes him off it. */
    private static void mark(JSONObject c, String list, int user, boolean on) {
        Set<Integer> users = new LinkedHashSet<>(c.containsKey(list) ? c.getJSONArray(list).toJavaList(Integer.class) : new ArrayList<>());
        if (on) {
            users.add(user);
        } else {
            users.remove(user);
        }
        c.put(list, new ArrayList<>(users));
    }

    /** The user's conversations that have him on their list of this name. */
    private List<JSONObject> marked(String list, int user) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : chat.conversations.values()) {
            if (c.containsKey(list) && c.getJSONArray(list).contains(user) && c.getJSONArray("user_ids").contains(user)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Pins the conversation to the top of the user's list or unpins it (conversation_id, flag). */
    private String sticky(LocalServer.Call call) {
        JSONObject c = chat.member(call, Long.parseLong(call.params.get("conversation_id")));
        mark(c, "sticky_by", ChatApis.me(call), Boolean.parseBoolean(call.params.get("flag")));
        stickyVersion++;
        return sticky(ChatApis.me(call)).toJSONString();
    }

    private JSONObject sticky(int user) {
        JSONObject list = new JSONObject();
        list.put("version", stickyVersion);
        List<Long> ids = new ArrayList<>();
        for (JSONObject c : marked("sticky_by", user)) {
            ids.add(c.getLongValue("id"));
        }
        list.put("data", ids);
        JSONObject r = new JSONObject();
        r.put("sticky_conversation", list);
        return r;
    }

    private String savedGroups(LocalServer.Call call) {
        JSONArray items = new JSONArray();
        for (JSONObject c : marked("saved_by", ChatApis.me(call))) {
            items.add(chat.view(c, ChatApis.me(call)));
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        r.put("references", new JSONArray());
        return r.toJSONString();
    }

    private String save(LocalServer.Call call, long id, boolean save) {
        mark(group(call, id), "saved_by", ChatApis.me(call), save);
        return "{}";
    }

    /** The group's QR code (conversation_id): a PNG of the link that invites to it, drawn with zxing. */
    private String qrCode(LocalServer.Call call) {
        JSONObject c = group(call, Long.parseLong(call.params.get("conversation_id")));
        String link = "http://" + call.header("Host") + "/qr_conversation/join?conversation_id=" + c.getLongValue("id")
                + "&inviter_id=" + ChatApis.me(call);
        return call.raw(QrApis.png(link), "image/png");
    }

    /** The comma-separated ids, each a member of the group; 400 otherwise. */
    private static List<Integer> members(JSONObject c, String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "user ids are required");
        }
        List<Integer> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            int userId = Integer.parseInt(id.trim());
            if (!c.getJSONArray("user_ids").contains(userId)) {
                throw new LocalServer.Refusal(400, "invalid_request", "not a member: " + userId);
            }
            list.add(userId);
        }
        return list;
    }
}
