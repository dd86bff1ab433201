/*
 * Stand-in for the app's own server (not available): the official accounts (OCU) job. The accounts
 * come from ocus.json; each user starts subscribed to the auto-subscribed ones. It lists a user's
 * subscribed accounts and the others (all, or found by name), one account's details (by its user id
 * or its ocu id), subscribes and
 * unsubscribes, opens the conversation of a user with an account (one per pair, kept in memory) and
 * takes the clicks on an account's menus, which it keeps per conversation; an advanced account's FAQ
 * assistant posts its welcome card (CardApis) when the user opens its chat; an account's avatar is
 * drawn on request. The circle-news account (ocu id circle-dynamic, a system account every user follows,
 * named as the app's mx_cowoker_circle_dynamic names it) posts a user the notices of his circle posts
 * (CircleApis). Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class OcuApis {
    private static final Map<LocalServer, OcuApis> BY_SERVER = new ConcurrentHashMap<>();

    private final LocalServer server;
    private final JSONArray ocus = LocalServer.load("ocus.json").getJSONArray("ocus");
    /** Each account's subscribed accounts, by id. */
    private final Map<Integer, Set<Integer>> subscribed = new ConcurrentHashMap<>();
    /** The conversation of each user (by id) with each account, as "user:account". */
    private final Map<String, JSONObject> conversations = new ConcurrentHashMap<>();
    /** The menus clicked in each conversation, as "conversation:menu", in order. */
    private final List<String> menuClicks = new ArrayList<>();

    private OcuApis(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        OcuApis apis = new OcuApis(server);
        BY_SERVER.put(server, apis);
        server.serve("GET /api/v1/subscriptions/ocus", call ->
                new JSONObject().fluentPut("items", apis.list(call, true, o -> true)).toJSONString());
        server.serve("GET /api/v1/ocus/unsubscribed", call -> {
            String query = call.params.get("query") == null ? "" : call.params.get("query").toLowerCase(Locale.ROOT);
            return apis.list(call, false, o -> o.getString("name").toLowerCase(Locale.ROOT).contains(query)).toJSONString();
        });
        server.serve("GET /api/v1/ocus/by_ocu_id/*", call -> {
            for (Object o : apis.ocus) {
                if (((JSONObject) o).getJSONObject("ocu_info").getString("ocu_id").equals(call.parts[0])) {
                    return apis.detail(call, (JSONObject) o).toJSONString();
                }
            }
            throw new LocalServer.Refusal(404, "ocu_not_found", "no such official account");
        });
        server.serve("GET /api/v1/ocus/*", call -> apis.detail(call, apis.ocu(call.parts[0])).toJSONString());
        server.serve("POST /api/v1/subscriptions/ocus/*", call -> apis.subscribe(call, true));
        server.serve("DELETE /api/v1/subscriptions/ocus/*", call -> apis.subscribe(call, false));
        server.serve("GET /api/v1/conversations/about_ocu/*", call ->
                new JSONObject().fluentPut("items", new JSONArray().fluentAdd(apis.conversation(call, apis.ocu(call.parts[0])))).toJSONString());
        server.serve("GET /api/v1/conversations/*/ocu_menus/*", call -> apis.menu(call));
        server.serve("POST /mx_streamdata_interface/api/v2/well/come", call -> apis.welcome(call));
        server.servePublic("GET /images/ocu_avatars/*", call -> call.raw(apis.avatar(call.parts[0]), "image/png"));
    }

    /** The avatar of an account whose avatar_url names it: one block in its avatar_colour, as a PNG (SceneGroupApis's blocks). */
    private byte[] avatar(String file) {
        for (Object o : ocus) {
            JSONObject ocu = (JSONObject) o;
            if (("/images/ocu_avatars/" + file).equals(ocu.getString("avatar_url"))) {
                return SceneGroupApis.block(ocu.getString("avatar_colour"));
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such avatar: " + file);
    }

    /** The menus clicked so far, as "conversation id:menu id". */
    public static List<String> menuClicks(LocalServer server) {
        OcuApis apis = BY_SERVER.get(server);
        synchronized (apis.menuClicks) {
            return new ArrayList<>(apis.menuClicks);
        }
    }

    private Set<Integer> subscriptions(LocalServer.Call call) {
        return subscribed.computeIfAbsent(call.session.user.getIntValue("account_id"), k -> {
            Set<Integer> ids = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
            for (Object o : ocus) {
                if (((JSONObject) o).getBooleanValue("auto_subscribed")) {
                    ids.add(((JSONObject) o).getIntValue("id"));
                }
            }
            return ids;
        });
    }

    private JSONObject ocu(String id) {
        for (Object o : ocus) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new LocalServer.Refusal(404, "ocu_not_found", "no such official account");
    }

    private JSONObject detail(LocalServer.Call call, JSONObject ocu) {
        JSONObject d = (JSONObject) ocu.clone();
        d.remove("auto_subscribed");
        d.remove("avatar_colour");
        d.put("role_code", 3);
        d.put("followed_by_current", subscriptions(call).contains(ocu.getIntValue("id")));
        d.put("following", d.getBooleanValue("followed_by_current"));
        return d;
    }

    private JSONArray list(LocalServer.Call call, boolean subscribedOnes, Predicate<JSONObject> which) {
        JSONArray r = new JSONArray();
        for (Object o : ocus) {
            JSONObject ocu = (JSONObject) o;
            if (subscriptions(call).contains(ocu.getIntValue("id")) == subscribedOnes && which.test(ocu)) {
                r.add(detail(call, ocu));
            }
        }
        return r;
    }

    private String subscribe(LocalServer.Call call, boolean add) {
        JSONObject ocu = ocu(call.parts[0]);
        if (add) {
            subscriptions(call).add(ocu.getIntValue("id"));
        } else {
            subscriptions(call).remove(ocu.getIntValue("id"));
        }
        return detail(call, ocu).toJSONString();
    }

    /** The user's conversation with the account, as the app's ConversationParser reads one. */
    private JSONObject conversation(LocalServer.Call call, JSONObject ocu) {
        return conversation(call.session.user.getIntValue("id"), ocu);
    }

    private JSONObject conversation(int me, JSONObject ocu) {
        return conversations.computeIfAbsent(me + ":" + ocu.getIntValue("id"), k -> {
            JSONObject c = new JSONObject();
            c.put("type", "conversation");
            c.put("id", 70000 + conversations.size());
            c.put("network_id", server.network().getIntValue("id"));
            c.put("is_multi_user", "false");
            c.put("name", ocu.getString("name"));
            c.put("default_name", ocu.getString("name"));
            c.put("creator_id", me);
            c.put("ocu_id", ocu.getIntValue("id"));
            c.put("remind", "true");
            JSONArray ids = new JSONArray();
            ids.add(ocu.getIntValue("id"));
            ids.add(me);
            c.put("user_ids", new JSONObject().fluentPut("ids", ids).fluentPut("large_conv", false));
            c.put("stats", new JSONObject().fluentPut("unread_messages_count", 0).fluentPut("last_read_message_id", 0));
            c.put("updated_at", Instant.now().toString());
            c.put("version", 1);
            c.put("is_secret_chat", false);
            c.put("message_order", "asc");
            return c;
        });
    }

    /**
     * The user opened the chat of an advanced account (ocuId): the account's FAQ assistant posts its
     * welcome card there, among the conversation's messages (ChatApis).
     */
    private String welcome(LocalServer.Call call) {
        String ocuId = com.alibaba.fastjson.JSON.parseObject(call.body).getString("ocuId");
        for (Object o : ocus) {
            JSONObject ocu = (JSONObject) o;
            if (ocu.getJSONObject("ocu_info").getString("ocu_id").equals(ocuId)
                    && "advanced".equals(ocu.getJSONObject("ocu_info").getString("account_level"))) {
                JSONObject c = conversation(call, ocu);
                ChatApis.hold(server, c.getLongValue("id"), ocu.getString("name"), ocu.getIntValue("id"), call.session.user.getIntValue("id"));
                return CardApis.welcome(server, ocu.getIntValue("id"), c.getLongValue("id")).toJSONString();
            }
        }
        throw new LocalServer.Refusal(404, "ocu_not_found", "no such advanced official account");
    }

    /** The account of this ocu id posts the user a notification (body: its articles) in their conversation. */
    static void post(LocalServer server, String ocuId, int userId, JSONObject body) {
        OcuApis apis = BY_SERVER.get(server);
        for (Object o : apis.ocus) {
            JSONObject ocu = (JSONObject) o;
            if (ocu.getJSONObject("ocu_info").getString("ocu_id").equals(ocuId)) {
                long id = apis.conversation(userId, ocu).getLongValue("id");
                ChatApis.hold(server, id, ocu.getString("name"), ocu.getIntValue("id"), userId);
                ChatApis.sendAs(server, ocu.getIntValue("id"), id, "notification", body.toJSONString());
            }
        }
    }

    /** A menu of the conversation's account was clicked. */
    private String menu(LocalServer.Call call) {
        for (JSONObject c : conversations.values()) {
            if (c.getString("id").equals(call.parts[0]) && c.getJSONObject("user_ids").getJSONArray("ids").contains(call.session.user.getIntValue("id"))) {
                JSONObject ocu = ocu(c.getString("ocu_id"));
                for (Object m : ocu.getJSONObject("ocu_info").getJSONArray("menus")) {
                    if (((JSONObject) m).getString("id").equals(call.parts[1])) {
                        synchronized (menuClicks) {
                            menuClicks.add(call.parts[0] + ":" + call.parts[1]);
                        }
                        return "{\"result\":true}";
                    }
                }
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such menu in this conversation");
    }
}
