package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.ChatMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which chats have a message notification showing (the last message of each), so a chat
 * that is opened or a message that is revoked can take its notification away.
 */
public class NotificationFilter {

    private static final NotificationFilter INSTANCE = new NotificationFilter();

    private final Map<Integer, ChatMessage> shown = new HashMap<>();

    public static NotificationFilter getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessage(ChatMessage message) {
        shown.put(message.getChatID(), message);
    }

    /** Whether a notification of this chat is showing. */
    public synchronized boolean isFiltered(int chatId) {
        return shown.containsKey(chatId);
    }

    public synchronized void clearCache() {
        shown.clear();
    }

    /** The notification's text: "sender: content", or the content alone when there is no sender. */
    public String getNotificationText(Context context, ChatMessage message) {
        String content = message.getContent() == null ? "" : message.getContent();
        if (TextUtils.isEmpty(message.getSender())) {
            return content;
        }
        return message.getSender() + ": " + content;
    }
}
