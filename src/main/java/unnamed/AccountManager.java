package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The current account as the emoji store sees it: its id and its own custom emoji group.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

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

    /**
     * The emoji's description in the app's language (the other language when that one is empty),
     * in brackets when asked; "" when it has none.
     */
    public static String getEmojiText(Emoji emoji, boolean bracketed) {
        if (emoji == null || emoji.getDescription() == null) {
            return "";
        }
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        String text = chinese ? emoji.getDescription().getCn() : emoji.getDescription().getEn();
        if (TextUtils.isEmpty(text)) {
            text = chinese ? emoji.getDescription().getEn() : emoji.getDescription().getCn();
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return bracketed ? "[" + text + "]" : text;
    }

    /**
     * True for a store pack: a group with a uuid that is not the account's own sticker group
     * (type 1).
     */
    public static boolean isGroupAvailable(EmojiGroup group) {
        return group != null && group.getType() != 1 && !TextUtils.isEmpty(group.getUuid());
    }

    /**
     * The emoji store belongs to an account, so it is open only while a user is logged in.
     */
    public static boolean isStoreEnabled() {
        return getAccountId() != -1;
    }

    /**
     * True when the emoji's pack has a price and the account does not hold the pack.
     */
    public boolean isPaidEmoji(Context context, WrappedEmoji wrapped) {
        if (wrapped == null || wrapped.mProduction == null || wrapped.mProduction.getIntegral() <= 0) {
            return false;
        }
        String pack = wrapped.mGroup != null ? wrapped.mGroup.getUuid()
                : (wrapped.mEmoji != null ? wrapped.mEmoji.getPackUuid() : null);
        return TextUtils.isEmpty(pack) || !isGroupAdded(context, pack);
    }

    /**
     * Asks the server to keep the emoji among the account's stickers, which then stores it.
     */
    public static void addToSticker(Context context, String emojiUuid) {
        if (TextUtils.isEmpty(emojiUuid)) {
            return;
        }
        new EmojiService().saveEmoji(emojiUuid, new WBViewCallBack(context));
    }

    /**
     * The current account's stored custom stickers, newest first.
     */
    public List<Emoji> getLocalCustomEmojis(Context context) {
        return ChatDatabase.getInstance(context).queryCustomEmojis(context, getAccountId());
    }

    public String getCustomEmojiGroupUuid(Context context) {
        return EmojiManager.getInstance().getCustomPackUuid(context);
    }

    /**
     * Replaces the stored custom stickers with the server's list, keeping its order (the first
     * is stored last, so it reads back first).
     */
    public void saveCustomEmojis(Context context, List<Emoji> emojis) {
        int accountId = getAccountId();
        ChatDatabase database = ChatDatabase.getInstance(context);
        List<Emoji> stored = database.queryCustomEmojis(context, accountId);
        if (stored != null && !stored.isEmpty()) {
            database.deleteEmojiList(accountId, stored);
        }
        database.insertEmojiList(emojis, accountId, true);
    }

    /**
     * Moves the sorted stickers to the front, in their order: stored again so they read back
     * first, and moved in the shown list just after its leading "add" tile (an emoji without
     * uuid).
     */
    public void sortEmojis(Context context, int accountId, List<Emoji> sortList, List<Emoji> emojiList) {
        if (sortList == null || sortList.isEmpty()) {
            return;
        }
        ChatDatabase database = ChatDatabase.getInstance(context);
        database.deleteEmojiList(accountId, sortList);
        database.insertEmojiList(sortList, accountId, true);
        removeByUuid(emojiList, sortList);
        int front = !emojiList.isEmpty() && TextUtils.isEmpty(emojiList.get(0).getUuid()) ? 1 : 0;
        emojiList.addAll(front, sortList);
    }

    /**
     * Deletes the stickers from the store and from the shown list.
     */
    public void removeEmojis(Context context, int accountId, List<Emoji> deleteList, List<Emoji> emojiList) {
        if (deleteList == null || deleteList.isEmpty()) {
            return;
        }
        ChatDatabase.getInstance(context).deleteEmojiList(accountId, deleteList);
        removeByUuid(emojiList, deleteList);
    }

    private static void removeByUuid(List<Emoji> emojiList, List<Emoji> toRemove) {
        for (Iterator<Emoji> it = emojiList.iterator(); it.hasNext(); ) {
            Emoji emoji = it.next();
            if (TextUtils.isEmpty(emoji.getUuid())) {
                continue;
            }
            for (Emoji removed : toRemove) {
                if (emoji.getUuid().equals(removed.getUuid())) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
