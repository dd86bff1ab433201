package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the chat tables in the encrypted store. Most methods serialize on the shared
 * lock; the FAQ marker uses faqLock instead, so it can run alongside them. Booleans are stored as
 * the text "true" or "false", which is why queries bind String.valueOf(true) rather than 1.
 */
public class ChatDatabase {
    private static final String chatGraphTable = "chat_graph_list";
    private static SQLiteDatabase database;
    private static final Object faqLock = new Object();
    private static final Object lock = new Object();

    /**
     * An empty local id returns false without querying.
     */
    public boolean hasCardMessage(String str, String str2) {
        boolean z = false;
        synchronized (lock) {
            if (!TextUtils.isEmpty(str)) {
                Cursor cursor = null;
                try {
                    cursor = rawQuery("SELECT count(0) FROM card_message_list where local_id = ? and account_user_id = ?", new String[]{str, str2});
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        z = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return z;
    }

    public List<ConversationMessage> queryMessagesFromSortId(int i, int i2, String str) {
        List<ConversationMessage> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor cursor = null;
            try {
                // Keeps messages from local_sort_id onward, excluding status 4 and rows flagged
                // only_reply_message = "true". created_at breaks ties between equal sort ids.
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and local_sort_id >= ?  and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id ASC, created_at ASC", new String[]{String.valueOf(i), String.valueOf(i2), str, String.valueOf(4), String.valueOf(true)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        arrayList.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return arrayList;
    }

    /**
     * Synchronized on this instance, not on lock, so it does not wait for the other queries.
     * Scoped to the current account, and any error is logged and reported as false.
     */
    public synchronized boolean hasEmojiGroup(String str) {
        int accountId = AccountManager.getAccountId();
        try (Cursor cursor = rawQuery("SELECT uuid FROM emoji_group_list WHERE account_id=? AND uuid=?", new String[]{Integer.toString(accountId), str})) {
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable th) {
            MXLog.log("emoji", "hasEmojiGroup error {}", th);
            return false;
        }
    }

    public List<ConversationMessage> queryMessagesByType(int i, String str) {
        List<ConversationMessage> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM message_list where current_user_id = ? and message_type = ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id ASC, created_at ASC , local_sort_id ASC", new String[]{String.valueOf(i), str, String.valueOf(true)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        arrayList.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return arrayList;
    }

    public int updateRelateDeptSpace(Conversation conversation) {
        int updateRows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            // Stored as text, like the other boolean columns.
            contentValues.put("relate_dept_space", String.valueOf(conversation.isRelate_dept_space()));
            updateRows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
        return updateRows;
    }

    public int deleteVipContact(int i, int i2) {
        int deleteRows;
        synchronized (lock) {
            deleteRows = deleteRows("vip_contact_list", "current_user_id = ? and person_id = ?", new String[]{String.valueOf(i), String.valueOf(i2)});
        }
        return deleteRows;
    }

    public List<ChatFileWrap> queryChatFilesByName(int i, String str, int i2, int i3) {
        List<ChatFileWrap> arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // Paged: i2 is the page size and i3 the row offset. With i2=20 and i3=40, the third
            // page of 20 is returned. The name is matched as a substring, so % or _ inside str act
            // as wildcards.
            cursor = rawQuery("SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and card_component_display = ? and file_name like ? ORDER BY message_create_time DESC LIMIT ? offset ?", new String[]{String.valueOf(i), String.valueOf(0), String.valueOf(true), "%" + str + "%", String.valueOf(i2), String.valueOf(i3)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    readChatFile(chatFileWrap, cursor);
                    arrayList.add(chatFileWrap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Builds the share-link search from optional filters. -1 disables the sender and time filters,
     * and a blank keyword disables the text filter. Secret-chat messages are always excluded and
     * results come newest first.
     */
    public List<ConversationMessage> searchShareLinks(int i, int i2, String str, int i3, long j, long j2) {
        List<ConversationMessage> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor cursor = null;
            try {
                List arrayList2 = new ArrayList();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT * FROM message_list ");
                stringBuilder.append(" where conversation_id = ? ");
                arrayList2.add(String.valueOf(i));
                stringBuilder.append(" and current_user_id = ? ");
                arrayList2.add(String.valueOf(i2));
                stringBuilder.append(" and status <> ? ");
                arrayList2.add(String.valueOf(4));
                stringBuilder.append(" and message_type = ? ");
                arrayList2.add("share_link");
                // The keyword is trimmed before wrapping, so "  pdf " matches "%pdf%".
                if (str != null && !str.trim().isEmpty()) {
                    stringBuilder.append(" and searchKey like ? ");
                    arrayList2.add("%" + str.trim() + "%");
                }
                if (i3 != -1) {
                    stringBuilder.append(" and  sender_id = ? ");
                    arrayList2.add(String.valueOf(i3));
                }
                // The time filter applies only when both bounds are set and j < j2. Both ends are
                // exclusive: with j=100 and j2=200, created_at 101 through 199 match. If j >= j2,
                // no time filter is applied at all.
                if (!(j == -1 || j2 == -1 || j >= j2)) {
                    stringBuilder.append(" and  created_at > ? and created_at < ? ");
                    arrayList2.add(String.valueOf(j));
                    arrayList2.add(String.valueOf(j2));
                }
                // Starts without a space, so it relies on every earlier fragment ending in a
                // space.
                stringBuilder.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY created_at DESC ");
                cursor = rawQuery(stringBuilder.toString(), (String[]) arrayList2.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        arrayList.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return arrayList;
    }

    public int getLastMessageSeq(int i) {
        List arrayList = new ArrayList();
        int i2 = -1;
        Cursor cursor = null;
        try {
            // With LIMIT 1 the list holds at most one message. Returns -1 when no message matches.
            cursor = rawQuery("SELECT * FROM message_list WHERE state = ?  and account_id = ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0), String.valueOf(i), String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage conversationMessage = new ConversationMessage();
                    readMessage(conversationMessage, cursor);
                    arrayList.add(conversationMessage);
                }
                if (!arrayList.isEmpty()) {
                    ConversationMessage conversationMessage2 = (ConversationMessage) arrayList.get(0);
                    i2 = conversationMessage2.getSeq();
                    MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getBody_text:" + conversationMessage2.getBody_text());
                    MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + conversationMessage2.getMessage_id());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i2;
    }

    /**
     * On error the failure is logged and the rows read before it are still returned.
     */
    public List<Emoji> queryEmojisByGroup(String str, int i) {
        List<Emoji> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            try (Cursor cursor = rawQuery("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id ASC", new String[]{String.valueOf(i), str})) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Emoji emoji = new Emoji();
                        readEmoji(emoji, cursor);
                        arrayList.add(emoji);
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiListByGroupUuid() error {}", e);
            }
        }
        return arrayList;
    }

    /**
     * "Latest" means highest id, not newest created_at. Returns null when the user has no notice
     * message.
     */
    public ConversationMessage queryLatestNoticeMessage(int i) {
        synchronized (lock) {
            ConversationMessage conversationMessage = null;
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM message_list where current_user_id = ? and allow_notice = 'true' ORDER BY id DESC limit 1", new String[]{String.valueOf(i)});
                if (cursor != null && cursor.moveToFirst()) {
                    conversationMessage = new ConversationMessage();
                    readMessage(conversationMessage, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return conversationMessage;
        }
    }

    /**
     * Removes every emoji group of the current account except those of type i. Errors are only
     * logged.
     */
    public int deleteEmojiGroups(int i) {
        try {
            deleteRows("emoji_group_list", "account_id=? AND type <> ?", new String[]{Integer.toString(AccountManager.getAccountId()), String.valueOf(i)});
        } catch (Throwable th) {
            MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", th);
        }
        return -1;
    }

    public List<ChatFileWrap> queryChatFilesInConversation(int i, String str, String str2) {
        List<ChatFileWrap> arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // Same substring match as the paged search, limited to one conversation and unpaged.
            cursor = rawQuery("SELECT * FROM chat_file_record_list where (current_user_id = ? and conversation_id = ? and message_status = ? and card_component_display = ? and file_name like ?) ORDER BY message_local_sort_id DESC", new String[]{String.valueOf(i), str, String.valueOf(0), String.valueOf(true), "%" + str2 + "%"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    readChatFile(chatFileWrap, cursor);
                    arrayList.add(chatFileWrap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Upserts each non-null app by (user, conversation, id). Null entries are skipped. The
     * returned value is the row id or update count from the last app written, not a total; an
     * empty list returns 0.
     */
    public int saveQuickApps(int i, int i2, List<MXChatQuickApp> list) {
        int i3 = 0;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            for (int i4 = 0; i4 < list.size(); i4++) {
                MXChatQuickApp mXChatQuickApp = list.get(i4);
                if (mXChatQuickApp != null) {
                    Cursor rawQuery = rawQuery("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(i), String.valueOf(i2), String.valueOf(mXChatQuickApp.getId())});
                    // The cursor is closed in both branches before the write, so no read cursor
                    // stays open during the insert or update.
                    if (rawQuery == null || !rawQuery.moveToFirst()) {
                        if (rawQuery != null) {
                            rawQuery.close();
                        }
                        fillQuickAppValues(i, i2, mXChatQuickApp, contentValues);
                        // A failed insert is swallowed and leaves i3 at its previous value.
                        try {
                            i3 = (int) insertRow("chat_quick_plugin_list", null, contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        rawQuery.close();
                        fillQuickAppValues(i, i2, mXChatQuickApp, contentValues);
                        i3 = updateRows("chat_quick_plugin_list", contentValues, "current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(i), String.valueOf(i2), String.valueOf(mXChatQuickApp.getId())});
                    }
                }
            }
        }
        return i3;
    }

    /**
     * Matches text and notice messages by substring and excludes revoked, reply-only and
     * secret-chat rows. The newest i2 results come first.
     */
    public List<ConversationMessage> searchTextMessages(int i, String str, int i2) {
        List<ConversationMessage> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor rawQuery = rawQuery("SELECT * FROM message_list where current_user_id = ? and (message_type = ? OR message_type = ?) and body_text like ? and message_type <> ? and (only_reply_message IS NULL or only_reply_message != ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(i), "text_message", "notice_message", "%" + str + "%", "revoked_message", String.valueOf(true), String.valueOf(i2)});
            while (rawQuery.moveToNext()) {
                ConversationMessage conversationMessage = new ConversationMessage();
                readMessage(conversationMessage, rawQuery);
                arrayList.add(conversationMessage);
            }
            rawQuery.close();
        }
        return arrayList;
    }

    public int deleteMessage(int i, int i2) {
        int deleteRows;
        synchronized (lock) {
            deleteRows = deleteRows("message_list", "message_id = ? and current_user_id = ?", new String[]{String.valueOf(i), String.valueOf(i2)});
        }
        return deleteRows;
    }

    /**
     * Returns the inserted row id narrowed to int.
     */
    public int insertMessageMarker(int i, int i2) {
        int insertRow;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_id", Integer.valueOf(i2));
            contentValues.put("current_user_id", Integer.valueOf(i));
            insertRow = (int) insertRow("message_marker_list", null, contentValues);
        }
        return insertRow;
    }

    /**
     * Returns null when no row matches.
     */
    public ConversationOCUOwner queryOcuOwner2(int i, int i2) {
        Cursor cursor = null;
        ConversationOCUOwner conversationOCUOwner = null;
        try {
            cursor = rawQuery("SELECT * FROM ocu_info_list where current_user_id = ? and ocu_json = ?", new String[]{String.valueOf(i2), String.valueOf(i)});
            if (cursor.moveToFirst()) {
                conversationOCUOwner = new ConversationOCUOwner();
                readOcuOwner(conversationOCUOwner, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationOCUOwner;
    }

    public int updateChatFileStatus(int i, int i2, int i3) {
        int updateRows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_status", Integer.valueOf(i3));
            updateRows = updateRows("chat_file_record_list", contentValues, "current_user_id = ? and message_id = ?", new String[]{String.valueOf(i), String.valueOf(i2)});
        }
        return updateRows;
    }

    /**
     * Splits a comma list of oids into one bound placeholder per oid, so values never enter the
     * SQL text. Quotes are stripped, so "'7', '3'" becomes "?,?" with args [i, "7", "3"]. An empty
     * builder still splits into one empty element and binds one empty placeholder.
     */
    public List<AppInfo> queryAppsByOids(int i, StringBuilder stringBuilder) {
        List<AppInfo> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor rawQuery = null;
            try {
                List<String> selectionArgs = new ArrayList<>();
                selectionArgs.add(String.valueOf(i));
                StringBuilder placeholders = new StringBuilder();
                for (String oid : stringBuilder.toString().split(",")) {
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    selectionArgs.add(oid.trim().replace("'", "").replace("\"", ""));
                }
                rawQuery = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and oid in (" + placeholders + ") ORDER BY app_order ASC", selectionArgs.toArray(new String[0]));
                if (rawQuery != null) {
                    // Keyed by String.valueOf(oid) to match the request strings. A later row with
                    // the same oid replaces an earlier one.
                    Map hashMap = new HashMap();
                    while (rawQuery.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        readAppInfo(appInfo, rawQuery);
                        if (!TextUtils.isEmpty(String.valueOf(appInfo.getOid()))) {
                            hashMap.put(String.valueOf(appInfo.getOid()), appInfo);
                        }
                    }
                    // keep the order in which the oids were requested
                    for (String trim : stringBuilder.toString().split(",")) {
                        AppInfo appInfo2 = (AppInfo) hashMap.get(trim.trim().replace("'", "").replace("\"", ""));
                        if (appInfo2 != null) {
                            arrayList.add(appInfo2);
                        }
                    }
                }
            } finally {
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
        }
        return arrayList;
    }

    public int updateNoticeUnread(int i, int i2, boolean z) {
        int updateRows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("notice_un_read", String.valueOf(z));
            updateRows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(i), String.valueOf(i2)});
        }
        return updateRows;
    }

    /**
     * Marks the stored last FAQ message of a conversation as used, but only when it is the same
     * message the caller holds. A null info or null message info returns without touching the
     * table.
     */
    public void markFaqMessageUsed(LastCardFAQMessageInfo lastCardFAQMessageInfo) {
        synchronized (faqLock) {
            if (lastCardFAQMessageInfo == null) {
                return;
            }
            LastCardFAQMessageInfo.LastMessageInfo messageInfo = lastCardFAQMessageInfo.getMessageInfo();
            if (messageInfo == null) {
                return;
            }
            int conversationId = lastCardFAQMessageInfo.getConversationId();
            int currentUserId = lastCardFAQMessageInfo.getCurrentUserId();
            int messageId = messageInfo.getMessageId();
            int senderId = messageInfo.getSenderId();
            Cursor cursor = null;
            LastCardFAQMessageInfo.LastMessageInfo lastMessageInfo = null;
            try {
                cursor = rawQuery("SELECT * FROM card_faq_last_message_by_conversation_list WHERE current_user_id=? and conversation_id=?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId)});
                if (cursor != null && cursor.moveToFirst()) {
                    // message_info is JSON. A parse failure is printed and leaves lastMessageInfo
                    // null.
                    String string = cursor.getString(cursor.getColumnIndex("message_info"));
                    try {
                        lastMessageInfo = JSON.parseObject(string, LastCardFAQMessageInfo.LastMessageInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No stored row or unparseable JSON means nothing is updated.
            if (lastMessageInfo == null) {
                return;
            }
            // only mark as used when the stored message is the same one
            if (lastMessageInfo.getMessageId() == messageId && lastMessageInfo.getSenderId() == senderId) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("used", String.valueOf(true));
                updateRows("card_faq_last_message_by_conversation_list", contentValues, "current_user_id=? and conversation_id=?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId)});
            }
        }
    }

    /**
     * Replaces "action" only in the first element of the message's articles_json array and writes
     * the whole array back. The update matches on message_id alone.
     */
    public int updateArticleAction(int i, int i2, String str) {
        int updateRows;
        synchronized (lock) {
            JSONArray parseArray = JSON.parseArray(getLatestMessage(String.valueOf(i2), i).getArticles_json());
            parseArray.getJSONObject(0).put("action", str);
            ContentValues contentValues = new ContentValues();
            contentValues.put("articles_json", parseArray.toString());
            updateRows = updateRows("message_list", contentValues, "message_id = ?", new String[]{String.valueOf(i2)});
        }
        return updateRows;
    }

    public int updateRootMessageId(int i, int i2, int i3) {
        int updateRows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("root_message_id", Integer.valueOf(i2));
            updateRows = updateRows("message_list", contentValues, "message_id = ? and account_id = ?", new String[]{String.valueOf(i), String.valueOf(i3)});
        }
        return updateRows;
    }

    public int updateConversationMembers(Conversation conversation) {
        int updateRows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
            contentValues.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
            contentValues.put("vip_user_ids", conversation.getAdmin_user_ids());
            contentValues.put("admin_user_ids", conversation.getVip_ids());
            contentValues.put("prohibited_user_ids", conversation.getProhibitedUserIds());
            updateRows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
        return updateRows;
    }

    /**
     * Deletes each non-null app individually. The result is the count from the last delete, not a
     * sum; an empty list returns 0.
     */
    public int deleteQuickApps(int i, int i2, List<MXChatQuickApp> list) {
        int i3 = 0;
        synchronized (lock) {
            int i4 = 0;
            while (i4 < list.size()) {
                MXChatQuickApp mXChatQuickApp = list.get(i4);
                if (mXChatQuickApp != null) {
                    i3 = deleteRows("chat_quick_plugin_list", "current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(i), String.valueOf(i2), String.valueOf(mXChatQuickApp.getId())});
                }
                i4++;
            }
        }
        return i3;
    }

    public List<ConversationMessage> queryMessagesInTimeRange(long j, long j2, int i, int i2) {
        List<ConversationMessage> arrayList;
        synchronized (lock) {
            arrayList = new ArrayList();
            Cursor cursor = null;
            try {
                // The inner ORDER BY has no LIMIT, so it does not change which rows come back; the
                // outer clause alone makes the result ascending by local_sort_id. The range is
                // half-open, [j, j2).
                cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where created_at >= ? and created_at < ? and current_user_id = ? and conversation_id = ? ORDER BY local_sort_id DESC) ORDER BY local_sort_id ASC", new String[]{String.valueOf(j), String.valueOf(j2), String.valueOf(i), String.valueOf(i2)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        arrayList.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return arrayList;
    }
}
