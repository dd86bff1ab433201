package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Converts video segments, which point at an uploaded_file reference, as FileMessageConverter does
 * for files.
 */
public class VideoMessageParser extends MessageConverter {

    private final String referenceType = "uploaded_file";

    @Override
    protected JSONObject toJson(ConversationMessage message) {
        JSONObject json = new JSONObject();
        int fid = message.getFile_id();
        JSONObject body = new JSONObject();
        body.put("type", "video");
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
        return "video";
    }

    @Override
    void fillMessageBody(JSONObject json, JSONObject content, JSONArray extras) {
        json.put("message_type", "video");
        int fileId = content.getIntValue("referenceId");
        json.put("file_id", fileId);
        JSONObject reference = findReference(fileId, referenceType, extras);
        if (reference == null) {
            return;
        }
        for (String key : reference.keySet()) {
            if (TextUtils.equals(key, "id") || TextUtils.equals(key, "type")) {
                continue;
            }
            json.put(key, reference.get(key));
        }
    }
}
