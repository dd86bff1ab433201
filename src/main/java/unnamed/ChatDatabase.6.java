package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库操作
 */
public class ChatDatabase {

    private static SQLiteDatabase database;
    private static Context context;


    // 缺失消息的seq记录表
    private static final String missingTable = "missing_message";
    // 缺失卡片消息的seq记录表
    private static final String missingCardTable = "missing_card_message_list";

    private static final String personalContactTable = "personal_contact_list";

    // 邮箱联系人
    private static final String mailAddressAvatarTable = "mail_address_contact_avatar_table";


    /**
     * Static, so every ChatDatabase instance shares this one monitor. Methods that wrap their work
     * in synchronized(lock) are serialized with each other across all instances.
     */
    private static final Object lock = new Object();
    // FAQ专门锁
    private static final Object faqLock = new Object();

    /**
     * 获取缺失卡片消息的seq，最多100条
     */
    public List<Integer> getMissingCardSeqs(int accountId) {
        // Returns at most 100 seqs in ascending order, so a caller must fetch again after deleting
        // to drain a longer backlog. Returns an empty list when the account has none.
        synchronized (lock) {
            List<Integer> items = new ArrayList<Integer>();
            final String sql = "SELECT * FROM " + missingCardTable + " where account_id = ? ORDER BY seq ASC LIMIT 100";
            Cursor c = null;
            try {
                c = rawQuery(sql, new String[]{String.valueOf(accountId)});
                if (c != null) {
                    while (c.moveToNext()) {
                        int column = c.getInt(c.getColumnIndex("seq"));
                        items.add(Integer.valueOf(column));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return items;
        }
    }

    /**
     * 删除缺失卡片消息的seq记录，返回最后一次删除的结果
     */
    public int deleteMissingMessages2(int accountId, int[] seqs) {
        // Runs one DELETE per seq. The result is only the last DELETE's row count. For seqs {5,
        // 6}, where 5 exists and 6 does not, it returns 0 even though a row was removed. A null or
        // empty array returns 0.
        synchronized (lock) {
            if (seqs != null) {
                int result = 0;
                for (int seq : seqs) {
                    String whereClause = "account_id = ? and seq = ?";
                    result = deleteRows(missingCardTable, whereClause,
                            new String[]{String.valueOf(accountId), String.valueOf(seq)});
                }
                return result;
            } else {
                return 0;
            }
        }
    }

    /**
     * 查询会话中指定发送者在某时间之后的消息
     */
    public List<ConversationMessage> queryConversationSenderMessages(String[] senderIds, int accountId, int conversationId, String time) {
        synchronized (lock) {
            // senderIds must be non-null. It sets the number of IN placeholders and the number of
            // trailing bind arguments.
            int size = senderIds.length;
            String[] senderArray = new String[size];
            for (int i = 0; i < senderIds.length; i++) {
                senderArray[i] = senderIds[i];
            }

            String senderIdStr = "";

            for (int i = 0; i < senderIds.length - 1; i++) {
                senderIdStr += ",";
            }

            // One "?" per sender, so sender ids are bound as arguments and never spliced into the
            // SQL text.
            String sqlSenderId = makePlaceholders(size);

            String sql = "SELECT * FROM message_list"
                    + " where (created_time is not NULL and created_time > ?) "
                    + "and current_user_id = ? and status != ? and message_type <> ? and message_type != ? and "
                    + "conversation_id = ? and sender_id IN" + " (" + sqlSenderId + ")"
                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                    + " ORDER BY local_sort_id DESC";

            // Six fixed placeholders come before the IN list. They are time, account, status, the
            // two excluded message types, and conversation id.
            int length = 6;
            String[] selectedArgs = new String[length + size];

            // The argument order must match the "?" order in the SQL exactly. With 2 senders the
            // array holds 6 + 2 = 8 values, and the senders take indexes 6 and 7.
            int index = 0;
            selectedArgs[index++] = time;
            selectedArgs[index++] = String.valueOf(accountId);
            selectedArgs[index++] = String.valueOf(4);
            selectedArgs[index++] = "revoked_message";
            selectedArgs[index++] = "system_message";
            selectedArgs[index++] = String.valueOf(conversationId);

            for (int i = 0; i < size; i++) {
                selectedArgs[index++] = senderArray[i];
            }

            List<ConversationMessage> items = new ArrayList<ConversationMessage>();
            Cursor c = rawQuery(sql, selectedArgs);
            while (c.moveToNext()) {
                ConversationMessage item = new ConversationMessage();
                readMessage(item, c);
                items.add(item);
            }
            if (c != null) {
                c.close();
            }
            return items;
        }
    }


    /**
     * 删除会话及会话下的消息和FAQ记录
     *
     * @return 删除的消息条数
     */
    public int deleteConversationData(Conversation conversation) {
        // Deletes from three tables with the same conversation and user match. Only the
        // message_list count is returned; the counts for the conversation row and the FAQ row are
        // discarded.
        synchronized (lock) {
            String existSql = "conversation_id = ? and current_user_id = ?";
            String[] selectedArgs = new String[]{
                    String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())
            };
            // 删除conversation
            deleteRows("conversation_list", existSql, selectedArgs);
            // 删除conversation下的messages
            int rows = deleteRows("message_list", existSql, selectedArgs);
            // 删除对应的faq
            deleteRows("card_faq_last_message_by_conversation_list", existSql, selectedArgs);
            return  rows;
        }

    }

    /**
     * 重置会话的状态信息：状态为3的会话重置为1，其他状态（1除外）的会话删除
     *
     * @param conversation
     * @return 状态为1时返回-1
     */
    public int resetConversationState(Conversation conversation) {
        synchronized (lock) {
            // State 1 is left untouched and returns -1. State 3 is rewritten to 1 and returns the
            // number of updated rows. Any other state deletes the conversation row and returns the
            // number of deleted rows. A caller therefore cannot tell an update from a delete by
            // the return value alone.
            if (conversation.getState() == 1) {
                return -1;
            }
            if (conversation.getState() == 3) {
                ContentValues values = new ContentValues();
                values.put("state", Integer.valueOf(1));
                String existSql = "conversation_id = ? and current_user_id = ?";
                String[] selectedArgs = new String[]{
                        String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())
                };
                return updateRows("conversation_list", values, existSql, selectedArgs);
            } else {
                String whereClause = "conversation_id = ? and current_user_id = ?";
                return deleteRows("conversation_list", whereClause,
                        new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            }
        }
    }

    /**
     *  获取本地App应用
     * @param accountId
     * @param appId
     * @return
     */
    public AppInfo getAppInfo(int accountId, String appId) {
        synchronized (lock) {
            AppInfo appInfo = null;
            Cursor c = null;
            try {
                // Rows whose type is "0" are excluded.
                String sql = "SELECT * FROM appstore_app_list where current_user_id = ? and oid = ? and type != ?";
                String[] selectedArgs = new String[]{String.valueOf(accountId), String.valueOf(appId), "0"};
                c = rawQuery(sql, selectedArgs);
                if (c != null) {
                    // If several rows match, each one overwrites appInfo, so the last row read is
                    // returned. Returns null when nothing matches.
                    while (c.moveToNext()) {
                        appInfo = new AppInfo();
                        readAppInfo(appInfo, c);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return appInfo;
        }
    }

    /**
     * 批量更新emoji的last_use_time
     *
     * @param list
     * @param accountId
     */
    public synchronized void updateEmojiLastUseTime(List<Emoji> list, int accountId) {
        // A null or empty list is a no-op.
        if (list == null || list.isEmpty()) {
            return;
        }
        // This method synchronizes on the instance rather than on `lock`. One ContentValues and
        // one args array are reused; each iteration overwrites last_use_time and the key before
        // its update runs.
        String[] whereArgs = new String[]{Integer.toString(accountId), ""};
        ContentValues emojiValues = new ContentValues();
        for (Emoji emoji : list) {
            emojiValues.put("last_use_time", Long.valueOf(emoji.getLastUseTime()));
            whereArgs[1] = emoji.getKey();
            updateRows("emoji_list", emojiValues, "account_id=? AND key=?", whereArgs);
        }
    }

    /**
     * 更新会话的状态
     *
     * @param conversation
     * @return
     */
    public int updateConversationState(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("state", Integer.valueOf(conversation.getState()));
            String existSql = "conversation_id = ? and current_user_id = ?";
            String[] selectedArgs = new String[]{
                    String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())
            };
            return updateRows("conversation_list", values, existSql, selectedArgs);
        }
    }

    /**
     * 单个插入表情
     *
     * @param emoji
     * @param accountId
     * @return
     */
    public int insertEmoji(Emoji emoji, int accountId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            fillEmojiValues(emoji, values, accountId);
            try {
                // replaceRow's result is narrowed to int. Any exception is logged and reported as
                // 0.
                return (int) replaceRow("emoji_list", null, values);
            } catch (Exception e) {
                MXLog.log("emoji", "insert single emoji error {}", e);
                return 0;
            }
        }
    }

    /**
     * 查询指定发送者在某时间之后的消息
     */
    public List<ConversationMessage> querySenderMessages(String[] senderIds, int accountId, String time) {
        synchronized (lock) {
            // Same as queryConversationSenderMessages without the conversation filter. That leaves
            // five fixed arguments ahead of the sender ids.
            int size = senderIds.length;
            String[] senderArray = new String[size];
            for (int i = 0; i < senderIds.length; i++) {
                senderArray[i] = senderIds[i];
            }

            String senderIdStr = "";

            for (int i = 0; i < senderIds.length - 1; i++) {
                senderIdStr += ",";
            }

            String sqlSenderId = makePlaceholders(size);

            String sql = "SELECT * FROM message_list"
                    + " where (created_time is not NULL and created_time > ?) "
                    + "and current_user_id = ? and status != ? and message_type <> ? and message_type != ? and sender_id IN"
                    + " (" + sqlSenderId + ")"
                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                    + " ORDER BY local_sort_id DESC";

            // For 3 senders this is 5 + 3 = 8 arguments, and the senders take indexes 5 to 7.
            String[] selectedArgs = new String[5 + size];

            int index = 0;
            selectedArgs[index++] = time;
            selectedArgs[index++] = String.valueOf(accountId);
            selectedArgs[index++] = String.valueOf(4);
            selectedArgs[index++] = "revoked_message";
            selectedArgs[index++] = "system_message";

            for (int i = 0; i < size; i++) {
                selectedArgs[index++] = senderArray[i];
            }
            List<ConversationMessage> items = new ArrayList<ConversationMessage>();
            Cursor c = rawQuery(sql, selectedArgs);
            while (c.moveToNext()) {
                ConversationMessage item = new ConversationMessage();
                readMessage(item, c);
                items.add(item);
            }
            if (c != null) {
                c.close();
            }
            return items;
        }
    }

    /**
     * 更新conversation的version
     *
     * @param conversation
     * @param version
     * @return
     */
    public int updateConversationVersion(Conversation conversation, int version) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("version", Integer.valueOf(version));
            String existSql = "conversation_id = ? and current_user_id = ?";
            String[] selectedArgs = new String[]{
                    String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())
            };
            return updateRows("conversation_list", values, existSql, selectedArgs);
        }
    }

    /**
     * 根据id更新消息内容
     *
     * @param item
     * @return
     */
    public int updateMessageById(ConversationMessage item) {
        // Without a cached current user nothing is written and -1 is returned. An exception during
        // the update also returns -1.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return -1;
        } else {
            synchronized (lock) {
                ContentValues values = new ContentValues();
                int accountId = account.getAccount_id();
                fillMessageValues(accountId, item, values);
                try {
                    return updateRows("message_list", values, "id = ?", new String[]{String.valueOf(item.getId())});
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }

    /**
     * 根据ocu_id获取最近更新的会话
     */
    public Conversation getConversationByOcuId(String occuID, int accountId) {
        // Runs without `lock`. Of all matching conversations, only the first row is read, which is
        // the one with the latest update_at. Returns null when none match.
        final String sql = "SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC";
        String[] selectedArgs = new String[]{String.valueOf(accountId), String.valueOf(occuID)};
        Cursor c = null;
        Conversation conversation = null;
        try {
            c = rawQuery(sql, selectedArgs);
            if (c != null && c.moveToFirst()) {
                conversation = new Conversation();
                readConversation(conversation, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return conversation;
    }

    /**
     * 记录缺失消息的seq
     */
    public int insertMissingMessage(int accountId, int seq) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("seq", Integer.valueOf(seq));
            values.put("account_id", Integer.valueOf(accountId));
            // The insertRow result is narrowed to int.
            return (int) insertRow(missingTable, null, values);
        }
    }

    /**
     * 获取卡片对应的chatFile记录
     *
     * @param accountId
     * @param cardId
     * @return
     */
    public ChatFileWrap getChatFileRecord(int accountId, int cardId) {
        // Never returns null. When no row matches, an empty ChatFileWrap comes back, so callers
        // must check its fields rather than test for null.
        ChatFileWrap chatFile = new ChatFileWrap();
        Cursor c = null;
        try {
            // Only records with message_status 0 are considered, and the one with the highest
            // message_local_sort_id is read.
            String sql = "SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and card_id = ? ORDER BY message_local_sort_id DESC";
            String[] selectedArgs = new String[]{String.valueOf(accountId), String.valueOf(0), String.valueOf(cardId)};
            c = rawQuery(sql, selectedArgs);
            if (c != null && c.moveToFirst()) {
                readChatFile(chatFile, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return chatFile;
    }

    /**
     * 插入表情组
     *
     * @param emojiGroup
     * @param accountId
     * @return
     */
    public int insertEmojiGroup(EmojiGroup emojiGroup, int accountId) {
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                fillEmojiGroupValues(emojiGroup, values, accountId);
                // Any exception is logged and reported as 0.
                return (int) replaceRow("emoji_group_list", null, values);
            } catch (Exception e) {
                MXLog.log("emoji", "insert group error {}", e);
                return 0;
            }
        }
    }

    /**
     * 根据local_id更新消息内容
     *
     * @param item
     * @param accountId
     * @return
     */
    public int updateMessageByLocalId(ConversationMessage item, int accountId) {
        // Returns -1 without touching the database when no current user is cached. Row values are
        // filled using the cached account's id, while the match uses local_id and the accountId
        // parameter.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return -1;
        } else {
            synchronized (lock) {
                ContentValues values = new ContentValues();
                int userId = account.getAccount_id();
                fillMessageValues(userId, item, values);
                try {
                    return updateRows("message_list", values, "local_id = ? and current_user_id = ?",
                            new String[]{item.getLocal_id(), String.valueOf(accountId)});
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }

    /**
     * 获取未读消息总数，排除被删除的会话
     *
     * @return
     */
    public int getUnreadMessageCount(String name) {
        int conversationMessageCount = -1;
        // name must be a comma-separated list of account ids; it becomes the body of the IN (...)
        // clause.
        String cids = name;
        int personalDynamicCid = ChatManager.getPersonalDynamicCid(ChatDatabase.context);

        Cursor c = null;
        try {
            // This part sums conversations outside any catalog. It skips state 2, conversations
            // whose is_notify is 'false', the personal dynamic conversation, and deleted ones.
            String sql = "SELECT sum(unread_msg_count) FROM conversation_list WHERE state <> ? and "
                    + "is_notify <> ? and unread_msg_count > 0 and catalog_id is null and current_user_id in "
                    + "(" + cids + ") and conversation_id != ? and (delete_type = 'false' or delete_type is NULL)";
            String[] args = new String[]{String.valueOf(2), "false", Integer.toString(personalDynamicCid)};
            c = rawQuery(sql, args);

            if (c.moveToFirst()) {
                conversationMessageCount = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        int catalogConversationUnreadMsgCount = 0;
        // Catalog conversations are counted one by one. They count only when both the conversation
        // and its cached catalog have notify on; a catalog missing from the cache contributes
        // nothing.
        List<Conversation> convList = queryCatalogConversations(cids); // 获取目录会话列表
        for (Conversation conversation : convList) {
            if (conversation.isNotify()) {
                ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
                if (catalog != null && catalog.isNotify()) {
                    catalogConversationUnreadMsgCount += conversation.getUnread_messages_count();
                }
            }
        }
        return conversationMessageCount + catalogConversationUnreadMsgCount;
    }

    /**
     * 查询会话中他人发送的最近n条消息
     *
     * @param conversationId
     * @param accountId
     * @param n
     * @return
     */
    public List<ConversationMessage> queryRecentMessages(int conversationId, int accountId, int n) {
        synchronized (lock) {
            List<ConversationMessage> items = new ArrayList<ConversationMessage>();
            String sql;
            Cursor c = null;
            try {
                // The inner query picks the newest n messages by local_sort_id and the outer query
                // flips them to ascending order. With sort ids 1 to 5 and n = 3, the result is 3,
                // 4, 5, oldest first.
                sql = "SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ?"
                        + " and sender_id != ?"
                        + " and status <> ?"
                        + " and (only_reply_message IS NULL or only_reply_message != ?)"
                        + " and message_type != ?"
                        + " ORDER BY local_sort_id DESC limit ?"
                        + ") ORDER BY local_sort_id ASC";
                // accountId is bound twice: once as the current user and once to exclude that
                // user's own messages through sender_id.
                String[] selectedArgs = new String[]{String.valueOf(conversationId), String.valueOf(accountId), String.valueOf(accountId),
                        String.valueOf(4), String.valueOf(true), "system_message", String.valueOf(n)};
                c = rawQuery(sql, selectedArgs);

                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationMessage item = new ConversationMessage();
                        readMessage(item, c);
                        items.add(item);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return items;
        }
    }

    /**
     * 更新conversation的interlocutorUserIds
     *
     * @param conversation
     * @return
     */
    public int updateInterlocutorUserIds(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
            String existSql = "conversation_id = ? and current_user_id = ?";
            String[] selectedArgs = new String[]{
                    String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())
            };
            return updateRows("conversation_list", values, existSql, selectedArgs);
        }
    }

    /**
     * 获取缺失消息的seq，最多100条
     */
    public List<Integer> getMissingMessageSeqs(int accountId) {
        synchronized (lock) {
            List<Integer> items = new ArrayList<Integer>();
            // Same 100-row ascending cap as getMissingCardSeqs, read from the plain
            // missing-message table.
            final String sql = "SELECT * FROM " + missingTable + " where account_id = ? ORDER BY seq ASC LIMIT 100";
            Cursor c = null;
            try {
                c = rawQuery(sql, new String[]{String.valueOf(accountId)});
                if (c != null) {
                    while (c.moveToNext()) {
                        int column = c.getInt(c.getColumnIndex("seq"));
                        items.add(Integer.valueOf(column));
                    }
                }
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            return items;
        }
    }

    /**
     * 更新个人联系人信息
     *
     * @param extension
     * @return
     */
    public int updatePersonContact(WBPersonExtension extension) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("person_name", extension.getName());
            values.put("mobile_number", extension.getCellvoice1());
            values.put("preferred_mobile", extension.getPreferred_mobile());
            values.put("pinyin", extension.getPinyin());
            values.put("short_pinyin", extension.getShort_pinyin());
            values.put("avatar_url", extension.getAvatar_urlForDB());
            values.put("department_name", extension.getDepartment());
            values.put("email", extension.getEmail());
            values.put("work_number", extension.getWorkvoice());
            values.put("call_phones", extension.getCall_phones());
            values.put("email_exts", extension.getEmail_exts());
            values.put("permission", Integer.valueOf(extension.getPermission()));
            // The title is stored in the EXT_1 column.
            values.put("EXT_1", extension.getTitle());
            values.put("user_show_json", extension.getUser_show_json());
            // Rows are matched by person_id only, with no account filter.
            String existSql = "person_id = ?";
            String[] selectedArgs = new String[]{
                    String.valueOf(extension.getId())
            };

            return updateRows(personalContactTable, values, existSql, selectedArgs);
        }

    }

    /**
     * 清除AppStore应用列表
     */
    public void clearAppStoreApps() {
        // Runs without `lock`. It returns silently when the database is unavailable, and otherwise
        // empties the whole table for every account.
        if (isDatabaseUnavailable()) {
            return;
        }
        database.execSQL("DELETE FROM appstore_app_list");
    }

    /**
     * 保存会话最后一条卡片FAQ消息，已存在则更新
     *
     * @param messageInfo
     * @return -1表示失败
     */
    public int saveLastCardFaqMessage(LastCardFAQMessageInfo messageInfo) {
        // This is a check-then-write sequence guarded only by faqLock. An existing row is updated
        // and the updated row count is returned. Otherwise a row is inserted and 1 is returned
        // whatever insertRow reports.
        synchronized (faqLock) {
            if (null == messageInfo) {
                return -1;
            }
            LastCardFAQMessageInfo.LastMessageInfo info = messageInfo.getMessageInfo();
            // A null info or null message info returns -1 before any query runs.
            if (null == info) {
                return -1;
            }
            int conversationId = messageInfo.getConversationId();
            int userId = messageInfo.getCurrentUserId();

            Cursor c = null;
            try {
                c = rawQuery("SELECT * FROM card_faq_last_message_by_conversation_list WHERE current_user_id=? and conversation_id=?",
                        new String[]{String.valueOf(userId), String.valueOf(conversationId)});
                if (c != null && c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("message_info", info.toJson());
                    values.put("used", String.valueOf(messageInfo.isUsed()));
                    return updateRows("card_faq_last_message_by_conversation_list", values, "current_user_id=? and conversation_id=?", new String[]{String.valueOf(userId), String.valueOf(conversationId)});
                }
                ContentValues values = new ContentValues();
                values.put("message_info", info.toJson());
                values.put("used", String.valueOf(messageInfo.isUsed()));
                values.put("conversation_id", Integer.valueOf(conversationId));
                values.put("current_user_id", Integer.valueOf(userId));
                insertRow("card_faq_last_message_by_conversation_list", null, values);
                return 1;
            } catch (Exception e) {
                // Any exception falls through to the final -1 after the cursor is closed.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return -1;
        }
    }

    /**
     * 删除AppStore应用
     *
     * @param appId
     * @param accountId
     * @return
     */
    public int deleteAppStoreApp(String appId, int accountId) {
        synchronized (lock) {
            return deleteRows("appstore_app_list", "current_user_id = ? and app_id = ?", new String[]{String.valueOf
                    (accountId), String.valueOf(appId)});
        }
    }

    /**
     * 根据source_id和source_type查询消息关系图
     *
     * @param graphs
     * @return
     */
    public List<MXChatMessageGraph> queryChatMessageGraphs(List<MXChatMessageGraph> graphs) {
        // graphs must be non-null, while null entries inside it are skipped. One query runs per
        // entry, and the results are appended in input order, so duplicate probes yield duplicate
        // results.
        synchronized (lock) {
            List<MXChatMessageGraph> result = new ArrayList<MXChatMessageGraph>();
            for (int i = 0; i < graphs.size(); i++) {
                MXChatMessageGraph prob = graphs.get(i);
                if (null == prob) {
                    continue;
                }
                Cursor c = rawQuery("SELECT * FROM chat_graph_list where source_id = ? and source_type = ?", new String[]{prob.getSource_id(), prob.getSource_type()});
                while (c != null && c.moveToNext()) {
                    MXChatMessageGraph graph = new MXChatMessageGraph();
                    fillChatGraph(c, graph);
                    result.add(graph);
                }
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

    /**
     * 查询某个message_id对应的最新一条消息记录
     *
     * @param messageId
     * @return
     */
    public ConversationMessage getMessageById(String messageId, int accountID) {
        synchronized (lock) {
            Cursor c = null;
            ConversationMessage conversationMessage = null;
            // This query filters on account_id, unlike most queries here, which use
            // current_user_id. It returns only the row with the highest local_sort_id, or null if
            // none matches.
            String queryMessageSql = "SELECT * FROM message_list where message_id = ? and account_id = ?"
                    + " ORDER BY local_sort_id DESC limit 1";
            try {
                c = rawQuery(queryMessageSql, new String[]{messageId, String.valueOf(accountID)});
                if (c != null && c.moveToFirst()) {
                    conversationMessage = new ConversationMessage();
                    readMessage(conversationMessage, c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversationMessage;
        }
    }

    /**
     * 快捷应用填充
     *
     * @param cV
     */
    public void fillQuickAppValues(int userId, int conversationId, MXChatQuickApp quickApp, ContentValues cV) {
        // This method only fills cV; it takes no lock and touches no table.
        cV.put("id", Integer.valueOf(quickApp.getId()));
        cV.put("current_user_id", Integer.valueOf(userId));
        cV.put("name", quickApp.getName());
        cV.put("describe", quickApp.getDescribe());
        cV.put("remote_url", quickApp.getRemote_url());
        cV.put("bottom_icon", quickApp.getBottom_icon());
        cV.put("bottom_photo_id", Integer.valueOf(quickApp.getBottom_photo_id()));
        cV.put("more_plugin_icon", quickApp.getMore_plugin_icon());
        cV.put("more_plugin_photo_id", Integer.valueOf(quickApp.getBottom_photo_id()));
        cV.put("mobile_url", quickApp.getMobile_url());
        cV.put("pc_url", quickApp.getPc_url());
        cV.put("kind", quickApp.getKind());
        cV.put("app_id", quickApp.getApp_id());
        cV.put("created_at", quickApp.getCreated_at());
        cV.put("status", quickApp.getStatus());
        cV.put("conversation_plugin_id", quickApp.getConversation_plugin_id());
        cV.put("place", quickApp.getPlace());
        cV.put("add_way", Integer.valueOf(quickApp.getAdd_way()));
        cV.put("sort_num", Integer.valueOf(quickApp.getSort_num()));
        cV.put("conversation_id", Integer.valueOf(conversationId));

        // When the platform list is null, the column is left out of cV entirely. Otherwise the
        // list is stored as JSON array text.
        List<String> platform = quickApp.getPlatform();
        if (null != platform) {
            cV.put("platform", JSON.toJSONString(platform));
        }
    }
}
