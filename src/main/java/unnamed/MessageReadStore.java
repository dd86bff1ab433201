package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What this process has already seen of the message stream: message ids marked read (overall and
 * per user identity), messages received once (to drop pushes that come twice), and revocations
 * that arrived before their message (the raw revoke JSON by message id).
 */
public class MessageReadStore {

    private static final MessageReadStore INSTANCE = new MessageReadStore();

    private final Set<Integer> readIds = new HashSet<>();
    private final Set<String> readByUser = new HashSet<>();
    private final Set<String> received = new HashSet<>();
    private final Map<Integer, String> revoked = new HashMap<>();

    public static MessageReadStore getInstance() {
        return INSTANCE;
    }

    private static String key(int messageId, int userId) {
        return messageId + "_" + userId;
    }

    // Read marks

    public synchronized void markMessageRead(int messageId) {
        readIds.add(messageId);
    }

    public synchronized void markMessageRead(int messageId, int userId) {
        readIds.add(messageId);
        readByUser.add(key(messageId, userId));
    }

    public void markRead(int messageId, int userId) {
        markMessageRead(messageId, userId);
    }

    public synchronized boolean isMessageRead(int messageId) {
        return readIds.contains(messageId);
    }

    public boolean isRead(int messageId) {
        return isMessageRead(messageId);
    }

    public boolean isRead(ConversationMessage message) {
        return isMessageRead(message.getMessage_id());
    }

    public synchronized boolean isRead(int messageId, int userId) {
        return readByUser.contains(key(messageId, userId));
    }

    /** Already handled for this user: marked read for the user. */
    public boolean isDelivered(int messageId, int userId) {
        return isRead(messageId, userId);
    }

    public synchronized void remove(int messageId, int userId) {
        readByUser.remove(key(messageId, userId));
        readIds.remove(messageId);
    }

    // Messages received

    /** Whether this message (id, for its user) was received before. */
    public synchronized boolean isDuplicate(ConversationMessage message) {
        return received.contains(key(message.getMessage_id(), message.getCurrent_user_id()));
    }

    public synchronized void store(ConversationMessage message) {
        received.add(key(message.getMessage_id(), message.getCurrent_user_id()));
    }

    // Revocations ahead of their message

    public synchronized void saveRaw(int messageId, String revokeJson) {
        revoked.put(messageId, revokeJson);
    }

    public synchronized boolean isRevoked(int messageId) {
        return revoked.containsKey(messageId);
    }

    /** The revoke JSON saved for the message, or null. */
    public synchronized String getRevokedInfo(int messageId) {
        return revoked.get(messageId);
    }
}
