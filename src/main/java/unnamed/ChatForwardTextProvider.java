package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for forwarded chat records: the chat-history label, and an empty second text.
 */
public class ChatForwardTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "forward_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        return new String[]{context.getString(R.string.mx_label_msg_type_chat_history), ""};
    }
}
