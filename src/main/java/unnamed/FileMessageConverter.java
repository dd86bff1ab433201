/*
 * Converts file messages between ConversationMessage and the JSON message format. The file id is
 * the link between the message body and an extra reference object. fillMessageBody reads the id
 * from the body, then copies the details of the matching reference into the flat message JSON.
 * findReference, inherited from MessageConverter, does the lookup.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class FileMessageConverter extends MessageConverter {

    /**
     * Both directions use this type, so a reference written by toJson is found again by the lookup
     * in fillMessageBody.
     */
    private final String referenceType = "uploaded_file";

    /**
     * The segment's type is getMessageType(), so the video and voice converters share this code.
     * The file id is written twice: as body.referenceId, which fillMessageBody reads back, and as
     * reference.id. Both use the type uploaded_file.
     */
    @Override
    protected JSONObject toJson(ConversationMessage message) {
        JSONObject json = new JSONObject();
        int fid = message.getFile_id();
        JSONObject body = new JSONObject();
        body.put("type", getMessageType());
        JSONObject content = new JSONObject();
        content.put("referenceId", fid);
        content.put("referenceType", referenceType);
        body.put("body", content);
        JSONObject reference = new JSONObject();
        reference.put("type", referenceType);
        reference.put("id", fid);
        json.put("body", body);
        json.put("reference", reference);
        return json;
    }

    @Override
    public String getMessageType() {
        return "file";
    }

    @Override
    void fillMessageBody(JSONObject json, JSONObject content, JSONArray extras) {
        json.put("message_type", getMessageType());
        // getIntValue gives 0 when referenceId is absent, so a body with no id gets file_id 0 and
        // is looked up as id 0.
        int fileId = content.getIntValue("referenceId");
        json.put("file_id", fileId);
        JSONObject reference = findReference(fileId, referenceType, extras);
        // If no extra entry matches, only message_type and file_id are set.
        if (reference == null) {
            return;
        }
        // Every other field of the reference (anything besides id and type) is copied onto the
        // message JSON, and it overwrites any key of the same name already there.
        for (String key : reference.keySet()) {
            if (TextUtils.equals(key, "id") || TextUtils.equals(key, "type")) {
                continue;
            }
            json.put(key, reference.get(key));
        }
    }
}
