package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Converts one kind of message segment (getMessageType) between a ConversationMessage and the
 * segment JSON {"type": ..., "body": {...}} that MessageJsonConverter reads and writes.
 */
public abstract class MessageConverter {

    /** The segment type this converter handles, e.g. "text_message" or "file". */
    public abstract String getMessageType();

    /** The JSON of the message as one segment. */
    protected abstract JSONObject toJson(ConversationMessage message);

    /** Writes the segment's body into the merged message JSON; references holds the message's references. */
    abstract void fillMessageBody(JSONObject target, JSONObject body, JSONArray references);

    /** Adds one segment of the message to the merged JSON. */
    public void appendJson(ConversationMessage message, JSONObject segment, JSONArray references, JSONObject target) {
        fillMessageBody(target, segment.getJSONObject("body"), references);
    }

    /** The entry of references with the given id and type, or null. */
    protected JSONObject findReference(int id, String type, JSONArray references) {
        if (references == null) {
            return null;
        }
        for (int i = 0; i < references.size(); i++) {
            JSONObject reference = references.getJSONObject(i);
            if (reference != null && reference.getIntValue("id") == id && type.equals(reference.getString("type"))) {
                return reference;
            }
        }
        return null;
    }
}
