/*
 * Stand-in for the app's own server (not available): graphs. A link's graph (MXAPI.createGraph:
 * its url, title, description and image) is kept with a group made about it, which the graph's
 * conversations list (about_graph) gives; a cloud file's graph is made of a file of the cloud drive
 * (PanApis) when it is shared to users or conversations (mx_cloud_file graph/file/auth), keeps who
 * may view (1) or edit (2) it, is given to those who may see it, and its file is saved to a user's
 * own drive (file/fork). Registered on LocalServer at its start, after ChatApis and PanApis; its
 * calls share ChatApis's lock.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GraphApis {
    private static final Map<LocalServer, GraphApis> BY_SERVER = new java.util.WeakHashMap<>();

    private final LocalServer server;
    private final ChatApis chat;
    /** The links' graphs, oldest first. */
    private final List<JSONObject> links = new ArrayList<>();
    /** The cloud files' graphs by file id, each with its grants (auths: user ids and conversation ids to 1 view, 2 edit). */
    private final Map<Long, JSONObject> files = new LinkedHashMap<>();
    private int nextId = 700;

    private GraphApis(LocalServer server) {
        this.server = server;
        this.chat = ChatApis.of(server);
    }

    static void register(LocalServer server) {
        GraphApis g = new GraphApis(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, g);
        }
        g.chat.serve(server, "POST /api/v1/graphs", g::createLink);
        g.chat.serve(server, "GET /api/v1/conversations/about_graph/*", g::aboutGraph);
        g.chat.serve(server, "PUT /mx_cloud_file/api/v2/graph/file/auth", g::share);
        g.chat.serve(server, "GET /mx_cloud_file/api/v2/graph/file", g::fileGraphs);
        g.chat.serve(server, "PUT /mx_cloud_file/api/v2/graph/file/*/auth", g::grant);
        g.chat.serve(server, "POST /mx_cloud_file/api/v2/file/fork", g::fork);
    }

    private static String ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString();
    }

    // ---- a link's graph ----

    /** A link's graph (url, app_url, title, description, image) and the group made about it, of which its creator is the first member. */
    private String createLink(LocalServer.Call call) {
        String title = call.params.get("title");
        if (title == null || title.trim().isEmpty() || call.params.get("url") == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "title and url are required");
        }
        JSONObject graph = new JSONObject();
        graph.put("type", "graph");
        graph.put("id", nextId++);
        for (String field : new String[] {"url", "app_url", "title", "description", "image"}) {
            graph.put(field, call.params.get(field));
        }
        graph.put("creator_id", ChatApis.me(call));
        JSONObject group = chat.newConversation(chat.nextConversationId++, true, title.trim(), ChatApis.me(call), List.of(ChatApis.me(call)));
        group.put("graph_id", String.valueOf(graph.getIntValue("id")));
        chat.conversations.put(group.getLongValue("id"), group);
        links.add(graph);
        return new JSONObject(new LinkedHashMap<>(graph)).fluentPut("conversation_id", group.getLongValue("id")).toJSONString();
    }

    /** The groups of the signed-in user about the graph of the path, with the graph under references. */
    private String aboutGraph(LocalServer.Call call) {
        JSONObject graph = links.stream().filter(l -> String.valueOf(l.getIntValue("id")).equals(call.parts[0])).findFirst()
                .orElseThrow(() -> new LocalServer.Refusal(404, "not_found", "no such graph"));
        JSONArray items = new JSONArray();
        for (JSONObject c : chat.conversations.values()) {
            if (call.parts[0].equals(c.getString("graph_id")) && c.getJSONArray("user_ids").contains(ChatApis.me(call))) {
                items.add(chat.view(c, ChatApis.me(call)));
            }
        }
        return new JSONObject().fluentPut("items", items).fluentPut("references", new JSONArray().fluentAdd(graph)).toJSONString();
    }

    // ---- a cloud file's graph ----

    /** The drive's file of the id, not deleted; 404 otherwise. */
    private JSONObject driveFile(String id) {
        if (id == null || !id.trim().matches("\\d{1,18}")) {
            throw new LocalServer.Refusal(400, "invalid_request", "a cloud file id is required");
        }
        for (JSONObject f : PanApis.files(server)) {
            if (f.getLongValue("fid") == Long.parseLong(id.trim()) && "file".equals(f.getString("type")) && !f.getBooleanValue("deleted")) {
                return f;
            }
        }
        throw new LocalServer.Refusal(404, "file_not_found", "no cloud file " + id);
    }

    /** What the user may do with the graph's file: 2 edit (its owner too), 1 view, 0 nothing. */
    private int authOf(JSONObject graph, int user) {
        if (graph.getIntValue("creator_id") == user) {
            return 2;
        }
        JSONObject auths = graph.getJSONObject("auths");
        int auth = auths.getJSONObject("users").getIntValue(String.valueOf(user));
        for (Map.Entry<String, Object> e : auths.getJSONObject("conversations").entrySet()) {
            JSONObject c = chat.conversations.get(Long.parseLong(e.getKey()));
            if (c != null && c.getJSONArray("user_ids").contains(user)) {
                auth = Math.max(auth, (Integer) e.getValue());
            }
        }
        return auth;
    }

    /** The graph as MXChatMessageGraph reads it: its file, its owner, and who may view or edit it. */
    private static JSONObject graphView(JSONObject graph) {
        JSONObject v = new JSONObject(new LinkedHashMap<>(graph));
        JSONObject grants = (JSONObject) v.remove("auths");
        v.put("body", new JSONObject(new LinkedHashMap<>(graph.getJSONObject("body"))));
        JSONObject auth = new JSONObject();
        for (String on : new String[] {"users", "conversations"}) {
            JSONArray view = new JSONArray();
            JSONArray edit = new JSONArray();
            for (Map.Entry<String, Object> e : grants.getJSONObject(on).entrySet()) {
                ((Integer) e.getValue() == 2 ? edit : view).add(Integer.parseInt(e.getKey()));
            }
            auth.put("view_" + on.replace("users", "user").replace("conversations", "conversation") + "_ids", view);
            auth.put("edit_" + on.replace("users", "user").replace("conversations", "conversation") + "_ids", edit);
        }
        auth.put("canAuthorize", true);
        v.getJSONObject("body").put("auth", auth);
        return v;
    }

    private JSONObject response(JSONObject graph, int user) {
        return new JSONObject().fluentPut("graph", graphView(graph)).fluentPut("cloudFileId", graph.getString("source_id"))
                .fluentPut("userAuth", authOf(graph, user));
    }

    /** The graph of the file, made on first use by its owner. */
    private JSONObject graphOf(JSONObject file, int user) {
        JSONObject graph = files.get(file.getLongValue("fid"));
        if (graph == null) {
            if (file.getIntValue("owner") != user) {
                throw new LocalServer.Refusal(403, "forbidden", "only the file's owner shares it");
            }
            String name = file.getString("name");
            graph = new JSONObject();
            graph.put("id", nextId++);
            graph.put("creator_id", user);
            graph.put("source_id", String.valueOf(file.getLongValue("fid")));
            graph.put("source_type", "cloud_file");
            graph.put("graph_type", "cloud_file");
            graph.put("title", name);
            graph.put("name", name);
            graph.put("description", file.getString("owner_name"));
            graph.put("url", PanApis.downloadUrl(server, file));
            graph.put("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "file");
            JSONObject body = new JSONObject();
            body.put("size", file.getLongValue("size"));
            body.put("type", graph.getString("type"));
            body.put("owner_user_id", user);
            body.put("owner_user_name", file.getString("owner_name"));
            body.put("status", 1);
            graph.put("body", body);
            graph.put("auths", new JSONObject().fluentPut("users", new JSONObject()).fluentPut("conversations", new JSONObject()));
            files.put(file.getLongValue("fid"), graph);
        }
        return graph;
    }

    /** Shares the user's cloud files (cloudFileIds) with users (userIds) and conversations (conversationIds) to view them; answers with their graphs. */
    private String share(LocalServer.Call call) {
        JSONArray data = new JSONArray();
        for (String id : call.params.getOrDefault("cloudFileIds", "").split(",")) {
            JSONObject graph = graphOf(driveFile(id), ChatApis.me(call));
            for (String user : call.params.getOrDefault("userIds", "").split(",")) {
                if (!user.trim().isEmpty()) {
                    graph.getJSONObject("auths").getJSONObject("users").putIfAbsent(user.trim(), 1);
                }
            }
            for (String conversation : call.params.getOrDefault("conversationIds", "").split(",")) {
                if (!conversation.trim().isEmpty()) {
                    chat.member(call, Long.parseLong(conversation.trim()));
                    graph.getJSONObject("auths").getJSONObject("conversations").putIfAbsent(conversation.trim(), 1);
                }
            }
            data.add(response(graph, ChatApis.me(call)));
        }
        return ok(data);
    }

    /** The graphs of the listed cloud files (ids) the user may see. */
    private String fileGraphs(LocalServer.Call call) {
        JSONArray data = new JSONArray();
        for (String id : call.params.getOrDefault("ids", "").split(",")) {
            JSONObject graph = id.trim().matches("\\d{1,18}") ? files.get(Long.parseLong(id.trim())) : null;
            if (graph != null && authOf(graph, ChatApis.me(call)) > 0) {
                data.add(response(graph, ChatApis.me(call)));
            }
        }
        return ok(data);
    }

    /** The file's owner lets a user (userId) or a conversation (conversationId) view (auth 1) or edit (2) it. */
    private String grant(LocalServer.Call call) {
        JSONObject graph = files.get(Long.parseLong(call.parts[0]));
        if (graph == null || graph.getIntValue("creator_id") != ChatApis.me(call)) {
            throw new LocalServer.Refusal(403, "forbidden", "only the file's owner grants access to it");
        }
        int auth = Integer.parseInt(call.params.getOrDefault("auth", "0"));
        if (auth != 1 && auth != 2) {
            throw new LocalServer.Refusal(400, "invalid_request", "auth must be 1 or 2");
        }
        String user = call.params.get("userId");
        String conversation = call.params.get("conversationId");
        if (user != null && !user.isEmpty()) {
            graph.getJSONObject("auths").getJSONObject("users").put(user, auth);
        } else if (conversation != null && !conversation.isEmpty()) {
            graph.getJSONObject("auths").getJSONObject("conversations").put(conversation, auth);
        } else {
            throw new LocalServer.Refusal(400, "invalid_request", "userId or conversationId is required");
        }
        return ok(response(graph, ChatApis.me(call)));
    }

    /** Saves a cloud file the user may see (cloudFileId) to his own drive. */
    private String fork(LocalServer.Call call) {
        JSONObject graph = files.get(Long.parseLong(call.params.getOrDefault("cloudFileId", "0")));
        if (graph == null || authOf(graph, ChatApis.me(call)) == 0) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such cloud file");
        }
        JSONObject copy = PanApis.copy(server, driveFile(graph.getString("source_id")), call.session.user);
        return ok(new JSONObject().fluentPut("fid", copy.getLongValue("fid")).fluentPut("name", copy.getString("name")));
    }

    /**
     * A user's cloud file shared from his other client (the desktop's) to a conversation, as a graph message
     * there: the graph made, the conversation let view it, the message posted with it.
     */
    public static JSONObject shareAs(LocalServer server, int userId, long conversationId, long fileId) {
        GraphApis g;
        synchronized (BY_SERVER) {
            g = BY_SERVER.get(server);
        }
        synchronized (g.chat) {
            JSONObject graph = g.graphOf(g.driveFile(String.valueOf(fileId)), userId);
            graph.getJSONObject("auths").getJSONObject("conversations").putIfAbsent(String.valueOf(conversationId), 1);
            // The message carries the graph as the app sends one, its body a JSON text.
            JSONObject sent = graphView(graph);
            sent.remove("body");
            sent.put("body", graphView(graph).getJSONObject("body").toJSONString());
            return ChatApis.sendAs(server, userId, conversationId, "graph_message", null, new JSONObject().fluentPut("graph", sent));
        }
    }

    /** The graph of a cloud file, with who may view or edit it, as the app reads it; null before it is shared. */
    public static JSONObject fileGraph(LocalServer server, long fileId) {
        GraphApis g;
        synchronized (BY_SERVER) {
            g = BY_SERVER.get(server);
        }
        synchronized (g.chat) {
            return g.files.containsKey(fileId) ? graphView(g.files.get(fileId)) : null;
        }
    }

    /** The links' graphs the server holds, oldest first. */
    public static List<JSONObject> links(LocalServer server) {
        GraphApis g;
        synchronized (BY_SERVER) {
            g = BY_SERVER.get(server);
        }
        synchronized (g.chat) {
            return new ArrayList<>(g.links);
        }
    }
}
