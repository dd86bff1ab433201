/*
 * Stand-in for the app's own server (not available): card messages. A card (card_msg_info) is
 * posted to a conversation as a card_message; its buttons' clicks and its components'
 * interactions are recorded and answered with the card's new version. Registered by
 * ChatExtrasApis. State lives in memory, per server.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CardApis {
    private static final Map<LocalServer, CardApis> BY_SERVER = new java.util.WeakHashMap<>();

    /** The cards by id, each with the conversation it was posted to. */
    private final Map<Integer, JSONObject> cards = new java.util.HashMap<>();
    private final Map<Integer, Long> conversationOf = new java.util.HashMap<>();
    /** The clicks and interactions, in the order they came. */
    private final List<JSONObject> actions = new ArrayList<>();
    private int nextCardId = 7001;

    private CardApis() {
    }

    static void register(LocalServer server) {
        CardApis apis = new CardApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, apis);
        }
        server.serve("POST /api/v1/card_messages/click", call -> apis.click(call, server));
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

    /** Records the click of a button of the card (card_info_id, button_id); answers with the card, its button clicked. */
    private synchronized String click(LocalServer.Call call, LocalServer server) {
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
        card.put("version", card.getIntValue("version") + 1);
        JSONObject r = new JSONObject();
        r.put("success", true);
        r.put("card_msg_info", card);
        return r.toJSONString();
    }

    /** A card the user (an app or a colleague) sends to the conversation; answers with its message. */
    public static JSONObject sendCard(LocalServer server, int senderId, long conversationId, JSONObject card) {
        CardApis apis = of(server);
        ChatApis chat;
        synchronized (ChatApis.BY_SERVER) {
            chat = ChatApis.BY_SERVER.get(server);
        }
        synchronized (apis) {
            card.put("id", apis.nextCardId++);
            card.put("version", 1);
            apis.cards.put(card.getIntValue("id"), card);
            apis.conversationOf.put(card.getIntValue("id"), conversationId);
        }
        synchronized (chat) {
            JSONObject m = chat.post(chat.conversations.get(conversationId), senderId, "card_message", card.getString("brief"), null);
            m.put("card_msg_info", card);
            // The push of post went out before the card was on the message: the members' apps get it again, whole.
            for (Object member : chat.conversations.get(conversationId).getJSONArray("user_ids")) {
                if ((Integer) member != senderId) {
                    PushBroker.publish(server, (Integer) member, "private_message", m);
                }
            }
            return m;
        }
    }

    /** The clicks and interactions the server holds, oldest first. */
    public static List<JSONObject> actions(LocalServer server) {
        CardApis apis = of(server);
        synchronized (apis) {
            return new ArrayList<>(apis.actions);
        }
    }
}
