package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * Applies a user's per-conversation settings (the conversation remark) from the user settings
 * list response, or from a single settings object, to Conversation objects.
 */
public class ConversationHelper {

    /**
     * The settings list as an array: the response itself when it is an array, its "items" when it
     * is an object, null for anything else (an MXError, null).
     */
    public static JSONArray toJsonArray(Object response) {
        if (response instanceof JSONArray) {
            return (JSONArray) response;
        }
        if (response instanceof JSONObject) {
            return ((JSONObject) response).getJSONArray("items");
        }
        if (response instanceof String && !TextUtils.isEmpty((String) response)) {
            Object parsed = JSON.parse((String) response);
            return parsed instanceof JSON ? toJsonArray(parsed) : null;
        }
        return null;
    }

    /**
     * Copies the remark of one settings object onto the conversation. Returns true when the
     * stored remark changed.
     */
    public static boolean updateFromJson(Conversation conversation, JSONObject settings) {
        if (conversation == null || settings == null || !settings.containsKey("conversation_remark")) {
            return false;
        }
        String remark = settings.getString("conversation_remark");
        if (TextUtils.isEmpty(remark)) {
            remark = null;
        }
        String old = conversation.getConversation_remark();
        if (TextUtils.isEmpty(old) ? remark == null : old.equals(remark)) {
            return false;
        }
        conversation.setConversation_remark(remark);
        return true;
    }

    public static boolean applyUserSetting(Conversation conversation, JSONObject attrs) {
        return updateFromJson(conversation, attrs);
    }

    /**
     * Applies the entry of the settings list whose conversation_id is conversationId. Returns true
     * when the conversation changed.
     */
    public static boolean applyUserSettings(Conversation conversation, Object response, int conversationId) {
        JSONArray items = toJsonArray(response);
        if (conversation == null || items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item != null && item.getIntValue("conversation_id") == conversationId) {
                return updateFromJson(conversation, item);
            }
        }
        return false;
    }

    /** Applies the settings list to each conversation by its own id. */
    public static void applySettings(Context context, List<Conversation> conversations, Object response) {
        if (conversations == null) {
            return;
        }
        for (Conversation conversation : conversations) {
            if (conversation != null) {
                applyUserSettings(conversation, response, conversation.getConversation_id());
            }
        }
    }

    /**
     * Applies the settings response to the stored conversation; true means the stored copy is out
     * of date and must be written back.
     */
    public static boolean needsRefresh(Conversation conversation, Object response, int conversationId) {
        return applyUserSettings(conversation, response, conversationId);
    }
}
