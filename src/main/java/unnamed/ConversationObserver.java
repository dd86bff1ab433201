package unnamed;

/**
 * Observer of conversation changes, kept in ConversationService's observer list.
 */
public interface ConversationObserver {
}
