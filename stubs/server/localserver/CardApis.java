/*
 * Stand-in for the app's own server (not available): card messages. A card (card_msg_info) is
 * posted to a conversation as a card_message; its buttons' clicks and its components'
 * interactions are recorded and answered with the card's new version; a cloud document's card
 * lets its sender set who may view or edit the document. A FAQ assistant answers
 * the questions sent to its conversation from faq.json: a FAQ card whose answer is streamed
 * (text/event-stream) to the device that asked. A user's app sends a card to a conversation too
 * (card_message). An answer card's up and down votes are recorded on it, a new version of the card
 * that the apps sync (history_data); its rebuild asks the question again. Registered by ChatExtrasApis. State lives in memory, per server, under ChatApis's lock.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CardApis {
    private static final Map<LocalServer, CardApis> BY_SERVER = new java.util.WeakHashMap<>();

    /** The cards by id, each with the conversation it was posted to. */
    private final Map<Integer, JSONObject> cards = new java.util.HashMap<>();
    private final Map<Integer, Long> conversationOf = new java.util.HashMap<>();
    /** The message that carries each card. */
    private final Map<Integer, JSONObject> messageOf = new java.util.HashMap<>();
    /** The clicks and interactions, in the order they came. */
    private final List<JSONObject> actions = new ArrayList<>();
    private int nextCardId = 7001;
    /** Each card's version, as it changes, takes the next seq: what history_data syncs from. */
    private int lastSeq = 0;
    /** The FAQ assistant's user id by the conversation it answers in. */
    private final Map<Long, Integer> assistantOf = new java.util.HashMap<>();
    /**
     * Who may do what with each cloud-document card's document: by card id, the ids of users and of
     * conversations under view_, edit_, manage_ and download_user_ids / _conversation_ids.
     */
    private final Map<Integer, JSONObject> docAuths = new java.util.HashMap<>();
    /** The stand-in's address a cloud-document card names as its sync_auth_url. */
    public static final String DOC_AUTH = "/api/v1/card_messages/doc_auth";
    private static final String[] AUTH_NAMES = {null, "view", "edit", "manage", "download"};
    /** The questions the assistant knows, with their answers. */
    private final JSONArray faq = LocalServer.load("faq.json").getJSONArray("faq");

    private CardApis() {
    }

    static void register(LocalServer server) {
        CardApis apis = new CardApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, apis);
        }
        server.serve("POST /api/v1/conversations/*/card_message", call -> apis.send(call, server));
        serve(server, "POST /api/v1/card_messages/click", call -> apis.click(call, server));
        serve(server, "POST /api/v1/card_messages/interact", call -> apis.interact(call, server));
        serve(server, "POST /api/v1/card_messages/plugin_interact", call -> apis.pluginInteract(call, server));
        serve(server, "GET " + DOC_AUTH, call -> apis.docAuth(call, server));
        server.serve("GET /mx_streamdata_interface/api/v2/well/come/suggest/list", call -> apis.questions().toJSONString());
        serve(server, "GET /mx_streamdata_interface/api/v2/chat/stream/*", call -> apis.stream(call, server));
        serve(server, "POST /api/v1/sync_data/history_data", call -> apis.historyData(call, server));
        serve(server, "POST /api/v1/card_messages/*/upvote", call -> apis.vote(call, server, "upvote", "downvote"));
        serve(server, "POST /api/v1/card_messages/*/downvote", call -> apis.vote(call, server, "downvote", "upvote"));
        serve(server, "POST /api/v1/card_messages/*/rebuild", call -> apis.rebuild(call, server));
    }

    /**
     * Serves the call under ChatApis's lock, which guards this file's state too: the cards ride in
     * ChatApis's messages and are read against its conversations, and a text sent there asks the
     * assistant here; with one lock for both, no call holds one file's lock while it takes the other's.
     */
    private static void serve(LocalServer server, String call, LocalServer.Api api) {
        server.serve(call, c -> {
            synchronized (ChatApis.of(server)) {
                return api.answer(c);
            }
        });
    }

    private static CardApis of(LocalServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** The card, when it was posted to a conversation the signed-in user is in; 404 otherwise. */
    private JSONObject card(LocalServer.Call call, LocalServer server, String id) {
        JSONObject card = id == null || !id.matches("\\d{1,9}") ? null : cards.get(Integer.parseInt(id));
        if (card != null) {
            for (JSONObject c : ChatApis.conversations(server)) {
                if (c.getLongValue("id") == conversationOf.get(card.getIntValue("id"))
                        && c.getJSONArray("user_ids").contains(call.session.user.getIntValue("id"))) {
                    return card;
                }
            }
        }
        throw new LocalServer.Refusal(404, "card_not_found", "no such card message");
    }

    /**
     * A card the signed-in user sends to a conversation they are in (a web app's card, through the
     * chat; the JSON body is the card): kept as the conversation's card_message, the server naming
     * its id and version; answers with the message under conv_message.
     */
    private String send(LocalServer.Call call, LocalServer server) {
        ChatApis chat = ChatApis.of(server);
        synchronized (chat) {
            chat.member(call, call.id(0));
        }
        JSONObject card = JSON.parseObject(call.body);
        if (card == null || card.getJSONObject("content") == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "a card with content is required");
        }
        for (String field : new String[] {"id", "version", "seq", "sender_id", "account_user_id", "clicked_button_id"}) {
            card.remove(field);
        }
        JSONObject r = new JSONObject();
        r.put("conv_message", sendCard(server, ChatApis.me(call), call.id(0), card));
        return r.toJSONString();
    }

    /** Records the click of a button of the card (card_info_id, button_id); answers with the card, its button clicked. */
    private String click(LocalServer.Call call, LocalServer server) {
        JSONObject card = card(call, server, call.params.get("card_info_id"));
        JSONObject button = null;
        for (Object o : card.getJSONObject("button").getJSONArray("btn_items")) {
            if (String.valueOf(((JSONObject) o).getIntValue("id")).equals(call.params.get("button_id"))) {
                button = (JSONObject) o;
            }
        }
        if (button == null || button.getBooleanValue("disable")) {
            throw new LocalServer.Refusal(400, "invalid_button", "no such button on the card");
        }
        JSONObject action = new JSONObject();
        action.put("user_id", call.session.user.getIntValue("id"));
        action.put("card_id", card.getIntValue("id"));
        action.put("button_id", button.getIntValue("id"));
        actions.add(action);
        button.put("clicked", true);
        if (button.containsKey("replace_name")) {
            button.put("name", button.getString("replace_name"));
        }
        card.put("clicked_button_id", String.valueOf(button.getIntValue("id")));
        return changed(card, null);
    }

    /** The card's next version, with the next seq: the answer that carries it (success, the message if any, card_msg_info). */
    private String changed(JSONObject card, String message) {
        card.put("version", card.getIntValue("version") + 1);
        card.put("seq", ++lastSeq);
        JSONObject r = new JSONObject();
        r.put("success", true);
        r.put("message", message);
        r.put("card_msg_info", card);
        return r.toJSONString();
    }

    /** Records a form component's input (card_id, component_id, data {type, data}); the card's component then holds it (a select its chosen value, a user_select the chosen users, a rate its stars, a date_pick its time). */
    private String interact(LocalServer.Call call, LocalServer server) {
        JSONObject in = JSON.parseObject(call.body);
        JSONObject card = card(call, server, in.getString("card_id"));
        JSONObject component = null;
        for (Object o : card.getJSONObject("content").getJSONObject("json_body").getJSONArray("contents")) {
            if (in.getString("component_id").equals(((JSONObject) o).getString("id")) && !((JSONObject) o).getBooleanValue("disabled")) {
                component = (JSONObject) o;
            }
        }
        if (component == null) {
            throw new LocalServer.Refusal(400, "invalid_component", "no such component on the card");
        }
        JSONObject action = new JSONObject();
        action.put("user_id", call.session.user.getIntValue("id"));
        action.put("card_id", card.getIntValue("id"));
        action.put("component_id", component.getString("id"));
        action.put("data", in.getJSONObject("data"));
        actions.add(action);
        Object value = in.getJSONObject("data").get("data");
        switch (component.getString("type")) {
            case "select":
                component.put("currentValue", ((JSONArray) value).getString(0));
                break;
            case "user_select":
                component.put("value", new JSONObject(Map.of("users", ((JSONObject) value).getJSONArray("userIds"))));
                break;
            default:
                component.put("value", value);
        }
        return changed(card, null);
    }

    /** The access to a cloud-document card's document (card_id), for its sender; empty lists at first. */
    private String docAuth(LocalServer.Call call, LocalServer server) {
        return docAuthOf(sentCloudDoc(call, server, call.params.get("card_id"))).toJSONString();
    }

    /** The cloud-document card, when the signed-in user sent it; 403 otherwise. */
    private JSONObject sentCloudDoc(LocalServer.Call call, LocalServer server, String id) {
        JSONObject card = card(call, server, id);
        JSONObject plugin = card.getJSONObject("content").getJSONObject("plugin_body");
        if (plugin == null || !"cloud_doc".equals(plugin.getString("key"))
                || messageOf.get(card.getIntValue("id")).getIntValue("sender_id") != call.session.user.getIntValue("id")) {
            throw new LocalServer.Refusal(403, "not_the_sender", "only the sender of a cloud document card manages its access");
        }
        return card;
    }

    private JSONObject docAuthOf(JSONObject card) {
        return docAuths.computeIfAbsent(card.getIntValue("id"), id -> {
            JSONObject auth = new JSONObject();
            for (int i = 1; i < AUTH_NAMES.length; i++) {
                auth.put(AUTH_NAMES[i] + "_user_ids", new JSONArray());
                auth.put(AUTH_NAMES[i] + "_conversation_ids", new JSONArray());
            }
            return auth;
        });
    }

    /**
     * A plugin card's interaction (card_id, data): a cloud document's sender changes the access of
     * the chat's other user (user_id) or of the group (conversation_id) to auth (0 none, 1 view,
     * 2 edit, 3 manage, 4 download), which gives the access a new auth_version; answers with the card's new version.
     */
    private String pluginInteract(LocalServer.Call call, LocalServer server) {
        JSONObject in = JSON.parseObject(call.body);
        JSONObject card = sentCloudDoc(call, server, in.getString("card_id"));
        JSONObject data = in.getJSONObject("data");
        int auth = data.getIntValue("auth");
        if (!"change_auth".equals(data.getString("type")) || auth < 0 || auth >= AUTH_NAMES.length) {
            throw new LocalServer.Refusal(400, "invalid_interaction", "no such interaction with the card");
        }
        String whom = data.getString("user_id") != null ? "_user_ids" : "_conversation_ids";
        Integer id = data.getInteger(data.getString("user_id") != null ? "user_id" : "conversation_id");
        JSONObject access = docAuthOf(card);
        for (int i = 1; i < AUTH_NAMES.length; i++) {
            access.getJSONArray(AUTH_NAMES[i] + whom).remove(id);
        }
        if (auth > 0) {
            access.getJSONArray(AUTH_NAMES[auth] + whom).add(id);
        }
        // The document's access has a new version, which the app's reads of it are keyed by.
        JSONObject contents = card.getJSONObject("content").getJSONObject("plugin_body").getJSONObject("contents");
        contents.put("auth_version", contents.getIntValue("auth_version") + 1);
        JSONObject action = new JSONObject();
        action.put("user_id", call.session.user.getIntValue("id"));
        action.put("card_id", card.getIntValue("id"));
        action.put("data", data);
        actions.add(action);
        return changed(card, "Access changed");
    }

    /** A card the user (an app or a colleague) sends to the conversation; answers with its message. */
    public static JSONObject sendCard(LocalServer server, int senderId, long conversationId, JSONObject card) {
        CardApis apis = of(server);
        ChatApis chat = ChatApis.of(server);
        synchronized (chat) {
            card.put("id", apis.nextCardId++);
            card.put("version", 1);
            card.put("seq", ++apis.lastSeq);
            apis.cards.put(card.getIntValue("id"), card);
            apis.conversationOf.put(card.getIntValue("id"), conversationId);
            // A card's data components (a FAQ's answer) name the message that carries them.
            JSONObject body = card.getJSONObject("content").getJSONObject("json_body");
            for (Object component : body == null ? new JSONArray() : body.getJSONArray("contents")) {
                ((JSONObject) component).put("messageId", chat.nextMessageId);
            }
            JSONObject m = chat.post(chat.conversations.get(conversationId), senderId, "card_message", card.getString("brief"), null,
                    new JSONObject(Map.of("card_msg_info", card)));
            apis.messageOf.put(card.getIntValue("id"), m);
            return m;
        }
    }

    /** The assistant starts answering in the conversation: its welcome card, done, offers the questions it knows. */
    public static JSONObject welcome(LocalServer server, int assistantId, long conversationId) {
        CardApis apis = of(server);
        synchronized (ChatApis.of(server)) {
            apis.assistantOf.put(conversationId, assistantId);
        }
        JSONObject node = faqNode(assistantId, "done");
        node.put("content", "Hello, I answer questions about the workplace. Ask me, or pick one below.");
        node.put("issue", "/mx_streamdata_interface/api/v2/well/come/suggest/list");
        return sendCard(server, assistantId, conversationId, faqCard(node));
    }

    /** A text sent to a conversation the assistant answers in: its FAQ card, pending, whose answer streams to the asking device. */
    static void answer(LocalServer server, JSONObject conversation, LocalServer.Session asker, JSONObject question) {
        if ("text_message".equals(question.getString("message_type"))) {
            ask(server, conversation.getLongValue("id"), asker.deviceUuid, question.getString("body"));
        }
    }

    /** The assistant's answer card to the question, pending; it carries its votes' and rebuild's urls. */
    private static void ask(LocalServer server, long conversationId, String deviceUuid, String question) {
        CardApis apis = of(server);
        Integer assistantId;
        synchronized (ChatApis.of(server)) {
            assistantId = apis.assistantOf.get(conversationId);
        }
        if (assistantId == null) {
            return;
        }
        JSONObject node = faqNode(assistantId, "pending");
        node.put("deviceUuid", deviceUuid);
        node.put("question", question);
        node.put("placeholder", "Looking for the answer...");
        JSONObject card = faqCard(node);
        synchronized (ChatApis.of(server)) {
            String path = "/api/v1/card_messages/" + apis.nextCardId;
            node.put("sse", "/mx_streamdata_interface/api/v2/chat/stream/" + apis.nextCardId);
            node.put("upvote", new JSONObject(new java.util.HashMap<>(Map.of("url", path + "/upvote", "active", false))));
            node.put("downvote", new JSONObject(new java.util.HashMap<>(Map.of("url", path + "/downvote", "active", false))));
            node.put("rebuild", path + "/rebuild");
        }
        sendCard(server, assistantId, conversationId, card);
    }

    private static JSONObject faqNode(int assistantId, String status) {
        JSONObject node = new JSONObject();
        node.put("type", "data");
        node.put("subtype", "FAQ");
        node.put("id", "Chat");
        node.put("status", status);
        node.put("creatorId", assistantId);
        return node;
    }

    private static JSONObject faqCard(JSONObject node) {
        JSONObject body = new JSONObject();
        body.put("contents", new JSONArray(java.util.Collections.singletonList(node)));
        JSONObject card = new JSONObject();
        card.put("brief", "[AI card]");
        card.put("card_type", "rich");
        card.put("content", new JSONObject(java.util.Map.of("type", "rich", "json_body", body)));
        card.put("button", new JSONObject(java.util.Map.of("btn_items", new JSONArray())));
        return card;
    }

    private synchronized JSONArray questions() {
        JSONArray r = new JSONArray();
        faq.forEach(q -> r.add(((JSONObject) q).getString("question")));
        return r;
    }

    /** The answer to the card's question, to the device that asked: Start, the answer a sentence a Chat event, Finish; the card is then done. */
    private String stream(LocalServer.Call call, LocalServer server) {
        JSONObject node = card(call, server, call.parts[0]).getJSONObject("content").getJSONObject("json_body").getJSONArray("contents").getJSONObject(0);
        if (!"pending".equals(node.getString("status")) || !call.session.deviceUuid.equals(node.getString("deviceUuid"))) {
            throw new LocalServer.Refusal(404, "stream_not_found", "no answer is streaming for this device");
        }
        String answer = "I have no answer to that yet; a colleague will follow up.";
        for (Object q : faq) {
            if (((JSONObject) q).getString("question").equalsIgnoreCase(node.getString("question").trim())) {
                answer = ((JSONObject) q).getString("answer");
            }
        }
        StringBuilder events = new StringBuilder("data: {\"type\":\"Start\"}\n\n");
        for (String sentence : answer.split("(?<=\\.) ")) {
            events.append("data: ").append(new JSONObject(java.util.Map.of("type", "Chat", "content", sentence + " "))).append("\n\n");
        }
        events.append("data: {\"type\":\"Finish\"}\n\n");
        // The answer is kept on the card, done, and the members' apps get the card's new version.
        node.put("status", "done");
        node.put("content", answer);
        republish(server, cards.get(Integer.parseInt(call.parts[0])));
        return call.raw(events.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/event-stream");
    }

    /** The card's next version, with the next seq, pushed to its conversation's members but its sender. */
    private void republish(LocalServer server, JSONObject card) {
        card.put("version", card.getIntValue("version") + 1);
        card.put("seq", ++lastSeq);
        JSONObject m = messageOf.get(card.getIntValue("id"));
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getLongValue("id") == m.getLongValue("conversation_id")) {
                for (Object member : c.getJSONArray("user_ids")) {
                    if ((Integer) member != m.getIntValue("sender_id")) {
                        PushBroker.publish(server, (Integer) member, "private_message", m);
                    }
                }
            }
        }
    }

    /** The answer card's data node, when it is done: what its votes and rebuild act on. */
    private JSONObject answered(LocalServer.Call call, LocalServer server) {
        JSONObject node = card(call, server, call.parts[0]).getJSONObject("content").getJSONObject("json_body").getJSONArray("contents").getJSONObject(0);
        if (!"done".equals(node.getString("status")) || node.getString("rebuild") == null) {
            throw new LocalServer.Refusal(400, "not_answered", "the card holds no answer");
        }
        return node;
    }

    /** The user's vote on the answer, turned on or off (on, it turns the other off): the card's new version, to sync. */
    private String vote(LocalServer.Call call, LocalServer server, String vote, String other) {
        JSONObject node = answered(call, server);
        boolean active = !node.getJSONObject(vote).getBooleanValue("active");
        node.getJSONObject(vote).put("active", active);
        if (active) {
            node.getJSONObject(other).put("active", false);
        }
        JSONObject action = new JSONObject();
        action.put("user_id", call.session.user.getIntValue("id"));
        action.put("card_id", Integer.parseInt(call.parts[0]));
        action.put(vote, active);
        actions.add(action);
        republish(server, cards.get(Integer.parseInt(call.parts[0])));
        return done();
    }

    /** The answer made again: the assistant answers the card's question anew, to the device that asks (deviceUUID). */
    private String rebuild(LocalServer.Call call, LocalServer server) {
        JSONObject node = answered(call, server);
        ask(server, conversationOf.get(Integer.parseInt(call.parts[0])), call.params.get("deviceUUID"), node.getString("question"));
        return done();
    }

    /** The answer a FAQ card's operation reads: code 80000 when it is done. */
    private static String done() {
        return new JSONObject(Map.of("code", 80000, "msg", "OK")).toJSONString();
    }

    /**
     * The cards changed since the app's last_seq (or at a missing_seq) in the user's conversations,
     * each as this user holds it (account_user_id), by seq.
     */
    private String historyData(LocalServer.Call call, LocalServer server) {
        JSONObject in = JSON.parseObject(call.body).getJSONObject("req_param").getJSONObject("card_message_info");
        List<String> missing = java.util.Arrays.asList(in.getString("missing_seq") == null ? new String[0] : in.getString("missing_seq").split(","));
        int userId = call.session.user.getIntValue("id");
        List<Long> mine = new ArrayList<>();
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getJSONArray("user_ids").contains(userId)) {
                mine.add(c.getLongValue("id"));
            }
        }
        JSONArray items = new JSONArray();
        cards.values().stream().sorted(java.util.Comparator.comparingInt(c -> c.getIntValue("seq"))).forEach(c -> {
            if (mine.contains(conversationOf.get(c.getIntValue("id")))
                    && (c.getIntValue("seq") > in.getIntValue("last_seq") || missing.contains(c.getString("seq")))) {
                JSONObject item = (JSONObject) c.clone();
                item.put("account_user_id", userId);
                items.add(item);
            }
        });
        JSONObject meta = new JSONObject();
        meta.put("remained", false);
        meta.put("reset_seq", false);
        meta.put("failed_seq", new JSONArray());
        meta.put("server_time", String.valueOf(System.currentTimeMillis()));
        return new JSONObject(Map.of("card_message_info", new JSONObject(Map.of("items", items, "meta", meta)))).toJSONString();
    }

    /** The clicks and interactions the server holds, oldest first. */
    public static List<JSONObject> actions(LocalServer server) {
        CardApis apis = of(server);
        synchronized (ChatApis.of(server)) {
            return new ArrayList<>(apis.actions);
        }
    }
}
