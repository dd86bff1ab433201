package unnamed;

/**
 * An entry of ConversationService's entry list. Nothing reads the list, so it has no members.
 */
class ListEntry {
}
