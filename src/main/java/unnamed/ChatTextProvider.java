package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for topic (interact) messages: the brief the message carries, else the same texts as
 * a plugin message.
 */
public class ChatTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "interact_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String brief = message.getBrief();
        if (!TextUtils.isEmpty(brief)) {
            return new String[]{"", brief};
        }
        return new PluginMessageSummary().getDisplayTexts(context, message);
    }
}
