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
 * (threaded_extended), and the feeds list thread starters only.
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

    private CircleApis(LocalServer server) {
        this.server = server;
        JSONObject data = LocalServer.load("circle.json");
        groups = data.getJSONArray("groups");
        topics = data.getJSONArray("topics");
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
    }

    /** The circle state a running server holds, for tests to read what it received. */
    public static CircleApis of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** The groups a user belongs to (every public group too), in the joined_groups form UserInfoParser reads. */
    static JSONArray joinedGroups(JSONObject user) {
        JSONArray joined = new JSONArray();
        for (Object o : LocalServer.load("circle.json").getJSONArray("groups")) {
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
        JSONArray members = group.getJSONArray("members");
        return group.getBooleanValue("public_group") || (members != null && members.contains(userId));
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
            groups.add(g);
            JSONObject r = (JSONObject) g.clone();
            r.remove("members");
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
                        && (groupId == null || groupId == m.getIntValue("group_id"))) {
                    page.add(m);
                }
            }
        }
        return messageList(page).toJSONString();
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
        return messageList(page).toJSONString();
    }

    /** A thread the user may see: its starter, with its replies (messageList). */
    private String thread(LocalServer.Call call, int threadId) {
        List<JSONObject> one = new ArrayList<>();
        one.add(visibleMessage(call, String.valueOf(threadId)));
        return messageList(one).toJSONString();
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
        return messageList(page).toJSONString();
    }

    /** Messages with the users, groups and threads they name, as MessageParser4 reads them. */
    private JSONObject messageList(List<JSONObject> items) {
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
        r.put("items", new JSONArray(new ArrayList<>(items)));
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
        return messageList(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))).toJSONString();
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
        if (models == null || !models.startsWith("topic:")) {
            throw new LocalServer.Refusal(400, "invalid_request", "only topics are completed here");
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
        if ((body == null || body.trim().isEmpty()) && files.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "the message body is empty");
        }
        JSONObject m = post(userId, groupId, repliedTo != null ? repliedTo.getIntValue("thread_id") : 0, body == null ? "" : body,
                !"false".equals(call.params.get("forwardable")), now());
        if (repliedTo != null) {
            m.put("replied_to_id", repliedTo.getIntValue("id"));
        }
        m.put("attachments", files);
        String story = call.params.get("story");
        if (story != null) {
            // A shared link card (another app's share, a web page) rides in the story.
            m.put("share_link", JSON.parseObject(story).getJSONObject("share_link"));
        }
        List<JSONObject> one = new ArrayList<>();
        one.add(m);
        return messageList(one).toJSONString();
    }

    /**
     * The files a new post attaches: each attached[] ("uploaded_file:<id>", "original_image:<id>") in the order
     * sent, as MessageItemPO.parseAttach reads them (type uploaded_file, catalog, a picture's resolution).
     */
    private JSONArray attachments(LocalServer.Call call) {
        JSONArray files = new JSONArray();
        for (String pair : call.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || !"attached[]".equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                continue;
            }
            JSONObject f = FileApis.attachment(server, call.session.user.getIntValue("id"),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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

    /** A stored picture, or null where its bytes are none the server can read (it then has no resolution). */
    private BufferedImage picture(long fileId) {
        try {
            return ImageIO.read(new ByteArrayInputStream(FileApis.bytes(server, fileId)));
        } catch (IOException e) {
            return null;
        }
    }

    private String like(LocalServer.Call call, boolean liked) {
        JSONObject m = visibleMessage(call, call.params.get("message_id"));
        String me = String.valueOf(call.session.user.getIntValue("id"));
        synchronized (messages) {
            JSONObject likedBy = m.getJSONObject("liked_by");
            JSONArray ids = likedBy.getJSONArray("ids");
            if (liked && !ids.contains(me)) {
                ids.add(0, me);
            } else if (!liked) {
                ids.remove(me);
            }
            likedBy.put("count", ids.size());
        }
        return "{}";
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
