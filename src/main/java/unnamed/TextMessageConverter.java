/*
 * Adapts plain text messages to MessageConverter. toJson wraps the body text as {body: {type:
 * text_message, body: {text}}}. fillMessageBody copies the text from a body object into a target
 * object, HTML-escaped and tagged with the text_message type.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import org.apache.commons.text.StringEscapeUtils;

public class TextMessageConverter extends MessageConverter {
    @Override // unnamed.MessageConverter
    protected JSONObject toJson(ConversationMessage conversationMessage) {
        JSONObject result = new JSONObject();
        JSONObject messageJson = new JSONObject();
        messageJson.put("type", (Object) "text_message");
        JSONObject body = new JSONObject();
        body.put("text", (Object) conversationMessage.getBody_text());
        messageJson.put("body", (Object) body);
        result.put("body", (Object) messageJson);
        return result;
    }

    @Override // unnamed.MessageConverter
    public String getMessageType() {
        return "text_message";
    }

    @Override // unnamed.MessageConverter
    void fillMessageBody(JSONObject target, JSONObject body, JSONArray array) {
        target.put("message_type", (Object) "text_message");
        // Escaping uses HTML 3 entities, so a text such as a<b is stored as a&lt;b. A missing text
        // key gives a null body.
        target.put("body", (Object) StringEscapeUtils.escapeHtml3(body.getString("text")));
    }
}
