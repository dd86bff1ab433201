/*
 * Reads the plugin JSON inside card messages to decide whether a card is a shared file or cloud
 * document, and to pick its display text. Both methods parse the message body through the shared
 * parser singleton, then read the plugin content string as JSON. Each stops at the first missing
 * level, returning an empty string or false.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class CardMessageHelper implements CardMessageChecker {
    @Override
    public String getDisplayText(ConversationMessage message) {
        // Unlike canHandle, the message type is not checked first.
        CardMessageBody messageBody = CardMessageParser.getInstance().parseMessageBody(ContextProvider.getContext(), message);
        if (messageBody == null) {
            return "";
        }
        CardMessageBody.PluginContentBean pluginContent = messageBody.getPluginContent();
        if (pluginContent == null) {
            return "";
        }
        // The plugin content is a JSON string: canHandle reads its top-level key, and this method
        // reads its contents object.
        JSONObject jsonObject = JSON.parseObject(pluginContent.getPluginContent());
        if (jsonObject == null) {
            return "";
        }
        JSONObject contents = jsonObject.getJSONObject("contents");
        if (contents == null) {
            return "";
        }
        // A contents object without a name gives null here, not an empty string.
        String name = contents.getString("name");
        return name;
    }

    @Override
    public boolean canHandle(ConversationMessage message) {
        if (!TextUtils.equals(message.getMessage_type(), "card_message")) {
            return false;
        }
        CardMessageBody messageBody = CardMessageParser.getInstance().parseMessageBody(ContextProvider.getContext(), message);
        if (messageBody == null) {
            return false;
        }
        CardMessageBody.PluginContentBean pluginContent = messageBody.getPluginContent();
        if (pluginContent == null) {
            return false;
        }
        JSONObject jsonObject = JSON.parseObject(pluginContent.getPluginContent());
        if (jsonObject == null) {
            return false;
        }
        String key = jsonObject.getString("key");
        // Only the keys link_file and cloud_doc count, compared exactly and null-safely.
        if (TextUtils.equals("link_file", key) || TextUtils.equals("cloud_doc", key)) {
            return true;
        }
        return false;
    }
}
