package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All reads and writes here go through the one static SQLCipher handle. Most methods hold the
 * static lock for the whole query, so calls serialize across every instance of this class.
 */
public class ChatDatabase {

    /**
     * Static, so two ChatDatabase instances still share the same lock.
     */
    private static final Object lock = new Object();

    private static SQLiteDatabase database;

    private final static String personalContactTable = "personal_contact_list";

    public List<ConversationMessage> listMessagesByType(int conversationId, int currentUserId, String messageType) {
        synchronized (lock) {
            List<ConversationMessage> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The IS NULL branch is needed because `only_reply_message != ?` is NULL, not
                // true, for a NULL column, which would drop those rows. String.valueOf(true) binds
                // the text "true".
                String sql = "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type = ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id ASC";
                cursor = rawQuery(sql, new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), messageType, String.valueOf(true)});

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage msg = new ConversationMessage();
                        readMessage(msg, cursor);
                        list.add(msg);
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


    /**
     * The values -1 for senderId, startTime and endTime mean "no filter". When no key, no sender
     * and no usable time range is given, an empty list is returned before any query. A bare call
     * therefore never lists the whole conversation.
     */
    public List<ConversationMessage> searchMessages(int conversationId, int currentUserId, String searchKey, int senderId, long startTime, long endTime) {

        // A time range counts only when both ends are set and start is strictly before end. For
        // example, start 100 with end 100 is ignored.
        if ((searchKey == null || searchKey.trim().isEmpty()) && senderId == -1 && (startTime == -1 || endTime == -1 || startTime >= endTime)) {
            return new ArrayList<>();
        }

        synchronized (lock) {
            List<ConversationMessage> list = new ArrayList<>();
            Cursor cursor = null;
            try {

                List<String> args = new ArrayList<>();

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("SELECT * FROM message_list ");

                sqlBuilder.append(" where conversation_id = ? ");
                args.add(String.valueOf(conversationId));

                sqlBuilder.append(" and current_user_id = ? ");
                args.add(String.valueOf(currentUserId));

                sqlBuilder.append(" and message_type != 'system_message' and message_type != 'revoked_message' ");

                if (!(searchKey == null || searchKey.trim().isEmpty())) {
                    // The key matches the searchKey column for any type, but body_text only for
                    // text messages. The same pattern is bound twice, once per placeholder. The
                    // key is not escaped, so a % or _ in it acts as a LIKE wildcard.
                    sqlBuilder.append(" and (searchKey like ? or (message_type = 'text_message' and body_text like ?)) ");
                    args.add("%" + searchKey + "%");
                    args.add("%" + searchKey + "%");
                }

                if (senderId != -1) {
                    sqlBuilder.append(" and  sender_id = ? ");
                    args.add(String.valueOf(senderId));
                }

                // Both bounds are exclusive. A message created exactly at startTime or endTime is
                // not returned.
                if (startTime != -1 && endTime != -1 && startTime < endTime) {
                    sqlBuilder.append(" and  created_at > ? and created_at < ? ");
                    args.add(String.valueOf(startTime));
                    args.add(String.valueOf(endTime));
                }
                // Secret chat messages never appear in search results. The flag is stored as the
                // text 'false' or left NULL, so both must be accepted.
                sqlBuilder.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ");
                // Newest first by creation time, unlike listMessagesByType, which sorts by local
                // sort id ascending.
                sqlBuilder.append("ORDER BY created_at DESC ");

                String sql = sqlBuilder.toString();
                cursor = rawQuery(sql, args.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage msg = new ConversationMessage();
                        readMessage(msg, cursor);
                        list.add(msg);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cursor.close();
            return list;
        }
    }

    /**
     * Lists image and video messages, newest local sort first, leaving out rows whose status is 4.
     */
    public List<ConversationMessage> listMediaMessages(int currentUserId, int conversationId) {
        List<ConversationMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            String sql = "SELECT * FROM message_list where " +
                    "(current_user_id = ? and " +
                    "conversation_id = ? and " +
                    "status <> ? and (message_type = ? or message_type = ?))" + " ORDER BY local_sort_id DESC";

            cursor = rawQuery(sql, new String[]{String.valueOf(currentUserId),
                    String.valueOf(conversationId),
                    String.valueOf(4),
                    "image", "video"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage msg = new ConversationMessage();
                    readMessage(msg, cursor);
                    list.add(msg);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Returns the count from updateConversationLastMessage, or 0 when nothing is written. An
     * explicit lastMsg is written without comparing ids. Otherwise the newest stored message is
     * written only when its id differs from the conversation's last_msg_id.
     */
    public int refreshConversationLastMessage(Conversation conversation, ConversationMessage lastMsg, int currentUserId) {
        if (conversation == null) {
            return 0;
        }
        if (lastMsg != null) {
            return updateConversationLastMessage(lastMsg, conversation.getConversation_id(), currentUserId);
        }
        ConversationMessage latestMsg = getLastMessage(conversation.getConversation_id(), currentUserId);
        if (latestMsg == null) {
            return 0;
        }
        // The text is cleared on the passed-in object before the id check below, so it stays
        // cleared even when 0 is returned.
        List<ConversationMessage> messages = LocalAttachManager.getInstance().listMessages(conversation.getConversation_id());
        // A secret chat whose only message is a local attachment shows no last message text
        if (conversation.isSecretChat() && messages != null && messages.size() == 1
                && "true".equals(messages.get(0).getLocalAttach_json())) {
            conversation.setLast_msg_text(null);
        }
        if (latestMsg.getMessage_id() == conversation.getLast_msg_id()) {
            return 0;
        }
        return updateConversationLastMessage(latestMsg, conversation.getConversation_id(), currentUserId);
    }


    /**
     * When several rows share a local id, the one with the highest local_sort_id wins. Returns
     * null when no row matches.
     */
    public ConversationMessage getMessageByLocalId(String localId, int currentUserId) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM message_list where local_id = ? and current_user_id = ? ORDER BY local_sort_id DESC limit 1";
                cursor = rawQuery(sql, new String[]{localId, String.valueOf(currentUserId)});
                ConversationMessage msg = null;
                if (cursor != null && cursor.moveToFirst()) {
                    msg = new ConversationMessage();
                    readMessage(msg, cursor);
                }
                return msg;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    public List<ConversationMessage> listCardMessages(String cardId, int currentUserId) {
        synchronized (lock) {
            List<ConversationMessage> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM message_list where card_id = ? and current_user_id = ? ORDER BY local_sort_id DESC";
                cursor = rawQuery(sql, new String[]{cardId, String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage msg = new ConversationMessage();
                        readMessage(msg, cursor);
                        list.add(msg);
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


    /**
     * The ids are given as one comma-separated string. For example, "12, 34" becomes args ["card",
     * "12", "34"] and `in (?,?)`. Each id is trimmed. A null string gives an empty IN list, which
     * matches no row. The results are not ordered.
     */
    public List<ConversationMessage> listMessagesByCardId(String cardId, String currentUserIds) {
        synchronized (lock) {

            List<ConversationMessage> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The comma separated user ids are bound as parameters
                String[] userIds = currentUserIds == null ? new String[0] : currentUserIds.split(",");
                StringBuilder placeholders = new StringBuilder();
                String[] args = new String[userIds.length + 1];
                // A null cardId becomes the text "null" here.
                args[0] = String.valueOf(cardId);
                for (int i = 0; i < userIds.length; i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    args[i + 1] = userIds[i].trim();
                }
                String sql = "SELECT * FROM message_list where card_id = ? and current_user_id in (" + placeholders + ")";
                cursor = rawQuery(sql, args);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage msg = new ConversationMessage();
                        readMessage(msg, cursor);
                        list.add(msg);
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


    /**
     * Uses the same sender and time filters as searchMessages, but with no early return. With no
     * sender and no range it lists every non-secret video in the conversation. Status 4 rows are
     * excluded.
     */
    public List<ConversationMessage> listVideoMessages(int conversationId, int currentUserId, int senderId, long startTime, long endTime) {
        synchronized (lock) {

            List<ConversationMessage> list = new ArrayList<>();
            Cursor cursor = null;
            try {

                List<String> args = new ArrayList<>();

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("SELECT * FROM message_list ");

                sqlBuilder.append(" where conversation_id = ? ");
                args.add(String.valueOf(conversationId));

                sqlBuilder.append(" and current_user_id = ? ");
                args.add(String.valueOf(currentUserId));

                sqlBuilder.append(" and status <> ? ");
                args.add(String.valueOf(4));

                sqlBuilder.append(" and message_type = 'video' ");

                if (senderId != -1) {
                    sqlBuilder.append(" and  sender_id = ? ");
                    args.add(String.valueOf(senderId));
                }

                if (startTime != -1 && endTime != -1 && startTime < endTime) {
                    sqlBuilder.append(" and  created_at > ? and created_at < ? ");
                    args.add(String.valueOf(startTime));
                    args.add(String.valueOf(endTime));
                }

                sqlBuilder.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ");

                sqlBuilder.append("ORDER BY created_at DESC ");

                String sql = sqlBuilder.toString();
                cursor = rawQuery(sql, args.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage msg = new ConversationMessage();
                        readMessage(msg, cursor);
                        list.add(msg);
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


    /**
     * The inner query takes the newest `limit` messages not sent by the current user and not
     * system or revoked. The outer query then keeps only the highest local_sort_id. For any limit
     * of 1 or more, that is the newest such message; for example, limit 20 and limit 1 give the
     * same row. Limit 0 gives no row and so null. A negative limit means no limit in SQLite.
     */
    public ConversationMessage getLatestMessage(int conversationId, int currentUserId, int limit) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                String applySubqueryLimitSql = "SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_type != ?and message_type <> ?ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id DESC limit 1";
                cursor = rawQuery(applySubqueryLimitSql, new String[]{String.valueOf(conversationId),
                        String.valueOf(currentUserId),
                        String.valueOf(currentUserId),
                        "system_message",
                        "revoked_message",
                        String.valueOf(limit)});
                ConversationMessage msg = null;
                // The cursor holds at most one row, so moveToLast lands on the same row
                // moveToFirst would.
                if (cursor != null && cursor.moveToLast()) {
                    msg = new ConversationMessage();
                    readMessage(msg, cursor);
                }
                return msg;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Returns at most 3 contacts, most recently updated first. A null or empty address skips the
     * filter and returns the 3 latest.
     */
    public List<MailContact> searchMailContacts(int currentUserId, String address) {
        synchronized (lock) {
            List<MailContact> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                if (address != null && !"".equals(address)) {
                    cursor = rawQuery("SELECT * FROM mail_contact_list where current_user_id = ? and address like ? ORDER BY update_at DESC limit 3",
                            new String[]{String.valueOf(currentUserId), "%" + address + "%"});
                } else {
                    cursor = rawQuery("SELECT * FROM mail_contact_list where current_user_id = ? ORDER BY update_at DESC limit 3",
                            new String[]{String.valueOf(currentUserId)});
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailContact contact = new MailContact();
                        readContact(contact, cursor);
                        list.add(contact);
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


    /**
     * Only message_id is read from each row. created_at breaks ties between equal local_sort_id
     * values.
     */
    public List<Integer> listMessageIds(int conversationId, int currentUserId, String messageType) {
        synchronized (lock) {
            List<Integer> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM message_list " +
                        "where " +
                        "conversation_id = ? and " +
                        "current_user_id = ? and " +
                        "message_type = ? and " +
                        "status <> ? " +
                        "ORDER BY local_sort_id ASC, created_at ASC";
                String[] selectionArgs = new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), messageType, String.valueOf(4)};

                cursor = rawQuery(sql, selectionArgs);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getInt(cursor.getColumnIndex("message_id")));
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


    public int syncConversation(Conversation conversation, boolean loadState) {
        return saveConversation(conversation, loadState, false);
    }


    /**
     * Inserts a row when none exists for (conversation_id, current_user_id); otherwise it updates
     * the listed columns. For an existing row it returns the unread count stored before this
     * update, not the one being written. For a new row it returns the conversation's own count.
     */
    public int saveConversation(Conversation conversation, boolean loadState, boolean fixDisplayOrder) {
        int unreadMsgCount = 0;
        int state = 1;
        int lastMsgId = 0;
        Cursor cursor = null;
        boolean isEmpty = true;
        try {
            synchronized (lock) {
                cursor = rawQuery("SELECT * FROM conversation_list WHERE conversation_id = ? and current_user_id = ?",
                        new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
                if (cursor.moveToFirst()) {
                    isEmpty = false;
                    unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));

                    // With loadState, the stored state replaces the object's state. When no row
                    // exists, state stays 1 and the object is set to 1.
                    if (loadState) {
                        state = cursor.getInt(cursor.getColumnIndex("state"));
                        // A stored state of 2 is loaded as 3
                        if (state == 2) {
                            state = 3;
                        }
                    }
                    lastMsgId = cursor.getInt(cursor.getColumnIndex("last_msg_id"));
                    String lastMsgState = cursor.getString(cursor.getColumnIndex("last_msg_state"));
                    if (lastMsgState != null && !"".equals(lastMsgState) && !"null".equals(lastMsgState)) {
                        try {
                            int lastMessgaeState = Integer.parseInt(lastMsgState);
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                if (loadState) {
                    conversation.setState(state);
                }

                if (cursor != null) {
                    cursor.close();
                }

                ContentValues values = new ContentValues();

                // Set on the object before either branch, so the update below always writes
                // is_draft as "false".
                conversation.setDraft("false");

                if (isEmpty) {
                    conversationToValues(conversation, values);
                    insertRow("conversation_list", null, values);

                    unreadMsgCount = conversation.getUnread_messages_count();
                } else {
                    values.put("conversation_name", conversation.getConversation_name());
                    values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
                    values.put("unread_msg_count", conversation.getUnread_messages_count());
                    values.put("ocu_id", conversation.getOcu_id());

                    // An empty or null update_at keeps the stored value rather than blanking it.
                    if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {
                        values.put("update_at", conversation.getUpdate_at());
                    }
                    values.put("msg_count", conversation.getMsg_count());
                    values.put("multi_user", conversation.getMulti_user());
                    values.put("type", conversation.getType());
                    values.put("web_url", conversation.getWeb_url());
                    values.put("api_url", conversation.getApi_url());
                    // A display_order of 0 or less keeps the stored order, unless fixDisplayOrder
                    // forces it. syncConversation never forces it.
                    if (conversation.getDisplay_order() > 0 || fixDisplayOrder) {
                        values.put("display_order", conversation.getDisplay_order());
                    }

                    values.put("avatar_url", conversation.getAvatar_url());
                    values.put("is_draft", conversation.getDraft());
                    values.put("last_msg_state", conversation.getLast_msg_state());
                    values.put("is_notify", conversation.getNotify());
                    values.put("state", conversation.getState());
                    values.put("creator_id", conversation.getCreator_id());
                    values.put("invite_confirm", conversation.getInvite_confirm());
                    // Unlike update_at, an empty category clears catalog_id to NULL.
                    if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                        values.put("catalog_id", conversation.getCategory_id());
                    } else {
                        values.putNull("catalog_id");
                    }
                    values.put("vip_user_ids", conversation.getVip_ids());
                    // Version 0 is treated as unknown and leaves the stored version in place.
                    if (conversation.getVersion() != 0) {
                        values.put("version", conversation.getVersion());
                    }

                    values.put("conv_scene_config", conversation.getConv_scene_configJSON());
                    values.put("conversation_open_id", conversation.getConversation_openid());
                    values.put("admin_user_ids", conversation.getAdmin_user_ids());
                    values.put("conv_department", conversation.getConv_departmentJSON());
                    values.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
                    // Booleans are stored as the text "true" or "false", matching the text
                    // comparisons used in the queries.
                    values.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
                    values.put("prohibited", String.valueOf(conversation.isProhibited()));
                    values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
                    values.put("conv_space", String.valueOf(conversation.isConv_space()));
                    values.put("auto_sync", String.valueOf(conversation.isAuto_sync()));
                    values.put("relate_dept_space", String.valueOf(conversation.isRelate_dept_space()));
                    values.put("large_conv", String.valueOf(conversation.isLarge_conv()));
                    values.put("users_changed_at", String.valueOf(conversation.getUsers_changed_at()));
                    values.put("conversation_remark", conversation.getConversation_remark());
                    values.put("waterline", conversation.getWaterline());
                    values.put("only_admin_top_message", String.valueOf(conversation.isOnly_admin_top_message()));
                    updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                            new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadMsgCount;
    }


    public int updateInviteConfirm(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("invite_confirm", conversation.getInvite_confirm());
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }


    /**
     * Returns null when no card row matches both the id and the account user.
     */
    public CardMessageBody loadCardMessage(String cardId, String currentUserId) {

        synchronized (lock) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM card_message_list where id = ? and account_user_id = ? ORDER BY id DESC limit 1";
                cursor = rawQuery(sql, new String[]{cardId, currentUserId});

                CardMessageBody cardMessage = null;
                if ((cursor != null) && (cursor.moveToFirst())) {
                    cardMessage = new CardMessageBody();
                    readCard(cardMessage, cursor);
                }
                return cardMessage;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Each app is updated by its own user id and app id. The returned total counts the rows
     * changed, and an empty list gives 0. Integer.MAX_VALUE (2147483647) as app_order puts these
     * apps last under searchApps' ascending order.
     */
    public int clearAppCommonUse(List<AppInfo> apps) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < apps.size(); i++) {
                AppInfo appInfo = apps.get(i);
                ContentValues values = new ContentValues();
                values.put("common_use", "N");
                values.put("app_order", Integer.MAX_VALUE);
                count = count + updateRows("appstore_app_list", values, "current_user_id = ? and app_id = ? ", new String[]{String.valueOf(appInfo.getCurrent_user_id()), String.valueOf(appInfo.getApp_id())});
            }
            return count;
        }
    }


    /**
     * Leaves out type "0" and apps whose hidden flag is not 'false' or '0'; a NULL hidden flag
     * matches neither. A null searchStr becomes the pattern "%null%".
     */
    public List<AppInfo> searchApps(int currentUserId, String searchStr, int limit) {
        synchronized (lock) {
            List<AppInfo> appList = new ArrayList<AppInfo>();
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM appstore_app_list " + "where current_user_id = ? and type != ? " + "and (hidden is 'false' or hidden is '0') " + "and name " + "like ? " + "ORDER BY app_order ASC " + "LIMIT ?", new String[]{String.valueOf(currentUserId),
                        "0", "%" + searchStr + "%", String.valueOf(limit)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AppInfo app = new AppInfo();
                        readAppInfo(app, cursor);
                        appList.add(app);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return appList;
        }
    }


    /**
     * Reads the row the caller has positioned the cursor on. It neither moves nor closes the
     * cursor.
     */
    public void fillQuickApp(Cursor cursor, MXChatQuickApp app) {
        app.setId(cursor.getInt(cursor.getColumnIndex("id")));
        app.setName(cursor.getString(cursor.getColumnIndex("name")));
        app.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
        app.setRemote_url(cursor.getString(cursor.getColumnIndex("remote_url")));
        app.setBottom_icon(cursor.getString(cursor.getColumnIndex("bottom_icon")));
        app.setBottom_photo_id(cursor.getInt(cursor.getColumnIndex("bottom_photo_id")));
        app.setMore_plugin_icon(cursor.getString(cursor.getColumnIndex("more_plugin_icon")));
        app.setMore_plugin_photo_id(cursor.getInt(cursor.getColumnIndex("more_plugin_photo_id")));
        app.setMobile_url(cursor.getString(cursor.getColumnIndex("mobile_url")));
        app.setPc_url(cursor.getString(cursor.getColumnIndex("pc_url")));
        app.setKind(cursor.getString(cursor.getColumnIndex("kind")));
        app.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
        app.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
        app.setStatus(cursor.getString(cursor.getColumnIndex("status")));

        app.setConversation_plugin_id(cursor.getString(cursor.getColumnIndex("conversation_plugin_id")));
        app.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        app.setAdd_way(cursor.getInt(cursor.getColumnIndex("add_way")));
        app.setSort_num(cursor.getInt(cursor.getColumnIndex("sort_num")));
        app.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));

        // platform holds a JSON array of strings; for example, ["ios","android"] gives a
        // two-element list. A null or empty value leaves platform unset, and malformed JSON makes
        // fastjson throw out of this method.
        String platform = cursor.getString(cursor.getColumnIndex("platform"));
        if (!TextUtils.isEmpty(platform)) {
            List<String> json2Gson = JSON.parseArray(platform, String.class);
            app.setPlatform(json2Gson);
        }
    }


}
