package com.welbefen.kit.emoji;

import com.welbefen.kit.api.bean.EmojiGroup;

/**
 * Entry points of the emoji screens for a changed group.
 */
public class EmojiGroupManager {

    /**
     * A group was bought or added to the account.
     */
    public static void markGroupAdded(EmojiGroup group, boolean added) {
        EmojiManager.updateGroup(group, added);
    }

    /**
     * The stored emojis of a group were added to, removed or reordered.
     */
    public static void refreshGroup(EmojiGroup group, boolean added) {
        EmojiManager.updateGroup(group, added);
    }
}
