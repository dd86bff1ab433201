/*
 * Stand-in for the app's own server (not available): scene groups. The organisation's scene
 * templates, the apps of a chat's quick bar and the group robots come from scenes.json; a group
 * escalated to a template (or made with one) takes the template's scene settings, its apps in the
 * quick bar and its robots, all kept on ChatApis's conversations, whose view carries them
 * (conv_scene_config); their pictures are plain blocks drawn on request. Registered on LocalServer
 * at its start, after ChatApis; its calls share ChatApis's lock.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SceneGroupApis {
    /** The conversation id the app sends for its one-to-one chats' quick bar. */
    private static final long SINGLE_CHATS = -2;

    private final ChatApis chat;
    private final LocalServer server;
    private final JSONObject data = LocalServer.load("scenes.json");

    private SceneGroupApis(ChatApis chat, LocalServer server) {
        this.chat = chat;
        this.server = server;
    }

    static void register(LocalServer server) {
        SceneGroupApis s = new SceneGroupApis(ChatApis.of(server), server);
        s.chat.scenes = s;
        s.chat.serve(server, "GET /api/v1/conversation_scenes/conv_scene_template_list", call -> s.templates().toJSONString());
        s.chat.serve(server, "GET /api/v1/conversation_scenes/single_tpl_config", call -> s.data.getJSONObject("single_chat_config").toJSONString());
        s.chat.serve(server, "GET /api/v1/conversation_scenes/scene_config", s::sceneConfigs);
        s.chat.serve(server, "POST /api/v1/conversation_scenes/upgrade", s::escalate);
        s.chat.serve(server, "POST /api/v1/conversation_scenes/modify_item", s::modify);
        s.chat.serve(server, "GET /api/v1/conversation_scenes/plugin_list", s::plugins);
        s.chat.serve(server, "POST /api/v1/conversation_scenes/operator_plugin_status", s::placePlugins);
        s.chat.serve(server, "GET /api/v1/conversation_scenes/conversation_robot_list", s::robots);
        s.chat.serve(server, "POST /api/v1/conversation_scenes/operator_robot_status", s::robotStatus);
        s.chat.serve(server, "GET /official_robot/api/v2/builtInRobot/getSkills", s::skills);
        server.servePublic("GET /images/scene_icons/*", call -> call.raw(s.icon(call.parts[0]), "image/png"));
    }

    /** The picture of a template, an app, a robot or a skill (icons in scenes.json): one round block in its colour, as a PNG. */
    private byte[] icon(String file) {
        String colour = file.endsWith(".png") ? data.getJSONObject("icons").getString(file.substring(0, file.length() - 4)) : null;
        if (colour == null) {
            throw new LocalServer.Refusal(404, "not_found", "no such icon: " + file);
        }
        return block(colour);
    }

    /** One round block in the colour (#rrggbb) on a clear 96 px square, as a PNG. */
    static byte[] block(String colour) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(java.awt.Color.decode(colour));
        g.fillRoundRect(8, 8, 80, 80, 24, 24);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The templates as ChatTemplate reads them (their apps and robots left out). */
    private JSONArray templates() {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("templates")) {
            JSONObject t = new JSONObject(new java.util.LinkedHashMap<>((JSONObject) o));
            t.remove("plugin_ids");
            t.remove("robot_ids");
            t.put("network_id", server.network().getIntValue("id"));
            t.put("status", "active");
            list.add(t);
        }
        return list;
    }

    private static JSONObject byId(JSONArray list, long id, String what) {
        for (Object o : list) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such " + what + ": " + id);
    }

    /** The group of the conversation id, of which the signed-in user is a member. */
    private JSONObject group(LocalServer.Call call, String id) {
        if (id == null || !id.trim().matches("\\d{1,18}")) {
            throw new LocalServer.Refusal(400, "invalid_request", "conversation_id is required");
        }
        JSONObject c = chat.member(call, Long.parseLong(id.trim()));
        if (!c.getBooleanValue("is_multi_user")) {
            throw new LocalServer.Refusal(400, "invalid_request", "not a group");
        }
        return c;
    }

    /** The group of the conversation id, when the signed-in user is one of its admins. */
    private JSONObject administered(LocalServer.Call call, String id) {
        JSONObject c = group(call, id);
        if (!GroupChatApis.admins(c).contains(ChatApis.me(call))) {
            throw new LocalServer.Refusal(403, "forbidden", "only an admin of the group may do this");
        }
        return c;
    }

    /** Makes the group a scene group of the template: its scene settings, the template's apps in its quick bar, its robots active. */
    void apply(JSONObject c, long templateId) {
        JSONObject t = byId(data.getJSONArray("templates"), templateId, "template");
        if ("RegularTemplate".equals(t.getString("type"))) {
            throw new LocalServer.Refusal(400, "invalid_request", "a regular template makes no scene");
        }
        JSONObject scene = new JSONObject();
        scene.put("is_scene", true);
        scene.put("conv_scene_template_id", String.valueOf(templateId));
        scene.put("conv_scene_template_name", t.getString("name"));
        scene.put("conv_scene_template_short_name", t.getString("short_name"));
        scene.put("conv_scene_template_type", t.getString("type"));
        scene.put("conv_scene_template_type_name", t.getString("type_name"));
        scene.put("conv_scene_template_plugins_count", t.getJSONArray("plugin_ids").size());
        scene.put("conv_scene_template_robots_count", t.getJSONArray("robot_ids").size());
        scene.put("is_secrecy", t.getBooleanValue("is_secrecy"));
        scene.put("is_dis_quickbar", true);
        c.put("conv_scene_config", scene);
        JSONArray placed = new JSONArray();
        for (Object id : t.getJSONArray("plugin_ids")) {
            placed.add(new JSONObject().fluentPut("plugin_id", id).fluentPut("add_way", 1).fluentPut("sort_number", placed.size() + 1).fluentPut("place", "annex"));
        }
        c.put("plugins", placed);
        JSONObject robots = new JSONObject();
        for (Object id : t.getJSONArray("robot_ids")) {
            robots.put(String.valueOf(id), true);
        }
        c.put("robots", robots);
        if (t.getBooleanValue("is_secrecy")) {
            c.put("invite_confirm", true);
        }
        c.put("version", c.getIntValue("version") + 1);
    }

    /** The group's scene settings as ChatTplConfigHelper reads them: the flags, and its active robots' user ids. */
    private JSONObject sceneConfig(JSONObject c) {
        JSONObject scene = c.getJSONObject("conv_scene_config");
        JSONObject item = new JSONObject();
        item.put("conversation_id", c.getLongValue("id"));
        for (String flag : new String[] {"is_dis_quickbar", "is_enable_folder", "doc_encrypt", "no_screenshot", "no_download", "no_file_forward", "is_dis_watermark"}) {
            item.put(flag, scene != null && scene.getBooleanValue(flag));
        }
        JSONArray robotUsers = new JSONArray();
        JSONObject robots = c.getJSONObject("robots");
        for (Object o : data.getJSONArray("robots")) {
            JSONObject r = (JSONObject) o;
            if (robots != null && robots.getBooleanValue(r.getString("id"))) {
                robotUsers.add(r.getIntValue("user_id"));
            }
        }
        item.put("robot_user_ids", robotUsers);
        return item;
    }

    /** The scene settings of the listed groups (conversation_ids) the user is a member of. */
    private String sceneConfigs(LocalServer.Call call) {
        String ids = call.params.get("conversation_ids");
        JSONArray items = new JSONArray();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (id.trim().matches("\\d{1,18}")) {
                JSONObject c = chat.conversations.get(Long.parseLong(id.trim()));
                if (c != null && c.getBooleanValue("is_multi_user") && c.getJSONArray("user_ids").contains(ChatApis.me(call))) {
                    items.add(sceneConfig(c));
                }
            }
        }
        return new JSONObject().fluentPut("items", items).toJSONString();
    }

    /** An admin escalates his group to a scene template (conversation_id, template_id); answers with the group. */
    private String escalate(LocalServer.Call call) {
        JSONObject c = administered(call, call.params.get("conversation_id"));
        String template = call.params.get("template_id");
        if (template == null || !template.matches("\\d{1,9}")) {
            throw new LocalServer.Refusal(400, "invalid_request", "template_id is required");
        }
        apply(c, Long.parseLong(template));
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** An admin shows or hides his group's quick bar (conversation_id, is_dis_quickbar); answers with the group. */
    private String modify(LocalServer.Call call) {
        JSONObject c = administered(call, call.params.get("conversation_id"));
        String shown = call.params.get("is_dis_quickbar");
        if (!"true".equals(shown) && !"false".equals(shown)) {
            throw new LocalServer.Refusal(400, "invalid_request", "is_dis_quickbar must be true or false");
        }
        if (!c.containsKey("conv_scene_config")) {
            c.put("conv_scene_config", new JSONObject().fluentPut("is_scene", false));
        }
        c.getJSONObject("conv_scene_config").put("is_dis_quickbar", Boolean.parseBoolean(shown));
        c.put("version", c.getIntValue("version") + 1);
        return chat.view(c, ChatApis.me(call)).toJSONString();
    }

    /** The quick bar's apps of a group (conversation_ids, or -2 for the user's one-to-one chats): the apps themselves under references, where each stands under items. */
    private String plugins(LocalServer.Call call) {
        String id = call.params.get("conversation_ids");
        JSONArray placed = new JSONArray();
        long conversationId = SINGLE_CHATS;
        if (id != null && id.trim().equals(String.valueOf(SINGLE_CHATS))) {
            for (Object o : data.getJSONArray("plugins")) {
                placed.add(new JSONObject().fluentPut("plugin_id", ((JSONObject) o).getIntValue("id")).fluentPut("add_way", 2)
                        .fluentPut("sort_number", placed.size() + 1).fluentPut("place", "more"));
            }
        } else {
            JSONObject c = group(call, id);
            conversationId = c.getLongValue("id");
            List<Object> inBar = new ArrayList<>();
            for (Object o : c.containsKey("plugins") ? c.getJSONArray("plugins") : new JSONArray()) {
                placed.add(o);
                inBar.add(((JSONObject) o).get("plugin_id"));
            }
            // The organisation's other apps stand under "more", for an admin to add.
            for (Object o : data.getJSONArray("plugins")) {
                if (!inBar.contains(((JSONObject) o).get("id"))) {
                    placed.add(new JSONObject().fluentPut("plugin_id", ((JSONObject) o).getIntValue("id")).fluentPut("add_way", 2)
                            .fluentPut("sort_number", placed.size() + 1).fluentPut("place", "more"));
                }
            }
        }
        JSONObject item = new JSONObject().fluentPut("conversation_id", conversationId).fluentPut("items", placed);
        JSONArray references = new JSONArray();
        for (Object o : data.getJSONArray("plugins")) {
            references.add(new JSONObject(new java.util.LinkedHashMap<>((JSONObject) o)).fluentPut("type", "plugin"));
        }
        return new JSONObject().fluentPut("references", references).fluentPut("items", new JSONArray().fluentAdd(item)).toJSONString();
    }

    /** An admin puts these apps (plugin_ids, in order; none empties it) in his group's quick bar. */
    private String placePlugins(LocalServer.Call call) {
        JSONObject c = administered(call, call.params.get("conversation_id"));
        JSONArray placed = new JSONArray();
        String ids = call.params.get("plugin_ids");
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (!id.trim().isEmpty()) {
                byId(data.getJSONArray("plugins"), Long.parseLong(id.trim()), "plugin");
                placed.add(new JSONObject().fluentPut("plugin_id", Integer.parseInt(id.trim())).fluentPut("add_way", 1)
                        .fluentPut("sort_number", placed.size() + 1).fluentPut("place", "annex"));
            }
        }
        c.put("plugins", placed);
        return new JSONObject().fluentPut("conversation_id", c.getLongValue("id")).fluentPut("items", placed).toJSONString();
    }

    /** The group's robots (those of its template), each as MXChatRobot reads it with add_type 0 while active; the robots' users under references. */
    private String robots(LocalServer.Call call) {
        JSONObject c = group(call, call.params.get("conversation_id"));
        JSONObject robots = c.containsKey("robots") ? c.getJSONObject("robots") : new JSONObject();
        JSONArray items = new JSONArray();
        JSONArray references = new JSONArray();
        for (Object o : data.getJSONArray("robots")) {
            JSONObject r = (JSONObject) o;
            if (robots.containsKey(r.getString("id"))) {
                JSONObject item = new JSONObject(new java.util.LinkedHashMap<>(r));
                item.remove("skills");
                item.remove("user_id");
                item.put("add_type", robots.getBooleanValue(r.getString("id")) ? 0 : 1);
                item.put("contain_tpl", 0);
                item.put("status", "active");
                items.add(item);
                references.add(new JSONObject().fluentPut("type", "user").fluentPut("id", r.getIntValue("user_id")).fluentPut("name", r.getString("name")));
            }
        }
        return new JSONObject().fluentPut("items", items).fluentPut("references", references).toJSONString();
    }

    /** An admin turns a robot of his group on or off (conversation_id, robot_id, operate active or disable). */
    private String robotStatus(LocalServer.Call call) {
        JSONObject c = administered(call, call.params.get("conversation_id"));
        String robot = call.params.get("robot_id");
        String operate = call.params.get("operate");
        if (robot == null || !c.containsKey("robots") || !c.getJSONObject("robots").containsKey(robot)) {
            throw new LocalServer.Refusal(404, "not_found", "no such robot in the group");
        }
        if (!"active".equals(operate) && !"disable".equals(operate)) {
            throw new LocalServer.Refusal(400, "invalid_request", "operate must be active or disable");
        }
        c.getJSONObject("robots").put(robot, "active".equals(operate));
        return sceneConfig(c).toJSONString();
    }

    /** The skills of the group's built-in robot (con_tpl 2), for the group of this open id. */
    private String skills(LocalServer.Call call) {
        String openId = call.params.get("conversationOpenId");
        JSONArray skills = new JSONArray();
        for (JSONObject c : chat.conversations.values()) {
            if (openId != null && openId.equals(c.getString("open_id")) && c.getJSONArray("user_ids").contains(ChatApis.me(call))
                    && c.containsKey("robots")) {
                for (Object o : data.getJSONArray("robots")) {
                    JSONObject r = (JSONObject) o;
                    if (r.getIntValue("con_tpl") == 2 && c.getJSONObject("robots").getBooleanValue(r.getString("id"))) {
                        skills.addAll(r.getJSONArray("skills"));
                    }
                }
            }
        }
        return new JSONObject().fluentPut("code", 200).fluentPut("data", skills).toJSONString();
    }

    /** The robots of a group and whether each is active, as tests read them. */
    public static JSONObject robotsOf(LocalServer server, long conversationId) {
        ChatApis chat = ChatApis.of(server);
        synchronized (chat) {
            JSONObject c = chat.conversations.get(conversationId);
            return c == null || !c.containsKey("robots") ? new JSONObject() : (JSONObject) c.getJSONObject("robots").clone();
        }
    }
}
