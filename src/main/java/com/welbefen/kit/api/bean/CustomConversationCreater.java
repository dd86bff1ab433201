package com.welbefen.kit.api.bean;

/**
 * Supplies the content of a custom conversation (e.g. the mail entry) shown in the chat list.
 */
public interface CustomConversationCreater {

    /** The key that identifies the conversation; the same key updates the same row. */
    String getUniqueKey();

    /** The owner's user id; zero or less means the current identity. */
    int getCurrentUserID();

    String getName();

    String getAvatar();

    String getLastMessage();

    long getLastMessageTime();

    int getUnreadCount();

    int getDisplayOrder();

    boolean isNotify();
}
