package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天功能相关的内容数据库操作
 */
public class ChatDatabase {
    private static Context context;
    private static SQLiteDatabase database;
    private static final String personalContactTable = "personal_contact_list";
    private static final String messageMarkerTable = "message_marker_list";
    private static final String mailAvatarTable = "mail_address_contact_avatar_table";
    private static final String emojiTable = "emoji_list";
    private static final String emojiGroupTable = "emoji_group_list";
    private static final String chatQuickPluginTable = "chat_quick_plugin_list";
    private static final String chatGraphTable = "chat_graph_list";

    /**
     * Both locks are static, so every instance shares them. Most reads and writes hold lock, while
     * the FAQ table uses faqLock, so FAQ deletes never wait on other work and are not ordered
     * against it.
     */
    private static final Object lock = new Object();
    private static final Object faqLock = new Object();

    public List<ConversationMessage> findMessagesSince(int conversationId, String localSortId) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            // Only messages flagged someone_at_me with a non-NULL created_time are returned.
            // Status 4, revoked messages and secret chats are left out, newest local_sort_id
            // first.
            Cursor cursor = rawQuery("SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and someone_at_me = ? and status != ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC",//
                    new String[]{localSortId, Integer.toString(conversationId), "true", String.valueOf(4), "revoked_message"});//过滤自己撤回的
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage message = new ConversationMessage();
                    readMessage(message, cursor);
                    messages.add(message);
                }
                cursor.close();
            }
            return messages;
        }
    }

    public void updateAppInfos(int accountID, List<AppInfo> data) {
        synchronized (lock) {
            if (data == null || data.isEmpty()) return;
            for (AppInfo info : data) {
                // Only type 0 entries are written. A failed update is logged and the rest are
                // still processed.
                if (info != null && info.getType() == 0) {
                    // The entry's app list is stored joined into a single appsID text.
                    String appsID = joinStrings(info.getApps());
                    ContentValues values = new ContentValues();
                    values.put("appsID", appsID);
                    values.put("app_order", info.getApp_order());
                    try {
                        updateRows("appstore_app_list", values, "app_id = ? AND current_user_id = ?", new String[]{info.getApp_id(), String.valueOf(accountID)});
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            }
        }
    }

    public int updateMessageBody(int messageId, String bodyText) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("body_text", bodyText);
            // Matches on message_id alone, so every user's copy of that message is updated.
            return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(messageId)});
        }
    }

    public boolean hasMessageWithSeq(int seq, int currentUserId) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM message_list where seq = ? and current_user_id = ? ORDER BY local_sort_id DESC limit 1",
                        new String[]{String.valueOf(seq), String.valueOf(currentUserId)});
                // The result depends on the first column of the newest matching row, not just on a
                // row existing. A row whose first column is 0 or NULL counts as absent.
                return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * 保存app排序（app列表保存）
     *
     * @param appInfoList 网络数据
     * @param dbInfoList  数据库数据
     * @return 保存结果
     */
    public int saveAppOrder(List<AppInfo> appInfoList, List<AppInfo> dbInfoList) {
        // A null or empty server list returns 0 without touching the database.
        if (appInfoList == null || appInfoList.isEmpty()) {
            return 0;
        }
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // The server list is walked from the end, so saveAppInfos gets the apps in reverse of
        // their server order.
        for (int i = appInfoList.size() - 1; i >= 0; i--) {
            AppInfo serverApp = appInfoList.get(i);
            if (serverApp == null) continue;
            // Only when the server-order preference is off: an app with no categories that is
            // missing from dbInfoList but still has a store row gets that row deleted first, so
            // saveAppInfos writes it fresh.
            if (!PreferenceUtils.getBoolean(context, "mx_appcenter_display_order_by_server_forever", false)) {
                if (serverApp.getCategories() == null || serverApp.getCategories().isEmpty()) {
                    if (!containsApp(dbInfoList, serverApp) && hasAppStoreApp(serverApp.getApp_id(), serverApp.getCurrent_user_id())) {
                        deleteAppStoreApp(serverApp.getApp_id(), serverApp.getCurrent_user_id());
                    }
                }
            }
            apps.add(serverApp);
        }
        return saveAppInfos(apps);
    }

    public boolean hasLastMessage(int conversationId, int currentUserId, int lastMessageId) {
        Cursor cursor = null;
        try {
            // True when the conversation's stored last_msg_id equals lastMessageId. This runs
            // without taking lock.
            cursor = rawQuery("SELECT last_msg_id FROM conversation_list where current_user_id = ? and conversation_id = ? and last_msg_id = ?", //
                    new String[]{String.valueOf(currentUserId), String.valueOf(conversationId), String.valueOf(lastMessageId)});
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public List<ConversationOCUOwner> searchOcuOwners(int current_user_id, String key, int limit) {
        synchronized (lock) {
            List<ConversationOCUOwner> data = new ArrayList<ConversationOCUOwner>();
            Cursor cursor = null;
            try {
                // The key goes into LIKE between wildcards, so % and _ in the key act as patterns,
                // and a null key becomes the text "null". SQLite treats a negative limit as no
                // limit.
                cursor = rawQuery("SELECT * FROM ocu_info_list where current_user_id = ? and person_name like ? ORDER BY display_order ASC LIMIT ?",
                        new String[]{String.valueOf(current_user_id), '%' + key + '%', String.valueOf(limit)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationOCUOwner o = new ConversationOCUOwner();
                        readOcuOwner(o, cursor);
                        data.add(o);
                    }
                }
                return data;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 把消息状态修改为已读
     *
     * @param messageId
     * @return 受影响的行数，无当前用户时为-1
     */
    public int markMessageRead(int messageId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // No current user or identity returns -1. Rows here are matched on account_id, and a
        // failed update also returns -1.
        if (user == null || user.getCurrentIdentity() == null) return -1;
        int result = -1;
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put("unread", "false");
                result = updateRows("message_list", values, "account_id = ? and message_id = ?", new String[]{String.valueOf(user.getAccount_id()), String.valueOf(messageId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * 修改会话
     *
     * @return 受影响的行数
     */
    public int updateOnlyAdminChangeName(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("only_admin_change_name", conversation.getOnly_admin_change_name());
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public List<Conversation> getTopConversations(int currentUserId) {
        synchronized (lock) {
            List<Conversation> topList = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                // top_at <> '' also drops rows where top_at is NULL, because the comparison gives
                // NULL. setConversationTop stores "true" or "" to match this test.
                cursor = rawQuery("SELECT conversation_id, top_at, custom_key FROM conversation_list where current_user_id = ? and top_at <> ''", new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation c = new Conversation();
                        c.setCurrent_user_id(currentUserId);
                        c.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
                        c.setTop_at(cursor.getString(cursor.getColumnIndex("top_at")));
                        String customKey = cursor.getString(cursor.getColumnIndex("custom_key"));
                        // Conversations with a reserved custom key are read but never returned.
                        if (ChatMessageUtils.isReservedCustomKey(customKey)) {
                            continue;
                        }
                        topList.add(c);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return topList;
        }
    }

    public int updateMessageFlag(boolean isFlagged, int messageId, int accountId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored in EXT_4 as the text "true" or "false".
            values.put("EXT_4", String.valueOf(isFlagged));
            return updateRows("message_list", values, "message_id = ? and current_user_id = ?", new String[]{String.valueOf(messageId), String.valueOf(accountId)});
        }
    }

    public boolean hasConversationWithKey(String key, int currentUserId) {
        Cursor cursor = null;
        try {
            // Any row with this custom key for the user counts. This runs without taking lock.
            cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and custom_key = ?",
                    new String[]{String.valueOf(currentUserId), key});
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    public void insertEmojiGroups(List<EmojiGroup> list, int accountID) {
        MXLog.log("emoji", "[insertEmojiGroups]");
        // A null list throws. Success is logged whenever insertEmojiGroup returns without
        // throwing.
        for (EmojiGroup group : list) {
            insertEmojiGroup(group, accountID);
            MXLog.log("emoji", "[insertEmojiGroups]success: {}", group.getName());
        }
    }

    public int updateLastReadMessage(int conversationId, int currentUserId, int messageId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("last_read_message_id", String.valueOf(messageId));
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
    }

    public int updateLocalSortId(String localSortId, int messageId) {
        synchronized (ChatDatabase.lock) {
            ContentValues values = new ContentValues();
            values.put("local_sort_id", localSortId);
            // Matches on message_id alone, so every user's row for that id gets the new sort id.
            return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(messageId)});
        }
    }

    public List<Conversation> getConversationsByOcu(int currentAccountId, int ocu_id) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ",
                        new String[]{String.valueOf(currentAccountId), String.valueOf(ocu_id)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, cursor);
                        conversations.add(conversation);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return conversations;
        }
    }

    /**
     * 批量把消息状态修改为已读
     *
     * @param messageIds
     * @return 最后一次更新受影响的行数，无当前用户时为-1
     */
    public int markMessagesRead(int[] messageIds) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // No current user or identity returns -1 without touching the database. Rows are matched
        // on current_user_id with the identity id.
        if (user == null || user.getCurrentIdentity() == null) return -1;
        UserIdentity identity = user.getCurrentIdentity();
        int result = -1;
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // One ContentValues is reused for every id. A failing update is ignored and leaves
            // result at the last good count, and an empty array returns -1.
            for (int messageId : messageIds) {
                try {
                    values.put("unread", "false");
                    result = updateRows("message_list", values, "message_id = ? and current_user_id = ?", new String[]{String.valueOf(messageId), String.valueOf(identity.getId())});
                } catch (Exception ignored) {

                }
            }
            return result;
        }

    }

    public int deleteUnsentMessages() {
        synchronized (lock) {
            // Rows are deleted when state is not 0 or seq is negative. A NULL state alone keeps
            // the row, because the comparison is NULL.
            return deleteRows("message_list", "state != ? or seq < 0", new String[]{String.valueOf(0)});
        }
    }

    /**
     * This synchronizes on the instance, not on lock, so it can run at the same time as the
     * lock-guarded methods. Any error gives false rather than reaching the caller.
     */
    public synchronized boolean hasCustomEmoji(String sha1) {
        String uid = Integer.toString(AccountUtils.getAccountId());

        try ( // 在自定义表情包里检查
                 Cursor cu = rawQuery("SELECT uuid FROM " + emojiTable + " WHERE " +
                         "account_id=? AND " +
                         "sha1=? AND " +
                         "pack_uuid=(SELECT uuid FROM " + emojiGroupTable + " WHERE account_id=? AND type=1)", new String[]{uid, sha1, uid})
        ) {
            return cu != null && cu.moveToFirst();
        } catch (Throwable t) {
            MXLog.log("emoji", "hasCustomEmoji error {}", t);
            return false;
        }
    }

    //--------- vip --------
    public int updateVipAvatar(int accountId, int personId, String avatarUrl) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("avatar_url", avatarUrl);
            return updateRows("vip_contact_list", values, "current_user_id = ? and person_id = ?",
                    new String[]{String.valueOf(accountId), String.valueOf(personId)});
        }
    }

    public Conversation getConversation(int conversationId, int currentUserId) {
        synchronized (lock) {
            Conversation conversation = null;
            Cursor cursor = null;
            try {
                // If several rows match, the most recently updated one is returned. With none, the
                // result is null.
                cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC",
                        new String[]{String.valueOf(currentUserId), String.valueOf(conversationId)});
                if (cursor != null && cursor.moveToFirst()) {
                    conversation = new Conversation();
                    readConversation(conversation, cursor);
                }
                return conversation;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public List<String> getVipPersonIds(int accountId) {
        synchronized (lock) {
            List<String> ids = new ArrayList<String>();
            Cursor cursor = null;
            try {
                // Only role_code 1 rows are returned, with ids turned into strings.
                cursor = rawQuery("SELECT person_id FROM vip_contact_list where role_code = 1 and current_user_id = ?",
                        new String[]{String.valueOf(accountId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ids.add(String.valueOf(cursor.getInt(0)));
                    }
                }
                return ids;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public int getUnreadCount(int accountId) {
        // The personal dynamic conversation is looked up before taking the lock and left out of
        // the sum.
        int conversationId = ChatManager.getPersonalDynamicCid(context);
        synchronized (lock) {
            int count = 0;
            Cursor cursor = null;
            try {
                // sum() over no rows returns one row holding NULL, which getInt reads as 0. So -1
                // only appears when rawQuery gives no cursor, and the loop below then adds to that
                // -1.
                cursor = rawQuery("SELECT sum(unread_msg_count) FROM conversation_list WHERE current_user_id = ? and state <> ? and is_notify <> ?  and catalog_id is null and unread_msg_count > 0 and conversation_id != ? and (delete_type = 'false' or delete_type is NULL)",
                        new String[]{String.valueOf(accountId), String.valueOf(2), "false", Integer.toString(conversationId)});
                if (cursor != null && cursor.moveToFirst()) {
                    // With NULL unread_msg_count, sum() skips the row. If every matching row is
                    // NULL, the total reads as 0.
                    count = cursor.getInt(0);
                } else {
                    count = -1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Conversations from queryConversations count here only when both the conversation and
            // its cached catalog notify. A catalog missing from the cache skips the conversation.
            List<Conversation> conversations = queryConversations(accountId);
            for (Conversation conversation : conversations) {
                if (!conversation.isNotify()) {
                    continue;
                }
                ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
                if (null == catalog || !catalog.isNotify()) {
                    continue;
                }
                count += conversation.getUnread_messages_count();
            }
            return count;
        }
    }

    public int getSecretUnreadCount(int accountId) {
        synchronized (lock) {
            int count = 0;
            Cursor cursor = null;
            try {
                // With no secret chats, sum() gives NULL, which reads as 0.
                cursor = rawQuery("SELECT sum(unread_msg_count) FROM conversation_list WHERE current_user_id = ? and is_secret_chat = 'true'", new String[]{String.valueOf(accountId)});
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                } else {
                    count = -1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    public int updateConvSpace(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("conv_space", String.valueOf(conversation.isConv_space()));
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public List<Conversation> getMultiUserConversations(int currentAccountId) {
        synchronized (lock) {
            List<Conversation> ids = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                // The LIKE is a substring match on the id list, so id 12 also matches a list
                // holding 123. Only multi-user rows with state above 1 are returned.
                cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and interlocutor_user_ids like ? and multi_user = 'true' and state > ?",
                        new String[]{String.valueOf(currentAccountId), '%' + String.valueOf(currentAccountId) + '%', String.valueOf(1)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, cursor);
                        ids.add(conversation);
                    }
                }
                return ids;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public List<ConversationMessage> getMessagesInConversation(int conversationId, int currentUserId) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;
            try {
                // The inner DESC order has no LIMIT, so the outer query alone decides the order:
                // oldest local_sort_id first. System and revoked messages are left out.
                cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type != ? and message_type <> ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC", //
                        new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), "system_message", "revoked_message"});//过滤自己撤回的
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readMessage(message, cursor);
                        messages.add(message);
                    }
                }
                return messages;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void deleteLastCardFaqMessage(LastCardFAQMessageInfo faqMessageInfo) {
        // Only this table uses faqLock, so this delete is not serialized with work under lock.
        synchronized (faqLock) {
            deleteRows("card_faq_last_message_by_conversation_list", "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(faqMessageInfo.getConversationId()), String.valueOf(faqMessageInfo.getCurrentUserId())});
        }
    }

    public int setConversationTop(int currentUserId, int conversationId, boolean top_conv) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            if (top_conv) {
                values.put("top_at", String.valueOf(true));
            } else {
                values.put("top_at", "");
            }
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
    }

    public int updateMailAddress(int userId, int currentUserId, String address) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            return updateRows("mail_contact_list", values, "user_id = ? and current_user_id = ?", new String[]{String.valueOf(userId), String.valueOf(currentUserId)});
        }
    }

    public int saveOcuOwners(List<ConversationOCUOwner> data) {
        synchronized (lock) {
            int result = 0;
            // A null list throws. A failed update or insert is logged and the loop goes on.
            for (int i = 0; i < data.size(); i++) {
                ConversationOCUOwner o = data.get(i);
                if (existsOcuInfo(o.getCurrent_user_id(), o.getPublic_person_id())) {
                    ContentValues values = new ContentValues();
                    values.put("person_name", o.getPerson_name());
                    values.put("avatar_url", o.getAvatar_urlForDB());
                    values.put("signature", o.getSignature());
                    values.put("ocu_json", o.getOcuID());
                    values.put("ocu_type", o.getOcuType());
                    values.put("followed_by_current", String.valueOf(o.isFollowed_by_current()));
                    values.put("sys_type", o.getSys_type());
                    try {
                        // Existing owners are updated by public_person_id alone, even though the
                        // existence check also uses current_user_id.
                        result += updateRows("ocu_info_list", values, "public_person_id = ?", new String[]{String.valueOf(o.getPublic_person_id())});
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    ConversationOCUOwner ocUOwner = data.get(i);
                    // New owners get display order 99999 before writing, so they sort after the
                    // existing ordered ones in searchOcuOwners. This changes the caller's object.
                    ocUOwner.setDisplayOrder("99999");
                    writeOcuOwner(ocUOwner, values);
                    try {
                        // Insert results are added as insertRow returns them, cast to int, so the
                        // total mixes these values with update counts.
                        result += (int) insertRow("ocu_info_list", null, values);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            }
            return result;
        }
    }

    public int updateConversationNotify(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("is_notify", conversation.getNotify());
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public ContactPeople getContactPeople(int currentUserId, int userId) {
        synchronized (lock) {
            ContactPeople cp = null;
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM personal_contact_list where current_user_id = ? and person_id = ?",
                        new String[]{String.valueOf(currentUserId), String.valueOf(userId)});
                if (cursor != null) {
                    // If several rows match, the last one read wins. With none, the result is
                    // null.
                    while (cursor.moveToNext()) {
                        cp = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContact(cp, cursor);
                    }
                }
                return cp;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
