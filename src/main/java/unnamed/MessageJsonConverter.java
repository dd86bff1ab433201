/*
 * Turns a ConversationMessage into JSON through converters kept in a map keyed by message type.
 * The single instance, created lazily with double-checked locking on a volatile field, registers
 * four converters once. convertMessage walks the JSON segments of the body and lets each matching
 * converter append to one shared result, while convertByType hands the whole message to the
 * converter for its message type. Several document and media type names are folded into the key
 * "file" before lookup.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageJsonConverter {
    private static volatile MessageJsonConverter instance;
    private final Map<String, MessageConverter> handlers = new HashMap();

    /**
     * True only for the listed names, matched exactly and case-sensitively; str must not be null.
     */
    private boolean isFileType(String str) {
        return str.equals("txt") || str.equals("doc") || str.equals("xls") || str.equals("ppt") || str.equals("file") || str.equals("unknown") || str.equals("folder") || str.equals("zip") || str.equals("audio");
    }

    public static MessageJsonConverter getInstance() {
        if (instance == null) {
            synchronized (MessageJsonConverter.class) {
                if (instance == null) {
                    instance = new MessageJsonConverter();
                }
            }
        }
        return instance;
    }

    private MessageJsonConverter() {
        TextMessageConverter textMessageConverter = new TextMessageConverter();
        // Keys come from each converter's getMessageType; a later converter reporting the same key
        // would replace an earlier one.
        this.handlers.put(textMessageConverter.getMessageType(), textMessageConverter);
        VoiceMessageParser voiceMessageParser = new VoiceMessageParser();
        this.handlers.put(voiceMessageParser.getMessageType(), voiceMessageParser);
        VideoMessageParser videoMessageParser = new VideoMessageParser();
        this.handlers.put(videoMessageParser.getMessageType(), videoMessageParser);
        FileMessageConverter fileMessageConverter = new FileMessageConverter();
        this.handlers.put(fileMessageConverter.getMessageType(), fileMessageConverter);
    }

    public JSONObject convertMessage(ConversationMessage conversationMessage) {
        String body_text = conversationMessage.getBody_text();
        String references = conversationMessage.getReferences();
        int message_id = conversationMessage.getMessage_id();
        JSONArray referenceArray = null;
        JSONArray segments = null;
        try {
            // A body that fails to parse is logged and, like an empty array, gives an empty object
            // without messageId.
            segments = JSON.parseArray(body_text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(references)) {
            // References are parsed only when non-empty; otherwise null is passed to the
            // converters.
            referenceArray = JSON.parseArray(references);
        }
        if (segments != null && !segments.isEmpty()) {
            JSONObject result = new JSONObject();
            for (int i = 0; i < segments.size(); i++) {
                JSONObject segment = segments.getJSONObject(i);
                // Null entries are skipped. A null "type" matches no handler, so that segment is skipped.
                if (segment != null) {
                    String type = segment.getString("type");
                    if (type != null && isFileType(type)) {
                        type = "file";
                    }
                    MessageConverter messageConverter = this.handlers.get(type);
                    if (messageConverter != null) {
                        // All converters write into the same result, so a later segment may
                        // replace keys set by an earlier one.
                        messageConverter.appendJson(conversationMessage, segment, referenceArray, result);
                    }
                }
            }
            // Written after all segments, so it overrides any messageId a converter put.
            result.put("messageId", (Object) Integer.valueOf(message_id));
            return result;
        }
        return new JSONObject();
    }

    public JSONObject convertByType(ConversationMessage conversationMessage) {
        // A null message, or a type with no registered converter, gives an empty object.
        if (conversationMessage == null) {
            return new JSONObject();
        }
        String message_type = conversationMessage.getMessage_type();
        if (isFileType(message_type)) {
            message_type = "file";
        }
        MessageConverter messageConverter = this.handlers.get(message_type);
        if (messageConverter == null) {
            return new JSONObject();
        }
        return messageConverter.toJson(conversationMessage);
    }
}
