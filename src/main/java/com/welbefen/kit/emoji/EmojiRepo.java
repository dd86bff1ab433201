package com.welbefen.kit.emoji;

import com.welbefen.kit.api.bean.EmojiGroup;

/**
 * Entry point of the web expression plugin once a group's emojis are downloaded.
 */
public class EmojiRepo {

    public static void notifyDataChanged(EmojiGroup group, boolean added) {
        EmojiManager.updateGroup(group, added);
    }
}
