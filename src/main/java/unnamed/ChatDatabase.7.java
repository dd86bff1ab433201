package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Context, database and lock are static, so every instance shares one connection. Methods that
 * synchronize on lock are serialized across all instances.
 */
public class ChatDatabase {

    private static Context context;

    private static final String chatGraphTable = "chat_graph_list";

    private static final Object lock = new Object();

    private static SQLiteDatabase database;




    public int updateMessageCardId(String cardId, int local_sort_id, int current_user_id) {
        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            cv.put("card_id", cardId);
            String where = "message_id = ? and current_user_id = ?";
            return (updateRows("message_list",
                    cv,
                    where,
                    new String[] { String.valueOf(local_sort_id), String.valueOf(current_user_id) }));
        }
    }

    public int saveChatGraphs(@NonNull List<MXChatMessageGraph> graphList) {
        int ret = 0;
        // Each graph is upserted by source_id and source_type. If a row exists, the stored user
        // auths are merged with the new ones and the row is updated; otherwise a row is inserted.
        // The lock is held for the whole batch, so no other locked writer can add a row between
        // the lookup and the write. The same ContentValues object is reused for every graph. ret
        // holds only the result for the last graph that was written, not a total; on an empty list
        // it stays 0.
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            for (int index = 0; index < graphList.size(); index++) {
                MXChatMessageGraph graph = graphList.get(index);
                if (graph != null) {
                    String where = "SELECT * FROM chat_graph_list where source_id = ? and source_type = ?";
                    final String source_id = graph.getSource_id();
                    final String source_type = graph.getSource_type();
                    Cursor cursor = rawQuery(where,
                            new String[] {
                                    source_id,
                                    source_type});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // merge the stored user auths into the new ones
                            String jsonStr = cursor.getString(cursor.getColumnIndex("user_auth_list"));
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // The stored list is passed first and the incoming list second.
                                // When the stored column is null or empty, the incoming auths are
                                // kept as they are.
                                graph.setUserAuths(mergeUserAuths(com.alibaba.fastjson.JSON.parseArray(jsonStr,
                                        MXChatGraphUserAuth.class),
                                        graph.getUserAuths()));
                            }

                            fillGraphValues( graph, cv);

                            where = "source_id = ? and source_type = ?";

                            ret = updateRows(ChatDatabase.chatGraphTable,
                                    cv,
                                    where,
                                    new String[] {
                                            String.valueOf(source_id),
                                            source_type });
                        }
                        else {
                            fillGraphValues( graph, cv);
                            try {
                                // A failed insert is swallowed, so ret keeps the value from an
                                // earlier graph, or 0.
                                ret = (int) insertRow(ChatDatabase.chatGraphTable, null, cv);
                            } catch (Exception ignored) {
                            }

                        }

                        cursor.close();
                    }
                    else {
                        // A null cursor is handled the same way as no match: the graph is inserted
                        // as a new row.
                        fillGraphValues( graph, cv);
                        try {
                            ret = (int) insertRow(ChatDatabase.chatGraphTable, null, cv);
                        } catch (Exception ignored) {
                        }

                    }
                }
            }
        }

        return ret;
    }

    public void writeInitFlag() {
        synchronized (ChatDatabase.lock) {
            try {
                // INSERT OR REPLACE keeps the write from failing when the row already exists.
                // Errors are logged, never thrown.
                String sql = "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)";
                execSql(sql, new Object[]{});
            } catch (Exception e) {
                MXLog.log("mxdebug", "DBStoreHelper [writeSQLToOpenDB]Exception:" + e.getMessage());
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    public List<EmojiGroup> queryEmojiGroups(int accountId) {
        List<EmojiGroup> groups = new ArrayList<>();
        synchronized (ChatDatabase.lock) {
            Cursor cursor = null;
            try {
                String where = "SELECT * FROM emoji_group_list where account_id = ? ORDER BY id ASC";
                cursor = rawQuery(where, new String[]{String.valueOf(accountId)});
                if (cursor != null) {
                    // Groups come back in ascending id order. If reading fails partway, the groups
                    // read so far are still returned.
                    while (cursor.moveToNext()) {
                        EmojiGroup group = new EmojiGroup();
                        readEmojiGroup(group, cursor);
                        groups.add(group);
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryAllEmojiGroup() error {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groups;

    }


    public int saveContact(ContactPeople contactPeople) {
        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            cv.put("person_name", contactPeople.getPerson_name());
            cv.put("mobile_number", contactPeople.getMobile_number());
            cv.put("preferred_mobile", contactPeople.getPreferred_mobile());
            cv.put("pinyin", contactPeople.getPinyin());
            cv.put("short_pinyin", contactPeople.getShort_pinyin());
            cv.put("avatar_url", contactPeople.getAvatar_urlForDB());
            cv.put("department_name", contactPeople.getDept_name());
            cv.put("email", contactPeople.getEmail());
            cv.put("work_number", contactPeople.getWork_number());
            cv.put("call_phones", contactPeople.getCall_phones());
            cv.put("login_name", contactPeople.getLogin_name());
            cv.put("work_number", contactPeople.getWork_number());
            cv.put("EXT_1", contactPeople.getTitle());
            cv.put("user_show_json", contactPeople.getUser_show_json());
            String where = "person_id = ?";
            return (updateRows("personal_contact_list",
                    cv,
                    where,
                    new String[] { String.valueOf(contactPeople.getPerson_id()) }));
        }
    }


    /**
     * Columns come from the conversation as a whole, but draft_text is removed first so that this
     * update never overwrites a draft stored for the conversation. The row is found by the local
     * id, then messages filed under the old conversationId are moved to the new conversation id.
     * Any exception is swallowed, so the first update can stand without the second.
     */
    public void updateConversationRecord(int conversationId, Conversation conversation) {
        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            conversationToValues(conversation, cv);
            cv.remove("draft_text");
            String where;
            try {
                where = "id = ?";
                updateRows("conversation_list", cv, where, new String[] { String.valueOf(conversation.getId()) });
                // move the messages of the old conversation id to the new one
                ContentValues mcv = new ContentValues();
                mcv.put("conversation_id", conversation.getConversation_id());
                where = "conversation_id = ?";
                updateRows("message_list",
                                mcv,
                                where,
                                new String[] { String.valueOf(conversationId) });

            } catch (Exception ignored) {
            }

        }
    }

    public int deleteMessages(List<ConversationMessage> messages, int current_user_id) {
        synchronized (ChatDatabase.lock) {
            int cnt = 0;
            // Counts are summed across the list. A null entry would throw, because there is no
            // null check.
            for (int index = 0; index < messages.size(); index++) {
                ConversationMessage message = messages.get(index);
                String where = "message_id = ? and current_user_id = ?";
                String[] whereArgs = new String[] {
                        String.valueOf(message.getMessage_id()),
                        String.valueOf(current_user_id) };
                cnt += deleteRows("message_list", where, whereArgs);
            }

            return cnt;
        }

    }


    public int deleteVipContacts(List<ContactPeople> contactPeopleList, int current_user_id) {
        synchronized (ChatDatabase.lock) {
            int cnt = 0;
            // Counts are summed across the list. A null entry would throw, because there is no
            // null check.
            for (int index = 0; index < contactPeopleList.size(); index++) {
                ContactPeople contactPeople = contactPeopleList.get(index);
                String where = "current_user_id = ? and person_id = ?";
                String[] whereArgs = new String[] {
                        String.valueOf(current_user_id),
                        String.valueOf(contactPeople.getPerson_id()) };
                cnt += deleteRows("vip_contact_list", where, whereArgs);
            }

            return cnt;
        }

    }

    public int getUnreadMessageCount(int userId, int catalogId) {
        Cursor cursor = null;
        try {
            // Boolean flags are stored as the text "true" or "false", so the argument
            // String.valueOf(Boolean.FALSE) is "false". A row counts toward the total only if its
            // state is not 2, notifications are not off, its count is positive, and delete_type is
            // 'false' or NULL. sum() over no rows yields NULL, which is read back as 0. This
            // method does not take the lock.
            String selectQuery = "SELECT sum(unread_msg_count) FROM conversation_list WHERE current_user_id = ? and state <> ? and catalog_id = ? and is_notify <> ? and unread_msg_count > 0  and (delete_type = 'false' or delete_type is NULL)";
            String args[] = new String[] { String.valueOf(userId),
                    String.valueOf(2),
                    String.valueOf(catalogId),
                    String.valueOf(Boolean.FALSE) };
            cursor = rawQuery(selectQuery, args);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public List<ContactPeople> searchContacts(int current_user_id, String words) {
        synchronized (ChatDatabase.lock) {
            List<ContactPeople> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Only contacts with role_code 1 are searched. words is wrapped in % for a
                // substring match on every name and number column, so % or _ inside words also act
                // as LIKE wildcards.
                String sql = "SELECT * FROM personal_contact_list where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )";
                // This goes straight to the database rather than through rawQuery, and the cursor
                // is used without a null check.
                cursor = ChatDatabase.database
                        .rawQuery(sql,
                                new String[] {
                                        String.valueOf(current_user_id),
                                        "%" + words + "%",
                                        "%" + words + "%",
                                        "%" + words + "%",
                                        "%" + words + "%",
                                        "%" + words + "%" });
                while (cursor.moveToNext()) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    readContact(people, cursor);
                    list.add(people);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }

    }

    public int insertCardMessage(CardMessageBody cardMessageBody) {
        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            cardToValues(cardMessageBody, cv);
            // Stays -1 when the insert throws. The row id is narrowed from long to int.
            int dbId = -1;
            try {
                dbId = (int) insertRow("card_message_list", null, cv);
                MXLog.log("mxpush", "[DB] insertCardMessage id {}", cardMessageBody.getId());
                MXLog.log("mxmessage", "[push]  insertCardMessage id {} ", cardMessageBody.getId());
            } catch (Exception e) {
                MXLog.log("mxpush", "[DB] insertCardMessage fail  id is {}", cardMessageBody.getId());
                MXLog.log("mxmessage", "[push]  insertCardMessage exception is {}", e);
            }

            return (dbId);
        }
    }

    public void recoverMessage(int userId, ConversationMessage message) {
        String where;
        Cursor cursor = null;
        // The existence check and the insert run under one lock, so a message already in
        // message_list is never inserted twice by locked writers. The cursor is closed before the
        // insert. The lookup uses the message's own current user id, while the inserted row is
        // filled with the userId argument.
        synchronized (ChatDatabase.lock) {
            boolean add = true;
            try {
                where = "SELECT * FROM message_list where message_id = ? and current_user_id = ?";
                cursor = rawQuery(where, new String[] { String.valueOf(message.getMessage_id()), String.valueOf(message.getCurrent_user_id()) });
                add = !(cursor != null && cursor.moveToFirst());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (add) {
                ContentValues cv = new ContentValues();
                fillMessageValues(userId, message, cv);
                try {
                    insertRow("message_list", null, cv);
                    MXLog.log("mxpush", "[DB] recover insert msg id {}", message.getMessage_id());
                    MXLog.log("mxmessage", "[push] recover insert success msg id {} ", message.getMessage_id());
                } catch (Exception e) {
                    MXLog.log("mxpush", "[DB] recover insert msg fail  id is {}", message.getMessage_id());
                    MXLog.log("mxmessage", "[push] recover insert exception is {}", e);
                    MXLog.e("mx_app_warning", e);
                }

            } else {
                // An existing row is left untouched and the recovered copy is dropped.
                MXLog.log("mxmessage", "[push] deop recover message, msg id {} ", message.getMessage_id());
            }

        }
    }

    public int insertEmojiList(List<Emoji> cList, int accountId, boolean fillEmoji) {
        synchronized (ChatDatabase.lock) {
            MXLog.log("emoji", "[insertEmojiList]");
            // A null or empty list returns -1, which callers can tell apart from 0 rows written.
            if (cList == null || cList.size() == 0) {
                MXLog.log("emoji", "[insertEmojiList]cList is empty!");
                return -1;
            }

            ContentValues cv = new ContentValues();
            int ret = 0;
            // With fillEmoji the list is written from last to first, so rows are replaced in
            // reverse order. A failure stops the loop, and ret keeps the count written up to that
            // point. The ContentValues object is reused for every emoji.
            if (!fillEmoji) {
                try {
                    for (int index = 0; index < cList.size(); index++) {
                        Emoji emoji = cList.get(index);
                        fillEmojiValues(emoji, cv, accountId);
                        ret += replaceRow("emoji_list", null, cv);
                    }
                } catch (Throwable e) {
                    MXLog.log("emoji", "insert emoji list error {}", e);
                }
            } else {
                // insert in reverse order
                try {
                    for (int index = cList.size() - 1; index >= 0; index--) {
                        Emoji emoji = cList.get(index);
                        fillEmojiValues(emoji, cv, accountId);
                        ret += replaceRow("emoji_list", null, cv);
                    }
                } catch (Throwable e) {
                    MXLog.log("emoji", "insert emoji list error {}", e);
                }
            }

            return ret;
        }

    }

    /**
     * This method locks on the instance, not on the shared lock. It returns the first group with
     * type 1, or null if none exists or the query fails. try-with-resources closes the cursor on
     * every path.
     */
    public synchronized EmojiGroup getCustomEmojiGroup2(int accountId) {
        try (Cursor cursor = rawQuery("SELECT * FROM emoji_group_list WHERE account_id = ? AND type = 1", new String[] { "" + accountId })) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    EmojiGroup group = new EmojiGroup();
                    readEmojiGroup(group, cursor);
                    return group;
                }
            }
        } catch (Throwable e) {
            MXLog.log("emoji", "getCustomEmojiGroup() error {}", e);
        }
        return null;
    }

    public int updateConversationNotice(int notice_for_cid, int current_user_id, String noticeJson) {

        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            cv.put("notice_json", noticeJson);
            String where = "conversation_id = ? and current_user_id = ?";

            return (updateRows("conversation_list",
                    cv,
                    where,
                    new String[] { String.valueOf(notice_for_cid),
                            String.valueOf(current_user_id) }));
        }

    }

    public int updateInterlocutorNames(Conversation conversation) {
        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            cv.put("interlocutor_user_names",
                    conversation.convertInterlocutor_user_name(ChatDatabase.context));

            String where = "conversation_id = ? and current_user_id = ?";

            int ret = updateRows("conversation_list",
                    cv,
                    where,
                    new String[] { String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });

            return (ret);
        }

    }

    public int updateCardMessage(CardMessageBody cardMessageBody, String account_user_id) {
        // When no user is logged in, -1 is returned at once without taking the lock.
        if (MXCacheManager.getInstance().getCurrentUser() == null) return (-1);
        synchronized (ChatDatabase.lock) {

            ContentValues cv = new ContentValues();
            cardToValues(cardMessageBody, cv);
            String where = "id = ? and account_user_id = ?";
            int ret = -1;
            try {
                ret = updateRows("card_message_list",
                        cv,
                        where,
                        new String[] { String.valueOf(cardMessageBody.getId()), account_user_id });
            } catch (Exception e) {
                // Failures are reported as -1 rather than thrown. A real update of no rows returns
                // 0.
                return (-1);
            }
            return (ret);
        }

    }

    public AppInfo getAppInfo2(int current_user_id, String app_id) {
        synchronized (ChatDatabase.lock) {
            Cursor cursor = null;
            AppInfo app = null;
            try {
                cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and app_id = ? ",
                        new String[] { String.valueOf(current_user_id), String.valueOf(app_id) });
                if (cursor != null) {
                    // If several rows match, the last one read wins. null means nothing matched.
                    while (cursor.moveToNext()) {
                        app = new AppInfo();
                        readAppInfo(app, cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return app;
        }
    }


    public int updateMissingMessages(int accountId, List<ConversationMessage> messages) {
        synchronized (ChatDatabase.lock) {
            int cnt = 0;
            // cnt is assigned, not added, so it reflects only the last delete. Null entries are
            // skipped.
            for (int index = 0; index < messages.size(); index++) {
                ConversationMessage message = messages.get(index);
                if (message != null) {
                    String where = "account_id = ? and seq = ?";
                    String[] whereArgs = new String[]{String.valueOf(accountId), String.valueOf(message.getSeq())};
                    cnt = deleteRows("missing_message", where, whereArgs);
                }
            }
            return cnt;
        }

    }

    public ConversationMessage getLatestMessage(String message_id, int current_user_id) {
        synchronized (ChatDatabase.lock) {
            Cursor cursor = null;
            try {
                String where = "SELECT * FROM message_list where message_id = ? and current_user_id = ? ORDER BY local_sort_id DESC limit 1";
                cursor = rawQuery(where, new String[] {
                                message_id, String.valueOf(current_user_id) });
                if (cursor != null && cursor.moveToFirst()) {
                    ConversationMessage message = new ConversationMessage();
                    readMessage(message, cursor);
                    return message;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    public int updateConversationDeleteType(Conversation conversation) {

        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            // delete_type is stored as text, so false becomes 'false'. That is the value the
            // unread-count query treats as not deleted.
            cv.put("delete_type", String.valueOf(conversation.getDelete_type()));
            cv.put("deleteAt", conversation.getDeleteAt());
            String where = "conversation_id = ? and current_user_id = ?";

            int ret = updateRows("conversation_list",
                    cv,
                    where,
                    new String[] { String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });

            return (ret);
        }
    }

    public void fillChatGraph(Cursor cursor, MXChatMessageGraph graph) {

        graph.setId(cursor.getInt(cursor.getColumnIndex("id")));
        graph.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        graph.setSource_id(cursor.getString(cursor.getColumnIndex("source_id")));
        graph.setSource_type(cursor.getString(cursor.getColumnIndex("source_type")));
        graph.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        graph.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        graph.setApp_url(cursor.getString(cursor.getColumnIndex("app_url")));
        graph.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
        graph.setGraph_type(cursor.getString(cursor.getColumnIndex("graph_type")));
        graph.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        graph.setMd5sum(cursor.getString(cursor.getColumnIndex("md5sum")));
        graph.setName(cursor.getString(cursor.getColumnIndex("name")));
        graph.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        graph.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        graph.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
        graph.setType(cursor.getString(cursor.getColumnIndex("type")));
        // body and user_auth_list hold JSON. When a column is null or empty, the graph's existing
        // body or auth list is left unchanged.
        String jsonStr = cursor.getString(cursor.getColumnIndex("body"));
        if (!TextUtils.isEmpty(jsonStr)) {
            MXChatMessageGraphBody body = com.alibaba.fastjson.JSON.parseObject(jsonStr, MXChatMessageGraphBody.class);
            graph.setBody(body);
        }

        jsonStr = cursor.getString(cursor.getColumnIndex("user_auth_list"));
        if (!TextUtils.isEmpty(jsonStr)) {
            List<MXChatGraphUserAuth> userAuthList = com.alibaba.fastjson.JSON.parseArray(jsonStr,
                    MXChatGraphUserAuth.class);
            graph.setUserAuths(userAuthList);
        }


    }

    public ChatFileWrap getChatFileWrap(ConversationMessage message) {
        ChatFileWrap chatFileWrap = new ChatFileWrap();
        Cursor cursor = null;
        try {
            // Only status 0 records for the message's file are read, and the newest one by local
            // sort id is used. When nothing matches, an empty wrap is returned, never null.
            cursor = rawQuery("SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and message_file_id = ? ORDER BY message_local_sort_id DESC",
                    new String[] { String.valueOf(message.getCurrent_user_id()),
                            String.valueOf(0), String.valueOf(message.getFile_id()) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    readChatFile(chatFileWrap, cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatFileWrap;
    }


    public List<ConversationMessage> getUnreadMessages(int conversation_id, int current_user_id, int message_id) {
        synchronized (ChatDatabase.lock) {
            List<ConversationMessage> messageList = new ArrayList<>();

            // Only unread messages that mention the current user are returned, with message_id
            // above the given one. Status 4, revoked messages and secret-chat messages are skipped
            // (a NULL is_secret_chat counts as not secret). Results are newest first by
            // local_sort_id. 'true' is the stored form of Boolean.TRUE.
            Cursor cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and someone_at_me = ? and unread = ? and message_id > ? and status != ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC",
                    new String[] {
                            String.valueOf(conversation_id),
                            String.valueOf(current_user_id),
                            String.valueOf(Boolean.TRUE),
                            String.valueOf(Boolean.TRUE),
                            String.valueOf(message_id),
                            String.valueOf(4),
                            "revoked_message" });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage message = new ConversationMessage();
                    readMessage(message, cursor);
                    messageList.add(message);
                }

                cursor.close();
            }
            return messageList;
        }
    }

    public int updateAutoSync(Conversation conversation) {

        synchronized (ChatDatabase.lock) {
            ContentValues cv = new ContentValues();
            // Stored as the text "true" or "false", matching how other boolean columns are stored.
            cv.put("auto_sync", String.valueOf(conversation.isAuto_sync()));
            String where = "conversation_id = ? and current_user_id = ?";

            int ret = updateRows("conversation_list",
                    cv,
                    where,
                    new String[] { String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });

            return (ret);
        }
    }

    public List<Conversation> getConversationList(int current_user_id) {
        synchronized (ChatDatabase.lock) {
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {

                // Conversation id -9991 is always left out of the list. Rows are ordered by
                // display_order, then top_at, then update_at, all descending.
                cursor = ChatDatabase.database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id <> -9991 ORDER BY display_order DESC, top_at DESC, update_at DESC",
                        new String[] { String.valueOf(current_user_id) });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, cursor);
                        list.add(conversation);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }
    }

    public int updateConversationUnread(Conversation conversation, int unread_msg_count) {
        // This logs before the lock is taken, so log order may differ from write order.
        MXLog.e("mxunread", "[updateConversationUnread]>>>" + conversation.getConversation_id() + "||" + unread_msg_count);
        synchronized (ChatDatabase.lock) {

            ContentValues cv = new ContentValues();
            cv.put("unread_msg_count", unread_msg_count);

            String where = "conversation_id = ? and current_user_id = ?";

            int ret = updateRows("conversation_list",
                    cv,
                    where,
                    new String[] { String.valueOf(conversation.getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });

            return (ret);
        }
    }


}
