/*
 * Matches messages of ten file-like types, from file and doc through audio, unknown and folder,
 * and gives the message's name as their search text.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Search text of a file message: the file name.
 */
public class ConversationMessageHandlerFour implements CardMessageChecker {

    @Override
    public boolean canHandle(ConversationMessage message) {
        String type = message.getMessage_type();
        // The literal comes first in each comparison, so a null type matches none of them.
        return "file".equals(type) || "doc".equals(type) || "xls".equals(type) || "ppt".equals(type)
                || "txt".equals(type) || "pdf".equals(type) || "zip".equals(type) || "audio".equals(type)
                || "unknown".equals(type) || "folder".equals(type);
    }

    @Override
    public String getDisplayText(ConversationMessage message) {
        return message.getName();
    }
}
