package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes scroll requests to the screen showing a conversation. Each conversation id has at most
 * one bottom listener and one position listener; registering again replaces the earlier one.
 * Listeners are called on the posting thread.
 */
public class ConversationEventBus {
    private static final ConversationEventBus INSTANCE = new ConversationEventBus();

    private final Map<Integer, ScrollListener> bottomListeners = new ConcurrentHashMap<>();
    private final Map<Integer, ScrollListener> positionListeners = new ConcurrentHashMap<>();

    /**
     * Callers name the two events either onScrollToBottom/onScrollToPosition or
     * onBottomReached/onScrolled; the first pair forwards to the second.
     */
    public interface ScrollListener {
        default void onScrollToBottom() {
            onBottomReached();
        }

        default void onScrollToPosition(int position) {
            onScrolled(position);
        }

        default void onBottomReached() {
        }

        default void onScrolled(int position) {
        }
    }

    public static ConversationEventBus getInstance() {
        return INSTANCE;
    }

    public void registerBottomListener(int conversationId, ScrollListener listener) {
        bottomListeners.put(conversationId, listener);
    }

    public void addBottomListener(int conversationId, ScrollListener listener) {
        registerBottomListener(conversationId, listener);
    }

    public void addScrollToBottomListener(int conversationId, ScrollListener listener) {
        registerBottomListener(conversationId, listener);
    }

    public void registerPositionListener(int conversationId, ScrollListener listener) {
        positionListeners.put(conversationId, listener);
    }

    public void addTopListener(int conversationId, ScrollListener listener) {
        registerPositionListener(conversationId, listener);
    }

    public void addScrollToPositionListener(int conversationId, ScrollListener listener) {
        registerPositionListener(conversationId, listener);
    }

    public void unregister(int conversationId) {
        bottomListeners.remove(conversationId);
        positionListeners.remove(conversationId);
    }

    public void unregisterScrollListener(int conversationId) {
        unregister(conversationId);
    }

    public void removeListeners(int conversationId) {
        unregister(conversationId);
    }

    /** Asks the conversation's screen to scroll to its last message. */
    public void post(int conversationId) {
        ScrollListener listener = bottomListeners.get(conversationId);
        if (listener != null) {
            listener.onScrollToBottom();
        }
    }

    public void showLastPage(int conversationId) {
        post(conversationId);
    }

    public void notifyRefresh(int conversationId) {
        post(conversationId);
    }

    /** Asks the conversation's screen to scroll to the given list position. */
    public void showPage(int conversationId, int position) {
        ScrollListener listener = positionListeners.get(conversationId);
        if (listener != null) {
            listener.onScrollToPosition(position);
        }
    }
}
