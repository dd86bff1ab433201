/*
 * Stand-in for the app's own server (not available): message actions on ChatApis's messages,
 * forwarding messages one by one to other conversations (forward_mesage). Registered on
 * LocalServer at its start, after ChatApis.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MessageActionsApis {
    private final LocalServer server;
    private final ChatApis chat;

    private MessageActionsApis(LocalServer server) {
        this.server = server;
        this.chat = ChatApis.of(server);
    }

    static void register(LocalServer server) {
        MessageActionsApis a = new MessageActionsApis(server);
        server.serve("POST /api/v1/conversations/forward_mesage", call -> {
            synchronized (a.chat) {
                return a.forward(call);
            }
        });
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
            items.add(copy);
        }
        JSONObject r = new JSONObject();
        r.put("items", items);
        return r.toJSONString();
    }
}
