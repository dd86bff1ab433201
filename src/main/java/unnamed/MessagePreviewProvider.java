/*
 * Supplies preview text for non-system text and notice messages: canHandle selects them by message
 * type, and getDisplayText turns the HTML body into display text.
 */
package unnamed;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class MessagePreviewProvider implements CardMessageChecker {

    @Override
    public String getDisplayText(ConversationMessage message) {
        if (message == null) {
            return "";
        }
        return StringUtils2.htmlToDisplayText(message.getBody_text());
    }

    @Override
    public boolean canHandle(ConversationMessage message) {
        if(message.isSystem()){
            return false;
        }
        // TextUtils.equals treats a null message type as no match.
        return TextUtils.equals("text_message", message.getMessage_type()) ||
                TextUtils.equals("notice_message",message.getMessage_type());
    }
}
