/*
 * Gives the search text of a forward_message by parsing its body text as a JSON object and
 * appending that object's forward title. If parsing or appending throws, the text is empty rather
 * than partial.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Search text of a forwarded chat history: its title.
 */
public class ConversationMessageHandlerFive implements CardMessageChecker {

    @Override
    public boolean canHandle(ConversationMessage message) {
        return "forward_message".equals(message.getMessage_type());
    }

    @Override
    public String getDisplayText(ConversationMessage message) {
        StringBuilder builder = new StringBuilder();
        try {
            ChatMessageUtils.appendForwardTitle(builder, JSON.parseObject(message.getBody_text()));
        } catch (Exception e) {
            return "";
        }
        return builder.toString();
    }
}
