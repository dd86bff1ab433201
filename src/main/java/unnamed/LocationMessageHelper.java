/*
 * Recognises chat plugin messages whose JSON body has key "mx_location", and shows the location
 * name. The name is read from a second JSON string stored under the body's "data" field.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class LocationMessageHelper implements CardMessageChecker {

    @Override
    public String getDisplayText(ConversationMessage message) {
        // Only the inner parse is guarded. If the outer body is not valid JSON, the parse
        // exception propagates to the caller.
        String msg = JSON.parseObject(message.getBody_text()).getString("data");
        JSONObject dataMessage = null;
        try{
            dataMessage = JSON.parseObject(msg);
        }catch (Exception e) {

        }

        // Returns an empty string when the inner data is missing or fails to parse.
        if(dataMessage == null){
            return "";
        }

        // Returns null if the inner object has no "MXLocationName".
        String locationName = dataMessage.getString("MXLocationName");
        return locationName;
    }

    @Override
    public boolean canHandle(ConversationMessage message) {
        // Checks the message type first, so the JSON is parsed only for plugin messages.
        if(!"plugin_message".equals(message.getMessage_type()))
            return false;

        String msgBody = message.getBody_text();
        JSONObject jsonChild = null;
        try{
            jsonChild = JSON.parseObject(msgBody);
        }catch (Exception e) {

        }

        if(jsonChild == null){
            return false;
        }

        String key = jsonChild.getString("key");
        if(TextUtils.equals(key, "mx_location"))
            return true;

        return false;
    }
}
