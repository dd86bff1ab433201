package unnamed;

import com.welbefen.kit.internal.common.bean.ChatFileWrap;

/**
 * A chat file found by search: the file record behind a search result row.
 */
public class ChatFileSearchItem extends CardInfo {

    private ChatFileWrap chatFileWrap;

    public ChatFileWrap getChatFileWrap() {
        return chatFileWrap;
    }

    public ChatFileWrap getFileWrap() {
        return chatFileWrap;
    }

    public void setChatFileWrap(ChatFileWrap chatFileWrap) {
        this.chatFileWrap = chatFileWrap;
    }
}
