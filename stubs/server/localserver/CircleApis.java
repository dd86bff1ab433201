/*
 * Stand-in for the app's own server (not available): the work circle and favourites jobs. Registered on LocalServer at its start.
 * The circle's groups, first posts and favourites come from circle.json. Posts are kept in memory with ids
 * issued here; a user sees the posts of public groups and of groups they belong to, newest first, paged with
 * older_than/newer_than/limit, in the references/items/meta form MessageParser4 reads. Likes and favourites are
 * kept per user; favourites are listed in the references/items form MessageCollectionApi reads. A new
 * circle group (its creator its one member) joins the groups in memory. It searches the posts a user sees
 * (search/in_group), and lists and completes the network's topics (circle.json); a post's topics (circle.json's
 * topic ids) go with its thread, and a topic lists the posts about it (about_topic). A post keeps the files it is
 * created with (attached[], FileApis' uploads, in the order sent); a thread (in_thread) and the posts of one sender
 * (from_user/personal/<id>, from_user/current) are served from the posts held, as the user may see them. A reply
 * (replied_to_id) goes to the group and thread of the post it answers; a thread's replies go with its starter
 * (threaded_extended), and the feeds list thread starters only. A colleague's like of a post and his reply to it are
 * told to its sender by the circle-news official account (OcuApis). A post names its topics (topic[], made where new);
 * topics are made (POST topics) and a thread's set (add_topics); a topic's files are its posts' files. A poll, task or
 * event post keeps its module as its composer describes it (story's app_name and properties), with the url its
 * actions post to: a vote (mmodules/<id>, each user's choice kept), an event's answer, a task's check item or its
 * sender's changes (mini_tasks/<id>). A post or reply is deleted by its sender or its group's admin; the favourite
 * posts (bookmarked_by/current) are the user's circle favourites; posts are reported for one of circle.json's
 * reasons; an uploaded picture becomes the user's circle background. A group chat's topic (its interact_message,
 * from ChatApis) is a post that names its conversation, listed to the chat's members (in_conv), not in the
 * feeds. Groups list with has_joined; their members (admins from circle.json or the creator) are listed, added,
 * removed, and join and leave; an admin renames and deletes a group.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class CircleApis {
    private static final Map<LocalServer, CircleApis> BY_SERVER = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private final LocalServer server;
    private final JSONArray groups;
    private final JSONArray topics;
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> favorites = new ArrayList<>();
    /** The topic ids of each post, by post id. */
    private final Map<Integer, JSONArray> topicsOf = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicInteger nextMessage = new AtomicInteger(1);
    private final AtomicInteger nextFavorite = new AtomicInteger(1);
    /** The ids of poll, task and event modules and of tasks' check items. */
    private final AtomicInteger nextModule = new AtomicInteger(1);
    private final JSONArray reasons;
    private final List<JSONObject> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    private CircleApis(LocalServer server) {
        this.server = server;
        JSONObject data = LocalServer.load("circle.json");
        groups = data.getJSONArray("groups");
        topics = data.getJSONArray("topics");
        reasons = data.getJSONArray("report_reasons");
        for (Object o : data.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            JSONObject p = post(m.getIntValue("sender_id"), m.getIntValue("group_id"), 0, m.getString("body"), true, m.getString("created_at"));
            if (m.containsKey("topics")) {
                topicsOf.put(p.getIntValue("id"), m.getJSONArray("topics"));
            }
        }
        for (Object o : data.getJSONArray("favorites")) {
            JSONObject f = (JSONObject) ((JSONObject) o).clone();
            f.put("id", nextFavorite.getAndIncrement());
            JSONObject m = message(f.getIntValue("message_id"));
            f.put("sender_id", m.getIntValue("sender_id"));
            f.put("source_type", "thread");
            f.put("source_id", String.valueOf(m.getIntValue("id")));
            f.put("app_type", "update");
            favorites.add(f);
        }
    }

    static void register(LocalServer server) {
        CircleApis api = new CircleApis(server);
        BY_SERVER.put(server, api);
        server.serve("GET /api/v1/messages", call -> api.feed(call, null));
        server.serve("GET /api/v1/messages/following", call -> api.feed(call, null));
        server.serve("GET /api/v1/messages/in_group/*", call -> api.feed(call, (int) call.id(0)));
        server.serve("GET /api/v1/messages/in_thread/*", call -> api.thread(call, (int) call.id(0)));
        server.serve("GET /api/v1/messages/from_user/current", call -> api.postsOf(call, call.session.user.getIntValue("id")));
        server.serve("GET /api/v1/messages/from_user/personal/*", call -> api.postsOf(call, (int) call.id(0)));
        server.serve("GET /api/v1/messages/about_topic/*", call -> api.aboutTopic(call, (int) call.id(0)));
        server.serve("GET /api/v1/messages/in_conv/*", call -> api.inConversation(call, call.id(0)));
        server.serve("POST /api/v1/messages", api::create);
        server.serve("POST /api/v1/messages/liked_by/current", call -> api.like(call, true));
        server.serve("DELETE /api/v1/messages/liked_by/current", call -> api.like(call, false));
        server.serve("GET /api/v1/messages/favorite/current", api::favorites);
        server.serve("POST /api/v1/messages/favorite/current", api::addFavorite);
        server.serve("DELETE /api/v1/messages/favorite/current", api::deleteFavorite);
        server.serve("POST /api/v1/messages/favorite/multi", api::addFavorites);
        server.serve("DELETE /api/v1/messages/favorite/multi", api::deleteFavorites);
        server.serve("POST /api/v1/groups", api::createGroup);
        server.serve("GET /api/v1/search/in_group", api::search);
        server.serve("GET /api/v1/topics", api::topics);
        server.serve("GET /api/v1/autocomplete", api::topicsNamed);
        server.serve("POST /api/v1/topics", api::createTopic);
        server.serve("POST /api/v1/threads/*/add_topics", call -> api.threadTopics(call, (int) call.id(0)));
        server.serve("GET /api/v1/topics/*/uploaded_files", call -> api.topicFiles(call, (int) call.id(0)));
        server.serve("DELETE /api/v1/messages/*", call -> api.delete(call, (int) call.id(0)));
        server.serve("GET /api/v1/messages/bookmarked_by/current", api::favoritePosts);
        server.serve("GET /api/v1/mmodules/*", call -> api.moduleShown(call, (int) call.id(0)));
        server.serve("POST /api/v1/mmodules/*", call -> api.moduleAction(call, (int) call.id(0)));
        server.serve("POST /api/v1/mini_tasks/*", call -> api.taskAction(call, (int) call.id(0)));
        server.serve("GET /api/v1/reports/reasons", api::reportReasons);
        server.serve("POST /api/v1/reports", api::report);
        server.serve("POST /api/v1/photos/workcircle_background", api::background);
        server.serve("GET /api/v1/groups", api::groupList);
        server.serve("GET /api/v1/groups/*/all_members", call -> api.members(call, (int) call.id(0)));
        server.serve("POST /api/v1/groups/*/members", call -> api.addMembers(call, (int) call.id(0)));
        server.serve("DELETE /api/v1/groups/*/members", call -> api.leave(call, (int) call.id(0)));
        server.serve("DELETE /api/v1/groups/*/members/*", call -> api.removeMember(call, (int) call.id(0), (int) call.id(1)));
        server.serve("PUT /api/v1/groups/*", call -> api.rename(call, (int) call.id(0)));
        server.serve("DELETE /api/v1/groups/*", call -> api.deleteGroup(call, (int) call.id(0)));
    }

    /** The circle state a running server holds, for tests to read what it received. */
    public static CircleApis of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** The groups a user belongs to (every public group too), in the joined_groups form UserInfoParser reads. */
    static JSONArray joinedGroups(LocalServer server, JSONObject user) {
        JSONArray joined = new JSONArray();
        for (Object o : new ArrayList<Object>(of(server).groups)) {
            JSONObject g = (JSONObject) o;
            if (isMember(g, user.getIntValue("id"))) {
                JSONObject j = new JSONObject();
                j.put("id", g.getIntValue("id"));
                j.put("name", g.getString("name"));
                j.put("type", "group");
                j.put("public", g.getBooleanValue("public_group"));
                j.put("main", g.getBooleanValue("main"));
                j.put("limit_post", false);
                j.put("limit_post_reply", false);
                j.put("display_order", g.getIntValue("id"));
                j.put("can_post_user_ids", new JSONArray());
                joined.add(j);
            }
        }
        return joined;
    }

    private static boolean isMember(JSONObject group, int userId) {
        JSONArray members = group == null ? null : group.getJSONArray("members");
        return group != null && (group.getBooleanValue("public_group") || (members != null && members.contains(userId)));
    }

    /** A new circle group with its creator as the one member; answered as a one-element list of the group. */
    private String createGroup(LocalServer.Call call) {
        String name = call.params.get("name");
        if (name == null || name.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "name is required");
        }
        synchronized (groups) {
            int id = 0;
            for (Object o : groups) {
                id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            }
            JSONObject g = new JSONObject();
            g.put("id", id + 1);
            g.put("name", name.trim());
            g.put("public_group", "true".equals(call.params.get("public")));
            g.put("main", false);
            g.put("members", new JSONArray(new ArrayList<Object>(List.of(call.session.user.getIntValue("id")))));
            g.put("admins", new JSONArray(new ArrayList<Object>(List.of(call.session.user.getIntValue("id")))));
            groups.add(g);
            JSONObject r = (JSONObject) g.clone();
            r.remove("members");
            r.remove("admins");
            r.put("type", "group");
            r.put("members_count", 1);
            r.put("created_at", java.time.Instant.now().toString());
            return new JSONArray(new ArrayList<Object>(List.of(r))).toJSONString();
        }
    }

    private JSONObject group(int id) {
        for (Object o : groups) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject message(int id) {
        synchronized (messages) {
            for (JSONObject m : messages) {
                if (m.getIntValue("id") == id) {
                    return m;
                }
            }
        }
        throw new LocalServer.Refusal(404, "message_not_found", "message does not exist");
    }

    /** A message the user may see: its group must be public or joined. */
    private JSONObject visibleMessage(LocalServer.Call call, String id) {
        int messageId;
        try {
            messageId = Integer.parseInt(String.valueOf(id));
        } catch (NumberFormatException e) {
            throw new LocalServer.Refusal(400, "invalid_request", "message_id is required");
        }
        JSONObject m = message(messageId);
        if (!isMember(group(m.getIntValue("group_id")), call.session.user.getIntValue("id"))) {
            throw new LocalServer.Refusal(404, "message_not_found", "message does not exist");
        }
        return m;
    }

    private static JSONObject attribute() {
        JSONObject a = new JSONObject();
        a.put("count", 0);
        a.put("ids", new JSONArray());
        return a;
    }

    /** A post of its own thread (threadId 0), or a reply in the thread threadId. */
    private JSONObject post(int senderId, int groupId, int threadId, String text, boolean forwardable, String createdAt) {
        int id = nextMessage.getAndIncrement();
        JSONObject body = new JSONObject();
        body.put("plain", text);
        body.put("rich", text);
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("thread_id", threadId == 0 ? id : threadId);
        m.put("group_id", groupId);
        m.put("sender_id", senderId);
        m.put("app_type", "update");
        m.put("type", "message");
        m.put("body", body);
        m.put("forwardable", forwardable);
        m.put("created_at", createdAt);
        m.put("liked_by", attribute());
        m.put("dis_liked_by", attribute());
        m.put("bookmarked_by", attribute());
        m.put("attachments", new JSONArray());
        synchronized (messages) {
            messages.add(m);
        }
        return m;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).withNano(0).format(TIME);
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " must be a number");
        }
    }

    /** Thread starters the user may see (of one group, or all), newest first, paged by id. */
    private String feed(LocalServer.Call call, Integer groupId) {
        int userId = call.session.user.getIntValue("id");
        if (groupId != null && (group(groupId) == null || !isMember(group(groupId), userId))) {
            throw new LocalServer.Refusal(403, "forbidden", "not a member of this group");
        }
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int newerThan = intParam(call.params, "newer_than", 0);
        int limit = intParam(call.params, "limit", 20);
        List<JSONObject> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject m = messages.get(i);
                int id = m.getIntValue("id");
                if (id < olderThan && id > newerThan && id == m.getIntValue("thread_id") && isMember(group(m.getIntValue("group_id")), userId)
                        && (groupId == null || groupId == m.getIntValue("group_id")) && !m.containsKey("conversation_id")) {
                    page.add(m);
                }
            }
        }
        return messageList(page, userId).toJSONString();
    }

    /** The posts of one sender that the user may see, newest first, paged by id (older_than, limit). */
    private String postsOf(LocalServer.Call call, int senderId) {
        int userId = call.session.user.getIntValue("id");
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int limit = intParam(call.params, "limit", 20);
        List<JSONObject> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject m = messages.get(i);
                if (m.getIntValue("sender_id") == senderId && m.getIntValue("id") < olderThan
                        && m.getIntValue("id") == m.getIntValue("thread_id") && isMember(group(m.getIntValue("group_id")), userId)) {
                    page.add(m);
                }
            }
        }
        return messageList(page, userId).toJSONString();
    }

    /**
     * A topic started in a group chat (ChatApis's interact_message): a post of the main group that names its
     * conversation; the chat's topics list it, the feeds don't. The chat message's body links to its thread
     * (key create_a_topic, data {app_url, web_url}), as the chat opens it.
     */
    static String topicFromChat(LocalServer server, int senderId, long conversationId, JSONObject post) {
        if (post == null || post.getString("body") == null || post.getString("body").trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "the topic's body is empty");
        }
        CircleApis circle = of(server);
        int main = -1;
        for (Object g : circle.groups) {
            main = ((JSONObject) g).getBooleanValue("main") ? ((JSONObject) g).getIntValue("id") : main;
        }
        JSONObject m = circle.post(senderId, main, 0, post.getString("body"), true, now());
        m.put("conversation_id", conversationId);
        JSONObject link = new JSONObject();
        link.put("app_url", "native://showThread?" + m.getIntValue("id"));
        link.put("web_url", "#groups/" + main + "/threads/show?thread_id=" + m.getIntValue("id"));
        JSONObject told = new JSONObject();
        told.put("key", "create_a_topic");
        told.put("data", link.toJSONString());
        return told.toJSONString();
    }

    /** The topics of a group chat the user is in (in_conv), newest first, paged by id (older_than, limit). */
    private String inConversation(LocalServer.Call call, long conversationId) {
        int userId = call.session.user.getIntValue("id");
        if (ChatApis.conversations(server).stream().noneMatch(c -> c.getLongValue("id") == conversationId && c.getJSONArray("user_ids").contains(userId))) {
            throw new LocalServer.Refusal(403, "forbidden", "not a member of this conversation");
        }
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int limit = intParam(call.params, "limit", 20);
        List<JSONObject> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject m = messages.get(i);
                if (m.getLongValue("conversation_id") == conversationId && m.getIntValue("id") < olderThan && m.getIntValue("id") == m.getIntValue("thread_id")) {
                    page.add(m);
                }
            }
        }
        return messageList(page, userId).toJSONString();
    }

    /** A thread the user may see: its starter, with its replies (messageList). */
    private String thread(LocalServer.Call call, int threadId) {
        List<JSONObject> one = new ArrayList<>();
        one.add(visibleMessage(call, String.valueOf(threadId)));
        return messageList(one, call.session.user.getIntValue("id")).toJSONString();
    }

    /** The posts the user may see about this topic, newest first. */
    private String aboutTopic(LocalServer.Call call, int topicId) {
        int userId = call.session.user.getIntValue("id");
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int limit = intParam(call.params, "limit", 20);
        List<JSONObject> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject m = messages.get(i);
                JSONArray about = topicsOf.get(m.getIntValue("id"));
                if (m.getIntValue("id") < olderThan && about != null && about.contains(topicId)
                        && isMember(group(m.getIntValue("group_id")), userId)) {
                    page.add(m);
                }
            }
        }
        return messageList(page, userId).toJSONString();
    }

    /** Messages with the users, groups and threads they name, as MessageParser4 reads them, as the viewer sees them (a poll's own votes). */
    private JSONObject messageList(List<JSONObject> items, int viewer) {
        JSONArray references = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        JSONObject threaded = new JSONObject();
        for (JSONObject m : items) {
            int threadId = m.getIntValue("thread_id");
            List<JSONObject> replies = repliesIn(threadId);
            if (m.getIntValue("id") == threadId && !replies.isEmpty()) {
                threaded.put(String.valueOf(threadId), new JSONArray(new ArrayList<>(replies)));
            }
            List<JSONObject> posts = new ArrayList<>(replies);
            posts.add(m);
            for (JSONObject p : posts) {
                if (seen.add("user-" + p.getIntValue("sender_id"))) {
                    for (Object o : server.users()) {
                        JSONObject u = (JSONObject) o;
                        if (u.getIntValue("id") == p.getIntValue("sender_id")) {
                            JSONObject r = new JSONObject();
                            r.put("type", "user");
                            r.put("id", u.getIntValue("id"));
                            r.put("name", u.getString("name"));
                            r.put("login_name", u.getString("login_name"));
                            r.put("avatar_url", "");
                            references.add(r);
                        }
                    }
                }
            }
            JSONObject g = group(m.getIntValue("group_id"));
            if (g != null && seen.add("group-" + g.getIntValue("id"))) {
                JSONObject r = new JSONObject();
                r.put("type", "group");
                r.put("id", g.getIntValue("id"));
                r.put("name", g.getString("name"));
                r.put("public_group", g.getBooleanValue("public_group"));
                r.put("main", g.getBooleanValue("main"));
                references.add(r);
            }
            JSONObject t = new JSONObject();
            t.put("type", "thread");
            t.put("id", threadId);
            t.put("thread_starter_id", threadId);
            t.put("updated_at", m.getString("created_at"));
            JSONObject stats = new JSONObject();
            stats.put("updates", 1 + replies.size());
            stats.put("shares", 0);
            t.put("stats", stats);
            JSONArray about = topicsOf.getOrDefault(threadId, new JSONArray());
            t.put("topics", about);
            references.add(t);
            for (Object o : topics) {
                JSONObject topic = (JSONObject) o;
                if (about.contains(topic.getIntValue("id")) && seen.add("topic-" + topic.getIntValue("id"))) {
                    JSONObject r = (JSONObject) topic.clone();
                    r.put("type", "topic");
                    references.add(r);
                }
            }
        }
        JSONObject meta = new JSONObject();
        meta.put("thread_order", "thread");
        JSONObject r = new JSONObject();
        r.put("references", references);
        JSONArray viewed = new JSONArray();
        for (JSONObject m : items) {
            viewed.add(viewed(m, viewer));
        }
        r.put("items", viewed);
        r.put("threaded_extended", threaded);
        r.put("meta", meta);
        return r;
    }

    /** The replies in a thread, oldest first. */
    private List<JSONObject> repliesIn(int threadId) {
        List<JSONObject> replies = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject m : messages) {
                if (m.getIntValue("thread_id") == threadId && m.getIntValue("id") != threadId) {
                    replies.add(m);
                }
            }
        }
        return replies;
    }

    /** The posts the user may see whose text holds q (any case), newest first, a page (page from 1, page_size) at a time. */
    private String search(LocalServer.Call call) {
        String q = call.params.get("q");
        if (q == null || q.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "q is required");
        }
        int page = intParam(call.params, "page", 1);
        int size = intParam(call.params, "page_size", 10);
        int userId = call.session.user.getIntValue("id");
        List<JSONObject> found = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                JSONObject m = messages.get(i);
                if (isMember(group(m.getIntValue("group_id")), userId) && m.getJSONObject("body").getString("plain")
                        .toLowerCase(java.util.Locale.ROOT).contains(q.trim().toLowerCase(java.util.Locale.ROOT))) {
                    found.add(m);
                }
            }
        }
        int from = Math.max(0, (page - 1) * size);
        return messageList(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())), userId).toJSONString();
    }

    /** The network's topics in id order, limit at a time after last_id. */
    private String topics(LocalServer.Call call) {
        int lastId = intParam(call.params, "last_id", 0);
        int limit = intParam(call.params, "limit", 20);
        JSONArray r = new JSONArray();
        for (Object o : topics) {
            if (((JSONObject) o).getIntValue("id") > lastId && r.size() < limit) {
                r.add(o);
            }
        }
        return r.toJSONString();
    }

    /** The topics whose name holds q (any case), as the topic search asks for them (models topic:limit). */
    private String topicsNamed(LocalServer.Call call) {
        String models = call.params.get("models");
        if (models != null && models.startsWith("user:") && call.params.containsKey("g")) {
            return groupPeople(call, intParam(call.params, "g", -1), intParam(Map.of("limit", models.substring(5)), "limit", 20));
        }
        if (models == null || !models.startsWith("topic:")) {
            throw new LocalServer.Refusal(400, "invalid_request", "only topics and a group's people are completed here");
        }
        int limit = intParam(Map.of("limit", models.substring(6)), "limit", 20);
        String q = call.params.get("q") == null ? "" : call.params.get("q").trim().toLowerCase(java.util.Locale.ROOT);
        JSONArray r = new JSONArray();
        for (Object o : topics) {
            if (((JSONObject) o).getString("name").toLowerCase(java.util.Locale.ROOT).contains(q) && r.size() < limit) {
                r.add(o);
            }
        }
        return r.toJSONString();
    }

    /**
     * A new post to a group the user belongs to: the body (or an attachment) is required. A reply (replied_to_id, sent
     * with an empty group_id) goes to the group and thread of the post it answers.
     */
    private String create(LocalServer.Call call) {
        int userId = call.session.user.getIntValue("id");
        JSONObject repliedTo = call.params.containsKey("replied_to_id") ? visibleMessage(call, call.params.get("replied_to_id")) : null;
        int groupId = repliedTo != null ? repliedTo.getIntValue("group_id") : intParam(call.params, "group_id", -1);
        JSONObject g = group(groupId);
        if (g == null || !isMember(g, userId)) {
            throw new LocalServer.Refusal(403, "forbidden", "you cannot post to this group");
        }
        String body = call.params.get("body");
        JSONArray files = attachments(call);
        String story = call.params.get("story");
        JSONObject told = story == null || story.isEmpty() ? null : JSON.parseObject(story);
        if ((body == null || body.trim().isEmpty()) && files.isEmpty() && (told == null || !told.containsKey("app_name"))) {
            throw new LocalServer.Refusal(400, "invalid_request", "the message body is empty");
        }
        JSONObject m = post(userId, groupId, repliedTo != null ? repliedTo.getIntValue("thread_id") : 0, body == null ? "" : body,
                !"false".equals(call.params.get("forwardable")), now());
        if (repliedTo != null) {
            replied(repliedTo, m);
        }
        for (Object f : files) {
            FileApis.placed(server, ((JSONObject) f).getLongValue("id"), "group_id", String.valueOf(groupId));
        }
        m.put("attachments", files);
        if (told != null && told.containsKey("app_name")) {
            // A poll, task or event: its module, as its composer describes it, with the url its actions post to.
            m.put("app_type", told.getString("app_name"));
            files.add(module(told.getString("app_name"), told.getJSONObject("properties"), m));
        } else if (told != null) {
            // A shared link card (another app's share, a web page) rides in the story.
            m.put("share_link", told.getJSONObject("share_link"));
        }
        JSONArray about = new JSONArray();
        for (String name : values(call, "topic[]")) {
            about.add(topicNamed(name).getIntValue("id"));
        }
        if (!about.isEmpty()) {
            topicsOf.put(m.getIntValue("id"), about);
        }
        List<JSONObject> one = new ArrayList<>();
        one.add(m);
        return messageList(one, userId).toJSONString();
    }

    /**
     * The files a new post attaches: each attached[] ("uploaded_file:<id>", "original_image:<id>") in the order
     * sent, as MessageItemPO.parseAttach reads them (type uploaded_file, catalog, a picture's resolution).
     */
    private JSONArray attachments(LocalServer.Call call) {
        JSONArray files = new JSONArray();
        for (String attached : values(call, "attached[]")) {
            JSONObject f = FileApis.attachment(server, call.session.user.getIntValue("id"), attached);
            String kind = f.getString("message_type");
            f.put("type", "uploaded_file");
            f.put("id", f.getLongValue("file_id"));
            f.put("catalog", "voice_file".equals(kind) ? "audio" : !"file".equals(kind) ? kind : f.containsKey("owa_url") ? "doc" : "unknown");
            f.put("preview_url", f.getString("download_url"));
            BufferedImage picture = "image".equals(kind) ? picture(f.getLongValue("id")) : null;
            if (picture != null) {
                f.put("resolution", picture.getWidth() + "x" + picture.getHeight());
            }
            files.add(f);
        }
        return files;
    }

    /** Each value the form body gives a repeated name (attached[], topic[]), in the order sent. */
    private static List<String> values(LocalServer.Call call, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : call.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** A stored picture, or null where its bytes are none the server can read (it then has no resolution). */
    private BufferedImage picture(long fileId) {
        try {
            return ImageIO.read(new ByteArrayInputStream(FileApis.bytes(server, fileId)));
        } catch (IOException e) {
            return null;
        }
    }

    private String like(LocalServer.Call call, boolean liked) {
        like(visibleMessage(call, call.params.get("message_id")), call.session.user.getIntValue("id"), liked);
        return "{}";
    }

    /** The user likes the post (or no longer does); a new like is told to the post's sender. */
    private void like(JSONObject m, int userId, boolean liked) {
        String me = String.valueOf(userId);
        boolean added;
        synchronized (messages) {
            JSONObject likedBy = m.getJSONObject("liked_by");
            JSONArray ids = likedBy.getJSONArray("ids");
            added = liked && !ids.contains(me);
            if (added) {
                ids.add(0, me);
            } else if (!liked) {
                ids.remove(me);
            }
            likedBy.put("count", ids.size());
        }
        if (added) {
            notice(m, userId, null);
        }
    }

    /** A colleague's like of a post, made from his own client (for tests). */
    public void likeAs(int userId, int messageId) {
        like(message(messageId), userId, true);
    }

    /** A colleague's reply to a post, written from his own client (for tests). */
    public void replyAs(int userId, int messageId, String text) {
        JSONObject repliedTo = message(messageId);
        replied(repliedTo, post(userId, repliedTo.getIntValue("group_id"), repliedTo.getIntValue("thread_id"), text, true, now()));
    }

    /** The reply m answers repliedTo, whose sender is told. */
    private void replied(JSONObject repliedTo, JSONObject m) {
        m.put("replied_to_id", repliedTo.getIntValue("id"));
        notice(repliedTo, m.getIntValue("sender_id"), m);
    }

    /**
     * A colleague's like of a post (reply null) or his reply to it, told to the post's sender by the circle-news
     * account (OcuApis) as a notification: its article names the colleague (notify_info: who, his department, the
     * circle, his words or likes-message, the post's words), shows his avatar and links to the post's thread.
     */
    private void notice(JSONObject post, int actorId, JSONObject reply) {
        JSONObject actor = userReference(actorId);
        if (post.getIntValue("sender_id") == actorId || actor == null) {
            return;
        }
        String avatar = "";
        String dept = "";
        for (Object o : server.users()) {
            if (((JSONObject) o).getIntValue("id") == actorId) {
                avatar = ((JSONObject) o).getString("avatar_url") == null ? "" : ((JSONObject) o).getString("avatar_url");
                dept = ((JSONObject) o).getString("dept_name");
            }
        }
        String words = post.getJSONObject("body").getString("plain");
        JSONObject info = new JSONObject();
        info.put("actor_id", String.valueOf(actorId));
        info.put("actor_name", actor.getString("name"));
        info.put("actor_dept_name", dept);
        info.put("actor_photo_url", avatar);
        info.put("group_id", post.getString("group_id"));
        info.put("group_name", group(post.getIntValue("group_id")).getString("name"));
        info.put("message_content", reply == null ? "" : reply.getJSONObject("body").getString("plain"));
        info.put("type", reply == null ? "likes-message" : "plain");
        if (reply != null) {
            info.put("reply_message_info", new JSONObject().fluentPut("type", "plain"));
        }
        info.put("main_message_content", words);
        JSONObject article = new JSONObject();
        article.put("title", actor.getString("name"));
        article.put("description", words);
        article.put("pic_url", avatar);
        article.put("url", "");
        article.put("app_url", "native://showThread?" + post.getIntValue("thread_id"));
        article.put("notify_info", info);
        OcuApis.post(server, "circle-dynamic", post.getIntValue("sender_id"),
                new JSONObject().fluentPut("article_count", 1).fluentPut("articles", new JSONArray().fluentAdd(article)));
    }

    /** The circle background a user set, or null (for tests). */
    public String backgroundOf(int userId) {
        for (Object o : server.users()) {
            if (((JSONObject) o).getIntValue("id") == userId) {
                return ((JSONObject) o).getString("workcircle_background_url");
            }
        }
        return null;
    }

    /** Ids of the users who like a message (for tests and for the feed). */
    public List<String> likedBy(int messageId) {
        return message(messageId).getJSONObject("liked_by").getJSONArray("ids").toJavaList(String.class);
    }

    /** The names of the groups a user belongs to, public ones included (for tests). */
    public List<String> groupsOf(int userId) {
        List<String> names = new ArrayList<>();
        synchronized (groups) {
            for (Object o : groups) {
                if (isMember((JSONObject) o, userId)) {
                    names.add(((JSONObject) o).getString("name"));
                }
            }
        }
        return names;
    }

    /** The poll, task or event of a user's newest post of that kind (app_type), as held, or null (for tests). */
    public JSONObject newestModule(int senderId, String kind) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                JSONObject m = messages.get(i);
                if (m.getIntValue("sender_id") == senderId && kind.equals(m.getString("app_type"))) {
                    for (Object o : m.getJSONArray("attachments")) {
                        if ("mmodule".equals(((JSONObject) o).getString("type"))) {
                            return JSON.parseObject(((JSONObject) o).toJSONString());
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The member ids of the group of this name, or null where there is none (for tests). */
    public List<Integer> membersOf(String name) {
        synchronized (groups) {
            for (Object o : groups) {
                JSONObject g = (JSONObject) o;
                if (name.equals(g.getString("name")) && g.getJSONArray("members") != null) {
                    return g.getJSONArray("members").toJavaList(Integer.class);
                }
            }
        }
        return null;
    }

    /** The texts a user has posted, newest first (for tests). */
    /** The link cards a user has shared, newest first. */
    public List<JSONObject> linksSharedBy(int senderId) {
        List<JSONObject> links = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getIntValue("sender_id") == senderId && messages.get(i).containsKey("share_link")) {
                    links.add(messages.get(i).getJSONObject("share_link"));
                }
            }
        }
        return links;
    }

    public List<String> postsBy(int senderId) {
        List<String> texts = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getIntValue("sender_id") == senderId) {
                    texts.add(messages.get(i).getJSONObject("body").getString("plain"));
                }
            }
        }
        return texts;
    }

    /** The names of the topics of the post with this text (for tests). */
    public List<String> topicsOf(String text) {
        List<String> names = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject m : messages) {
                if (text.equals(m.getJSONObject("body").getString("plain"))) {
                    for (Object id : topicsOf.getOrDefault(m.getIntValue("thread_id"), new JSONArray())) {
                        names.add(topic((Integer) id).getString("name"));
                    }
                }
            }
        }
        return names;
    }

    /** The files of a user's newest post, as the feed serves them (for tests). */
    public List<JSONObject> filesOfNewestPostBy(int senderId) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getIntValue("sender_id") == senderId) {
                    return messages.get(i).getJSONArray("attachments").toJavaList(JSONObject.class);
                }
            }
        }
        return new ArrayList<>();
    }

    // ---- posts of other kinds: polls, tasks, events ----

    /**
     * The module of a new poll, task or event post: its composer's properties, an id, and the url its actions post to
     * (a task's /api/v1/mini_tasks/<id>, a poll's or event's /api/v1/mmodules/<id>), in the form MessageItemPO reads.
     */
    private JSONObject module(String kind, JSONObject properties, JSONObject post) {
        if (!List.of("poll", "mini_task", "event").contains(kind) || properties == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "no such kind of post: " + kind);
        }
        int id = nextModule.getAndIncrement();
        JSONObject a = new JSONObject(new java.util.LinkedHashMap<>());
        a.put("type", "mmodule");
        a.put("id", id);
        a.put("title", properties.getString("title"));
        a.put("api_url", ("mini_task".equals(kind) ? "/api/v1/mini_tasks/" : "/api/v1/mmodules/") + id);
        if ("poll".equals(kind)) {
            JSONArray options = new JSONArray();
            for (Object name : properties.getJSONArray("options")) {
                JSONObject o = new JSONObject(new java.util.LinkedHashMap<>());
                o.put("index", options.size());
                o.put("name", name);
                options.add(o);
            }
            a.put("options", options);
            a.put("max_option_quantity", properties.getString("max_option_quantity"));
            a.put("min_option_quantity", properties.getString("min_option_quantity"));
            a.put("can_modify", properties.getBooleanValue("can_modify"));
            a.put("see_result", properties.getBooleanValue("see_result"));
            a.put("start_date", properties.getString("start_date"));
            // The composer names the end endDate.
            a.put("end_date", properties.containsKey("end_date") ? properties.getString("end_date") : properties.getString("endDate"));
            a.put("votes", new JSONObject(new java.util.LinkedHashMap<>()));
        } else if ("mini_task".equals(kind)) {
            a.put("thread_id", post.getIntValue("id"));
            a.put("group_id", post.getIntValue("group_id"));
            a.put("created_by_id", post.getIntValue("sender_id"));
            a.put("created_at", post.getString("created_at"));
            a.put("can_modify", true);
            a.put("check_items", new JSONArray());
            mergeCheckItems(a, properties.getJSONArray("check_items"));
        } else {
            for (String field : new String[] {"location", "description", "start", "end", "confirm_end_time"}) {
                a.put(field, properties.getString(field));
            }
            JSONObject responses = new JSONObject(new java.util.LinkedHashMap<>());
            for (String answer : new String[] {"yes", "no", "maybe"}) {
                responses.put(answer, attribute());
            }
            a.put("responses", responses);
        }
        return a;
    }

    /** A task's check items as its composer or its modify screen sends them: an item with an id is changed, one without is added. */
    private void mergeCheckItems(JSONObject task, JSONArray sent) {
        JSONArray items = task.getJSONArray("check_items");
        JSONArray merged = new JSONArray();
        for (Object o : sent == null ? new JSONArray() : sent) {
            JSONObject s = (JSONObject) o;
            JSONObject item = null;
            for (Object old : items) {
                if (s.containsKey("id") && ((JSONObject) old).getIntValue("id") == s.getIntValue("id")) {
                    item = (JSONObject) old;
                }
            }
            if (item == null) {
                item = new JSONObject(new java.util.LinkedHashMap<>());
                item.put("id", nextModule.getAndIncrement());
                item.put("completed_at", null);
            }
            item.put("number", merged.size() + 1);
            item.put("content", s.getString("content"));
            item.put("assignee_id", s.getString("assignee_id"));
            item.put("due_date", s.getString("due_date"));
            item.put("status", dueStatus(s.getString("due_date")));
            if (!"true".equals(s.getString("checked")) || !item.getBooleanValue("checked")) {
                mark(item, "true".equals(s.getString("checked")), task.getIntValue("created_by_id"));
            }
            merged.add(item);
        }
        task.put("check_items", merged);
        finished(task);
        task.put("status", dueStatus(task.getString("due_date")));
        task.put("updated_at", now());
    }

    /** A task is finished (1) when each of its check items is ticked. */
    private static void finished(JSONObject task) {
        JSONArray items = task.getJSONArray("check_items");
        task.put("finished", !items.isEmpty() && items.stream().allMatch(i -> ((JSONObject) i).getBooleanValue("checked")) ? 1 : 0);
    }

    /** A due date's state as the app names it: unsetting (none), overdue (a past day), ending (today), ongoing. */
    private static String dueStatus(String due) {
        if (due == null || due.length() < 10) {
            return "unsetting";
        }
        java.time.LocalDate day = java.time.LocalDate.parse(due.substring(0, 10));
        java.time.LocalDate today = java.time.LocalDate.now(ZoneOffset.ofHours(8));
        return day.isBefore(today) ? "overdue" : day.isEqual(today) ? "ending" : "ongoing";
    }

    private static void mark(JSONObject item, boolean checked, int userId) {
        item.put("checked", checked);
        item.put("completed_at", checked ? now() : null);
        item.put("completer_id", checked ? String.valueOf(userId) : null);
    }

    /** The post a module belongs to, as the user may see it, and its module. */
    private JSONObject[] moduleOf(LocalServer.Call call, int moduleId) {
        synchronized (messages) {
            for (JSONObject m : messages) {
                for (Object o : m.getJSONArray("attachments")) {
                    JSONObject a = (JSONObject) o;
                    if ("mmodule".equals(a.getString("type")) && a.getIntValue("id") == moduleId) {
                        visibleMessage(call, m.getString("id"));
                        return new JSONObject[] {m, a};
                    }
                }
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such poll, task or event");
    }

    /** A post as this user sees it: a poll's options with their voters and his own choice (select_index, has_voted). */
    private static JSONObject viewed(JSONObject m, int viewer) {
        if (!"poll".equals(m.getString("app_type"))) {
            return m;
        }
        JSONObject v = (JSONObject) m.clone();
        JSONArray attachments = new JSONArray();
        for (Object o : m.getJSONArray("attachments")) {
            JSONObject a = (JSONObject) o;
            attachments.add("mmodule".equals(a.getString("type")) ? pollFor(a, viewer) : a);
        }
        v.put("attachments", attachments);
        return v;
    }

    private static JSONObject pollFor(JSONObject poll, int viewer) {
        JSONObject p = JSON.parseObject(poll.toJSONString());
        JSONObject votes = (JSONObject) p.remove("votes");
        for (Object o : p.getJSONArray("options")) {
            JSONObject option = (JSONObject) o;
            JSONArray users = new JSONArray();
            for (Map.Entry<String, Object> vote : votes.entrySet()) {
                if (List.of(String.valueOf(vote.getValue()).split(",")).contains(option.getString("index"))) {
                    users.add(vote.getKey());
                }
            }
            option.put("users", users);
            option.put("users_count", users.size());
        }
        p.put("users_voted", votes.size());
        p.put("has_voted", votes.containsKey(String.valueOf(viewer)));
        p.put("select_index", votes.getString(String.valueOf(viewer)));
        return p;
    }

    /** A vote (index "0,2,", its options), again where the poll may be changed (has_voted); an event's answer (proc_name merge, status yes/no/maybe). */
    private String moduleAction(LocalServer.Call call, int moduleId) {
        JSONObject[] found = moduleOf(call, moduleId);
        String me = String.valueOf(call.session.user.getIntValue("id"));
        JSONObject a = found[1];
        synchronized (messages) {
            if ("poll".equals(found[0].getString("app_type"))) {
                String index = call.params.getOrDefault("index", "").replaceAll(",+$", "");
                if (index.isEmpty()) {
                    throw new LocalServer.Refusal(400, "invalid_request", "index is required");
                }
                if (a.getJSONObject("votes").containsKey(me) && !a.getBooleanValue("can_modify")) {
                    throw new LocalServer.Refusal(403, "forbidden", "this poll's votes may not be changed");
                }
                a.getJSONObject("votes").put(me, index);
                return pollFor(a, Integer.parseInt(me)).toJSONString();
            }
            if ("event".equals(found[0].getString("app_type")) && "merge".equals(call.params.get("proc_name"))) {
                JSONObject responses = a.getJSONObject("responses");
                if (!responses.containsKey(call.params.get("status"))) {
                    throw new LocalServer.Refusal(400, "invalid_request", "status is yes, no or maybe");
                }
                for (String answer : responses.keySet()) {
                    JSONArray ids = responses.getJSONObject(answer).getJSONArray("ids");
                    ids.remove(me);
                    if (answer.equals(call.params.get("status"))) {
                        ids.add(me);
                    }
                    responses.getJSONObject(answer).put("count", ids.size());
                }
                return a.toJSONString();
            }
        }
        throw new LocalServer.Refusal(400, "invalid_request", "no such action here");
    }

    /** A poll as the user sees it (MODULES_OPERATOR). */
    private String moduleShown(LocalServer.Call call, int moduleId) {
        JSONObject[] found = moduleOf(call, moduleId);
        return ("poll".equals(found[0].getString("app_type")) ? pollFor(found[1], call.session.user.getIntValue("id")) : found[1]).toJSONString();
    }

    /**
     * A task: a check item ticked or cleared (method mark_check_item, check_item_id, checked), or its title and items
     * changed by its sender (method merge, story). Answered as {items: [the task], references}.
     */
    private String taskAction(LocalServer.Call call, int taskId) {
        JSONObject[] found = moduleOf(call, taskId);
        JSONObject task = found[1];
        int me = call.session.user.getIntValue("id");
        synchronized (messages) {
            if ("mark_check_item".equals(call.params.get("method"))) {
                JSONObject item = null;
                for (Object o : task.getJSONArray("check_items")) {
                    item = ((JSONObject) o).getIntValue("id") == intParam(call.params, "check_item_id", -1) ? (JSONObject) o : item;
                }
                if (item == null) {
                    throw new LocalServer.Refusal(404, "not_found", "no such check item");
                }
                mark(item, "true".equals(call.params.get("checked")), me);
                finished(task);
            } else if ("merge".equals(call.params.get("method"))) {
                if (found[0].getIntValue("sender_id") != me) {
                    throw new LocalServer.Refusal(403, "forbidden", "only its sender changes a task");
                }
                JSONObject properties = JSON.parseObject(call.params.get("story")).getJSONObject("properties");
                task.put("title", properties.getString("title"));
                mergeCheckItems(task, properties.getJSONArray("check_items"));
            } else {
                throw new LocalServer.Refusal(400, "invalid_request", "method is mark_check_item or merge");
            }
        }
        JSONObject r = new JSONObject();
        r.put("items", new JSONArray(new ArrayList<Object>(List.of(task))));
        r.put("references", new JSONArray(new ArrayList<Object>(List.of(userReference(found[0].getIntValue("sender_id"))))));
        return r.toJSONString();
    }

    private JSONObject userReference(int id) {
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            if (u.getIntValue("id") == id) {
                JSONObject r = new JSONObject();
                r.put("type", "user");
                r.put("id", id);
                r.put("name", u.getString("name"));
                r.put("login_name", u.getString("login_name"));
                r.put("avatar_url", "");
                return r;
            }
        }
        return null;
    }

    private JSONObject groupReference(JSONObject g) {
        JSONObject r = new JSONObject();
        r.put("type", "group");
        r.put("id", g.getIntValue("id"));
        r.put("name", g.getString("name"));
        r.put("public_group", g.getBooleanValue("public_group"));
        r.put("main", g.getBooleanValue("main"));
        return r;
    }

    // ---- deleting, favourite posts, reports, the circle's background ----

    /** A post (its whole thread, for a thread's first post) or a reply deleted by its sender or an admin of its group. */
    private String delete(LocalServer.Call call, int id) {
        JSONObject m = visibleMessage(call, String.valueOf(id));
        int me = call.session.user.getIntValue("id");
        JSONArray admins = group(m.getIntValue("group_id")).getJSONArray("admins");
        if (m.getIntValue("sender_id") != me && (admins == null || !admins.contains(me))) {
            throw new LocalServer.Refusal(403, "forbidden", "only its sender deletes a post");
        }
        synchronized (messages) {
            messages.removeIf(x -> x.getIntValue("id") == id || (id == m.getIntValue("thread_id") && x.getIntValue("thread_id") == id));
        }
        topicsOf.remove(id);
        return "{}";
    }

    /** The circle posts the user keeps as favourites that he may still see, newest post first, paged by id (older_than, limit). */
    private String favoritePosts(LocalServer.Call call) {
        int userId = call.session.user.getIntValue("id");
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int limit = intParam(call.params, "limit", 20);
        Set<Integer> kept = new LinkedHashSet<>();
        synchronized (favorites) {
            for (JSONObject f : favorites) {
                if (f.getIntValue("user_id") == userId && "thread".equals(f.getString("source_type"))) {
                    kept.add(f.getIntValue("message_id"));
                }
            }
        }
        List<JSONObject> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject m = messages.get(i);
                if (kept.contains(m.getIntValue("id")) && m.getIntValue("id") < olderThan && isMember(group(m.getIntValue("group_id")), userId)) {
                    page.add(m);
                }
            }
        }
        return messageList(page, userId).toJSONString();
    }

    /** The reasons a post may be reported for (circle.json). */
    private String reportReasons(LocalServer.Call call) {
        return reasons.toJSONString();
    }

    /** A post reported by the user for one of the reasons (message_id, reason_type), kept. */
    private String report(LocalServer.Call call) {
        JSONObject m = visibleMessage(call, call.params.get("message_id"));
        int type = intParam(call.params, "reason_type", -1);
        if (reasons.stream().noneMatch(r -> ((JSONObject) r).getIntValue("type") == type)) {
            throw new LocalServer.Refusal(400, "invalid_request", "no such reason");
        }
        JSONObject r = new JSONObject();
        r.put("message_id", m.getIntValue("id"));
        r.put("reason_type", type);
        r.put("user_id", call.session.user.getIntValue("id"));
        reports.add(r);
        return "{}";
    }

    /** The reports the server received: message_id, reason_type, user_id (for tests). */
    public List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The user's own uploaded picture (uploaded_file_id) as his circle's background: kept with him, answered as [{large_url...}]. */
    private String background(LocalServer.Call call) {
        String id = call.params.get("uploaded_file_id");
        JSONObject file = id == null || !id.matches("\\d{1,18}") ? null : FileApis.record(server, Long.parseLong(id));
        if (file == null || file.getIntValue("creator_id") != call.session.user.getIntValue("id")) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such file");
        }
        call.session.user.put("workcircle_background_url", file.getString("download_url"));
        JSONObject photo = new JSONObject();
        photo.put("id", file.getLongValue("id"));
        photo.put("large_url", file.getString("download_url"));
        photo.put("thumbnail_url", file.getString("thumbnail_url"));
        return new JSONArray(new ArrayList<Object>(List.of(photo))).toJSONString();
    }

    // ---- topics: made, set on a thread, their files ----

    private JSONObject topic(int id) {
        synchronized (topics) {
            for (Object o : topics) {
                if (((JSONObject) o).getIntValue("id") == id) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** The topic of this name (any case), made where the network has none yet. */
    private JSONObject topicNamed(String name) {
        synchronized (topics) {
            int last = 0;
            for (Object o : topics) {
                if (((JSONObject) o).getString("name").equalsIgnoreCase(name.trim())) {
                    return (JSONObject) o;
                }
                last = Math.max(last, ((JSONObject) o).getIntValue("id"));
            }
            JSONObject t = new JSONObject(new java.util.LinkedHashMap<>());
            t.put("id", last + 1);
            t.put("name", name.trim());
            topics.add(t);
            return t;
        }
    }

    /** A new topic (name), answered as {id, name}: the network's topic of that name where it has one. */
    private String createTopic(LocalServer.Call call) {
        String name = call.params.get("name");
        if (name == null || name.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "name is required");
        }
        return topicNamed(name).toJSONString();
    }

    /** A thread's topics made those of topic_ids ("1,2"; empty for none), answered as the list of them. */
    private String threadTopics(LocalServer.Call call, int threadId) {
        JSONObject starter = visibleMessage(call, String.valueOf(threadId));
        JSONArray ids = new JSONArray();
        JSONArray r = new JSONArray();
        for (String id : call.params.getOrDefault("topic_ids", "").split(",")) {
            JSONObject t = id.trim().isEmpty() ? null : topic(intParam(Map.of("topic_ids", id.trim()), "topic_ids", -1));
            if (!id.trim().isEmpty() && t == null) {
                throw new LocalServer.Refusal(404, "topic_not_found", "no such topic: " + id);
            }
            if (t != null && !ids.contains(t.getIntValue("id"))) {
                ids.add(t.getIntValue("id"));
                r.add(t);
            }
        }
        topicsOf.put(starter.getIntValue("thread_id"), ids);
        return r.toJSONString();
    }

    /**
     * The files of the posts the user may see about a topic, newest post first, a page (page from 1, limit) at a time, as
     * file records with their post's group_id, sender and time, and the groups and users they name.
     */
    private String topicFiles(LocalServer.Call call, int topicId) {
        int userId = call.session.user.getIntValue("id");
        int page = intParam(call.params, "page", 1);
        int limit = intParam(call.params, "limit", 20);
        List<JSONObject> files = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                JSONObject m = messages.get(i);
                JSONArray about = topicsOf.get(m.getIntValue("thread_id"));
                if (about != null && about.contains(topicId) && isMember(group(m.getIntValue("group_id")), userId)) {
                    for (Object o : m.getJSONArray("attachments")) {
                        JSONObject a = (JSONObject) o;
                        if ("uploaded_file".equals(a.getString("type"))) {
                            JSONObject f = (JSONObject) a.clone();
                            f.put("creator_id", m.getIntValue("sender_id"));
                            f.put("group_id", String.valueOf(m.getIntValue("group_id")));
                            f.put("created_at", m.getString("created_at"));
                            files.add(f);
                        }
                    }
                }
            }
        }
        files = files.subList(Math.min(files.size(), (page - 1) * limit), Math.min(files.size(), page * limit));
        return fileList(files).toJSONString();
    }

    /** File records with the users and groups they name, as FileRepository reads them: {items, references}. */
    private JSONObject fileList(List<JSONObject> files) {
        JSONArray references = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject f : files) {
            if (seen.add("user-" + f.getIntValue("creator_id")) && userReference(f.getIntValue("creator_id")) != null) {
                references.add(userReference(f.getIntValue("creator_id")));
            }
            JSONObject g = f.getString("group_id") == null ? null : group(f.getIntValue("group_id"));
            if (g != null && seen.add("group-" + g.getIntValue("id"))) {
                references.add(groupReference(g));
            }
        }
        JSONObject r = new JSONObject();
        r.put("items", new JSONArray(new ArrayList<Object>(files)));
        r.put("references", references);
        return r;
    }

    /** The files a user uploaded, with where each went (FileApis), as FileRepository reads them (for FileApis). */
    static JSONObject uploadedFiles(LocalServer server, List<JSONObject> files) {
        return of(server).fileList(files);
    }

    /** Whether the user may see this circle group's posts (for FileApis). */
    static boolean sees(LocalServer server, int userId, int groupId) {
        JSONObject g = of(server).group(groupId);
        return g != null && isMember(g, userId);
    }

    // ---- circle groups: the list, members, joining and leaving, renaming, deleting ----

    private static boolean joined(JSONObject group, int userId) {
        JSONArray members = group.getJSONArray("members");
        return group.getBooleanValue("main") || (members != null && members.contains(userId));
    }

    private static boolean admin(JSONObject group, int userId) {
        JSONArray admins = group.getJSONArray("admins");
        return admins != null && admins.contains(userId);
    }

    /** A group as GroupPO reads it, for this user (has_joined, admin). */
    private JSONObject groupJson(JSONObject g, int userId) {
        JSONObject r = groupReference(g);
        r.put("type", "group");
        r.put("description", g.getString("description"));
        r.put("members_count", g.getBooleanValue("main") ? server.users().size() : g.getJSONArray("members").size());
        r.put("has_joined", String.valueOf(joined(g, userId)));
        r.put("admin", admin(g, userId));
        r.put("free_leave", !g.getBooleanValue("main"));
        return r;
    }

    /** A group the user may see, or 404. */
    private JSONObject visibleGroup(LocalServer.Call call, int id) {
        JSONObject g = group(id);
        if (g == null || !isMember(g, call.session.user.getIntValue("id"))) {
            throw new LocalServer.Refusal(404, "group_not_found", "group does not exist");
        }
        return g;
    }

    /** The groups the user may see ({items}), or only those he joined (has_joined_by); not the main one, which is everyone's. */
    private String groupList(LocalServer.Call call) {
        int userId = call.session.user.getIntValue("id");
        JSONArray items = new JSONArray();
        synchronized (groups) {
            for (Object o : groups) {
                JSONObject g = (JSONObject) o;
                if (!g.getBooleanValue("main") && isMember(g, userId) && (!call.params.containsKey("has_joined_by") || joined(g, userId))) {
                    items.add(groupJson(g, userId));
                }
            }
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        return r.toJSONString();
    }

    /** A group's members as contacts ({users, departments}), whether the user is its admin (is_admin) and may leave it (free_leave). */
    private String members(LocalServer.Call call, int id) {
        JSONObject g = visibleGroup(call, id);
        JSONArray users = new JSONArray();
        synchronized (groups) {
            for (Object o : server.users()) {
                int userId = ((JSONObject) o).getIntValue("id");
                if (joined(g, userId)) {
                    users.add(ContactApis.person(server, userId));
                }
            }
        }
        JSONObject r = new JSONObject();
        r.put("users", users);
        r.put("departments", new JSONArray());
        r.put("is_admin", admin(g, call.session.user.getIntValue("id")));
        r.put("free_leave", !g.getBooleanValue("main"));
        return r.toJSONString();
    }

    /** A group's members as the mention picker completes them (g, models user:<limit>, page from 1): contacts. */
    private String groupPeople(LocalServer.Call call, int id, int limit) {
        JSONObject g = visibleGroup(call, id);
        int page = intParam(call.params, "page", 1);
        JSONArray people = new JSONArray();
        for (Object o : server.users()) {
            int userId = ((JSONObject) o).getIntValue("id");
            if (joined(g, userId)) {
                people.add(ContactApis.person(server, userId));
            }
        }
        return new JSONArray(new ArrayList<Object>(people.subList(Math.min(people.size(), (page - 1) * limit),
                Math.min(people.size(), page * limit)))).toJSONString();
    }

    /**
     * Members added (user_ids "1,2", by an admin, or by a member of a public group), answered as {meta: {group}}; with no
     * user_ids the user joins a public group, answered as the group.
     */
    private String addMembers(LocalServer.Call call, int id) {
        JSONObject g = visibleGroup(call, id);
        int me = call.session.user.getIntValue("id");
        String ids = call.params.get("user_ids");
        synchronized (groups) {
            if (g.getBooleanValue("main")) {
                throw new LocalServer.Refusal(403, "forbidden", "everyone is in the main group");
            }
            JSONArray members = g.getJSONArray("members");
            if (ids == null || ids.trim().isEmpty()) {
                if (!members.contains(me)) {
                    members.add(me);
                }
                return groupJson(g, me).toJSONString();
            }
            if (!admin(g, me) && !(g.getBooleanValue("public_group") && members.contains(me))) {
                throw new LocalServer.Refusal(403, "forbidden", "only an admin adds members");
            }
            for (String userId : ids.split(",")) {
                int u = intParam(Map.of("user_ids", userId.trim()), "user_ids", -1);
                if (ContactApis.person(server, u) == null) {
                    throw new LocalServer.Refusal(404, "user_not_found", "no such user: " + u);
                }
                if (!members.contains(u)) {
                    members.add(u);
                }
            }
            JSONObject meta = new JSONObject();
            meta.put("group", groupJson(g, me));
            JSONObject r = new JSONObject();
            r.put("meta", meta);
            return r.toJSONString();
        }
    }

    /** The user leaves a group he may leave, answered as the group. */
    private String leave(LocalServer.Call call, int id) {
        JSONObject g = visibleGroup(call, id);
        int me = call.session.user.getIntValue("id");
        synchronized (groups) {
            if (g.getBooleanValue("main") || !g.getJSONArray("members").contains(me)) {
                throw new LocalServer.Refusal(403, "forbidden", "not a member who may leave");
            }
            g.getJSONArray("members").remove((Object) me);
            g.getJSONArray("admins").remove((Object) me);
            return groupJson(g, me).toJSONString();
        }
    }

    /** A member removed by an admin, answered as {meta: {group}}. */
    private String removeMember(LocalServer.Call call, int id, int userId) {
        JSONObject g = visibleGroup(call, id);
        int me = call.session.user.getIntValue("id");
        synchronized (groups) {
            if (!admin(g, me) || g.getBooleanValue("main")) {
                throw new LocalServer.Refusal(403, "forbidden", "only an admin removes members");
            }
            if (!g.getJSONArray("members").remove((Object) userId)) {
                throw new LocalServer.Refusal(404, "not_found", "not a member");
            }
            g.getJSONArray("admins").remove((Object) userId);
            JSONObject meta = new JSONObject();
            meta.put("group", groupJson(g, me));
            JSONObject r = new JSONObject();
            r.put("meta", meta);
            return r.toJSONString();
        }
    }

    /** A group renamed (name) by its admin. */
    private String rename(LocalServer.Call call, int id) {
        JSONObject g = visibleGroup(call, id);
        String name = call.params.get("name");
        if (name == null || name.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "name is required");
        }
        synchronized (groups) {
            if (!admin(g, call.session.user.getIntValue("id"))) {
                throw new LocalServer.Refusal(403, "forbidden", "only an admin renames a group");
            }
            g.put("name", name.trim());
            return groupJson(g, call.session.user.getIntValue("id")).toJSONString();
        }
    }

    /** A group deleted by its admin, with its posts. */
    private String deleteGroup(LocalServer.Call call, int id) {
        JSONObject g = visibleGroup(call, id);
        synchronized (groups) {
            if (!admin(g, call.session.user.getIntValue("id")) || g.getBooleanValue("main")) {
                throw new LocalServer.Refusal(403, "forbidden", "only an admin deletes a group");
            }
            groups.remove(g);
        }
        synchronized (messages) {
            messages.removeIf(m -> m.getIntValue("group_id") == id);
        }
        return "{}";
    }

    private boolean mine(JSONObject favorite, LocalServer.Call call) {
        return favorite.getIntValue("user_id") == call.session.user.getIntValue("id");
    }

    /** The user's favourites, newest first, paged by id (older_than, limit), filtered by q and favorite_type. */
    private String favorites(LocalServer.Call call) {
        int olderThan = intParam(call.params, "older_than", Integer.MAX_VALUE);
        int limit = intParam(call.params, "limit", 10);
        String q = call.params.get("q");
        String type = call.params.get("favorite_type");
        JSONArray items = new JSONArray();
        JSONArray references = new JSONArray();
        Set<Integer> senders = new LinkedHashSet<>();
        synchronized (favorites) {
            for (int i = favorites.size() - 1; i >= 0 && items.size() < limit; i--) {
                JSONObject f = favorites.get(i);
                if (mine(f, call) && f.getIntValue("id") < olderThan
                        && (q == null || q.isEmpty() || String.valueOf(f.getString("title")).contains(q))
                        && (type == null || type.isEmpty() || type.equals(f.getString("message_type")))) {
                    JSONObject item = (JSONObject) f.clone();
                    item.remove("user_id");
                    items.add(item);
                    senders.add(f.getIntValue("sender_id"));
                }
            }
        }
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            if (senders.contains(u.getIntValue("id"))) {
                JSONObject r = new JSONObject();
                r.put("type", "user");
                r.put("id", u.getIntValue("id"));
                r.put("name", u.getString("name"));
                r.put("login_name", u.getString("login_name"));
                references.add(r);
            }
        }
        JSONObject r = new JSONObject();
        r.put("references", references);
        r.put("items", items);
        return r.toJSONString();
    }

    private JSONObject favorite(LocalServer.Call call, JSONObject m, String title) {
        synchronized (favorites) {
            for (JSONObject f : favorites) {
                if (mine(f, call) && f.getIntValue("message_id") == m.getIntValue("id")) {
                    return f;
                }
            }
            JSONObject f = new JSONObject();
            f.put("id", nextFavorite.getAndIncrement());
            f.put("user_id", call.session.user.getIntValue("id"));
            f.put("message_id", m.getIntValue("id"));
            f.put("sender_id", m.getIntValue("sender_id"));
            f.put("source_id", String.valueOf(m.getIntValue("id")));
            f.put("created_at", now());
            if (m.containsKey("conversation_id")) {
                // A chat message keeps its type and text, and its conversation.
                f.put("message_type", m.getString("message_type"));
                f.put("title", title != null && !title.isEmpty() ? title : m.getString("body"));
                f.put("conversation_id", String.valueOf(m.getLongValue("conversation_id")));
                f.put("source_type", "conversation");
                favorites.add(f);
                return f;
            }
            f.put("message_type", "thread");
            f.put("title", title != null && !title.isEmpty() ? title : m.getJSONObject("body").getString("plain"));
            f.put("app_type", m.getString("app_type"));
            f.put("source_type", "thread");
            f.put("url", "#groups/" + m.getIntValue("group_id") + "/threads/show?thread_id=" + m.getIntValue("thread_id"));
            f.put("app_url", "native://showThread?" + m.getIntValue("thread_id"));
            favorites.add(f);
            return f;
        }
    }

    /** The chat message in one of the user's conversations, or else the circle message he sees, that he keeps as a favourite. */
    private JSONObject favourable(LocalServer.Call call, String id) {
        JSONObject m = id == null || !id.trim().matches("\\d{1,9}") ? null
                : ChatApis.visibleMessage(server, call.session.user.getIntValue("id"), Long.parseLong(id.trim()));
        return m != null ? m : visibleMessage(call, id);
    }

    private String addFavorite(LocalServer.Call call) {
        JSONObject m = favourable(call, call.params.get("message_id"));
        JSONObject f = (JSONObject) favorite(call, m, call.params.get("title")).clone();
        f.remove("user_id");
        return f.toJSONString();
    }

    private String addFavorites(LocalServer.Call call) {
        String ids = call.params.get("message_ids");
        if (ids == null || ids.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "message_ids is required");
        }
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            found.add(favourable(call, id.trim()));
        }
        for (JSONObject m : found) {
            favorite(call, m, null);
        }
        return "{}";
    }

    private void removeFavorites(LocalServer.Call call, String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "id is required");
        }
        Set<Integer> wanted = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            wanted.add(intParam(Map.of("id", id.trim()), "id", -1));
        }
        synchronized (favorites) {
            List<JSONObject> gone = new ArrayList<>();
            for (JSONObject f : favorites) {
                if (mine(f, call) && wanted.contains(f.getIntValue("id"))) {
                    gone.add(f);
                }
            }
            if (gone.size() != wanted.size()) {
                throw new LocalServer.Refusal(404, "favorite_not_found", "favorite does not exist");
            }
            favorites.removeAll(gone);
        }
    }

    private String deleteFavorite(LocalServer.Call call) {
        removeFavorites(call, call.params.get("id"));
        return "{}";
    }

    private String deleteFavorites(LocalServer.Call call) {
        removeFavorites(call, call.params.get("ids"));
        return "{}";
    }

    /** Titles of the favourites a user holds, newest first (for tests). */
    public List<String> favoriteTitles(int userId) {
        List<String> titles = new ArrayList<>();
        synchronized (favorites) {
            for (int i = favorites.size() - 1; i >= 0; i--) {
                if (favorites.get(i).getIntValue("user_id") == userId) {
                    titles.add(favorites.get(i).getString("title"));
                }
            }
        }
        return titles;
    }
}
