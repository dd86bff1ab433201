package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for revoked messages (the revoke label): the text the message carries.
 */
public class SelfObjectTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "revoked_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String text = message.getBody_text();
        return new String[]{"", text == null ? "" : text};
    }
}
