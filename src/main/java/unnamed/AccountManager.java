package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.emoji.EmojiManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

/**
 * The current account as the emoji store sees it: its id and its own custom emoji group.
 */
public class AccountManager {

    /**
     * The logged-in user's account id, or -1 when no user is logged in.
     */
    public static int getAccountId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return -1;
        }
        return account.getAccount_id();
    }

    public static int getCurrentAccountId() {
        return getAccountId();
    }

    /**
     * The current account's custom emoji group from the local store.
     */
    public static EmojiGroup getCustomEmojiGroup(Context context) {
        return ChatDatabase.getInstance(context).getCustomEmojiGroup2(getAccountId());
    }

    /**
     * True when the emoji group with this uuid is stored for the current account.
     */
    public static boolean isGroupAdded(Context context, String groupUuid) {
        return ChatDatabase.getInstance(context).hasEmojiGroup(groupUuid);
    }

    public static int getMaxCustomEmojiCount(Context context) {
        return EmojiManager.getCustomEmojiLimit(context);
    }
}
