package com.welbefen.kit.emoji;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.EmojiGroup;

import unnamed.AccountManager;

/**
 * The current account's emoji store: its custom sticker pack and the change notice that makes open
 * emoji panels reload.
 */
public class EmojiManager {

    public static final String ACTION_EMOJI_SYNC = "com.welbefen.action.emoji.sync";

    /**
     * How many custom stickers an account keeps.
     */
    private static final int CUSTOM_EMOJI_LIMIT = 300;

    private static final EmojiManager INSTANCE = new EmojiManager();

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /**
     * The uuid of the current account's custom sticker pack, or null when it has none stored.
     */
    public String getCustomPackUuid(Context context) {
        EmojiGroup group = AccountManager.getCustomEmojiGroup(context);
        return group == null ? null : group.getUuid();
    }

    public static int getCustomEmojiLimit(Context context) {
        return CUSTOM_EMOJI_LIMIT;
    }

    /**
     * Announces that the stored emojis of a group changed (added is true when emojis were added),
     * so the emoji panels reload.
     */
    public static void updateGroup(EmojiGroup group, boolean added) {
        Intent intent = new Intent(ACTION_EMOJI_SYNC);
        intent.putExtra("emoji_group_uuid", group == null ? null : group.getUuid());
        intent.putExtra("emoji_group_added", added);
        MXKit.getInstance().getApplicationContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }
}
