/*
 * Process-wide singleton caching the message lists of open conversations together with smaller
 * shared maps for the chat screens. Every list method goes through listOf, which creates and
 * stores an empty list for an unseen conversation id, so lookups never return null. Head and tail
 * inserts, replacements and removals all land on that one list per conversation, and matching
 * relies on ConversationMessage.equals. List methods are synchronized on the instance; the object,
 * read-mark and image-size maps are concurrent maps and are used without that lock. init should
 * run at login so nothing from a previous session survives.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of the open conversations' messages, one list per conversation id in the order
 * the screen shows them (head first), plus a few small caches the chat screens share: objects by
 * key (built message views, the last message seq), message ids with a read receipt in flight,
 * pending read marks and image sizes by URL. Messages match by message_id
 * (ConversationMessage.equals).
 */
public class MessageCache {

    /**
     * volatile lets the double-checked getInstance see a fully built instance without locking on
     * each call.
     */
    private static volatile MessageCache instance;

    /**
     * A plain HashMap guarded by the instance lock; every method touching it is synchronized.
     */
    private final Map<Integer, List<ConversationMessage>> conversations = new HashMap<>();
    /**
     * Untyped values by string key; get casts to whatever type the caller expects.
     */
    private final Map<String, Object> objects = new ConcurrentHashMap<>();
    /**
     * A HashSet under the instance lock, holding the ids of messages whose read receipt is being
     * sent.
     */
    private final Set<Integer> receiptsInFlight = new HashSet<>();
    private final Map<String, Object> pendingReadMap = new ConcurrentHashMap<>();
    /**
     * Each value is a two-element array, width then height.
     */
    private final Map<String, int[]> imageSizes = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the unlocked check serves the common case, and the locked one stops
     * two threads from both creating an instance.
     */
    public static MessageCache getInstance() {
        if (instance == null) {
            synchronized (MessageCache.class) {
                if (instance == null) {
                    instance = new MessageCache();
                }
            }
        }
        return instance;
    }

    /** Starts empty, as after a login. */
    public synchronized void init() {
        // Empties the conversation lists and then each side cache, so the state matches a freshly
        // created instance.
        clear();
        objects.clear();
        receiptsInFlight.clear();
        pendingReadMap.clear();
        imageSizes.clear();
    }

    // Conversation message lists

    private List<ConversationMessage> listOf(int conversationId) {
        // Creates and stores a list on a miss, so even read-only calls leave an empty entry behind
        // for the id.
        List<ConversationMessage> list = conversations.get(conversationId);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(conversationId, list);
        }
        return list;
    }

    /** The live list of a conversation, empty when nothing is cached. */
    public synchronized List<ConversationMessage> getMessages(int conversationId) {
        // The returned list is the cached one itself; changes made by the caller change the cache,
        // and reading it outside the lock is not synchronized.
        return listOf(conversationId);
    }

    public List<ConversationMessage> getCachedMessages(int conversationId) {
        return getMessages(conversationId);
    }

    public List<ConversationMessage> queryConversationMessages(int conversationId) {
        return getMessages(conversationId);
    }

    public synchronized ConversationMessage getMessage(int conversationId, int messageId) {
        for (ConversationMessage message : listOf(conversationId)) {
            // Linear scan returning the first match; null when no cached message has the id.
            if (message.getMessage_id() == messageId) {
                return message;
            }
        }
        return null;
    }

    /** The highest message id cached for the conversation, 0 when none is. */
    public synchronized int getLastMessageId(int conversationId) {
        // Starting at 0 makes an empty or uncached conversation report 0; for ids 5, 9, 7 the
        // result is 9.
        int last = 0;
        for (ConversationMessage message : listOf(conversationId)) {
            last = Math.max(last, message.getMessage_id());
        }
        return last;
    }

    /** Whether the message is not in its conversation's list yet. */
    public synchronized boolean needsAppend(ConversationMessage message) {
        // contains uses equals, so a different object with the same message id counts as present.
        return !listOf(message.getConversation_id()).contains(message);
    }

    public synchronized void clear() {
        conversations.clear();
    }

    public synchronized void clearConversation(int conversationId) {
        // Drops the list entirely; the next access creates a fresh empty one.
        conversations.remove(conversationId);
    }

    // Adding at the head

    public synchronized void addFirst(ConversationMessage message) {
        // Inserting at index 0 shifts every cached message one place, costing time in proportion
        // to the list length.
        listOf(message.getConversation_id()).add(0, message);
    }

    /**
     * This and the other one-line head adders below all reduce to addFirst.
     */
    public void prependMessage(ConversationMessage message) {
        addFirst(message);
    }

    public void prepend(ConversationMessage message) {
        addFirst(message);
    }

    public void addToHead(ConversationMessage message) {
        addFirst(message);
    }

    public void addMessageAtHead(ConversationMessage message) {
        addFirst(message);
    }

    public void addMessageDescending(ConversationMessage message) {
        addFirst(message);
    }

    public void addMessageToTop(ConversationMessage message) {
        addFirst(message);
    }

    public void insertFirst(ConversationMessage message) {
        addFirst(message);
    }

    public void cacheUpdatedMessage(ConversationMessage message) {
        addFirst(message);
    }

    /** Older messages of an ascending list: they go before the cached ones, in their order. */
    public synchronized void insertMessages(List<ConversationMessage> messages) {
        // Walking backwards keeps the batch's order: for a cache [5, 6] and messages [2, 3, 4],
        // adding 4, then 3, then 2 at the head gives [2, 3, 4, 5, 6].
        for (int i = messages.size() - 1; i >= 0; i--) {
            addFirst(messages.get(i));
        }
    }

    // Adding at the tail

    public synchronized void addLast(ConversationMessage message) {
        // Goes to its own conversation's list, taken from the message, not from any argument.
        listOf(message.getConversation_id()).add(message);
    }

    /**
     * This and the other one-line tail adders below all reduce to addLast.
     */
    public void appendMessage(ConversationMessage message) {
        addLast(message);
    }

    public void append(ConversationMessage message) {
        addLast(message);
    }

    public void addToTail(ConversationMessage message) {
        addLast(message);
    }

    public void addMessage(ConversationMessage message) {
        addLast(message);
    }

    public void add(ConversationMessage message) {
        addLast(message);
    }

    public void put(ConversationMessage message) {
        addLast(message);
    }

    public void cacheMessage(ConversationMessage message) {
        addLast(message);
    }

    public synchronized void addMessages(List<ConversationMessage> messages) {
        // Each message goes to its own conversation, so one batch can span several lists.
        for (ConversationMessage message : messages) {
            addLast(message);
        }
    }

    public void appendMessages(List<ConversationMessage> messages) {
        addMessages(messages);
    }

    public void cacheMessages(List<ConversationMessage> messages) {
        addMessages(messages);
    }

    /** The user's own image: replaces its cached copy when there is one, else goes last. */
    public synchronized void addImageMessage(ConversationMessage message) {
        List<ConversationMessage> list = listOf(message.getConversation_id());
        // Found by equals, so the new object takes the old one's place and keeps its position
        // instead of appearing twice.
        int index = list.indexOf(message);
        if (index >= 0) {
            list.set(index, message);
        } else {
            list.add(message);
        }
    }

    // Replacing

    /** Puts newMessage where oldMessage stands; nothing when oldMessage is not cached. */
    public synchronized void replaceMessage(ConversationMessage oldMessage, ConversationMessage newMessage) {
        List<ConversationMessage> list = listOf(oldMessage.getConversation_id());
        // indexOf matches by equals; when oldMessage is not cached the list is left as it was.
        int index = list.indexOf(oldMessage);
        if (index >= 0) {
            list.set(index, newMessage);
        }
    }

    public void replace(ConversationMessage oldMessage, ConversationMessage newMessage) {
        replaceMessage(oldMessage, newMessage);
    }

    public void updateMessage(ConversationMessage oldMessage, ConversationMessage newMessage) {
        replaceMessage(oldMessage, newMessage);
    }

    public void update(ConversationMessage oldMessage, ConversationMessage newMessage) {
        replaceMessage(oldMessage, newMessage);
    }

    public void put(ConversationMessage oldMessage, ConversationMessage newMessage) {
        replaceMessage(oldMessage, newMessage);
    }

    public void updateMessage(ConversationMessage message) {
        // Passing the message as both arguments swaps in this object for the cached one with the
        // same id.
        replaceMessage(message, message);
    }

    public void update(ConversationMessage message) {
        replaceMessage(message, message);
    }

    public void refreshMessage(ConversationMessage message) {
        replaceMessage(message, message);
    }

    public void putMessage(ConversationMessage message) {
        replaceMessage(message, message);
    }

    public synchronized void updateMessages(Context context, int conversationId, List<ConversationMessage> messages) {
        // Each message is replaced in its own conversation's list; messages not cached are
        // skipped.
        for (ConversationMessage message : messages) {
            replaceMessage(message, message);
        }
    }

    // Removing and read marks

    public synchronized void removeMessage(ConversationMessage message) {
        // Removes the first entry equal to the message, matched by equals.
        listOf(message.getConversation_id()).remove(message);
    }

    public synchronized void removeMessage(Context context, int conversationId, int messageId) {
        // Looks the message up by id first so removal works when the caller holds only the id.
        ConversationMessage message = getMessage(conversationId, messageId);
        if (message != null) {
            listOf(conversationId).remove(message);
        }
    }

    public synchronized void markMessagesRead(Context context, int conversationId, List<Integer> messageIds) {
        for (ConversationMessage message : listOf(conversationId)) {
            // A linear contains check for each cached message; ids not in the cache are ignored.
            if (messageIds.contains(message.getMessage_id())) {
                message.setUnread(false);
            }
        }
    }

    public void markConversationMessagesRead(Context context, int conversationId, List<Integer> messageIds) {
        markMessagesRead(context, conversationId, messageIds);
    }

    /** Read marks kept until their conversation catches up, keyed "conversationId_messageId". */
    public Map<String, Object> getPendingReadMap() {
        // The live concurrent map is returned, so callers add and remove entries on it directly.
        return pendingReadMap;
    }

    // Read receipts in flight, by message id

    public synchronized boolean contains(int messageId) {
        return receiptsInFlight.contains(messageId);
    }

    public synchronized void put(int messageId, boolean inFlight) {
        // true adds the id and false removes it, so put(id, false) and remove(id) have the same
        // effect.
        if (inFlight) {
            receiptsInFlight.add(messageId);
        } else {
            receiptsInFlight.remove(messageId);
        }
    }

    public synchronized void remove(int messageId) {
        receiptsInFlight.remove(messageId);
    }

    // Objects by key

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Unchecked cast: a value of another type fails only where the caller uses the result,
        // with a ClassCastException.
        return (T) objects.get(key);
    }

    public void put(String key, Object value) {
        objects.put(key, value);
    }

    public void remove(String key) {
        objects.remove(key);
    }

    // Image sizes by URL

    public void cacheImageSize(String url, int width, int height) {
        // A later call for the same URL overwrites the earlier size.
        imageSizes.put(url, new int[]{width, height});
    }

    public void putImageSize(String url, int width, int height) {
        cacheImageSize(url, width, height);
    }
}
