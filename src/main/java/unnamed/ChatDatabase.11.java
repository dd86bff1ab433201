package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardSSEBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The database handle, the context and lock are static, so every instance shares them, and methods
 * holding lock are serialized across all instances.
 */
public class ChatDatabase {
    private static SQLiteDatabase database;
    private static Context context;

    private final static String appStoreAppListTable = "appstore_app_list";
    private final static String VIP_CONTACT_LIST_TABLE = "vip_contact_list";
    private final static String missingMessageTable = "missing_message";
    private final static String mailContactListTable = "mail_contact_list";
    private final static String mailAddressAvatarTable = "mail_address_contact_avatar_table";
    private final static String chatGraphTable = "chat_graph_list";

    private static final Object lock = new Object();

    /**
     * 保存消息的文件记录，已存在则更新，否则插入
     */
    public void saveChatFileRecord(ChatFileWrap chatFile) {
        // The existence check and the following write are done under one lock, so no other locked
        // method can insert the same record in between.
        synchronized (lock) {
            String card_id = chatFile.getCard_id();
            int message_id = chatFile.getMessage_id();
            int current_user_id = chatFile.getCurrent_user_id();
            String card_component_id = chatFile.getCard_component_id();
            boolean isExist = hasChatFileRecord(message_id, current_user_id, card_id, card_component_id);
            ContentValues values = new ContentValues();
            // The update rewrites every column except the four key columns used in the where
            // clause.
            if (isExist) {
                // 更新
                values.put("message_sender_id", chatFile.getMessage_sender_id());
                values.put("message_type", chatFile.getMessage_type());
                values.put("message_local_sort_id", chatFile.getMessage_local_sort_id());
                values.put("message_seq", chatFile.getMessage_seq());
                values.put("message_version", chatFile.getMessage_version());
                values.put("message_create_time", chatFile.getMessage_create_time());
                values.put("message_file_id", chatFile.getMessage_file_id());
                values.put("message_file_origin_id", chatFile.getMessage_origin_file_id());
                values.put("download_url", chatFile.getDownload_url());
                values.put("preview_url", chatFile.getPreview_url());
                values.put("card_version", chatFile.getCard_version());
                values.put("card_seq", chatFile.getCard_seq());
                values.put("card_content_type", chatFile.getCard_content_type());
                // Booleans and the file size are written as text, and readers compare against that
                // text form.
                values.put("card_component_display", String.valueOf(chatFile.isCard_component_display()));
                values.put("card_component_disable", String.valueOf(chatFile.isCard_component_disable()));
                values.put("file_size", String.valueOf(chatFile.getFile_size()));
                values.put("file_name", chatFile.getFile_name());
                values.put("file_type", chatFile.getFile_type());
                try {
                    updateRows("chat_file_record_list", values, "current_user_id = ? and message_id = ? and card_id = ? and card_component_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(message_id), card_id, card_component_id});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 插入
                fillChatFileValues(chatFile, values);
                try {
                    insertRow("chat_file_record_list", null, values);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }
    }

    /**
     * 查询指定消息的最新一条
     */
    public ConversationMessage queryMessage(String message_id, String current_user_id) {
        synchronized (lock) {
            Cursor cursor = null;
            ConversationMessage message = null;
            try {
                // The same message_id can have several rows, and only the one with the highest
                // local_sort_id is read. Returns null when there is none.
                cursor = rawQuery("SELECT * FROM message_list where message_id = ? and current_user_id = ? ORDER BY local_sort_id DESC limit 1", new String[]{message_id, current_user_id});
                if (cursor != null && cursor.moveToFirst()) {
                    message = new ConversationMessage();
                    readMessage(message, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return message;
        }
    }

    public Emoji queryEmojiByUuid3(String md5, int account_id) {
        synchronized (lock) {
            Cursor cursor = null;
            Emoji emoji = null;
            try {
                // Errors are logged and null is returned, the same as when no emoji matches.
                cursor = rawQuery("SELECT * FROM emoji_list where account_id = ? and uuid = ?", new String[]{String.valueOf(account_id), md5});
                if (cursor != null && cursor.moveToFirst()) {
                    emoji = new Emoji();
                    readEmoji(emoji, cursor);
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiByUuid() error {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return emoji;
        }
    }

    /**
     * 获取带有归类信息的会话列表
     */
    public List<Conversation> queryConversations(int current_user_id) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                // Rows with state 2 are skipped in SQL, and rows whose last_msg_att_catalog is
                // empty are dropped after reading.
                cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and state <> ? " + " and catalog_id is not null " + "ORDER BY display_order", new String[]{String.valueOf(current_user_id), String.valueOf(2)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, cursor);
                        if (!TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
                            conversations.add(conversation);
                        }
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

    public int updateConversation(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("conversation_name", conversation.getConversation_name());
            values.put("last_msg_text", conversation.getLast_msg_text());
            values.put("unread_msg_count", conversation.getUnread_messages_count());
            // An empty or null update_at leaves the stored value unchanged instead of clearing it.
            if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {
                values.put("update_at", conversation.getUpdate_at());
            }
            values.put("display_order", conversation.getDisplay_order());
            values.put("avatar_url", conversation.getAvatar_url());
            values.put("is_notify", conversation.getNotify());
            values.put("delete_type", conversation.getDelete_type());
            // Only existing rows are updated. The result is 0 when no conversation matches, and
            // nothing is inserted.
            int rows = updateRows("conversation_list", values, "custom_key = ? and current_user_id = ?", new String[]{conversation.getCustom_key(), String.valueOf(conversation.getCurrent_user_id())});
            return rows;
        }
    }

    public int updateConversationNotify(String custom_key, boolean is_notify, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored as the text "true" or "false".
            values.put("is_notify", String.valueOf(is_notify));
            int rows = updateRows("conversation_list", values, "custom_key = ? and current_user_id = ?", new String[]{custom_key, String.valueOf(current_user_id)});
            return rows;
        }
    }

    public List<ConversationMessage> queryReplyMessages(int message_id, int current_user_id) {
        synchronized (lock) {
            List<ConversationMessage> list = new ArrayList<ConversationMessage>();
            Cursor cursor = rawQuery("SELECT * FROM message_list where reply_to_msg_id = ? and current_user_id = ? ORDER BY local_sort_id DESC", new String[]{String.valueOf(message_id), String.valueOf(current_user_id)});
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readMessage(message, cursor);
                list.add(message);
            }
            cursor.close();
            return list;
        }
    }

    public AppInfo queryAppInfo(int current_user_id, String oid) {
        synchronized (lock) {
            AppInfo appInfo = null;
            Cursor cursor = null;
            try {
                // String.valueOf of a null oid gives the text "null", so a null oid matches rows
                // whose oid is "null".
                cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and oid = ?", new String[]{String.valueOf(current_user_id), String.valueOf(oid)});
                if (cursor != null) {
                    // When several rows match, the last one read wins, and null is returned when
                    // none match.
                    while (cursor.moveToNext()) {
                        appInfo = new AppInfo();
                        readAppInfo(appInfo, cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return appInfo;
        }
    }

    /**
     * 获取我与用户单独的会话列表
     */
    public List<Conversation> queryConversationsWithUser(int current_user_id, int interlocutor_user_id) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                // The id is matched as a substring, so 12 also matches lists containing 112 or
                // 123, and multi_user is compared with the text "false".
                cursor = rawQuery("SELECT * FROM conversation_list where interlocutor_user_ids like ? and current_user_id = ? and multi_user = ?", new String[]{"%" + interlocutor_user_id + "%", String.valueOf(current_user_id), "false"});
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
     * This method synchronizes on the instance, not on the shared lock, so it does not wait for
     * methods holding lock.
     */
    public synchronized List<Emoji> queryRecentEmojis(int userId) {
        String[] selectArgs = new String[1];

        selectArgs[0] = Integer.toString(userId);

        List<Emoji> emojis = new ArrayList<>();
        try {
            // Only the 9 most recently used emojis are returned, leaving out never-used ones
            // (last_use_time -1) and ones with an empty key.
            try (Cursor cursor = rawQuery("SELECT * FROM emoji_list WHERE account_id = ? and last_use_time != -1 and key!='' ORDER BY last_use_time DESC LIMIT 9", selectArgs)) {
                while (cursor != null && cursor.moveToNext()) {
                    Emoji emoji = new Emoji();
                    readEmoji(emoji, cursor);
                    emojis.add(emoji);
                }
            }
        } catch (Throwable e) {
            MXLog.log("emoji", "queryRecentUsedEmojis() error {}", e);
        }
        return emojis;
    }

    public int saveAppInfoList(List<AppInfo> appInfoList) {
        synchronized (lock) {
            int rows = 0;
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo appInfo = appInfoList.get(i);
                rows = deleteRows("appstore_app_list", "current_user_id = ? and app_id = ?", new String[]{String.valueOf(appInfo.getCurrent_user_id()), String.valueOf(appInfo.getApp_id())});
            }
            return rows;
        }
    }

    public void saveCardSse(CardSSEBean cardSSEBean) {
        synchronized (lock) {
            // A null bean is ignored. A failed insert is logged and not rethrown.
            if (cardSSEBean != null) {
                ContentValues values = new ContentValues();
                values.put("card_id", cardSSEBean.getCardId());
                values.put("current_user_id", cardSSEBean.getCurrentUserId());
                values.put("sse_url", cardSSEBean.getSseUrl());
                try {
                    insertRow("card_data_sse_record_list", null, values);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }
    }

    /**
     * 获取消息列表
     */
    public List<ConversationMessage> queryConversationMessages(int current_user_id, int conversation_id, int count) {
        // count and the sort direction are handled by listRecentMessages with its last flag set to
        // false.
        return listRecentMessages(current_user_id, conversation_id, count, false);
    }

    /**
     * 获取最近 count 条他人消息中最旧的一条
     */
    public ConversationMessage queryOldestRecentMessage(int conversation_id, int current_user_id, int count) {
        synchronized (lock) {
            Cursor cursor = null;
            ConversationMessage message = null;
            try {
                // The inner query keeps the newest count messages from other senders, leaving out
                // system and revoked ones, and the outer query takes the oldest of those. With
                // count 5 that is the fifth newest. With fewer matches it is the oldest one, and
                // null when there are none.
                cursor = rawQuery("SELECT * FROM (" + "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_type != ?" + "and message_type <> ?" + "ORDER BY local_sort_id DESC limit ?" + ") ORDER BY local_sort_id ASC limit 1", new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(current_user_id), "system_message", "revoked_message", String.valueOf(count)});
                if (cursor != null && cursor.moveToFirst()) {
                    message = new ConversationMessage();
                    readMessage(message, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return message;
        }
    }

    /**
     * 搜索联系人 (模糊查询)
     */
    public List<IContact> searchContacts2(int current_user_id, String keyword) {
        synchronized (lock) {
            List<IContact> contacts = new ArrayList<IContact>();
            Cursor cursor = null;
            try {
                // The keyword goes into every LIKE unescaped, so % and _ act as wildcards, and a
                // null keyword becomes "%null%".
                cursor = rawQuery("SELECT * FROM personal_contact_list where current_user_id = ? and " + "(short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ?)", new String[]{String.valueOf(current_user_id), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContact(contact, cursor);
                        contacts.add(contact);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contacts;
        }
    }

    /**
     * 获取会话中状态为 0 且显示的文件记录列表
     */
    public List<ChatFileWrap> queryPendingChatFiles(int current_user_id, int conversation_id) {
        // This method runs without taking lock. Display flags are stored as the text "true" or
        // "false", which is why String.valueOf(true) is matched.
        List<ChatFileWrap> chatFiles = new ArrayList<ChatFileWrap>();
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT * FROM chat_file_record_list where current_user_id = ? and conversation_id = ? and message_status = ? and card_component_display = ? ORDER BY message_local_sort_id DESC", new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(0), String.valueOf(true)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatFileWrap chatFile = new ChatFileWrap();
                    readChatFile(chatFile, cursor);
                    chatFiles.add(chatFile);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatFiles;
    }

    public int updateMessageStatus(List<ConversationMessage> messages, int current_user_id) {
        synchronized (lock) {
            int result = 0;
            for (int i = 0; i < messages.size(); i++) {
                ContentValues values = new ContentValues();
                // Status 4 is written with one update per message. The result is the sum of
                // affected rows, which is 0 for an empty list.
                values.put("status", 4);
                int rows = updateRows("message_list", values, "message_id = ? and current_user_id = ?", new String[]{String.valueOf(messages.get(i).getMessage_id()), String.valueOf(current_user_id)});
                result = result + rows;
            }
            return result;
        }
    }

    public List<ConversationMessage> searchMessages(int conversation_id, int current_user_id, String keyword) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;
            try {
                // The keyword goes in unescaped, so % and _ in it act as wildcards unless the
                // caller escapes them with a backslash. The inner DESC order is undone by the
                // outer ASC, so the result runs oldest first.
                cursor = rawQuery("SELECT * FROM (" + "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and body_text like ? escape '\\' and message_type != ? and message_type <> ? ORDER BY local_sort_id DESC " + ") ORDER BY local_sort_id ASC", new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id), "%" + keyword + "%", "system_message", "revoked_message"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readMessage(message, cursor);
                        messages.add(message);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messages;
        }
    }

    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is exact: len 3 gives "?,?,?", which is 2 * 3 - 1 = 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    public void updateLocalAvatar(@NonNull Conversation newConversation) {
        synchronized (lock) {
            Conversation oldConversation = getConversation(newConversation.getConversation_id(), newConversation.getCurrent_user_id());
            String localAvatarUrl = newConversation.getLocalAvatarUrl();

            // An empty new local avatar url falls back to the stored one, while the expiry is
            // always overwritten. With no stored conversation, the empty value is written.
            if (TextUtils.isEmpty(localAvatarUrl) && oldConversation != null && !TextUtils.isEmpty(oldConversation.getLocalAvatarUrl())) {
                localAvatarUrl = oldConversation.getLocalAvatarUrl();
            }
            ContentValues values = new ContentValues();
            values.put("local_avatar_url", localAvatarUrl);
            values.put("local_avatar_url_expired", newConversation.getLocalAvatarUrlExpired());
            updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(newConversation.getConversation_id()), String.valueOf(newConversation.getCurrent_user_id())});
        }
    }

    public List<AppInfo> queryCommonApps(int currentUserId) {
        synchronized (lock) {
            List<AppInfo> appInfoList = new ArrayList<AppInfo>();
            Cursor cursor = null;
            try {
                // Only apps marked "Y" as common and whose type is not "0" are returned, in
                // app_order.
                cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and common_use = ? and type != ? ORDER BY app_order ASC", new String[]{String.valueOf(currentUserId), "Y", "0"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        readAppInfo(appInfo, cursor);
                        appInfoList.add(appInfo);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return appInfoList;
        }
    }

    public int insertCardMessages(List<CardMessageBody> result, int lastSeq, boolean isFromlastseen) {
        synchronized (lock) {
            int count = -1;
            ContentValues values = new ContentValues();
            // ids[0] is the last stored card id and ids[1] its seq; the loop only advances them,
            // starting from these stored values.
            int[] ids = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(MXCacheManager.getInstance().getCurrentUser());
            int lastCardID = ids[0];
            int lastCardSeq = ids[1];
            MXLog.log("mxmessage", "[DB] inserted cardMsg list lastCardID is {} and lastCardSeq is {}", lastCardID, lastCardSeq);
            int mlastId = lastCardID;
            int mlastSeq = lastCardSeq;
            // Each body is cached even when its insert throws, and one ContentValues is refilled
            // for every body.
            for (int i = 0; i < result.size(); i++) {
                CardMessageBody body = result.get(i);
                cardToValues(body, values);
                try {
                    // count keeps the value from the last insert that did not throw, so the result
                    // is -1 only when every insert failed or the list is empty.
                    count = (int) insertRow("card_message_list", null, values);
                    MXLog.log("mxmessage", "[fromlastseen] insertCardMessageList success msg id:{}, seq:{}", body.getId(), body.getSeq());
                } catch (Exception e) {
                    MXLog.log("mxpush", "[DB] insertCardMessageList fail cardId:{}", body.getId());
                    MXLog.log("mxmessage", "[fromlastseen]  insertCardMessageList exception is:{}", e);
                    MXLog.e("mx_app_warning", e);
                }
                CardMessageCache.cacheBody(body);
                if (isFromlastseen && body.getSeq() > mlastSeq) {
                    mlastSeq = body.getSeq();
                    mlastId = body.getId();
                }
            }
            // The saved watermark moves only forward. With a stored seq of 10 and bodies with seq
            // 8, 12 and 11, the id of seq 12 and seq 12 are saved along with lastSeq.
            if (isFromlastseen && mlastSeq > lastCardSeq) {
                MXPreferenceEngine.getInstance(context).saveLastCardMessageInfo(mlastId, mlastSeq, lastSeq);
            }
            return count;
        }
    }

    public boolean existsOcuInfo(int current_user_id, int public_person_id) {
        // This method runs without taking lock. It returns true only when at least one matching
        // row exists.
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT count(0) FROM ocu_info_list where current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(public_person_id)});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
