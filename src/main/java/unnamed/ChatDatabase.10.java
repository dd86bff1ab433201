package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores conversations, messages, apps, contacts and related rows per current user in an SQLCipher
 * database. Most methods serialize on the static lock, so separate instances still exclude one
 * another.
 */
public class ChatDatabase {
    private static ChatDatabase instance;
    private static Context context;
    private static final Object lock = new Object();
    private static SQLiteDatabase database;

    private static DatabaseHelper dbHelper;

    private boolean initialized = false;

    public void closeDatabase() {
        // Closes the helper, then the database, and nulls both along with instance and context.
        // Later calls therefore need a fresh instance, or the lazy reopen in
        // saveMailAddressContacts.
        synchronized (lock) {
            if (null != dbHelper) {
                dbHelper.close();
                dbHelper = null;
            }
            if (null != database) {
                database.close();
                database = null;
            }

            instance = null;
            context = null;
        }
    }

    private static final String personalContactTable = "personal_contact_list";
    private static final String messageMarkerTable = "message_marker_list";
    private static final String missingMessageTable = "missing_message";
    private static final String appStoreAppListTable = "appstore_app_list";
    private static final String CONVERSATION_LIST_TABLE = "conversation_list";
    private static final String VIP_CONTACT_LIST_TABLE = "vip_contact_list";
    private static final String OCU_INFO_LIST_TABLE = "ocu_info_list";
    private static final String MESSAGE_LIST_TABLE = "message_list";

    public int insertConversation(Conversation conversation) {
        synchronized (lock) {
            // Sets state 1 on the caller's object before conversion, so the inserted row carries
            // that state.
            conversation.setState(1);
            ContentValues values = new ContentValues();
            conversationToValues(conversation, values);
            long conversationId;
            try {
                conversationId = insertRow(CONVERSATION_LIST_TABLE, null, values);
            } catch (Exception e) {
                return -1;
            }
            return (int) conversationId;

        }
    }

    public int clearLastMessageText(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("last_msg_text", "");
            int result = updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            return result;
        }
    }

    public int updateUnreadVip(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("EXT_5", String.valueOf(conversation.isUnreadVipMsg()));
            int result = updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            return result;
        }
    }


    public int saveOcuOwner(ConversationOCUOwner owner) {
        synchronized (lock) {
            // The existence check decides between insert and update. Only new rows get display
            // order "99999"; the update branch leaves the stored display order alone.
            boolean exisits = existsOcuInfo(owner.getCurrent_user_id(), owner.getPublic_person_id());
            ContentValues values = new ContentValues();
            if (!exisits) {// insert
                owner.setDisplayOrder("99999");
                writeOcuOwner(owner, values);
                long id = insertRow(OCU_INFO_LIST_TABLE, null, values);
                return (int) id;
            } else {// update
                // Profile fields are refreshed, while current_user_id and public_person_id stay as
                // the row key.
                values.put("person_name", owner.getPerson_name());
                values.put("avatar_url", owner.getAvatar_urlForDB());
                values.put("signature", owner.getSignature());
                values.put("ocu_json", owner.getOcuID());
                values.put("ocu_type", owner.getOcuType());
                values.put("followed_by_current", String.valueOf(owner.isFollowed_by_current()));
                values.put("sys_type", owner.getSys_type());
                int result = updateRows(OCU_INFO_LIST_TABLE, values, "current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(owner.getCurrent_user_id()), String.valueOf(owner.getPublic_person_id())});
                return result;
            }
        }
    }

    public int deleteOcuOwners(List<ConversationOCUOwner> owners) {
        synchronized (lock) {
            int result = 0;
            for (int index = 0; index < owners.size(); index++) {
                String[] whereArgs = new String[2];
                ConversationOCUOwner owner = owners.get(index);
                whereArgs[0] = String.valueOf(owner.getCurrent_user_id());
                whereArgs[1] = String.valueOf(owner.getPublic_person_id());
                result = deleteRows(OCU_INFO_LIST_TABLE, "current_user_id = ? and public_person_id = ?", whereArgs);
            }
            // This is the delete count for the last owner in the list only; an empty list returns
            // 0.
            return result;
        }
    }

    public int updateContentHeight(ConversationMessage message) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("EXT_6", message.getContentHeight());
            int result = updateRows(MESSAGE_LIST_TABLE, values, "message_id = ? and current_user_id = ?", new String[]{String.valueOf(message.getMessage_id()), String.valueOf(message.getCurrent_user_id())});
            return result;
        }
    }


    public int getConversationIdByMessage(String messageId) {
        synchronized (lock) {
            Cursor cursor = null;
            // Stays -1 when no message row has this message_id.
            int conversation_id = -1;
            try {
                // The lookup is by message_id alone, without current_user_id.
                cursor = rawQuery("SELECT conversation_id FROM message_list where message_id = ? LIMIT 1"
                    , new String[]{messageId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        conversation_id = cursor.getInt(0);
                    }
                }

            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
            return conversation_id;
        }
    }

    public int updateSceneConfig(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("conv_scene_config", conversation.getConv_scene_configJSON());
            return updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }

    }


    public int toggleTop(Conversation conversation) {
        // A null conversation returns -1 without taking the lock.
        if (conversation == null)
            return -1;
        synchronized (lock) {

            ContentValues values = new ContentValues();
            // The in-memory conversation is flipped before the write, so it shows the new state
            // even if no row matches and the update returns 0.
            if (conversation.isTop()) {
                conversation.setTop_at("");
                values.put("top_at", "");
            } else {

                conversation.setTop_at(String.valueOf(true));
                values.put("top_at", String.valueOf(true));
            }

            int result = updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            return result;
        }

    }

    public int removeCommonApp(String app_id, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("common_use", "N");
            // MAX_VALUE moves a removed app to the end of lists read with ORDER BY app_order ASC.
            values.put("app_order", Integer.MAX_VALUE);
            int result = updateRows(appStoreAppListTable, values, "app_id = ? and current_user_id = ?", new String[]{String.valueOf(app_id), String.valueOf(current_user_id)});
            return result;
        }
    }

    public int addCommonApp(String app_id, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("common_use", "Y");
            // Only the flag changes; the app keeps its current app_order.
            return updateRows(appStoreAppListTable, values, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), app_id});
        }
    }

    public int updateAppOrders(List<String> appIds, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            int result = 0;
            // An app's position in the list becomes its app_order, starting at 0: [a, b, c] gives
            // a=0, b=1, c=2. The same ContentValues is reused, and only app_order changes each
            // pass.
            for (int order = 0; order < appIds.size(); order++) {
                values.put("app_order", order);
                result = updateRows(appStoreAppListTable, values, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), appIds.get(order)});
            }
            // Holds the row count of the last update only; an empty list returns 0.
            return result;
        }
    }

    /**
     * 将应用已有的子应用合并进列表后写入 appsID
     */
    public int updateAppsId(String app_id, List<String> appIds, int current_user_id) {
        synchronized (lock) {
            // Sub-app ids already stored for the app are appended to the caller's list, so appIds
            // is changed in place. Order is kept and duplicates are skipped. For example, appIds
            // [x, y] with stored [y, z] becomes [x, y, z].
            AppInfo app = getAppInfo3(current_user_id, app_id);
            if (app != null) {
                List<String> apps = app.getApps();
                String joinedIds;
                if (apps != null && !apps.isEmpty()) {
                    for (String id : apps) {
                        if (!appIds.contains(id)) {
                            appIds.add(id);
                        }
                    }
                    joinedIds = joinAppIds(appIds);
                } else {
                    joinedIds = joinAppIds(appIds);
                }
                ContentValues values = new ContentValues();
                values.put("appsID", joinedIds);
                return updateRows(appStoreAppListTable, values, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), app_id});
            }
        }
        // Reached only when no app row matches the user and app_id; nothing is written.
        return -1;
    }


    public void saveApp(AppInfo appinfo) {
        List<String> defaultInstalledItemList = new ArrayList<String>();
        ContentValues values = new ContentValues();
        if (PreferenceUtils.getBoolean(context, "mx_appcenter_display_order_by_server_forever", false)) {
            // Stores the order reversed so that ascending app_order sorts put higher server orders
            // first. For example, order 5 becomes MAX_VALUE-5 and sorts before order 2, which
            // becomes MAX_VALUE-2.
            appinfo.setApp_order(Integer.MAX_VALUE - appinfo.getApp_order());
        } else {
            appinfo.setApp_order(Integer.MAX_VALUE - appinfo.getApp_order());
        }
        // Fills values and also collects into defaultInstalledItemList the items to be marked once
        // the row is written.
        appInfoToValues(appinfo, values, defaultInstalledItemList);
        try {
            insertRow(appStoreAppListTable, null, values);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        if (!defaultInstalledItemList.isEmpty()) {
            markAppsDefaultInstalled(defaultInstalledItemList);
        }

    }


    public ConversationMessage getLocalLastMessage(int conversation_id) {

        List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
        Cursor cursor = null;
        try {
            // Picks the newest row by local_sort_id among rows with state 0 and a status other
            // than 4. The limit of 1 is passed as a bound argument.
            cursor = rawQuery("SELECT * FROM message_list WHERE state = ?  and conversation_id = ? and  status <> ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0), String.valueOf(conversation_id), String.valueOf(4), String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage msg = new ConversationMessage();
                    readMessage(msg, cursor);
                    messageList.add(msg);
                }
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when nothing matches.
        if (!messageList.isEmpty()) {
            ConversationMessage mesage = messageList.get(0);
            MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + mesage.getMessage_id());
            return mesage;
        }
        return null;
    }


    public int saveReplyMessages(List<ConversationReplyMessage> replyMessages) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            int result = -1;
            // One ContentValues is reused for every reply message.
            for (ConversationReplyMessage message : replyMessages) {
                writeReplyMessage(message, values);
                try {
                    long id = insertRow("message_reply_list", null, values);
                    // A failed insert is printed and skipped. The result is the id of the last
                    // insert that worked, or -1 if none did or the list is empty.
                    result = (int) id;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            return result;
        }
    }
    
    public synchronized void resetCustomConversations(int userId){
    	  List<Conversation> resetNeedConversations = new ArrayList<Conversation>();
          Cursor cursor = null;
          try {
              cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and type = ?", new String[]{String.valueOf(userId), "custom_conversation"});
              while (cursor.moveToNext()) {
                  Conversation conversation = new Conversation();
                  readConversation(conversation, cursor);
                  resetNeedConversations.add(conversation);
              }

          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
          
          for (Conversation conversation : resetNeedConversations) {
          	// Conversations without interlocutor ids are left unchanged. The others have their ids
          	// cleared and are synced with false.
          	if(TextUtils.isEmpty(conversation.getInterlocutor_user_ids())){
          		continue;
          	}
            
              conversation.setInterlocutor_user_ids(null);
              syncConversation(conversation,false);

          }
    }
    
    public int updateContactAvatar(int current_user_id, int person_id, String avatarURL) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("avatar_url", avatarURL);
            int result = updateRows(personalContactTable, values, "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
            return result;
        }
    }


    public int deleteCustomConversation(String customKey, int currentUserId) {
        synchronized (lock) {
            return deleteRows(CONVERSATION_LIST_TABLE, "custom_key = ? and current_user_id = ?", new String[]{customKey, String.valueOf(currentUserId)});
        }
    }


    public List<AppInfo> getApps2(int userId) {
        synchronized (lock) {
            List<AppInfo> olist = new ArrayList<AppInfo>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM appstore_app_list where current_user_id = ? ORDER BY app_order ASC";
                cursor = rawQuery(sql, new String[]{String.valueOf(userId)});
                if (cursor == null)
                    return olist;
                while (cursor.moveToNext()) {
                    AppInfo app = new AppInfo();
                    readAppInfo(app, cursor);
                    olist.add(app);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return olist;
        }
    }


    public ConversationMessage getLastMessage(int conversation_id, int currentUserId) {
        synchronized (lock) {
            Cursor cursor = null;

            ConversationMessage msg = null;
            try {
                // When local_sort_id ties, created_at decides which message is last. Rows with
                // status 4 are never returned.
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY local_sort_id DESC, created_at DESC limit 1", new String[]{String.valueOf(conversation_id), String.valueOf(currentUserId), String.valueOf(4)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        msg = new ConversationMessage();
                        readMessage(msg, cursor);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Null when the conversation has no matching message.
            return msg;
        }
    }

    public List<Conversation> getOcuConversations(int currentUserId) {
        synchronized (lock) {
            List<Conversation> olist = new ArrayList<Conversation>();

            Cursor cursor = null;
            try {
                // Only conversations whose ocu_id is above zero are returned.
                cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and ocu_id > 0 ", new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, cursor);
                        olist.add(conversation);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return olist;
        }
    }


    /**
     * Groups of type 1 are matched by account and type, and their uuid is overwritten. All other
     * groups are matched by account and uuid, which stays unchanged.
     */
    public synchronized void updateEmojiGroup2(EmojiGroup group, int current_account_id) {
        if (group == null) {
            return;
        }

        String where = "";
        String[] whereArgs = {Integer.toString(current_account_id), ""};

        ContentValues values = new ContentValues();

        if (1 == group.getType()) {
            where = "account_id=? and type=?";
            whereArgs[1] = Integer.toString(group.getType());
            values.put("uuid", group.getUuid());
        } else {
            where = "account_id=? and uuid=?";
            whereArgs[1] = group.getUuid();
        }


        values.put("count", group.getCount());
        values.put("updated_at", group.getUpdatedAt());
        values.put("sha1", group.getSha1());
        values.put("size", group.getSize());

        try {

            updateRows("emoji_group_list", values, where, whereArgs);
        } catch (Throwable t) {
            MXLog.log("emoji", "updateEmojiGroup() error {}", t);
        }


    }

    public List<AppInfo> searchApps(int current_user_Id, String search_key) {
        synchronized (lock) {
            List<AppInfo> olist = new ArrayList<AppInfo>();
            Cursor cursor = null;
            try {
                // The search key is wrapped in % to match any part of the name, so % or _ typed in
                // the key act as LIKE wildcards. Type "0" is excluded, and hidden may be stored as
                // either 'false' or '0'.
                cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC", new String[]{String.valueOf(current_user_Id), "0", "%" + search_key + "%"});
                if (cursor == null)
                    return olist;
                while (cursor.moveToNext()) {
                    AppInfo app = new AppInfo();
                    readAppInfo(app, cursor);
                    olist.add(app);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return olist;
        }
    }

    public List<MXChatQuickApp> getChatQuickApps(int currentUserId, int limit) {
        synchronized (lock) {
            List<MXChatQuickApp> apps = new ArrayList<MXChatQuickApp>();
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(limit)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MXChatQuickApp quickApp = new MXChatQuickApp();

                        fillQuickApp(cursor, quickApp);

                        apps.add(quickApp);

                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return apps;
        }
    }

    public int updateChatFileCardRecord(String cardId, String componentId, String userIds, int cardVersion, int cardSeq,
                                        boolean componentDisplay, boolean componentDisable, String fileName, long fileSize,
                                        String fileType) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("card_version", cardVersion);
            values.put("card_seq", cardSeq);
            values.put("card_component_display", String.valueOf(componentDisplay));
            values.put("card_component_disable", String.valueOf(componentDisable));
            values.put("file_name", fileName);
            values.put("file_size", fileSize);
            values.put("file_type", fileType);
            return updateRows("chat_file_record_list", values,
                    "current_user_id in (" + userIds + ") and card_id = ? and card_component_id = ?", new String[]{cardId, componentId});
        }
    }

    public ConversationMessage getLastSecretMessage(int conversation_id, int currentUserId) {
        synchronized (lock) {
            Cursor cursor = null;

            ConversationMessage msg = null;
            try {
                // The newest secret-chat message is chosen by created_at, with message_id breaking
                // ties. Status 4 is excluded.
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and is_secret_chat = 'true' ORDER BY created_at DESC, message_id DESC limit 1", new String[]{String.valueOf(conversation_id), String.valueOf(currentUserId), String.valueOf(4)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        msg = new ConversationMessage();
                        readMessage(msg, cursor);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return msg;
        }
    }

    public List<ContactPeople> getContactPeople(int currentUserId) {
        synchronized (lock) {
            List<ContactPeople> olist = new ArrayList<ContactPeople>();

            Cursor cursor = null;
            try {
                // Only contacts with role_code 1 for this user are read as PEOPLE entries.
                cursor = rawQuery("SELECT * FROM personal_contact_list where role_code = 1 and current_user_id = ?", new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContact(contact, cursor);
                        olist.add(contact);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return olist;
        }
    }


    public int saveMailContact(MailContact contact) {

        synchronized (lock) {
            Cursor cursor = null;
            boolean exisits = false;
            try {
                // Uses the database field directly, so this needs an open database. A count above
                // zero for the same address and user means the contact is updated instead of
                // inserted.
                cursor = database.rawQuery("SELECT count(0) FROM mail_contact_list WHERE address = ? and current_user_id = ?", new String[]{contact.getEmail(), String.valueOf(contact.getCurrent_user_id())});
                if (cursor.moveToFirst()) {
                    int c = cursor.getInt(0);
                    if (c > 0) {
                        exisits = true;
                    }
                }
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            if (exisits) {
                values.put("update_at", contact.getUpdate_at());
                values.put("name", contact.getName());
                values.put("user_avatar", contact.getUser_avatar());
                // Updating an existing contact refreshes only update_at, name and user_avatar.
                // Address and user stay as the row key.
                updateRows("mail_contact_list", values, "address = ? and current_user_id = ?", new String[]{contact.getEmail(), String.valueOf(contact.getCurrent_user_id())});
            } else {
                writeContact(contact, values);
                insertRow("mail_contact_list", null, values);
            }
        }
        // Returns 1 whether the row was updated or inserted.
        return 1;
    }


    /**
     * 插入邮件地址联系人
     *
     * @param infos
     */
    public void saveMailAddressContacts(int accountId, List<LayoutInfo> infos) {
        synchronized (lock) {
            // The helper and database are created again here if closeDatabase cleared them, so
            // this method still works after a close.
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }
            if (database == null) {
                database = dbHelper.getDatabase(context);
            }

            if (database != null) {
                // All inserts share one transaction. An exception anywhere skips
                // setTransactionSuccessful, so endTransaction rolls back every row of the batch,
                // and the exception is only printed. Null entries are skipped and do not abort the
                // batch.
                database.beginTransaction();
                try {
                    for (LayoutInfo info : infos) {
                        if (info == null) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("current_user_id", accountId);
                        values.put("person_id", info.getX());
                        values.put("person_name", info.getPath());
                        values.put("avatar_url", info.getUrl());
                        values.put("mail_address", info.getName());
                        values.put("account_id", info.getWidth());
                        values.put("network_id", info.getY());
                        database.insert("mail_address_contact_avatar_table", null, values);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }
}
