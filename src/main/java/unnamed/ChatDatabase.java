package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiDescription;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.mail.entity.MailContact;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import java.util.HashMap;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.ui.chat.ChatManager;
import androidx.annotation.NonNull;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.bean.im.CardSSEBean;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.emoji.EmojiManager;
import java.util.Calendar;
import java.util.Date;

/**
 * Maps app, contact, card and conversation beans to ContentValues and back from Cursor rows of a
 * SQLCipher database. Each writer has a matching reader, so a column renamed on one side must be
 * renamed on the other.
 *
 * Chat database operations (backed by SQLCipher encrypted SQLite database)
 *
 * Reads and writes the chat tables in the encrypted store. Most methods serialize on the shared
 * lock; the FAQ marker uses faqLock instead, so it can run alongside them. Booleans are stored as
 * the text "true" or "false", which is why queries bind String.valueOf(true) rather than 1.
 *
 * Data access for the chat tables. Almost every query is scoped to one user or account id.
 *
 * 数据库操作
 *
 * Context, database and lock are static, so every instance shares one connection. Methods that
 * synchronize on lock are serialized across all instances.
 *
 * All reads and writes here go through the one static SQLCipher handle. Most methods hold the
 * static lock for the whole query, so calls serialize across every instance of this class.
 *
 * Data access for chat tables in a SQLCipher database. Most methods serialize on the static lock,
 * so work in this class that holds it never interleaves across instances. The FAQ lookup uses its
 * own faqLock. hasUncommonApp locks the instance instead. hasPersonalContact and queryUnreadCount
 * take no lock at all.
 *
 * Stores conversations, messages, apps, contacts and related rows per current user in an SQLCipher
 * database. Most methods serialize on the static lock, so separate instances still exclude one
 * another.
 *
 * The database handle, the context and lock are static, so every instance shares them, and methods
 * holding lock are serialized across all instances.
 *
 * 聊天功能相关的内容数据库操作
 *
 * 基于 SQLCipher 的加密数据库操作。
 */
public abstract class ChatDatabase {

    /**
     * Static and shared by every ChatDatabase instance. rawQuery uses it to open the database, so
     * it must be set before the first query.
     */
    static Context context;

    ChatDatabase() {
    }

    /**
     * Both are filled lazily by rawQuery and then reused for the life of the process.
     */
    private static ConversationDbAccess dbHelper;
    /**
     * Static, so every instance shares one handle. The row helpers below check
     * isDatabaseUnavailable() before each use.
     */
    static SQLiteDatabase database;
    private static volatile ConversationManager instance;
    private static final String CONVERSATION_LIST_TABLE = "conversation_list";
    private static final String MESSAGE_LIST_TABLE = "message_list";
    private static final String OCU_INFO_LIST_TABLE = "ocu_info_list";
    private static final String personalContactTable = "personal_contact_list";
    private static final String VIP_CONTACT_LIST_TABLE = "vip_contact_list";
    private static final String mailContactListTable = "mail_contact_list";
    private static final String appStoreAppListTable = "appstore_app_list";
    private static final String missingMessageTable = "missing_message";
    private static final String messageMarkerTable = "message_marker_list";
    // 邮箱联系人
    private static final String mailAddressAvatarTable = "mail_address_contact_avatar_table";
    private static final String emojiTable = "emoji_list";
    private static final String emojiGroupTable = "emoji_group_list";
    private static final String chatQuickPluginTable = "chat_quick_plugin_list";
    private static final String chatGraphTable = "chat_graph_list";
    /**
     * 卡片消息表名。
     */
    private static final String cardMessageListTable = "card_message_list";
    private static final String missingCardMessageListTable = "missing_card_message_list";
    /**消息回复列表表**/
    private static final String messageReplyListTable = "message_reply_list";
    private static final String chatFileRecordTable = "chat_file_record_list";
    private static final String cardDataSseRecordTable = "card_data_sse_record_list";
    private static final String cardFaqLastMessageTable = "card_faq_last_message_by_conversation_list";
    /**
     * 同步互斥锁。
     *
     * Both locks are static, so every instance shares them. Most reads and writes hold lock, while
     * the FAQ table uses faqLock, so FAQ deletes never wait on other work and are not ordered
     * against it.
     *
     * Static, so two ChatDatabase instances still share the same lock.
     *
     * Static, so every ChatDatabase instance shares this one monitor. Methods that wrap their work
     * in synchronized(lock) are serialized with each other across all instances.
     *
     * A single static lock, shared by all instances, guards the static database used by every
     * method.
     */
    static final Object lock = new Object();
    // FAQ专门锁
    private static final Object faqLock = new Object();
    private boolean initialized = false;

    /**
     * 判断是否存在文件阅读记录
     *
     * @return
     */
    private boolean hasChatFileRecord(int message_id, int current_user_id, String card_id, String card_component_id) {
        Cursor cursor = null;
        try {
            // All four arguments are bound as strings, so the ids are matched by their decimal
            // text.
            cursor = rawQuery("SELECT * FROM " + chatFileRecordTable + " where current_user_id = ? and message_id = ? and card_id = ? and card_component_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(message_id), card_id, card_component_id});
            // A record exists when at least one row matches all four keys.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查找列表数据源中是否包含给定应用
     *
     * @param appList
     * @param app
     * @return
     */
    private boolean containsApp(List<AppInfo> appList, AppInfo app) {
        // A null list contains nothing. Ids are compared with TextUtils.equals, so two null app
        // ids count as a match.
        if (appList == null) {
            return false;
        }
        for (AppInfo item : appList) {
            if (TextUtils.equals(item.getApp_id(), app.getApp_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标记应用默认安装标识
     *
     * @param appIdList 应用标识 App id 列表
     */
    void markAppsDefaultInstalled(List<String> appIdList) {
        // One update runs per id, and only rows with type 0 are marked.
        for (String appId : appIdList) {
            String whereClause = "oid=? and type=0";
            String[] whereArgs = new String[]{appId};
            ContentValues values = new ContentValues();
            boolean isDefaultInstall = true;
            values.put("is_default_install", isDefaultInstall);
            updateRows(appStoreAppListTable, values, whereClause, whereArgs);
        }
    }

    public static ConversationManager getInstance(Context ctx) {
        // The application context is stored on every call, even after the instance exists, so no
        // Activity is kept alive by this static field.
        context = ctx.getApplicationContext();
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConversationManager();
                    dbHelper = new ConversationDbAccess(context);
                    database = dbHelper.getDatabase(context);

                    try {
                        instance.execSql("PRAGMA synchronous = OFF");
                    } catch (Exception e) {
                        MXLog.log("mxpush", "[DBStoreHelper]DBStoreHelper instance error!");
                        MXLog.e("DBStoreHelper", e);
                    }
                }
            }
        }
        return instance;
    }

    public abstract int saveAppInfos(List<AppInfo> apps);

    // Implemented by ConversationManager, the store's other half.
    public abstract List<Conversation> getUnReadMessageConversation(int currentUserID);
    public abstract ConversationOCUOwner queryOcuOwner(int publicPersonId, int currentUserId);
    public abstract List<ConversationOCUOwner> queryOcuOwners2(int currentUserID);
    public abstract Conversation queryConversation(String id,String uid);
    public abstract int updateOcuDisplayOrder(List<String> ocuIds, int currentUserID);
    public abstract List<Integer> markMessagesRead(List<Integer> messageIds);
    public abstract List<ConversationMessage> queryOlderMessages(int conversationId,int currentUserId, String firstMessageLocalSortId, int maxCount);
    public abstract List<ConversationMessage> queryMessagesBySenders(int conversationId,int currentUserId, String startSortId, String endSortId, String senderIds);
    public abstract List<ConversationMessage> queryThreadMessages(int conversationId,int currUserId,int rootMessageId);
    public abstract int insertMessages(List<ConversationMessage> messages,int tconversationid, boolean updateLastMessageInfo);
    public abstract int deleteMissingMessage(int accountID, int lastSeqNum);
    public abstract int deleteMissingCardMessage(int accountID, int lastSeqNum);
    public abstract int deletePersonalContact(int currentUserId, int personId);
    public abstract boolean hasAppStoreApp(String appId, int currentUserId);
    public abstract MXChatQuickApp queryQuickApp(int userId, int conversationId, int pluginId);
    public abstract List<String> queryMessageDates(int conversationId,int currentUserId, int senderId,String... messageTypes);
    public abstract boolean isVipContact(int currUid,int personId);
    public abstract List<ChatFileWrap> queryCardFiles(int conversationId,int currentUserId, String fileName,int senderId,long minDate,long maxDate);
    public abstract boolean hasMessagesFromSenders(int conversationId,int currentUserId, int startMessageID, String filterSenderIds);
    public abstract int updateProhibitedUserIds(Conversation conversation);
    public abstract List<Conversation> listConversations(int current_user_id);
    public abstract int countPersonalContactsByIds(List<String> list, int current_user_id);
    public abstract void loadMessagesBySortId(List<ConversationMessage> messages, String local_sort_id, int size);
    public abstract int updateUnreadCount(String customKey, int unreadCount, int current_user_id);
    public abstract int updateMessage(ConversationMessage message, int current_user_id);
    public abstract int findUnsentMessageId(int limit, int current_user_id);
    public abstract List<ConversationMessage> loadMessagePage(int conversation_id, int current_user_id, int start, int pagesize);
    public abstract List<ConversationMessage> listSystemMessages(int conversation_id, int current_user_id);
    public abstract int countMessages(int conversation_id, int current_user_id);
    public abstract List<ConversationMessage> listImageMessages(int conversation_id, int current_user_id, int person_id, long startTime, long endTime);
    public abstract List<Conversation> listAllConversations(int current_user_id);
    public abstract int countOcuInfos(int account_id, int public_person_id);
    public abstract List<Conversation> findSingleConversations(int interlocutor_user_ids, int current_user_id);
    public abstract Conversation getConversationByKey(String customKey, int current_user_id);
    public abstract List<Conversation> findConversationsBySceneTemplate(int template_id, int current_user_id);
    public abstract List<ConversationMessage> queryMessagesByIds(String ids);
    public abstract int updateReplyCount(int message_id, int reply_messages_count, int current_user_id);
    public abstract int updateProhibited(Conversation conversation);
    public abstract boolean hasConversation(int conversation_id, int current_user_id);
    public abstract List<String> listFileRecordDates(int conversation_id, int current_user_id, int message_sender_id, boolean isFile, boolean isCard);
    public abstract List<CardSSEBean> listCardSseRecords();
    public abstract int updateConversations(List<Conversation> conversations);
    public abstract int updatePersonalContacts(List<ContactPeople> personalContacts, int account_id);
    public abstract int updateConversationRemark(Conversation conversation);
    public abstract ContactPeople getVipContact(int current_user_id, int vip_id);
    public abstract AppInfo getAppInfo3(int account_id, String appId);
    public abstract void updateLastUsedEmojiGroups(List<EmojiGroup> groups, int current_user_id);
    public abstract void deleteEmojisByGroup2(String groupUuid, boolean deleteGroup);

    int insertAppInfo(AppInfo appInfo, int resultCode, List<String> appIdList) {
        int newResultCode = resultCode;
        ContentValues values = new ContentValues();
        if (PreferenceHelper.getBoolean(context, "mx_appcenter_display_order_by_server_forever", false)) {
            // 是否单独分类显示应用
            if (appInfo.getType() == 0 && PreferenceHelper.getBoolean(context, "mx_appcenter_category_show", false)) {
                // Type 0 apps shown in their own category keep the server order unchanged, and it
                // is put into values directly.
                values.put("app_order", appInfo.getApp_order());
            } else {
                // Inverting makes a larger server order sort first in ascending order, e.g.
                // app_order 5 becomes 2147483642. The result is written back onto appInfo, not put
                // into values here. Any order must be non-negative, or the subtraction overflows.
                appInfo.setApp_order(Integer.MAX_VALUE - appInfo.getApp_order());
            }
        } else {
            // 是否单独分类显示应用
            if (appInfo.getType() == 0 && PreferenceHelper.getBoolean(context, "mx_appcenter_category_show", false)) {
                values.put("app_order", appInfo.getApp_order());
            } else {
                appInfo.setApp_order(Integer.MAX_VALUE - appInfo.getApp_order());
            }
        }


        appInfoToValues(appInfo, values, appIdList);


        try {
            // The returned row id, or -1 on failure, is added to the running code. If an exception
            // is thrown, the code is left unchanged.
            long result = insertRow(appStoreAppListTable, null, values);
            newResultCode += result;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return newResultCode;
    }

    void fillMessageValues(int accountId, ConversationMessage message, ContentValues values) {
        values.put("message_id", message.getMessage_id());
        values.put("conversation_id", message.getConversation_id());
        values.put("current_user_id", message.getCurrent_user_id());
        values.put("sender_id", message.getSender_id());
        values.put("type", message.getType());


        String created = message.getCreated_at();
        // Digits-only values are kept as they are. Any other non-null value is parsed as an
        // ISO-8601 date and stored as its numeric string. Null is stored as null, and an empty
        // string counts as digits-only.
        if (created != null && !TextUtils.isDigitsOnly(created)) {
            created = Long.toString(DateUtils2.parseIso8601Plus8(created));
        }
        values.put("created_at", created);
        values.put("message_type", message.getMessage_type());

        values.put("body_text", message.getBody_text());
        values.put("article_count", message.getArticle_count());
        values.put("articles_json", message.getArticles_json());
        values.put("content_type", message.getContent_type());
        values.put("file_id", message.getFile_id());
        values.put("icon", message.getIcon());
        values.put("name", message.getName());
        values.put("size", message.getSize());
        values.put("duration", message.getDuration());
        values.put("new_flag", message.getNew_flag());
        values.put("download_url", message.getDownload_url());
        values.put("open_preview_url", message.getOpen_preview_url());

        values.put("preview", message.getPreview());
        values.put("preview_url", message.getPreview_url());
        values.put("thumbnail_url", message.getThumbnail_url());

        values.put("system", message.getSystem());
        // Booleans in this table are stored as "true"/"false" text through String.valueOf, inform
        // included.
        values.put("state", String.valueOf(message.getMessageSendState()));
        values.put("local_attach", message.getLocalAttach_json());
        values.put("graph_json", message.getGraph_json());
        values.put("file_upload_start_index", message.getFile_upload_start_index());
        values.put("original_image", String.valueOf(message.isOriginal_image()));
        values.put("owa_url", message.getOwa_url());
        values.put("seq", message.getSeq());
        values.put("account_id", accountId);

        // status is only put for version 0. For other versions the column is left out of values.
        if (message.getVersion() == 0) {
            values.put("status", message.getStatus());
        }

        values.put("unread", String.valueOf(message.isUnread()));
        values.put("mark_read_time", message.getMarkReadTime());
        values.put("is_secret_chat", message.getIs_secret_chat());
        values.put("local_id", message.getLocal_id());

        // A null local thumbnail or original is omitted rather than written as null. The same
        // applies to an empty emoji uuid.
        if (message.getLocalThumbnail() != null) {
            values.put("EXT_2", message.getLocalThumbnail());
        }
        if (message.getLocalOriginal() != null) {
            values.put("EXT_3", message.getLocalOriginal());
        }

        values.put("EXT_5", message.getResolution());
        if (!TextUtils.isEmpty(message.getEmojiUuid())) {
            values.put("emoji_uuid", message.getEmojiUuid());
        }

        // EXT_4 holds the all-read flag as "true"/"false" text.
        values.put("EXT_4", String.valueOf(message.isGroupMessageAllRead()));
        values.put("created_time", message.getCreated_time());
        values.put("at_user_ids", message.getAt_user_ids());

        values.put("message_info", message.getMessage_info());
        values.put("version", message.getVersion());
        values.put("someone_at_me", String.valueOf(message.isSomeoneAtMe()));
        values.put("original_file_id", message.getOriginal_file_id());

        values.put("message_graph_json", message.getGraphMessageJson());

        values.put("reply_to_msg_json", message.getReplyToMsgJson());
        values.put("reply_to_msg_id", message.getReplyToMsgId());
        values.put("reply_messages_count", message.getReplyMessagesCount());
        values.put("root_message_id", message.getRootMessageId());
        values.put("only_reply_message", String.valueOf(message.isOnlyReplyMessage()));

        // When no local sort id exists, one is generated from the message id. In either case the
        // id actually stored is passed to updateLocalIdSeq.
        if (TextUtils.isEmpty(message.getLocalSortId())) {
            String localSortId = SortIdGenerator.getInstance().generate(message.getMessage_id());
            values.put("local_sort_id", localSortId);
            ChatMessageUtils.updateLocalIdSeq(localSortId);
        } else {
            values.put("local_sort_id", message.getLocalSortId());
            ChatMessageUtils.updateLocalIdSeq(message.getLocalSortId());
        }

        values.put("card_id", message.getCardId());

        values.put("forwarded_message_id", message.getForwarded_message_id());

        values.put("inform", String.valueOf(message.isInform()));

        String searchKey = message.getSearchKey() == null ? "" : message.getSearchKey();
        values.put("searchKey", searchKey);

        values.put("allow_notice", String.valueOf(message.isAllow_notice()));
        // A null reference list is stored as "[]", and a null search key or brief as "". The
        // columns are therefore never null from this path.
        String references = message.getReferences() == null ? "[]" : message.getReferences();
        values.put("msgReference", references);
        String brief = message.getBrief() == null ? "" : message.getBrief();
        values.put("brief", brief);
    }

    /**
     * @param table 表名
     * @param nullColumnHack
     * @param values {@link ContentValues}对象
     * @return 替换后的行 ID，数据库不可用时返回 -1
     */
    private long replaceRow(String table, String nullColumnHack, ContentValues values) {
        // This returns -1 when the database is unusable, which is the same value SQLite's replace
        // returns on failure, so callers cannot tell the two cases apart.
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return database.replace(table, nullColumnHack, values);
    }


    private void fillEmojiValues(Emoji emoji, ContentValues values, int accountId) {
        values.put("account_id", accountId);
        //添加uuid
        values.put("uuid", emoji.getUuid());
        values.put("name", emoji.getName());
        // getDescription() must be non-null, or this throws.
        values.put("description_cn", emoji.getDescription().getCn());
        values.put("description_en", emoji.getDescription().getEn());
        values.put("size", emoji.getSize());
        values.put("sha1", emoji.getSha1());
        values.put("height", emoji.getHeight());
        values.put("width", emoji.getWidth());
        values.put("path", emoji.getPath());
        values.put("thumbnail", emoji.getThumbnail());
        values.put("updated_at", emoji.getUpdatedAt());
        values.put("pack_uuid", emoji.getPackUuid());
        values.put("key", emoji.getKey());
        //做为replaceKey跟key同样值
        values.put("replaceKey", emoji.getKey());
        values.put("last_use_time", emoji.getLastUseTime());
    }


    /**
     * For example, ["1","2","3"] gives "1,2,3", and a null or empty list gives "".
     */
    String joinStrings(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list == null || list.isEmpty()) {
            return builder.toString();
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                builder.append(list.get(i));
            } else {
                builder.append(list.get(i));
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private void readEmoji(Emoji emoji, Cursor cursor) {
        emoji.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        emoji.setName(cursor.getString(cursor.getColumnIndex("name")));
        EmojiDescription description = new EmojiDescription();
        description.setCn(cursor.getString(cursor.getColumnIndex("description_cn")));
        description.setEn(cursor.getString(cursor.getColumnIndex("description_en")));
        emoji.setDescription(description);
        emoji.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        emoji.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
        emoji.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        emoji.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        emoji.setPath(cursor.getString(cursor.getColumnIndex("path")));
        emoji.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        emoji.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        emoji.setPackUuid(cursor.getString(cursor.getColumnIndex("pack_uuid")));
        emoji.setKey(cursor.getString(cursor.getColumnIndex("key")));
        emoji.setReplaceKey(cursor.getString(cursor.getColumnIndex("replaceKey")));
        // Long.parseLong throws NumberFormatException for null as well as non-numeric text. Either
        // case becomes -1.
        String temp = cursor.getString(cursor.getColumnIndex("last_use_time"));
        try {
            long last_use_time = Long.parseLong(temp);
            emoji.setLastUseTime(last_use_time);
        } catch (NumberFormatException e) {
            emoji.setLastUseTime(-1);
        }
    }


    /**
     * 获取含有目录的会话列表
     *
     * @param ids 以逗号分隔的当前用户 id 列表
     * @return 含有目录的会话列表
     */
    private List<Conversation> queryCatalogConversations(String ids) {
        // This shares the lock object that guards singleton creation, so this query and the first
        // getInstance call never run at the same time.
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<>();
            Cursor cursor = null;
            try {
                // ids is pasted into the SQL text rather than bound, so it must already be a
                // comma-separated list of numeric ids, such as the output of joinStrings. Rows in
                // state 2 are excluded.
                cursor = rawQuery("SELECT * FROM " + CONVERSATION_LIST_TABLE + " where state <> ? " + " and catalog_id is not null" + " and current_user_id in (" + ids + ") ", new String[]{String.valueOf(2)});
                if (cursor != null) {
                    Conversation conversation;
                    while (cursor.moveToNext()) {
                        conversation = new Conversation();
                        readConversation(conversation, cursor);
                        // catalog_id being non-null is not enough; a conversation is kept only if
                        // its last message also carries a non-empty catalog.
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

    private void fillEmojiGroupValues(EmojiGroup emojiGroup, ContentValues values, int accountId) {
        values.put("account_id", accountId);
        //添加uuid
        values.put("uuid", emojiGroup.getUuid());
        values.put("name", emojiGroup.getName());
        values.put("description", emojiGroup.getDescription());
        values.put("size", emojiGroup.getSize());
        values.put("sha1", emojiGroup.getSha1());
        values.put("type", emojiGroup.getType());
        values.put("path", emojiGroup.getPath());
        values.put("thumbnail", emojiGroup.getThumbnail());
        values.put("surface", emojiGroup.getSurface());
        values.put("advertisement", emojiGroup.getAdvertisement());
        values.put("updated_at", emojiGroup.getUpdatedAt());
        values.put("count", emojiGroup.getCount());
        values.put("last_child_index", emojiGroup.getLastChildIndex());
        values.put("is_last_group", emojiGroup.isLastGroup() ? 1 : 0);
    }

    private void readEmojiGroup(EmojiGroup emojiGroup, Cursor cursor) {
        emojiGroup.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        emojiGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
        emojiGroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        emojiGroup.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        emojiGroup.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
        emojiGroup.setType(cursor.getInt(cursor.getColumnIndex("type")));
        emojiGroup.setPath(cursor.getString(cursor.getColumnIndex("path")));
        emojiGroup.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        emojiGroup.setSurface(cursor.getString(cursor.getColumnIndex("surface")));
        emojiGroup.setAdvertisement(cursor.getString(cursor.getColumnIndex("advertisement")));
        emojiGroup.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        emojiGroup.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        emojiGroup.setLastChildIndex(cursor.getInt(cursor.getColumnIndex("last_child_index")));
        // Only the value 1 means true, which matches the 1/0 written in fillEmojiGroupValues.
        emojiGroup.setLastGroup(cursor.getInt(cursor.getColumnIndex("is_last_group")) == 1 ? true : false);
    }


    private boolean isDatabaseUnavailable() {
        // 数据库文件不存在、未打开或只读时视为不可用
        if (WBSysUtils.checkDBExists("CONVERSATION_CIPHERED.db") == false) {
            return true;
        }
        if (database == null)
            return true;
        if (database.isReadOnly())
            return true;
        return false;
    }

    private void fillChatFileValues(ChatFileWrap wrap, ContentValues values) {
        //network_id网络ID
        values.put("network_id", wrap.getNetwork_id());
        //current_user_id 当前用户ID
        values.put("current_user_id", wrap.getCurrent_user_id());
        //conversation_id会话ID
        values.put("conversation_id", wrap.getConversation_id());
        //message_id消息ID
        values.put("message_id", wrap.getMessage_id());
        //message_status消息状态
        values.put("message_status", wrap.getMessage_status());
        //message_sender_id消息发送者ID
        values.put("message_sender_id", wrap.getMessage_sender_id());
        //消息类型
        values.put("message_type", wrap.getMessage_type());
        //message_local_sort_id本地消息排序ID
        values.put("message_local_sort_id", wrap.getMessage_local_sort_id());
        values.put("message_seq", wrap.getMessage_seq());
        //message_version版本
        values.put("message_version", wrap.getMessage_version());
        //消息创建时间
        values.put("message_create_time", wrap.getMessage_create_time());
        //message_file_id消息附件ID
        values.put("message_file_id", wrap.getMessage_file_id());
        values.put("message_file_origin_id", wrap.getMessage_origin_file_id());
        //download_url //消息附件下载地址
        values.put("download_url", wrap.getDownload_url());
        //preview_url//消息附件预览地址
        values.put("preview_url", wrap.getPreview_url());
        values.put("card_id", wrap.getCard_id());
        values.put("card_version", wrap.getCard_version());
        values.put("card_seq", wrap.getCard_seq());
        values.put("card_content_type", wrap.getCard_content_type());
        values.put("card_component_display", String.valueOf(wrap.isCard_component_display()));
        values.put("card_component_disable", String.valueOf(wrap.isCard_component_disable()));
        values.put("card_component_id", wrap.getCard_component_id());

        //消息中文件的大小
        values.put("file_size", String.valueOf(wrap.getFile_size()));
        //消息中文件名称
        values.put("file_name", wrap.getFile_name());
        //文件类型
        values.put("file_type", wrap.getFile_type());
    }

    void readChatFile(ChatFileWrap chatFileWrap, Cursor cursor) {
        chatFileWrap.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        chatFileWrap.setNetwork_id(cursor.getInt(cursor.getColumnIndex("network_id")));
        chatFileWrap.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        chatFileWrap.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        chatFileWrap.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
        chatFileWrap.setMessage_status(cursor.getInt(cursor.getColumnIndex("message_status")));
        chatFileWrap.setMessage_sender_id(cursor.getInt(cursor.getColumnIndex("message_sender_id")));
        chatFileWrap.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
        chatFileWrap.setMessage_local_sort_id(cursor.getString(cursor.getColumnIndex("message_local_sort_id")));
        chatFileWrap.setMessage_seq(cursor.getInt(cursor.getColumnIndex("message_seq")));
        chatFileWrap.setMessage_version(cursor.getInt(cursor.getColumnIndex("message_version")));
        chatFileWrap.setMessage_create_time(cursor.getLong(cursor.getColumnIndex("message_create_time")));

        //message_file_id消息附件ID

        chatFileWrap.setMessage_file_id(cursor.getInt(cursor.getColumnIndex("message_file_id")));

        //message_file_origin_id 消息原图附件ID
        chatFileWrap.setMessage_origin_file_id(cursor.getInt(cursor.getColumnIndex("message_file_origin_id")));

        //download_url //消息附件下载地址
        chatFileWrap.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
        //preview_url//消息附件预览地址
        chatFileWrap.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));

        //消息卡片id
        chatFileWrap.setCard_id(cursor.getString(cursor.getColumnIndex("card_id")));
        //消息卡片版本
        chatFileWrap.setCard_version(cursor.getInt(cursor.getColumnIndex("card_version")));
        //消息卡片序列
        chatFileWrap.setCard_seq(cursor.getInt(cursor.getColumnIndex("card_seq")));
        //消息卡片类型
        chatFileWrap.setCard_content_type(cursor.getString(cursor.getColumnIndex("card_content_type")));
        //消息卡组件id
        chatFileWrap.setCard_component_id(cursor.getString(cursor.getColumnIndex("card_component_id")));
        //消息卡组件显示隐藏
        String card_component_display = cursor.getString(cursor.getColumnIndex("card_component_display"));
        String card_component_disable = cursor.getString(cursor.getColumnIndex("card_component_disable"));
        // These columns were written as "true"/"false" text. Boolean.parseBoolean turns null or
        // any other text into false.
        chatFileWrap.setCard_component_display(Boolean.parseBoolean(card_component_display));
        chatFileWrap.setCard_component_disable(Boolean.parseBoolean(card_component_disable));

        //消息中文件名称
        chatFileWrap.setFile_name(cursor.getString(cursor.getColumnIndex("file_name")));
        //文件类型
        chatFileWrap.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
        //消息中文件的大小

        chatFileWrap.setFile_size(cursor.getLong(cursor.getColumnIndex("file_size")));
    }

    /**
     * Entries from apiUpdates win. For each one, the entry with the same user id is removed from
     * updates, then all api entries are appended. updates is modified in place and returned.
     */
    private List<MXChatGraphUserAuth> mergeUserAuths(List<MXChatGraphUserAuth> updates, List<MXChatGraphUserAuth> apiUpdates) {
        // If either list is null or empty, the other is returned as it is, possibly null.
        if (apiUpdates == null || apiUpdates.isEmpty()) {
            return updates;
        }
        if (updates == null || updates.isEmpty()) {
            return apiUpdates;
        }

        List<MXChatGraphUserAuth> duplicates = new ArrayList<>();
        for (MXChatGraphUserAuth apiUpdate : apiUpdates) {
            // A null api entry is skipped for matching, but addAll below still appends it.
            if (apiUpdate == null) {
                continue;
            }
            int userId = apiUpdate.getUserId();
            duplicates.add(GraphMessageSender.getInstance().findAuthByUserId(userId, updates));
        }
        updates.removeAll(duplicates);
        updates.addAll(apiUpdates);
        return updates;
    }


	/**
	 * The column set depends on type: 0 writes bundled_install, depth and appsID, and any other
	 * type writes the install and version columns. As a side effect, the category ids of
	 * default-installed apps are appended to the caller's categorysList, each id at most once.
	 */
	private void appInfoToValues(AppInfo appInfo, ContentValues values, List<String> categorysList) {
		values.put("oid", appInfo.getOid());
		values.put("app_id", appInfo.getApp_id());
		values.put("name", appInfo.getName());
		values.put("network_id", appInfo.getNetwork_id());
		values.put("type", appInfo.getType());
		values.put("description", appInfo.getDescription());
		values.put("avatar_url", appInfo.getAvatar_url());
		values.put("current_user_id", appInfo.getCurrent_user_id());
		values.put("app_order", appInfo.getApp_order());
		values.put("auth_enable", appInfo.isAuth_enable());
		values.put("common_use", appInfo.getCommonUse());
		if (appInfo.getType() != 0) {
			values.put("is_default_install", appInfo.isIs_default_install());
			values.put("android_launcher", appInfo.getAndroid_launcher());
			values.put("package_name", appInfo.getPackage_name());
			values.put("upgrade_info_url", appInfo.getUpgrade_info_url());
			values.put("url", appInfo.getUrl());
			values.put("version", appInfo.getVersion());
			values.put("version_code", appInfo.getVersion_code());
			values.put("show_in_flipper", appInfo.getShow_in_flipper());

			values.put("version", appInfo.getVersion());
			values.put("version_code", appInfo.getVersion_code());
			values.put("flipper_avatar_url", appInfo.getFlipper_avatar_url());
			values.put("max_version_fingerprint", appInfo.getMax_version_fingerprint());
			values.put("max_version_size", appInfo.getMax_version_size());
			values.put("hidden", appInfo.isHidden());
			// A null category list leaves "categories" out of values, so an update keeps the
			// stored column. An empty list writes "".
			if (appInfo.getCategories() != null) {
				StringBuilder catSb = new StringBuilder();
				for (int i = 0; i < appInfo.getCategories().size(); i++) {
					String categoryId = appInfo.getCategories().get(i);
					// collect the category ids of default-installed apps
					if (appInfo.isIs_default_install() && !categorysList.contains(categoryId)) {
						categorysList.add(categoryId);
					}
					// Joins without a leading comma, e.g. ["a","b","c"] becomes "a,b,c".
					// readAppInfo splits on ",", so an id containing a comma would not read back
					// as one id.
					if (i == 0) {
						catSb.append(categoryId);
					} else {
						catSb.append(",").append(categoryId);
					}
				}
				values.put("categories", catSb.toString());
			}
			// Stored as the text "true" or "false", which readAppInfo parses back with
			// Boolean.valueOf.
			values.put("intranet_enable", String.valueOf(appInfo.isIntranet_enable()));
			values.put("internet_enable", String.valueOf(appInfo.isInternet_enable()));
		} else {
			values.put("bundled_install", appInfo.isBundled_install());
			values.put("depth", appInfo.getDepth());
			// Same comma join as categories: ["3","7"] is stored as "3,7".
			if (appInfo.getApps() != null) {
				StringBuilder appsSb = new StringBuilder();
				for (int i = 0; i < appInfo.getApps().size(); i++) {
					if (i == 0) {
						appsSb.append(appInfo.getApps().get(i));
					} else {
						appsSb.append(",").append(appInfo.getApps().get(i));
					}
				}
				values.put("appsID", appsSb.toString());
			}
		}
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise the number of rows updated. This lets
	 * callers tell "skipped" apart from "matched nothing" (0).
	 */
	int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (this.isDatabaseUnavailable())
			return -1;
		return database.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * Reads type first because it selects the same branch appInfoToValues used to write the row.
	 */
	void readAppInfo(AppInfo appInfo, Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		appInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		appInfo.setOid(cursor.getInt(cursor.getColumnIndex("oid")));
		appInfo.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
		appInfo.setType(type);
		appInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		appInfo.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		appInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		appInfo.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
		appInfo.setApp_order(cursor.getInt(cursor.getColumnIndex("app_order")));
		appInfo.setNetwork_id(cursor.getInt(cursor.getColumnIndex("network_id")));
		appInfo.setIs_default_install(cursor.getInt(cursor.getColumnIndex("is_default_install")) == 1);
		appInfo.setAuth_enable(cursor.getInt(cursor.getColumnIndex("auth_enable")) == 1);
		appInfo.setCommonUse(cursor.getString(cursor.getColumnIndex("common_use")));
		if (type != 0) {
			appInfo.setAndroid_launcher(cursor.getString(cursor.getColumnIndex("android_launcher")));
			appInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			appInfo.setVersion_code(cursor.getInt(cursor.getColumnIndex("version_code")));
			appInfo.setUpgrade_info_url(cursor.getString(cursor.getColumnIndex("upgrade_info_url")));
			appInfo.setPackage_name(cursor.getString(cursor.getColumnIndex("package_name")));
			appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			appInfo.setShow_in_flipper(cursor.getInt(cursor.getColumnIndex("show_in_flipper")));
			appInfo.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
			appInfo.setFlipper_avatar_url(cursor.getString(cursor.getColumnIndex("flipper_avatar_url")));
			appInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			List<String> list = new ArrayList<String>();
			// A null or empty column leaves the bean's categories unset. String.split drops
			// trailing empty parts, so "a,b," reads as [a, b].
			if (!TextUtils.isEmpty(categories)) {
				if (categories.contains(",")) {
					String[] cats = categories.split(",");
					for (int i = 0; i < cats.length; i++) {
						list.add(cats[i]);
					}
				} else {
					list.add(categories);
				}
				appInfo.setCategories(list);
			}

			appInfo.setMax_version_fingerprint(cursor.getString(cursor.getColumnIndex("max_version_fingerprint")));
			String maxVS = cursor.getString(cursor.getColumnIndex("max_version_size"));
			// Empty text or the literal text "null" leaves the size unset. Any other non-numeric
			// text makes Long.parseLong throw NumberFormatException out of this method.
			if (!TextUtils.isEmpty(maxVS) && !TextUtils.equals("null", maxVS)) {
				appInfo.setMax_version_size(Long.parseLong(maxVS));
			}
			// Boolean.valueOf does not throw. A NULL column gives false, and only "true" in any
			// case gives true. The catch fallback to true applies only when reading the column
			// itself fails.
			try {
				appInfo.setInternet_enable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("internet_enable"))));
			} catch (Exception e) {
				appInfo.setInternet_enable(true);
				MXLog.e("mx_app_warning", e);
			}
			try {
				appInfo.setIntranet_enable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("intranet_enable"))));
			} catch (Exception e) {
				appInfo.setIntranet_enable(true);
				MXLog.e("mx_app_warning", e);
			}
		} else {
			appInfo.setBundled_install((cursor.getInt(cursor.getColumnIndex("bundled_install"))) == 1);
			appInfo.setDepth(cursor.getInt(cursor.getColumnIndex("depth")));
			String appsID = cursor.getString(cursor.getColumnIndex("appsID"));
			List<String> list = new ArrayList<String>();
			// Same split rule as categories: "3,7" becomes [3, 7], and null or "" leaves apps
			// unset.
			if (!TextUtils.isEmpty(appsID)) {
				if (appsID.contains(",")) {
					String[] apps = appsID.split(",");
					for (int i = 0; i < apps.length; i++) {
						list.add(apps[i]);
					}
				} else {
					list.add(appsID);
				}
				appInfo.setApps(list);
			}
		}
	}

	/**
	 * The uid argument fills current_user_id, not a field of cp. EXT_1 carries the title, and
	 * readContact reads it back from there.
	 */
	void contactToValues(ContactPeople cp, ContentValues values, int uid) {
		values.put("current_user_id", uid);
		values.put("person_id", cp.getPerson_id());
		values.put("person_name", cp.getPerson_name());
		values.put("mobile_number", cp.getMobile_number());
		values.put("preferred_mobile", cp.getPreferred_mobile());
		values.put("pinyin", cp.getPinyin());
		values.put("short_pinyin", cp.getShort_pinyin());
		values.put("role_code", cp.getRole_code());
		values.put("avatar_url", cp.getAvatar_urlForDB());
		values.put("department_name", cp.getDept_name());
		values.put("email", cp.getEmail());
		values.put("work_number", cp.getWork_number());
		values.put("call_phones", cp.getCall_phones());
		values.put("login_name", cp.getLogin_name());
		values.put("email_exts", cp.getEmail_exts());
		values.put("permission", cp.getPermission());
		values.put("dept_code", cp.getDept_code());
		values.put("dept_id", cp.getDept_id());
		values.put("EXT_1", cp.getTitle());
		values.put("user_show_json", cp.getUser_show_json());
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise the number of rows deleted.
	 */
	int deleteRows(String tableName, String where, String[] args) {
		if (this.isDatabaseUnavailable())
			return -1;

		return database.delete(tableName, where, args);
	}

	private void readContact(ContactPeople cp, Cursor cursor) {
		cp.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cp.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
		cp.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
		cp.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
		cp.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
		cp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		cp.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
		cp.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
		cp.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		cp.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
		cp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		cp.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
		cp.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
		cp.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
		cp.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
		cp.setPermission(cursor.getInt(cursor.getColumnIndex("permission")));
		cp.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
		cp.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
		cp.setTitle(cursor.getString(cursor.getColumnIndex("EXT_1")));
		cp.setUser_show_json(cursor.getString(cursor.getColumnIndex("user_show_json")));
	}

	/**
	 * fileType and imageType are stored as "true"/"false" text, and readCard parses them back with
	 * Boolean.parseBoolean.
	 */
	private void cardToValues(CardMessageBody cmb, ContentValues values) {
		values.put("id", cmb.getId());
		values.put("card_id", cmb.getCard_id());
		values.put("client_id", cmb.getClientId());
		values.put("title", cmb.getTitle());
		values.put("url", cmb.getUrl());
		values.put("app_url", cmb.getAppUrl());
		values.put("card_type", cmb.getCard_type());
		values.put("callback_url", cmb.getCallback_url());
		values.put("version", cmb.getVersion());
		values.put("account_user_id", cmb.getAccount_user_id());
		values.put("status", cmb.getStatus());
		values.put("clicked_button_id", cmb.getClicked_button_id());
		values.put("seq", cmb.getSeq());
		values.put("content", cmb.getContentJson());
		values.put("button", cmb.getButtonJson());
		values.put("metaJson", cmb.getMetaJson());
		values.put("actionsJson", cmb.getActionsJson());
		values.put("brief", cmb.getBrief());
		values.put("fileType", String.valueOf(cmb.isContainFile()));
		values.put("imageType", String.valueOf(cmb.isContainImage()));
		values.put("delay_update", cmb.getDelayUpdateJson());
	}

	/**
	 * Returns without touching cmb when there is no current user or its identity map is null. The
	 * caller then gets the bean exactly as passed in.
	 */
	private void readCard(CardMessageBody cmb, Cursor cursor) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null)
			return;
		if (account.getIdentityMap() == null)
			return;
		cmb.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cmb.setCard_id(cursor.getString(cursor.getColumnIndex("card_id")));
		cmb.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
		cmb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		cmb.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		cmb.setAppUrl(cursor.getString(cursor.getColumnIndex("app_url")));
		cmb.setCard_type(cursor.getString(cursor.getColumnIndex("card_type")));
		cmb.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		cmb.setCallback_url(cursor.getString(cursor.getColumnIndex("callback_url")));
		cmb.setAccount_user_id(cursor.getInt(cursor.getColumnIndex("account_user_id")));
		cmb.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		cmb.setClicked_button_id(cursor.getString(cursor.getColumnIndex("clicked_button_id")));
		cmb.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
		cmb.setContentJson(cursor.getString(cursor.getColumnIndex("content")));
		cmb.setButtonJson(cursor.getString(cursor.getColumnIndex("button")));
		cmb.setMetaJson(cursor.getString(cursor.getColumnIndex("metaJson")));
		cmb.setActionsJson(cursor.getString(cursor.getColumnIndex("actionsJson")));
		cmb.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
		// parseBoolean gives false for NULL and for any text other than "true" in any case.
		cmb.setContainFile(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("fileType"))));
		cmb.setContainImage(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("imageType"))));
		cmb.setDelayUpdateJson(cursor.getString(cursor.getColumnIndex("delay_update")));
	}

	/**
	 * Writes only this subset of contactToValues. An update built from it leaves permission,
	 * dept_code, dept_id, EXT_1 and user_show_json as stored.
	 */
	private void contactBasicToValues(ContactPeople cp, ContentValues values, int uid) {
		values.put("current_user_id", uid);
		values.put("person_id", cp.getPerson_id());
		values.put("person_name", cp.getPerson_name());
		values.put("mobile_number", cp.getMobile_number());
		values.put("preferred_mobile", cp.getPreferred_mobile());
		values.put("pinyin", cp.getPinyin());
		values.put("short_pinyin", cp.getShort_pinyin());
		values.put("role_code", cp.getRole_code());
		values.put("avatar_url", cp.getAvatar_urlForDB());
		values.put("department_name", cp.getDept_name());
		values.put("email", cp.getEmail());
		values.put("work_number", cp.getWork_number());
		values.put("call_phones", cp.getCall_phones());
		values.put("login_name", cp.getLogin_name());
		values.put("email_exts", cp.getEmail_exts());
	}

	/**
	 * Reads back only the columns contactBasicToValues writes.
	 */
	void readContactBasic(ContactPeople cp, Cursor cursor) {
		cp.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cp.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
		cp.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
		cp.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
		cp.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
		cp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		cp.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
		cp.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
		cp.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		cp.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
		cp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		cp.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
		cp.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
		cp.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
		cp.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
	}

	/**
	 * Flags are stored as "true"/"false" text via String.valueOf. The generic columns hold: EXT_1
	 * someone-at-me, EXT_2 forbid-exit, EXT_3 ornament URL, EXT_5 unread VIP message. A reader
	 * must use the same mapping.
	 */
	void conversationToValues(Conversation conversation, ContentValues values) {
		values.put("conversation_id", conversation.getConversation_id());
		values.put("conversation_name", conversation.getName());
		values.put("creator_id", conversation.getCreator_id());
		values.put("current_user_id", conversation.getCurrent_user_id());
		values.put("feed_id", conversation.getFeed_id());
		values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
		values.put("last_msg_id", conversation.getLast_msg_id());
		values.put("last_msg_system", conversation.getLast_msg_system());
		values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
		values.put("last_msg_type", conversation.getLast_msg_type());
		values.put("last_msg_text", conversation.getLast_msg_text());
		values.put("last_msg_att_id", conversation.getLast_msg_att_id());
		values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
		values.put("last_msg_att_title", conversation.getLast_msg_att_title());
		values.put("last_msg_article_title", conversation.getLast_msg_article_title());
		values.put("ocu_id", conversation.getOcu_id());
		values.put("update_at", conversation.getUpdate_at());
		values.put("msg_count", conversation.getMsg_count());
		values.put("unread_msg_count", conversation.getUnread_messages_count());
		values.put("multi_user", conversation.getMulti_user());
		values.put("type", conversation.getType());
		values.put("web_url", conversation.getWeb_url());
		values.put("api_url", conversation.getApi_url());
		values.put("top_at", conversation.getTop_at());
		values.put("display_order", conversation.getDisplay_order());
		values.put("is_secret_chat", conversation.getIs_secret_chat());
		values.put("is_draft", conversation.getDraft());
		// Only a non-empty graph id is written. A null or "" value leaves the column out, so an
		// update keeps the stored graph_id instead of clearing it.
		if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
			values.put("graph_id", conversation.getGraph_id());
		}
		// Same rule as graph_id: null or "" keeps the stored graph_json.
		if (conversation.getGraph_json() != null && !"".equals(conversation.getGraph_json())) {
			values.put("graph_json", conversation.getGraph_json());
		}
		values.put("last_msg_state", conversation.getLast_msg_state());
		values.put("is_notify", conversation.getNotify());
		values.put("avatar_url", conversation.getAvatar_url());
		values.put("state", conversation.getState());
		values.put("invite_confirm", conversation.getInvite_confirm());
		values.put("only_admin_change_name", conversation.getOnly_admin_change_name());
		values.put("draft_text", conversation.getDraftText());
		// The category id goes into the catalog_id column. Null or "" keeps the stored value.
		if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
			values.put("catalog_id", conversation.getCategory_id());
		}
		values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
		values.put("vip_user_ids", conversation.getVip_ids());
		values.put("message_order", conversation.getMessage_order());
		values.put("custom_key", conversation.getCustom_key());
		values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
		values.put("version", conversation.getVersion());
		values.put("EXT_2", String.valueOf(conversation.isForbid_exit()));
		values.put("fixed", conversation.getFixed());
		values.put("EXT_5", String.valueOf(conversation.isUnreadVipMsg()));
		values.put("last_msg_seq", conversation.getLast_msg_seq());
		values.put("delete_type", conversation.getDelete_type());
		values.put("conv_scene_config", conversation.getConv_scene_configJSON());
		values.put("conversation_open_id", conversation.getConversation_openid());
		values.put("last_read_message_id", conversation.getLast_read_message_id());
		values.put("notice_json", conversation.getNoticeJson());
		values.put("notice_un_read", String.valueOf(conversation.isNoticeUnRead()));
		values.put("admin_user_ids", conversation.getAdmin_user_ids());
		values.put("EXT_3", conversation.getOrnament_url());
		values.put("conv_department", conversation.getConv_departmentJSON());
		values.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
		values.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
		values.put("prohibited", String.valueOf(conversation.isProhibited()));
		values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
		values.put("conv_space", String.valueOf(conversation.isConv_space()));
		values.put("auto_sync", String.valueOf(conversation.isAuto_sync()));
		values.put("relate_dept_space", String.valueOf(conversation.isRelate_dept_space()));
		values.put("large_conv", String.valueOf(conversation.isLarge_conv()));
		values.put("users_changed_at", String.valueOf(conversation.getUsers_changed_at()));
		values.put("only_admin_top_message", String.valueOf(conversation.isOnly_admin_top_message()));
	}

	/**
	 * Silently does nothing when the database is unavailable. Callers get no signal that the
	 * statement was skipped.
	 */
	void execSql(String sql) {
		if (this.isDatabaseUnavailable())
			return;
		database.execSQL(sql);
	}

    /**
     * Fills obj from the current cursor row of the conversation table. The cursor must be
     * positioned on a row. Text flags with no stored value fall back to the defaults below.
     */
    void readConversation(Conversation conversation, Cursor cursor) {

        conversation.setId(cursor.getInt(cursor.getColumnIndex("id")));
        conversation.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        conversation.setName(cursor.getString(cursor.getColumnIndex("conversation_name")));
        conversation.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        conversation.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        conversation.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
        conversation.setInterlocutor_user_ids(cursor.getString(cursor.getColumnIndex("interlocutor_user_ids")));
        conversation.setLast_msg_id(cursor.getInt(cursor.getColumnIndex("last_msg_id")));
        conversation.setLast_msg_system(cursor.getString(cursor.getColumnIndex("last_msg_system")));
        conversation.setLast_msg_sender_id(cursor.getInt(cursor.getColumnIndex("last_msg_sender_id")));
        conversation.setLast_msg_type(cursor.getString(cursor.getColumnIndex("last_msg_type")));

        conversation.setLast_msg_text(cursor.getString(cursor.getColumnIndex("last_msg_text")));
        conversation.setLast_msg_att_id(cursor.getInt(cursor.getColumnIndex("last_msg_att_id")));
        conversation.setLast_msg_att_catalog(cursor.getString(cursor.getColumnIndex("last_msg_att_catalog")));
        conversation.setLast_msg_att_title(cursor.getString(cursor.getColumnIndex("last_msg_att_title")));
        conversation.setLast_msg_article_title(cursor.getString(cursor.getColumnIndex("last_msg_article_title")));

        conversation.setOcu_id(cursor.getInt(cursor.getColumnIndex("ocu_id")));
        conversation.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        conversation.setMsg_count(cursor.getInt(cursor.getColumnIndex("msg_count")));
        conversation.setUnread_messages_count(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));
        conversation.setMulti_user(cursor.getString(cursor.getColumnIndex("multi_user")));
        conversation.setType(cursor.getString(cursor.getColumnIndex("type")));
        conversation.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        conversation.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));
        conversation.setTop_at(cursor.getString(cursor.getColumnIndex("top_at")));
        conversation.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
        conversation.setDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
        conversation.setGraph_id(cursor.getString(cursor.getColumnIndex("graph_id")));
        conversation.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        // Called only after graph_id and graph_json are loaded, so it must stay below them.
        conversation.convertGraphInfo();
        conversation.setLast_msg_state(cursor.getInt(cursor.getColumnIndex("last_msg_state")));
        // A null or empty is_notify is read as "true", so rows that never stored the flag keep
        // notifications on.
        String notify = cursor.getString(cursor.getColumnIndex("is_notify"));
        if (notify == null || "".equals(notify)) {
            notify = "true";
        }
        conversation.setNotify(notify);
        conversation.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        conversation.setState(cursor.getInt(cursor.getColumnIndex("state")));
        conversation.setInvite_confirm(cursor.getString(cursor.getColumnIndex("invite_confirm")));
        conversation.setOnly_admin_change_name(cursor.getString(cursor.getColumnIndex("only_admin_change_name")));
        conversation.setDraftText(cursor.getString(cursor.getColumnIndex("draft_text")));
        conversation.setCategory_id(cursor.getString(cursor.getColumnIndex("catalog_id")));
        conversation.setInterlocutor_user_name(cursor.getString(cursor.getColumnIndex("interlocutor_user_names")));
        conversation.setVip_ids(cursor.getString(cursor.getColumnIndex("vip_user_ids")));
        String message_order = cursor.getString(cursor.getColumnIndex("message_order"));
        // Rows without a stored order fall back to ascending.
        if (message_order == null || "".equals(message_order)) {
            message_order = "asc";
        }
        conversation.setMessage_order(message_order);

        conversation.setCustom_key(cursor.getString(cursor.getColumnIndex("custom_key")));
        // The generic EXT_n columns carry typed fields: EXT_1 someoneAtMe, EXT_2 forbid_exit,
        // EXT_3 ornament URL, EXT_5 unread VIP flag. Boolean.parseBoolean gives false for null or
        // any text other than "true" in any case.
        conversation.setSomeoneAtMe(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_1"))));
        conversation.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        conversation.setForbid_exit(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_2"))));
        conversation.setLast_msg_row_id(cursor.getInt(cursor.getColumnIndex("last_msg_row_id")));
        conversation.setLast_msg_row_local_sort_id(cursor.getString(cursor.getColumnIndex("last_msg_row_local_sort_id")));
        conversation.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));
        conversation.setFixed(cursor.getString(cursor.getColumnIndex("fixed")));
        conversation.setUnreadVipMsg(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_5"))));
        conversation.setLast_msg_seq(cursor.getInt(cursor.getColumnIndex("last_msg_seq")));
        conversation.setDelete_type(cursor.getString(cursor.getColumnIndex("delete_type")));
        conversation.setConv_scene_configJSON(cursor.getString(cursor.getColumnIndex("conv_scene_config")));
        conversation.setConversation_openid(cursor.getString(cursor.getColumnIndex("conversation_open_id")));
        conversation.setLast_read_message_id(cursor.getInt(cursor.getColumnIndex("last_read_message_id")));
        conversation.setNoticeJson(cursor.getString(cursor.getColumnIndex("notice_json")));
        conversation.setNoticeUnRead(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notice_un_read"))));
        conversation.setAdmin_user_ids(cursor.getString(cursor.getColumnIndex("admin_user_ids")));
        conversation.setOrnament_url(cursor.getString(cursor.getColumnIndex("EXT_3")));
        conversation.setConv_departmentJSON(cursor.getString(cursor.getColumnIndex("conv_department")));
        conversation.setDept_guest_user_ids(cursor.getString(cursor.getColumnIndex("dept_guest_user_ids")));
        String is_dept_conv = cursor.getString(cursor.getColumnIndex("is_dept_conv"));
        // Null or empty is stored as false. Any value other than "true" (ignoring case) also reads
        // as false.
        if (TextUtils.isEmpty(is_dept_conv)) {
            conversation.setIs_dept_conv(false);
        } else {
            try {
                conversation.setIs_dept_conv(Boolean.parseBoolean(is_dept_conv));
            } catch (Exception e) {
            }
        }
        conversation.setProhibitedUserIds(cursor.getString(cursor.getColumnIndex("prohibited_user_ids")));
        String prohibited = cursor.getString(cursor.getColumnIndex("prohibited"));
        if (TextUtils.isEmpty(prohibited)) {
            conversation.setProhibited(false);
        } else {
            try {
                conversation.setProhibited(Boolean.parseBoolean(prohibited));
            } catch (Exception e) {
            }
        }
        String conv_space = cursor.getString(cursor.getColumnIndex("conv_space"));
        if (TextUtils.isEmpty(conv_space)) {
            conversation.setConv_space(false);
        } else {
            try {
                conversation.setConv_space(Boolean.parseBoolean(conv_space));
            } catch (Exception e) {
            }
        }
        String auto_sync = cursor.getString(cursor.getColumnIndex("auto_sync"));
        if (TextUtils.isEmpty(auto_sync)) {
            conversation.setAuto_sync(false);
        } else {
            try {
                conversation.setAuto_sync(Boolean.parseBoolean(auto_sync));
            } catch (Exception e) {
            }
        }
        conversation.setDeleteAt(cursor.getLong(cursor.getColumnIndex("deleteAt")));

        String relate_dept_space = cursor.getString(cursor.getColumnIndex("relate_dept_space"));
        if (TextUtils.isEmpty(relate_dept_space)) {
            conversation.setRelate_dept_space(false);
        } else {
            try {
                conversation.setRelate_dept_space(Boolean.parseBoolean(relate_dept_space));
            } catch (Exception e) {
            }
        }

        String large_conv = cursor.getString(cursor.getColumnIndex("large_conv"));
        if (TextUtils.isEmpty(large_conv)) {
            conversation.setLarge_conv(false);
        } else {
            try {
                conversation.setLarge_conv(Boolean.parseBoolean(large_conv));
            } catch (Exception e) {
            }
        }

        conversation.setUsers_changed_at(cursor.getString(cursor.getColumnIndex("users_changed_at")));

        try {
            // Looked up by index first so that a cursor without this column leaves the field as it
            // was instead of failing the whole read.
            int columnIndex = cursor.getColumnIndex("local_avatar_url");
            if (columnIndex != -1) {
                conversation.setLocalAvatarUrl(cursor.getString(columnIndex));
            }
        } catch (Exception e) {
        }

        try {
            int columnIndex = cursor.getColumnIndex("local_avatar_url_expired");
            if (columnIndex != -1) {
                conversation.setLocalAvatarUrlExpired(cursor.getLong(columnIndex));
            }
        } catch (Exception e) {
        }

        // s starts as null, so if the remark column cannot be read, the remark is explicitly
        // cleared. It never keeps a value from an earlier use of obj.
        String s = null;
        try {
            s = cursor.getString(cursor.getColumnIndex("conversation_remark"));
        } catch (Exception e) {
        }

        conversation.setConversation_remark(s);

        conversation.setWaterline(cursor.getLong(cursor.getColumnIndex("waterline")));

        String only_admin_top_message = cursor.getString(cursor.getColumnIndex("only_admin_top_message"));
        if (TextUtils.isEmpty(only_admin_top_message)) {
            conversation.setOnly_admin_top_message(false);
        } else {
            try {
                conversation.setOnly_admin_top_message(Boolean.parseBoolean(only_admin_top_message));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills msg from the current cursor row. The cursor must already be positioned on a row and
     * must come from the message table, since every column except the guarded ones is looked up by
     * name.
     */
    void readMessage(ConversationMessage msg, Cursor cursor) {
        msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        msg.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
        msg.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));

        int currentUserId = cursor.getInt(cursor.getColumnIndex("current_user_id"));
        msg.setCurrent_user_id(currentUserId);

        // The cached current user may be null, or have no identity map, in which case network_id
        // is not set at all.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getIdentityMap() != null) {
            // network_id is taken from the current user's identity whose id equals this row's
            // current_user_id. If no identity matches, network_id is left untouched; if several
            // match, the last one iterated wins.
            Iterator iter = userAccount.getIdentityMap()
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                UserIdentity userIdentity = (UserIdentity) entry.getValue();
                if (userIdentity != null && userIdentity.getId() == currentUserId) {
                    msg.setNetwork_id(userIdentity.getNetwork_id());
                }
            }
        }

        msg.setSender_id(cursor.getInt(cursor.getColumnIndex("sender_id")));
        msg.setType(cursor.getString(cursor.getColumnIndex("type")));
        String created_at = cursor.getString(cursor.getColumnIndex("created_at"));
        // Values that already consist only of digits are kept as they are, and an empty string
        // also passes TextUtils.isDigitsOnly, so it stays empty. Any other text is parsed with
        // DateUtils2.parseIso8601Plus8 and stored back as a decimal string, so every caller gets
        // one numeric form whatever format the row holds.
        if (created_at != null && !TextUtils.isDigitsOnly(created_at)) {
            created_at = Long.toString(DateUtils2.parseIso8601Plus8(created_at));
        }
        msg.setCreated_at(created_at);
        msg.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
        msg.setBody_text(cursor.getString(cursor.getColumnIndex("body_text")));
        msg.setArticle_count(cursor.getInt(cursor.getColumnIndex("article_count")));
        msg.setArticles_json(cursor.getString(cursor.getColumnIndex("articles_json")));
        msg.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
        msg.setFile_id(cursor.getInt(cursor.getColumnIndex("file_id")));
        msg.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        msg.setName(cursor.getString(cursor.getColumnIndex("name")));
        msg.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        msg.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        msg.setNew_flag(cursor.getString(cursor.getColumnIndex("new_flag")));
        msg.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
        msg.setOpen_preview_url(cursor.getString(cursor.getColumnIndex("open_preview_url")));
        msg.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
        msg.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
        msg.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        msg.setSystem(cursor.getString(cursor.getColumnIndex("system")));
        String state = cursor.getString(cursor.getColumnIndex("state"));
        // The literal text "null" is treated like a missing value. A non-numeric state is ignored
        // and leaves the send state unchanged rather than failing the read.
        if (state != null && !"".equals(state) && !"null".equals(state)) {

            try {
                int msgSentState = Integer.parseInt(state);
                msg.setMessageSendState(msgSentState);

            } catch (NumberFormatException e) {
            }
        }
        msg.setLocalAttach_json(cursor.getString(cursor.getColumnIndex("local_attach")));
        // These conversions run after articles_json and local_attach are set above, so they must
        // stay below those lines.
        msg.convertArticleList();
        msg.convertUploadFiles();
        msg.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        msg.setFile_upload_start_index(cursor.getLong(cursor.getColumnIndex("file_upload_start_index")));
        String original_image = cursor.getString(cursor.getColumnIndex("original_image"));
        // Only the exact, case-sensitive string "true" gives true here. The Boolean.parseBoolean
        // flags elsewhere also accept other cases such as "TRUE".
        if (TextUtils.isEmpty(original_image) || (!original_image.equals("true"))) {
            msg.setOriginal_image(false);
        } else {
            msg.setOriginal_image(true);
        }
        msg.convertShareGraph();
        msg.convertPluginInfo();
        msg.setOwa_url(cursor.getString(cursor.getColumnIndex("owa_url")));
        msg.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
        msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        msg.setAccount_id(cursor.getInt(cursor.getColumnIndex("account_id")));
        String unread = cursor.getString(cursor.getColumnIndex("unread"));
        // Same exact "true" match as original_image. Null, empty or any other text means read.
        if (TextUtils.isEmpty(unread) || (!unread.equals("true"))) {
            msg.setUnread(false);

        } else {
            msg.setUnread(true);
        }
        msg.setMarkReadTime(cursor.getLong(cursor.getColumnIndex("mark_read_time")));
        msg.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));
        msg.setLocal_id(cursor.getString(cursor.getColumnIndex("local_id")));
        msg.setLocalThumbnail(cursor.getString(cursor.getColumnIndex("EXT_2")));
        msg.setLocalOriginal(cursor.getString(cursor.getColumnIndex("EXT_3")));
        msg.setResolution(cursor.getString(cursor.getColumnIndex("EXT_5")));
        msg.setEmojiUuid(cursor.getString(cursor.getColumnIndex("emoji_uuid")));
        // Unlike the other flags, an empty or null EXT_4 means the group message counts as all
        // read.
        String groupMessageAllRead = cursor.getString(cursor.getColumnIndex("EXT_4"));
        if (!TextUtils.isEmpty(groupMessageAllRead)) {
            msg.setGroupMessageAllRead(Boolean.parseBoolean(groupMessageAllRead));
        } else {
            msg.setGroupMessageAllRead(true);
        }

        msg.setCreated_time(cursor.getLong(cursor.getColumnIndex("created_time")));

        msg.setAt_user_ids(cursor.getString(cursor.getColumnIndex("at_user_ids")));
        msg.setMessage_info(cursor.getString(cursor.getColumnIndex("message_info")));
        msg.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

        msg.setContentHeight(cursor.getString(cursor.getColumnIndex("EXT_6")));
        // An empty someone_at_me value reads as false.
        String someoneAtMe = cursor.getString(cursor.getColumnIndex("someone_at_me"));
        if (!TextUtils.isEmpty(someoneAtMe)) {
            msg.setSomeoneAtMe(Boolean.parseBoolean(someoneAtMe));
        } else {
            msg.setSomeoneAtMe(false);
        }

        msg.setOriginal_file_id(cursor.getInt(cursor.getColumnIndex("original_file_id")));
        msg.setGraphMessageJson(cursor.getString(cursor.getColumnIndex("message_graph_json")));
        msg.setReplyToMsgJson(cursor.getString(cursor.getColumnIndex("reply_to_msg_json")));
        msg.setReplyToMsgId(cursor.getInt(cursor.getColumnIndex("reply_to_msg_id")));
        msg.setLocalSortId(cursor.getString(cursor.getColumnIndex("local_sort_id")));
        msg.setReplyMessagesCount(cursor.getInt(cursor.getColumnIndex("reply_messages_count")));
        msg.setRootMessageId(cursor.getInt(cursor.getColumnIndex("root_message_id")));
        // A missing only_reply_message value reads as false.
        String onlyReplyMessage = cursor.getString(cursor.getColumnIndex("only_reply_message"));
        if (!TextUtils.isEmpty(onlyReplyMessage)) {
            msg.setOnlyReplyMessage(Boolean.parseBoolean(onlyReplyMessage));
        } else {
            msg.setOnlyReplyMessage(false);
        }

        msg.setCardId(cursor.getString(cursor.getColumnIndex("card_id")));
        msg.setForwarded_message_id(cursor.getInt(cursor.getColumnIndex("forwarded_message_id")));

        String inform = cursor.getString(cursor.getColumnIndex("inform"));
        // An empty inform value skips the setter entirely, so the object keeps whatever inform
        // value it already had.
        if (!TextUtils.isEmpty(inform)) {
            msg.setInform(Boolean.parseBoolean(inform));
        }

        msg.setSearchKey(cursor.getString(cursor.getColumnIndex("searchKey")));

        String allowNotice = cursor.getString(cursor.getColumnIndex("allow_notice"));
        // A missing allow_notice value reads as false.
        if (!TextUtils.isEmpty(allowNotice)) {
            msg.setAllow_notice(Boolean.parseBoolean(allowNotice));
        } else {
            msg.setAllow_notice(false);
        }

        msg.setBrief(cursor.getString(cursor.getColumnIndex("brief")));

        msg.setReferences(cursor.getString(cursor.getColumnIndex("msgReference")));
    }

    /**
     * followed_by_current is stored as the text "true" or "false" so that readOcuOwner can restore
     * it with Boolean.parseBoolean.
     */
    private void writeOcuOwner(ConversationOCUOwner owner, ContentValues values) {
        values.put("current_user_id", owner.getCurrent_user_id());
        values.put("public_person_id", owner.getPublic_person_id());
        values.put("person_name", owner.getPerson_name());
        values.put("role_code", owner.getRole_code());
        values.put("avatar_url", owner.getAvatar_urlForDB());
        values.put("signature", owner.getSignature());
        values.put("ocu_json", owner.getOcuID());
        values.put("display_order", owner.getDisplayOrder());
        values.put("ocu_type", owner.getOcuType());
        values.put("followed_by_current", String.valueOf(owner.isFollowed_by_current()));
        values.put("sys_type", owner.getSys_type());
    }

    void readOcuOwner(ConversationOCUOwner owner, Cursor cursor) {
        owner.setId(cursor.getInt(cursor.getColumnIndex("id")));
        owner.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        owner.setPublic_person_id(cursor.getInt(cursor.getColumnIndex("public_person_id")));
        owner.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        owner.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        owner.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        owner.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        owner.setOcuID(cursor.getString(cursor.getColumnIndex("ocu_json")));
        owner.setDisplayOrder(cursor.getString(cursor.getColumnIndex("display_order")));
        owner.setOcuType(cursor.getString(cursor.getColumnIndex("ocu_type")));
        // Reads back the text written by writeOcuOwner; null or any other text gives false.
        owner.setFollowed_by_current(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("followed_by_current"))));
        owner.setSys_type(cursor.getInt(cursor.getColumnIndex("sys_type")));
    }

    /**
     * Returns -1 both when the database is unavailable and when SQLiteDatabase.insert fails, so
     * callers cannot tell the two cases apart.
     */
    long insertRow(String tableName, String index, ContentValues values) {
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return database.insert(tableName, index, values);
    }

    private void writeReplyMessage(ConversationReplyMessage reply, ContentValues values) {
        values.put("current_user_id", reply.getCurrent_user_id());
        values.put("node_message_id", reply.getNode_message_id());
        values.put("parent_message_id", reply.getParent_message_id());
    }

    /**
     * Creates the shared helper and database on first use and keeps them in the static fields for
     * all instances. Returns null when the database cannot be opened, so every caller must check
     * the cursor for null.
     */
    Cursor rawQuery(String sql, String[] params) {

        if (dbHelper == null) {
            dbHelper = new ConversationDbAccess(context);
        }

        if (database == null) {
            database = dbHelper.getDatabase(context);
        }
        if (database == null) {
            return null;
        }
        return database.rawQuery(sql, params);
    }

    /**
     * The contact's e-mail goes into the "address" column, and readContact reads it back from
     * there. The two methods must keep the same column names.
     */
    private void writeContact(MailContact contact, ContentValues values) {
        values.put("name", contact.getName());
        values.put("address", contact.getEmail());
        values.put("user_id", contact.getUser_id());
        values.put("user_avatar", contact.getUser_avatar());
        values.put("type", contact.getType());
        values.put("update_at", contact.getUpdate_at());
        values.put("current_user_id", contact.getCurrent_user_id());

    }

    private void readContact(MailContact contact, Cursor cursor) {
        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setEmail(cursor.getString(cursor.getColumnIndex("address")));
        contact.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        contact.setType(cursor.getString(cursor.getColumnIndex("type")));
        contact.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        contact.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));

    }

    /**
     * Unlike rawQuery and insertRow, this neither opens the database nor checks it, so the
     * database must already be open before this is called.
     */
    private void execSql(String sql, Object[] params) {
        database.execSQL(sql, params);
    }

    /**
     * 删除消息标志
     */
    public int getMessageMarker(int currentUserId, int messageId) {
        // Despite the name, this deletes every message_marker_list row matching both the user id
        // and the message id, and returns what deleteRows returns. It holds lock so it does not
        // overlap other code synchronized on the same object.
        synchronized (lock) {
            return deleteRows("message_marker_list", "current_user_id = ? and message_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(messageId)});
        }
    }

    /**
     * An empty local id returns false without querying.
     */
    public boolean hasCardMessage(String localId, String accountUserId) {
        boolean exists = false;
        synchronized (lock) {
            if (!TextUtils.isEmpty(localId)) {
                Cursor cursor = null;
                try {
                    cursor = rawQuery("SELECT count(0) FROM card_message_list where local_id = ? and account_user_id = ?", new String[]{localId, accountUserId});
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        exists = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return exists;
    }

    public List<ConversationMessage> queryMessagesFromSortId(int conversationId, int currentUserId, String localSortId) {
        List<ConversationMessage> messages;
        synchronized (lock) {
            messages = new ArrayList();
            Cursor cursor = null;
            try {
                // Keeps messages from local_sort_id onward, excluding status 4 and rows flagged
                // only_reply_message = "true". created_at breaks ties between equal sort ids.
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and local_sort_id >= ?  and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id ASC, created_at ASC", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), localSortId, String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), String.valueOf(true)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    /**
     * Synchronized on this instance, not on lock, so it does not wait for the other queries.
     * Scoped to the current account, and any error is logged and reported as false.
     */
    public synchronized boolean hasEmojiGroup(String groupUuid) {
        int accountId = AccountManager.getAccountId();
        try (Cursor cursor = rawQuery("SELECT uuid FROM emoji_group_list WHERE account_id=? AND uuid=?", new String[]{Integer.toString(accountId), groupUuid})) {
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable t) {
            MXLog.log("emoji", "hasEmojiGroup error {}", t);
            return false;
        }
    }

    public List<ConversationMessage> queryMessagesByType(int currentUserId, String messageType) {
        List<ConversationMessage> messages;
        synchronized (lock) {
            messages = new ArrayList();
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM message_list where current_user_id = ? and message_type = ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id ASC, created_at ASC , local_sort_id ASC", new String[]{String.valueOf(currentUserId), messageType, String.valueOf(true)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    public int updateRelateDeptSpace(Conversation conversation) {
        int rows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            // Stored as text, like the other boolean columns.
            contentValues.put("relate_dept_space", String.valueOf(conversation.isRelate_dept_space()));
            rows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
        return rows;
    }

    public int deleteVipContact(int currentUserId, int personId) {
        int rows;
        synchronized (lock) {
            rows = deleteRows("vip_contact_list", "current_user_id = ? and person_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(personId)});
        }
        return rows;
    }

    public List<ChatFileWrap> queryChatFilesByName(int currentUserId, String keyword, int pageSize, int offset) {
        List<ChatFileWrap> files = new ArrayList();
        Cursor cursor = null;
        try {
            // Paged: pageSize rows from the row offset. With pageSize=20 and offset=40, the third
            // page of 20 is returned. The name is matched as a substring, so % or _ inside keyword act
            // as wildcards.
            cursor = rawQuery("SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and card_component_display = ? and file_name like ? ORDER BY message_create_time DESC LIMIT ? offset ?", new String[]{String.valueOf(currentUserId), String.valueOf(0), String.valueOf(true), "%" + keyword + "%", String.valueOf(pageSize), String.valueOf(offset)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    readChatFile(chatFileWrap, cursor);
                    files.add(chatFileWrap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Builds the share-link search from optional filters. -1 disables the sender and time filters,
     * and a blank keyword disables the text filter. Secret-chat messages are always excluded and
     * results come newest first.
     */
    public List<ConversationMessage> searchShareLinks(int conversationId, int currentUserId, String keyword, int senderId, long startTime, long endTime) {
        List<ConversationMessage> messages;
        synchronized (lock) {
            messages = new ArrayList();
            Cursor cursor = null;
            try {
                List selectionArgs = new ArrayList();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT * FROM message_list ");
                stringBuilder.append(" where conversation_id = ? ");
                selectionArgs.add(String.valueOf(conversationId));
                stringBuilder.append(" and current_user_id = ? ");
                selectionArgs.add(String.valueOf(currentUserId));
                stringBuilder.append(" and status <> ? ");
                selectionArgs.add(String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED));
                stringBuilder.append(" and message_type = ? ");
                selectionArgs.add("share_link");
                // The keyword is trimmed before wrapping, so "  pdf " matches "%pdf%".
                if (keyword != null && !keyword.trim().isEmpty()) {
                    stringBuilder.append(" and searchKey like ? ");
                    selectionArgs.add("%" + keyword.trim() + "%");
                }
                if (senderId != -1) {
                    stringBuilder.append(" and  sender_id = ? ");
                    selectionArgs.add(String.valueOf(senderId));
                }
                // The time filter applies only when both bounds are set and startTime < endTime. Both ends are
                // exclusive: with startTime=100 and endTime=200, created_at 101 through 199 match. If startTime >= endTime,
                // no time filter is applied at all.
                if (!(startTime == -1 || endTime == -1 || startTime >= endTime)) {
                    stringBuilder.append(" and  created_at > ? and created_at < ? ");
                    selectionArgs.add(String.valueOf(startTime));
                    selectionArgs.add(String.valueOf(endTime));
                }
                // Starts without a space, so it relies on every earlier fragment ending in a
                // space.
                stringBuilder.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY created_at DESC ");
                cursor = rawQuery(stringBuilder.toString(), (String[]) selectionArgs.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    public int getLastMessageSeq(int accountId) {
        List messages = new ArrayList();
        int seq = -1;
        Cursor cursor = null;
        try {
            // With LIMIT 1 the list holds at most one message. Returns -1 when no message matches.
            cursor = rawQuery("SELECT * FROM message_list WHERE state = ?  and account_id = ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0), String.valueOf(accountId), String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage conversationMessage = new ConversationMessage();
                    readMessage(conversationMessage, cursor);
                    messages.add(conversationMessage);
                }
                if (!messages.isEmpty()) {
                    ConversationMessage lastMessage = (ConversationMessage) messages.get(0);
                    seq = lastMessage.getSeq();
                    MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getBody_text:" + lastMessage.getBody_text());
                    MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + lastMessage.getMessage_id());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seq;
    }

    /**
     * On error the failure is logged and the rows read before it are still returned.
     */
    public List<Emoji> queryEmojisByGroup(String groupUuid, int accountId) {
        List<Emoji> emojis;
        synchronized (lock) {
            emojis = new ArrayList();
            try (Cursor cursor = rawQuery("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id ASC", new String[]{String.valueOf(accountId), groupUuid})) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Emoji emoji = new Emoji();
                        readEmoji(emoji, cursor);
                        emojis.add(emoji);
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiListByGroupUuid() error {}", e);
            }
        }
        return emojis;
    }

    /**
     * "Latest" means highest id, not newest created_at. Returns null when the user has no notice
     * message.
     */
    public ConversationMessage queryLatestNoticeMessage(int currentUserId) {
        synchronized (lock) {
            ConversationMessage conversationMessage = null;
            Cursor cursor = null;
            try {
                cursor = rawQuery("SELECT * FROM message_list where current_user_id = ? and allow_notice = 'true' ORDER BY id DESC limit 1", new String[]{String.valueOf(currentUserId)});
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
     * Removes every emoji group of the current account except those of type keptType. Errors are only
     * logged.
     */
    public int deleteEmojiGroups(int keptType) {
        try {
            deleteRows("emoji_group_list", "account_id=? AND type <> ?", new String[]{Integer.toString(AccountManager.getAccountId()), String.valueOf(keptType)});
        } catch (Throwable t) {
            MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", t);
        }
        return -1;
    }

    public List<ChatFileWrap> queryChatFilesInConversation(int currentUserId, String conversationId, String keyword) {
        List<ChatFileWrap> files = new ArrayList();
        Cursor cursor = null;
        try {
            // Same substring match as the paged search, limited to one conversation and unpaged.
            cursor = rawQuery("SELECT * FROM chat_file_record_list where (current_user_id = ? and conversation_id = ? and message_status = ? and card_component_display = ? and file_name like ?) ORDER BY message_local_sort_id DESC", new String[]{String.valueOf(currentUserId), conversationId, String.valueOf(0), String.valueOf(true), "%" + keyword + "%"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    readChatFile(chatFileWrap, cursor);
                    files.add(chatFileWrap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Upserts each non-null app by (user, conversation, id). Null entries are skipped. The
     * returned value is the row id or update count from the last app written, not a total; an
     * empty list returns 0.
     */
    public int saveQuickApps(int currentUserId, int conversationId, List<MXChatQuickApp> list) {
        int result = 0;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            for (int index = 0; index < list.size(); index++) {
                MXChatQuickApp quickApp = list.get(index);
                if (quickApp != null) {
                    Cursor cursor = rawQuery("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId), String.valueOf(quickApp.getId())});
                    // The cursor is closed in both branches before the write, so no read cursor
                    // stays open during the insert or update.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        fillQuickAppValues(currentUserId, conversationId, quickApp, contentValues);
                        // A failed insert is swallowed and leaves result at its previous value.
                        try {
                            result = (int) insertRow("chat_quick_plugin_list", null, contentValues);
                        } catch (Exception e) {
                        }
                    } else {
                        cursor.close();
                        fillQuickAppValues(currentUserId, conversationId, quickApp, contentValues);
                        result = updateRows("chat_quick_plugin_list", contentValues, "current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId), String.valueOf(quickApp.getId())});
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches text and notice messages by substring and excludes revoked, reply-only and
     * secret-chat rows. The newest limit results come first.
     */
    public List<ConversationMessage> searchTextMessages(int currentUserId, String keyword, int limit) {
        List<ConversationMessage> messages;
        synchronized (lock) {
            messages = new ArrayList();
            Cursor cursor = rawQuery("SELECT * FROM message_list where current_user_id = ? and (message_type = ? OR message_type = ?) and body_text like ? and message_type <> ? and (only_reply_message IS NULL or only_reply_message != ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(currentUserId), "text_message", "notice_message", "%" + keyword + "%", "revoked_message", String.valueOf(true), String.valueOf(limit)});
            try {
                while (cursor != null && cursor.moveToNext()) {
                    ConversationMessage conversationMessage = new ConversationMessage();
                    readMessage(conversationMessage, cursor);
                    messages.add(conversationMessage);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    public int deleteMessage(int messageId, int currentUserId) {
        int rows;
        synchronized (lock) {
            rows = deleteRows("message_list", "message_id = ? and current_user_id = ?", new String[]{String.valueOf(messageId), String.valueOf(currentUserId)});
        }
        return rows;
    }

    /**
     * Returns the inserted row id narrowed to int.
     */
    public int insertMessageMarker(int currentUserId, int messageId) {
        int rowId;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_id", Integer.valueOf(messageId));
            contentValues.put("current_user_id", Integer.valueOf(currentUserId));
            rowId = (int) insertRow("message_marker_list", null, contentValues);
        }
        return rowId;
    }

    /**
     * Returns null when no row matches.
     */
    public ConversationOCUOwner queryOcuOwner2(int publicPersonId, int currentUserId) {
        Cursor cursor = null;
        ConversationOCUOwner conversationOCUOwner = null;
        try {
            cursor = rawQuery("SELECT * FROM ocu_info_list where current_user_id = ? and ocu_json = ?", new String[]{String.valueOf(currentUserId), String.valueOf(publicPersonId)});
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

    public int updateChatFileStatus(int currentUserId, int messageId, int status) {
        int rows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_status", Integer.valueOf(status));
            rows = updateRows("chat_file_record_list", contentValues, "current_user_id = ? and message_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(messageId)});
        }
        return rows;
    }

    /**
     * Splits a comma list of oids into one bound placeholder per oid, so values never enter the
     * SQL text. Quotes are stripped, so "'7', '3'" becomes "?,?" with args [currentUserId, "7", "3"]. An empty
     * builder still splits into one empty element and binds one empty placeholder.
     */
    public List<AppInfo> queryAppsByOids(int currentUserId, StringBuilder oids) {
        List<AppInfo> apps;
        synchronized (lock) {
            apps = new ArrayList();
            Cursor cursor = null;
            try {
                List<String> selectionArgs = new ArrayList<>();
                selectionArgs.add(String.valueOf(currentUserId));
                StringBuilder placeholders = new StringBuilder();
                for (String oid : oids.toString().split(",")) {
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    selectionArgs.add(oid.trim().replace("'", "").replace("\"", ""));
                }
                cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and oid in (" + placeholders + ") ORDER BY app_order ASC", selectionArgs.toArray(new String[0]));
                if (cursor != null) {
                    // Keyed by String.valueOf(oid) to match the request strings. A later row with
                    // the same oid replaces an earlier one.
                    Map appsByOid = new HashMap();
                    while (cursor.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        readAppInfo(appInfo, cursor);
                        if (!TextUtils.isEmpty(String.valueOf(appInfo.getOid()))) {
                            appsByOid.put(String.valueOf(appInfo.getOid()), appInfo);
                        }
                    }
                    // keep the order in which the oids were requested
                    for (String oid : oids.toString().split(",")) {
                        AppInfo app = (AppInfo) appsByOid.get(oid.trim().replace("'", "").replace("\"", ""));
                        if (app != null) {
                            apps.add(app);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return apps;
    }

    public int updateNoticeUnread(int conversationId, int currentUserId, boolean unread) {
        int rows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("notice_un_read", String.valueOf(unread));
            rows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
        return rows;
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
                    String messageInfoJson = cursor.getString(cursor.getColumnIndex("message_info"));
                    try {
                        lastMessageInfo = JSON.parseObject(messageInfoJson, LastCardFAQMessageInfo.LastMessageInfo.class);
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
    public int updateArticleAction(int currentUserId, int messageId, String action) {
        int rows;
        synchronized (lock) {
            JSONArray articles = JSON.parseArray(getLatestMessage(String.valueOf(messageId), currentUserId).getArticles_json());
            articles.getJSONObject(0).put("action", action);
            ContentValues contentValues = new ContentValues();
            contentValues.put("articles_json", articles.toString());
            rows = updateRows("message_list", contentValues, "message_id = ?", new String[]{String.valueOf(messageId)});
        }
        return rows;
    }

    public int updateRootMessageId(int messageId, int rootMessageId, int accountId) {
        int rows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("root_message_id", Integer.valueOf(rootMessageId));
            rows = updateRows("message_list", contentValues, "message_id = ? and account_id = ?", new String[]{String.valueOf(messageId), String.valueOf(accountId)});
        }
        return rows;
    }

    public int updateConversationMembers(Conversation conversation) {
        int rows;
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
            contentValues.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
            contentValues.put("vip_user_ids", conversation.getVip_ids());
            contentValues.put("admin_user_ids", conversation.getAdmin_user_ids());
            contentValues.put("prohibited_user_ids", conversation.getProhibitedUserIds());
            rows = updateRows("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
        return rows;
    }

    /**
     * Deletes each non-null app individually. The result is the count from the last delete, not a
     * sum; an empty list returns 0.
     */
    public int deleteQuickApps(int currentUserId, int conversationId, List<MXChatQuickApp> list) {
        int result = 0;
        synchronized (lock) {
            int index = 0;
            while (index < list.size()) {
                MXChatQuickApp quickApp = list.get(index);
                if (quickApp != null) {
                    result = deleteRows("chat_quick_plugin_list", "current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId), String.valueOf(quickApp.getId())});
                }
                index++;
            }
        }
        return result;
    }

    public List<ConversationMessage> queryMessagesInTimeRange(long startTime, long endTime, int currentUserId, int conversationId) {
        List<ConversationMessage> messages;
        synchronized (lock) {
            messages = new ArrayList();
            Cursor cursor = null;
            try {
                // The inner ORDER BY has no LIMIT, so it does not change which rows come back; the
                // outer clause alone makes the result ascending by local_sort_id. The range is
                // half-open, [startTime, endTime).
                cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where created_at >= ? and created_at < ? and current_user_id = ? and conversation_id = ? ORDER BY local_sort_id DESC) ORDER BY local_sort_id ASC", new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(currentUserId), String.valueOf(conversationId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readMessage(conversationMessage, cursor);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }


    public int deleteMissingMessages(int account_user_id, int[] seqs) {
        synchronized (lock) {
            int ic = 0;
            // A null array deletes nothing and returns 0.
            if (seqs == null) {
                return 0;
            }
            for (int seq : seqs) {
                // One delete runs per sequence number, each limited to this account.
                String[] selectionArgs = {String.valueOf(account_user_id), String.valueOf(seq)};
                ic = deleteRows("missing_message", "account_id = ? and seq = ?", selectionArgs);
            }
            return ic;

        }
    }

    public void deleteConversationsByCustomKey(String customKey) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM conversation_list where custom_key like ?";
                // The trailing "%" makes this a prefix match: key "ab" also matches "abc". A "%"
                // or "_" inside the key acts as a wildcard too.
                cursor = this.rawQuery(sql, new String[]{customKey + "%"});

                // Each matching conversation is deleted by its id, one row at a time.
                while (cursor.moveToNext()) {
                    int conversationId = cursor.getInt(cursor.getColumnIndex("conversation_id"));
                    this.deleteRows("conversation_list",
                            "conversation_id = ?",
                            new String[]{String.valueOf(conversationId)});
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public int deleteMissingCardMessages(int account_user_id, List<CardMessageBody> messageBodys) {
        synchronized (lock) {
            int ic = 0;
            for (int i = 0; i < messageBodys.size(); i++) {
                CardMessageBody body = messageBodys.get(i);
                if (body != null) {
                    int seq = body.getSeq();
                    // A card row is matched by account, card id and seq together; null bodies in
                    // the list are skipped.
                    String[] selectionArgs = {String.valueOf(account_user_id), String.valueOf(body.getId()), String.valueOf(seq)};
                    ic = deleteRows("missing_card_message_list", "account_id = ? and id = ? and seq = ?", selectionArgs);

                }
            }
            return ic;
        }
    }

    public int updateConversationDraft(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Saves the cached draft together with its update time, so the conversation's
            // timestamp follows the draft.
            values.put("draft_text", conversation.getCacheDraftText());
            values.put("update_at", conversation.getUpdate_at());
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }


    public List<Integer> getMessageMarkerIds(int currentUserId) {
        synchronized (lock) {
            List<Integer> markerIds = new ArrayList<>();

            // Returns at most 100 marker ids, the lowest message ids first; any further markers
            // need a later call.
            String sql = "SELECT * FROM message_marker_list where current_user_id = ? ORDER BY message_id ASC LIMIT 100";

            Cursor cursor = null;
            try {
                cursor = this.rawQuery(sql, new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        markerIds.add(cursor.getInt(cursor.getColumnIndex("message_id")));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return markerIds;
        }
    }

    public int updateConversationExt1Flag(int conversationId, int currentUserId, boolean ext_1) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored as the text "true" or "false", not as 0 or 1, so reads must
            // compare strings.
            values.put("EXT_1", String.valueOf(ext_1));
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
    }

    public synchronized List<Emoji> queryCustomEmojis(Context c, int accountId) {
        List<Emoji> emojis = new ArrayList<>();

        Cursor cursor = null;
        try {
            String uuid = EmojiManager.getInstance().getCustomPackUuid(context);
            // Without a custom pack uuid there is nothing to match, so an empty list is returned
            // and no query runs.
            if (TextUtils.isEmpty(uuid)) return emojis;

            // The limit is concatenated into the SQL because LIMIT cannot be bound here.
            String sql = "SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id DESC LIMIT "
                    + EmojiManager.getCustomEmojiLimit(c);
            cursor = this.rawQuery(sql, new String[]{String.valueOf(accountId), uuid});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Emoji emoji = new Emoji();
                    readEmoji(emoji, cursor);
                    emojis.add(emoji);
                }
            }
        } catch (Exception e) {

            MXLog.log("emoji", "queryCustomEmojis() error {}", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emojis;
    }

    public int updateVipContact(WBPersonExtension vipContact) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("person_name", vipContact.getName());
            values.put("mobile_number", vipContact.getCellvoice1());
            values.put("preferred_mobile", vipContact.getPreferred_mobile());
            values.put("pinyin", vipContact.getPinyin());
            values.put("short_pinyin", vipContact.getShort_pinyin());
            values.put("avatar_url", vipContact.getAvatar_urlForDB());
            values.put("department_name", vipContact.getDepartment());
            values.put("email", vipContact.getEmail());
            values.put("work_number", vipContact.getWorkvoice());
            values.put("call_phones", vipContact.getCall_phones());
            values.put("email_exts", vipContact.getEmail_exts());
            // Matches on person_id alone, so the update applies to every current_user_id that has
            // this person.
            return updateRows("vip_contact_list", values, "person_id = ?",
                    new String[]{String.valueOf(vipContact.getId())});
        }
    }

    public boolean isMessageExists(int message_id, int currentUserId) {
        synchronized (lock) {
            // count(0) always yields a single row, so moveToFirst fails only if the cursor itself
            // is unusable; false is returned then.
            String sql = "SELECT count(0) FROM message_list where message_id = ? and current_user_id = ?";
            Cursor cursor = null;
            try {
                cursor = this.rawQuery(sql, new String[]{String.valueOf(message_id), String.valueOf(currentUserId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    return count > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    public int updateConversationSomeoneAtMe(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // This writes the same EXT_1 column as updateConversationExt1Flag, so the two calls
            // overwrite each other.
            values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public List<ConversationOCUOwner> queryOcuOwners(int current_user_id) {
        synchronized (lock) {
            List<ConversationOCUOwner> owners = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM ocu_info_list where current_user_id = ?";
                cursor = this.rawQuery(sql, new String[]{String.valueOf(current_user_id)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationOCUOwner owner = new ConversationOCUOwner();
                        readOcuOwner(owner, cursor);
                        owners.add(owner);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return owners;
        }
    }

    public List<Conversation> queryConversationsNeedingAvatar(int currentUserId, int limit) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Only conversations with a positive expiry value are returned, the earliest
                // first; rows whose delete_type is 'false' or NULL count as not deleted.
                String sql = "SELECT * FROM conversation_list WHERE current_user_id = ? AND local_avatar_url_expired > 0 "
                        + " AND (delete_type = 'false' OR delete_type is NULL) "
                        + " ORDER BY local_avatar_url_expired ASC "
                        + " LIMIT " + Math.max(1, limit);
                cursor = this.rawQuery(sql, new String[]{String.valueOf(currentUserId)});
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

    public int updateMessageReadTime(int message_id, long mark_read_time, int account_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("mark_read_time", mark_read_time);
            // This is keyed by account_id, not current_user_id, unlike the other message_list
            // updates.
            return updateRows("message_list", values, "message_id = ? and account_id = ?",
                    new String[]{String.valueOf(message_id), String.valueOf(account_id)});
        }
    }

    public List<ConversationMessage> queryUnreadAtMeMessages(Context context, int current_user_id, String unreadtimeline) {
        synchronized (lock) {
            StringBuilder at = new StringBuilder();
            // The LIKE pattern is built from localized strings, so the text matched depends on the
            // device language: "@", then the all-members target, then the at-me text.
            at.append("@").append(context.getString(R.string.mx_target_all)).append(context.getString(R.string.mx_conversation_person_at_me));
            String atSql = at.toString();
            List<ConversationMessage> messages = new ArrayList<>();
            // Matches messages newer than the timeline that either contain that text or are notice
            // messages. The user's own messages, status 4 and secret chats are excluded.
            String sql = "SELECT * FROM message_list where (created_time is not NULL and created_time > ?)"
                    + " and current_user_id = ? and status != ? and( body_text like ? or message_type = ?)"
                    + "and (sender_id != ?) and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                    + " ORDER BY local_sort_id DESC";

            // The binding order must follow the "?" order in the SQL above: timeline, user,
            // status, pattern, type, sender.
            Cursor cursor = this.rawQuery(sql, new String[]{unreadtimeline,
                    String.valueOf(current_user_id),
                    String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED),
                    "%" + atSql + "%",
                    "notice_message",
                    String.valueOf(current_user_id)});

            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();
            return messages;
        }
    }

    public int updateAppInfo(AppInfo app) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("version", app.getVersion());
            values.put("version_code", app.getVersion_code());
            int result = 0;
            try {
                result = updateRows("appstore_app_list", values, "app_id = ?",
                        new String[]{String.valueOf(app.getApp_id())});
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            return result;
        }
    }

    public boolean isLocalMessageExists(String local_id, int currentUserId) {
        synchronized (lock) {
            // A null or empty local id cannot match a stored message, so the check stops here.
            if (TextUtils.isEmpty(local_id)) {
                return false;
            }

            String sql = "SELECT count(0) FROM message_list where local_id = ? and current_user_id = ?";
            Cursor cursor = null;
            try {
                cursor = this.rawQuery(sql, new String[]{local_id, String.valueOf(currentUserId)});
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    return count > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }


    public int updateMessageTypeAndBody(ConversationMessage message) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("message_type", message.getMessage_type());
            values.put("body_text", message.getBody_text());
            // All three ids must match: the message id, its conversation and the owning user.
            return updateRows("message_list", values, "message_id = ? and conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(message.getMessage_id()), String.valueOf(message.getConversation_id()), String.valueOf(message.getCurrent_user_id())});
        }
    }


    public List<ConversationMessage> queryAtMeMessages(int current_user_id, String unreadtimeline) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<>();
            String sql = "SELECT * FROM message_list where (created_time is not NULL and created_time > ?)"
                    + " and current_user_id = ? and at_user_ids like ? and status != ?"
                    + " and message_type <> ? and message_type != ? and (sender_id != ?)"
                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                    + " ORDER BY local_sort_id DESC";

            Cursor cursor = this.rawQuery(sql, new String[]{unreadtimeline, String.valueOf
                    (current_user_id), "%" + current_user_id + "%", String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), "revoked_message", "system_message", String.valueOf(current_user_id)});
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();

            return messages;

        }
    }

    public int updateConversationOrnamentUrl(Conversation conversation) {
        ContentValues values = new ContentValues();
        // The ornament URL is stored in the EXT_3 column.
        values.put("EXT_3", conversation.getOrnament_url());

        return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});

    }

    public int deleteMailAddressAvatar(int account_id, String mail_address) {
        synchronized (lock) {
            return deleteRows("mail_address_contact_avatar_table",
                    "current_user_id = ? and mail_address = ?",
                    new String[]{String.valueOf(account_id), mail_address});
        }
    }

    public List<ConversationMessage> queryMessagesByText(String searchContent, int current_user_id, int conversation_id) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM message_list where current_user_id = ? and conversation_id = ?"
                        + " and message_type <> ? and message_type != ? and body_text like ?"
                        + " and message_type <> ? ORDER BY local_sort_id DESC";
                cursor = this.rawQuery(sql, new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id), "text_message,notice_message", "system_message", "%" + searchContent + "%", "revoked_message"});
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

    public int updateVipContactPeople(ContactPeople people) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("person_name", people.getPerson_name());
            values.put("mobile_number", people.getMobile_number());
            values.put("preferred_mobile", people.getPreferred_mobile());
            values.put("pinyin", people.getPinyin());
            values.put("short_pinyin", people.getShort_pinyin());
            values.put("avatar_url", people.getAvatar_urlForDB());
            values.put("department_name", people.getDept_name());
            values.put("email", people.getEmail());
            values.put("work_number", people.getWork_number());
            values.put("call_phones", people.getCall_phones());
            values.put("login_name", people.getLogin_name());
            // Like updateVipContact, this matches on person_id only; login_name is written here
            // but not there.
            return updateRows("vip_contact_list", values, "person_id = ?",
                    new String[]{String.valueOf(people.getPerson_id())});
        }
    }

    public int updateConversationExt5Flag(int conversationId, int currentUserId, boolean ext_5) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Like EXT_1, EXT_5 is stored as the text "true" or "false".
            values.put("EXT_5", String.valueOf(ext_5));
            return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
    }

    public int countMessageBySortId(String localSortId) {
        synchronized (lock) {
            int count = 0;
            // Counts across all users, since only local_sort_id is filtered.
            String sql = "SELECT count(0) FROM message_list where local_sort_id = ?";
            Cursor cursor = null;
            try {
                cursor = this.rawQuery(sql, new String[]{localSortId});
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    public synchronized List<Emoji> queryEmojisByDesc(String desc, int accountId) {
        List<Emoji> emojis = new ArrayList<>();
        // An empty description or a negative account id returns an empty list and no query runs.
        if (TextUtils.isEmpty(desc) || accountId < 0) return emojis;

        String[] whereArgs = {
                Integer.toString(accountId),
                desc,
                desc
        };

        // Only emojis with a NULL key are searched. The description must equal the Chinese or the
        // English text exactly, with no LIKE matching.
        try (Cursor cursor = this.rawQuery("SELECT * FROM emoji_list WHERE account_id=? AND key is NULL"
                + " AND (description_cn=? OR description_en=?)", whereArgs)) {
            // The try-with-resources closes the cursor; any Throwable is logged and the partial
            // list is returned.
            while (cursor != null && cursor.moveToNext()) {
                Emoji emoji = new Emoji();
                readEmoji(emoji, cursor);
                emojis.add(emoji);
            }
        } catch (Throwable e) {
            MXLog.log("emoji", "queryEmojisByDesc() error {}", e);
        }

        return emojis;
    }

    public EmojiGroup queryEmojiGroupByType(int type, int accountId) {
        synchronized (lock) {
            EmojiGroup emojigroup = null;

            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM emoji_group_list where account_id = ? and type = ?";
                cursor = this.rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(type)});

                // Only the first matching group is read; null means no group of that type or a
                // failed query.
                if (cursor != null && cursor.moveToFirst()) {
                    emojigroup = new EmojiGroup();
                    readEmojiGroup(emojigroup, cursor);
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiGroupByType() error {}", e);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return emojigroup;
        }
    }

    public int deleteEmojiList(int accountId, List<Emoji> emojis) {
        synchronized (lock) {
            int ic = 0;
            for (int i = 0; i < emojis.size(); i++) {
                Emoji emoji = emojis.get(i);
                // Each delete has its own try, so one failing emoji does not stop the remaining
                // deletes.
                try {
                    String whereClause = "account_id = ? and uuid = ?";
                    // String.valueOf turns a null uuid into the text "null", which is then used as
                    // a bound argument.
                    String[] whereArgs = {String.valueOf(accountId), String.valueOf(emoji.getUuid())};
                    ic = deleteRows("emoji_list", whereClause, whereArgs);
                } catch (Exception e) {
                    MXLog.log("emoji", "deleteEmojiList() delete single error {}", e);
                }
            }
            return ic;
        }
    }

    public List<Conversation> queryConversationsByIds(String[] conversationIds, int current_user_id) {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append("conversation_list");
            // Builds one "?" per id so every id stays a bound argument. For example, three ids
            // give "in(?,?,?)" and an args array of length 4.
            sb.append(" where current_user_id = ? and conversation_id in(");
            String[] args = new String[conversationIds.length + 1];
            // Slot 0 holds the user id because its placeholder comes before the IN list; the ids
            // fill slots 1 to length.
            args[0] = Integer.toString(current_user_id);
            int index = 0;
            for (String conversationId : conversationIds) {
                sb.append("?");
                args[index + 1] = conversationId;
                if (index != conversationIds.length - 1) {
                    sb.append(",");
                }
                index++;
            }
            sb.append(")");
            List<Conversation> conversations = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = this.rawQuery(sb.toString(), args);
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

    public int updateCardMessageContent(CardMessageBody cardBody) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("content", cardBody.getContentJson());
            int result = 0;
            try {
                result = updateRows("card_message_list", values, "id = ? and account_user_id = ?",
                        new String[]{String.valueOf(cardBody.getId()), String.valueOf(cardBody.getAccount_user_id())});
            } catch (Exception e) {
                // a failed update leaves the result at 0
            }
            return result;
        }
    }

    public int insertMissingCardSeqs(int account_id, List<Integer> seqs) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Stays -1 when the list is empty; otherwise it holds the value from the last insert,
            // cast to int.
            int result = -1;
            // One ContentValues is reused; both keys are put again on every pass, so no earlier
            // seq is left in it.
            for (int seq : seqs) {
                values.put("seq", seq);
                values.put("account_id", account_id);
                // A failed insert is logged and skipped, and the loop continues with the next seq.
                try {
                    result = (int) this.insertRow("missing_card_message_list", null, values);
                    MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", seq);
                } catch (Exception e) {
                    MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", seq);
                    MXLog.e("mx_app_warning", e);
                }

            }
            return result;
        }
    }

    public int replaceVipContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            int ic = 0;

            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contact = contacts.get(i);

                String selection = "current_user_id = ? and person_id = ?";
                String[] selectionArgs = {String.valueOf(current_user_id), String.valueOf(contact.getPerson_id())};
                // The existing row for this user and person is deleted first, so the insert
                // replaces it and never adds a duplicate.
                ic += deleteRows("vip_contact_list", selection, selectionArgs);

                contactBasicToValues(contact, values, current_user_id);
                long row_id = insertRow("vip_contact_list", null, values);
                ic += (int) row_id;
            }

            return ic;
        }
    }


    // 缺失消息的seq记录表
    private static final String missingTable = "missing_message";
    // 缺失卡片消息的seq记录表
    private static final String missingCardTable = "missing_card_message_list";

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
            selectedArgs[index++] = String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED);
            selectedArgs[index++] = "revoked_message";
            selectedArgs[index++] = "system_message";
            selectedArgs[index++] = String.valueOf(conversationId);

            for (int i = 0; i < size; i++) {
                selectedArgs[index++] = senderArray[i];
            }

            List<ConversationMessage> items = new ArrayList<ConversationMessage>();
            Cursor c = rawQuery(sql, selectedArgs);
            try {
                while (c.moveToNext()) {
                    ConversationMessage item = new ConversationMessage();
                    readMessage(item, c);
                    items.add(item);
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
            selectedArgs[index++] = String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED);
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
                        String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), String.valueOf(true), "system_message", String.valueOf(n)};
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
        cV.put("more_plugin_photo_id", Integer.valueOf(quickApp.getMore_plugin_photo_id()));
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
        // The wrap carries the message it was read for, which the file's download reads.
        chatFileWrap.setMessage(message);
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
                            String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED),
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
                    String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED),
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
        List<ConversationMessage> messages = MessageCache.getInstance().getMessages(conversation.getConversation_id());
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
                args.add(String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED));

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
                String[] selectionArgs = new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), messageType, String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED)};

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
                    values.put("conversation_name", conversation.getName());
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

   /**
    * Returns the new row id cast to int. It returns -1 when no user is logged in or when the
    * insert throws. A message with an empty local sort id is given one first.
    */
   public int insertMessage(ConversationMessage message) {
      UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
      if (currentUser == null) {
         return -1;
      }
      // Seeding localIdSeq is check-then-set. Holding the lock keeps two inserts in this class
      // from both seeding it, or from drawing suffixes before it is set.
      synchronized(lock) {
         ContentValues values = new ContentValues();
         if (TextUtils.isEmpty(message.getLocalSortId())) {
            // Seed the local sort id sequence from the newest stored message, or a fresh id
            if (TextUtils.isEmpty(ChatMessageUtils.localIdSeq)) {
               String localSortId = null;
               Cursor cursor = null;

               try {
                  cursor = this.rawQuery("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1", new String[]{String.valueOf(message.getCurrent_user_id())});
                  if (cursor != null && cursor.moveToFirst()) {
                     localSortId = cursor.getString(cursor.getColumnIndex("local_sort_id"));
                  }
               } finally {
                  if (cursor != null) {
                     cursor.close();
                  }

               }

               // When this user has no stored message yet, the sequence starts from generate(0).
               if (TextUtils.isEmpty(localSortId)) {
                  localSortId = SortIdGenerator.getInstance().generate(0);
               }

               ChatMessageUtils.localIdSeq = localSortId;
            }

            // This must run after seeding, because the suffix is derived from
            // ChatMessageUtils.localIdSeq.
            message.setLocalSortId(ChatMessageUtils.nextLocalIdSuffix());
         }

         // Rows are written under the logged-in account's id, not the message's current_user_id
         // used in the seed query above.
         this.fillMessageValues(currentUser.getAccount_id(), message, values);

         try {
            return (int)this.insertRow("message_list", (String)null, values);
         } catch (Exception e) {
            return -1;
         }
      }
   }

   /**
    * Returns sent file records for one conversation, newest first. Status "0", card display "true"
    * and a non-zero file id are always required. The other filters are optional: a blank fileName,
    * senderId -1, or either time set to -1 drops that filter.
    */
   public List<ChatFileWrap> queryChatFiles(int conversationId, int currentUserId, String fileName, int senderId, long startTime, long endTime) {
      synchronized(lock) {
         List<ChatFileWrap> chatFileWraps = new ArrayList();
         Cursor cursor = null;

         try {
            ArrayList params = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM chat_file_record_list ");
            stringBuilder.append(" where conversation_id = ? ");
            params.add(String.valueOf(conversationId));
            stringBuilder.append(" and current_user_id = ? ");
            params.add(String.valueOf(currentUserId));
            stringBuilder.append(" and message_status = ? ");
            params.add(String.valueOf(0));
            stringBuilder.append(" and card_component_display = ? ");
            params.add(String.valueOf(true));
            stringBuilder.append(" and message_file_id != 0 ");
            // The name is not escaped, so % or _ typed by the user act as LIKE wildcards.
            if (fileName != null && !fileName.trim().isEmpty()) {
               stringBuilder.append(" and file_name like ? ");
               params.add("%" + fileName + "%");
            }

            if (senderId != -1) {
               stringBuilder.append(" and  message_sender_id = ? ");
               params.add(String.valueOf(senderId));
            }

            // Both bounds are exclusive: start 1000 and end 2000 match 1001 through 1999. An equal
            // or inverted range drops the time filter instead of matching nothing.
            if (startTime != -1L && endTime != -1L && startTime < endTime) {
               stringBuilder.append(" and  message_create_time > ? and message_create_time < ? ");
               params.add(String.valueOf(startTime));
               params.add(String.valueOf(endTime));
            }

            stringBuilder.append(" ORDER BY message_create_time DESC");
            cursor = this.rawQuery(stringBuilder.toString(), (String[])params.toArray(new String[0]));
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  ChatFileWrap chatFileWrap = new ChatFileWrap();
                  this.readChatFile(chatFileWrap, cursor);
                  chatFileWraps.add(chatFileWrap);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return chatFileWraps;
      }
   }

   /**
    * Appends at most limit messages with card_id "-1" to the caller's list, without clearing it
    * first.
    */
   public void queryCardMessages(List<ConversationMessage> conversationMessages, int limit) {
      synchronized(lock) {
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM message_list where card_id = ? limit ?", new String[]{"-1", String.valueOf(limit)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  ConversationMessage cardMessage = new ConversationMessage();
                  this.readMessage(cardMessage, cursor);
                  conversationMessages.add(cardMessage);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

      }
   }

   /**
    * Secret chats are excluded, and a NULL is_secret_chat counts as not secret. EXT_5 must hold
    * the text "true".
    */
   public List<Conversation> queryUnreadConversations2(int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = this.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and unread_msg_count > 0 and EXT_5 = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id ASC", new String[]{String.valueOf(currentUserId), String.valueOf(true)});

         while(cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            this.readConversation(conversation, cursor);
            conversations.add(conversation);
         }

         cursor.close();
         return conversations;
      }
   }

   /**
    * Returns the number of rows changed, which is 0 when no conversation matches.
    */
   public int updateConversationState2(Conversation conversation) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         values.put("state", conversation.getState());
         return this.updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
      }
   }

   public int updateMessageFlags(ConversationMessage message, int accountId) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         values.put("only_reply_message", String.valueOf(message.isOnlyReplyMessage()));
         values.put("seq", message.getSeq());
         return this.updateRows("message_list", values, "message_id = ? and account_id = ?", new String[]{String.valueOf(message.getMessage_id()), String.valueOf(accountId)});
      }
   }

   /**
    * A null wrapper is ignored. An insert failure is logged and not rethrown.
    */
   public void insertChatFile(ChatFileWrap chatFileWrap) {
      synchronized(lock) {
         if (chatFileWrap != null) {
            ContentValues values = new ContentValues();
            this.fillChatFileValues(chatFileWrap, values);

            try {
               this.insertRow("chat_file_record_list", (String)null, values);
            } catch (Exception e) {
               MXLog.e("mx_app_warning", e);
            }
         }

      }
   }

   /**
    * Prefix match on custom_key. An empty key matches every row with a non-null custom_key for the
    * user.
    */
   public List<Conversation> queryConversationsByKey(int userId, String key) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM conversation_list where custom_key like ? and current_user_id = ?", new String[]{key + "%", String.valueOf(userId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  Conversation conversation = new Conversation();
                  this.readConversation(conversation, cursor);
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
    * Returns true when at least one matching contact row exists.
    */
   public boolean hasPersonalContact(int currentUserId, int personId) {
      Cursor cursor = null;

      boolean result;
      try {
         cursor = this.rawQuery("SELECT count(0) FROM personal_contact_list where current_user_id = ? and person_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(personId)});
         boolean count = false;
         if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0) > 0;
         }

         result = count;
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return result;
   }

   /**
    * Returns true as soon as one app with common_use "N" exists for the user.
    */
   public synchronized boolean hasUncommonApp(int currentUserId) {
      boolean hasUncommonApp = false;
      Cursor cursor = null;

      try {
         cursor = this.rawQuery("SELECT * FROM appstore_app_list WHERE current_user_id = ? and common_use = ?", new String[]{String.valueOf(currentUserId), "N"});
         if (cursor != null && cursor.moveToFirst()) {
            hasUncommonApp = true;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return hasUncommonApp;
   }

   public List<MXChatQuickApp> queryQuickApps(int currentUserId, int conversationId) {
      synchronized(lock) {
         ArrayList apps = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  MXChatQuickApp app = new MXChatQuickApp();
                  this.fillQuickApp(cursor, app);
                  apps.add(app);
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

   /**
    * Returns null when there is no row or when reading fails. If message_info is not valid JSON,
    * the info is still returned, but without its message info. "used" is stored as the text
    * "true".
    */
   public LastCardFAQMessageInfo getLastCardFAQMessageInfo(int convesationId, int cureentUserId) {
      synchronized(faqLock) {
         Cursor cursor = null;

         LastCardFAQMessageInfo info;
         try {
            cursor = this.rawQuery("SELECT * FROM card_faq_last_message_by_conversation_list WHERE current_user_id=? and conversation_id=?", new String[]{String.valueOf(cureentUserId), String.valueOf(convesationId)});
            if (cursor == null || !cursor.moveToFirst()) {
               return null;
            }

            String used = cursor.getString(cursor.getColumnIndex("used"));
            String messageInfoStr = cursor.getString(cursor.getColumnIndex("message_info"));
            info = new LastCardFAQMessageInfo();
            info.setUsed(TextUtils.equals("true", used));
            info.setConversationId(convesationId);
            info.setCurrentUserId(cureentUserId);

            try {
               info.setMessageInfo(JSON.parseObject(messageInfoStr, LastCardFAQMessageInfo.LastMessageInfo.class));
            } catch (JSONException e) {
               e.printStackTrace();
            }
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return info;
      }
   }

   /**
    * Rewrites the last-message columns of one conversation row and returns the number of rows
    * updated. It returns 0 early, with nothing written, when an app_message body is not JSON or
    * has empty "content". A null message resets the columns to -999 or empty strings and leaves update_at as
    * it was.
    */
   public int updateConversationLastMessage(ConversationMessage message, int conversationId, int currentUserId) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         if (message != null) {
            values.put("last_msg_id", message.getMessage_id());
            values.put("last_msg_system", message.getSystem());
            values.put("last_msg_sender_id", message.getSender_id());
            values.put("last_msg_type", message.getType());
            values.put("last_msg_att_id", message.getFile_id());
            values.put("last_msg_att_catalog", message.getMessage_type());
            values.put("last_msg_att_title", message.getName());
            values.put("update_at", message.getCreated_at());
            values.put("delete_type", "false");
            values.put("deleteAt", 0);
            values.put("last_msg_seq", message.getSeq());
            if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())) {
               List<ConversationMessageArticle> articleList = message.getArticleList();
               String title = null;
               if (articleList != null && !articleList.isEmpty()) {

                  // Takes the first non-null article that has no open-devices params, or has a
                  // non-null mobile value, and also has a non-empty title. An article with an
                  // empty title does not stop the loop.
                  for(ConversationMessageArticle tempArticle : articleList) {
                     if (tempArticle != null) {
                        LinkOpenDevicesParams params = tempArticle.getOpenDevicesParams();
                        if (params == null || params.getMobile() != null) {
                           title = tempArticle.getTitle();
                           if (!TextUtils.isEmpty(title)) {
                              // A title longer than 100 characters is cut to its first 99. For
                              // example, 150 characters becomes 99, while a title of exactly 100
                              // is kept whole.
                              if (title.length() > 100) {
                                 title = title.substring(0, 99);
                              }
                              break;
                           }
                        }
                     }
                  }
               }

               // With no usable article title, the stored value falls back to a localized string
               // resource, so the column is never empty here.
               values.put("last_msg_article_title", TextUtils.isEmpty(title) ? ContextProvider.getContext().getString(R.string.mx_link_open_devices_unspupport) : title);
            } else if ("share_link".equals(message.getMessage_type())) {
               String title = message.getShareLink().getTitle();
               if (title != null && title.length() > 100) {
                  title = title.substring(0, 99);
               }

               values.put("last_msg_text", title);
            } else if ("app_message".equals(message.getMessage_type())) {
               String body_text = message.getBody_text();
               String content = null;
               try {
                  content = JSON.parseObject(body_text).getString("content");
               } catch (Exception e) {
                  MXLog.e("mx_app_warning", e);
               }
               if (TextUtils.isEmpty(content)) {
                  return 0;
               }

               values.put("last_msg_text", body_text);
               // For app messages, last_msg_type holds the message_type, overwriting the type
               // written above.
               values.put("last_msg_type", message.getMessage_type());
            } else if ("revoked_message".equals(message.getMessage_type())) {
               String body_text = message.getBody_text();
               if (body_text != null && !"".equals(body_text)) {
                  // Removes the first tag and everything after it on that line. For example,
                  // "abc<b>x</b>y" becomes "abc".
                  body_text = body_text.replaceAll("(\\<.*?>).*", "");
               }

               values.put("last_msg_text", body_text);
            } else {
               String body_text = message.getBody_text();
               if (body_text != null && !"".equals(body_text)) {
                  // Removes each tag but keeps the text between them. For example, "a<b>c</b>"
                  // becomes "ac".
                  body_text = body_text.replaceAll("\\<.*?>", "");
               }

               values.put("last_msg_text", body_text);
            }

            // These three columns are written for every non-null message, whatever its type.
            values.put("last_msg_state", message.getMessageSendState());
            values.put("last_msg_row_id", message.getId());
            values.put("last_msg_row_local_sort_id", message.getLocalSortId());
            // Secret chats override whatever last_msg_text the type branches above set. When
            // LocalAttach_json is "true", the text is blanked. The top-tip text, or a message from
            // another sender, gets the generic secret label. The user's own message gets "[read]"
            // or "[unread]" in front of that label.
            if (message.isSecretChat()) {
               if ("true".equals(message.getLocalAttach_json())) {
                  values.put("last_msg_text", "");
               } else if (context.getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text()) || message.getSender_id() != currentUserId) {
                  values.put("last_msg_text", context.getString(R.string.mx_conversation_secret));
               } else {
                  StringBuilder sb = new StringBuilder();
                  sb.append("[");
                  sb.append(message.isUnread() ? context.getString(R.string.mx_message_unread) : context.getString(R.string.mx_message_read));
                  sb.append("]");
                  sb.append(context.getString(R.string.mx_conversation_secret));
                  values.put("last_msg_text", sb.toString());
               }
            }
         } else {
            values.put("last_msg_id", -999);
            values.put("last_msg_system", "");
            values.put("last_msg_sender_id", -999);
            values.put("last_msg_type", "");
            values.put("last_msg_att_id", -999);
            values.put("last_msg_att_catalog", "");
            values.put("last_msg_att_title", "");
            values.put("last_msg_article_title", "");
            values.put("last_msg_text", "");
            values.put("last_msg_state", 0);
            values.put("last_msg_seq", 0);
         }

         return this.updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
      }
   }

   /**
    * The key is matched anywhere in the conversation name or the interlocutor names. Secret chats
    * are skipped. Pinned and ordered rows come first, then the most recently updated, up to
    * limitCount.
    */
   public List<Conversation> searchConversations(int currentUserId, String key, int limitCount) {
      synchronized(lock) {
         List<Conversation> conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?", new String[]{String.valueOf(currentUserId), "%" + key + "%", "%" + key + "%", String.valueOf(limitCount)});

            while(cursor.moveToNext()) {
               Conversation conversation = new Conversation();
               this.readConversation(conversation, cursor);
               conversations.add(conversation);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return conversations;
      }
   }

   public int countCardMessages() {
      synchronized(lock) {
         Cursor cursor = null;

         int count = 0;
         try {
            cursor = this.rawQuery("SELECT count(0) FROM message_list where card_id = ?", new String[]{"-1"});
            if (cursor != null && cursor.moveToFirst()) {
               count = cursor.getInt(0);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }

         return count;
      }
   }

   /**
    * True only when the newest matching row has a first column greater than 0.
    */
   public boolean hasCardMessageWithSeq(int seq, String account_user_id) {
      synchronized (lock) {
         Cursor cursor = null;
         boolean hasSeq = false;
         try {
            cursor = this.rawQuery("SELECT * FROM card_message_list where seq = ? and account_user_id = ? ORDER BY _id DESC limit 1", new String[]{String.valueOf(seq), account_user_id});
            if (cursor != null && cursor.moveToFirst()) {
               if (cursor.getInt(0) > 0) {
                  hasSeq = true;
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }
         return hasSeq;
      }
   }

   /**
    * Only role_code 1 rows match. The keyword may appear anywhere in any of the five name or phone
    * columns.
    */
   public List<ContactPeople> searchVipContacts(int currentUserId, String keyword) {
      synchronized(lock) {
         List<ContactPeople> contactPeopleList = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM vip_contact_list where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[]{String.valueOf(currentUserId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});

            while(cursor.moveToNext()) {
               ContactPeople contactItem = new ContactPeople(IContact.ContactType.PEOPLE);
               this.readContactBasic(contactItem, cursor);
               contactPeopleList.add(contactItem);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return contactPeopleList;
      }
   }

   /**
    * Multi-user, non-secret conversations whose vip_user_ids is neither NULL nor empty, newest id
    * first.
    */
   public List<Conversation> queryVipGroupConversations(int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = this.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and multi_user = ? and (vip_user_ids != '' and vip_user_ids is NOT NULL) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id DESC", new String[]{String.valueOf(currentUserId), String.valueOf(true)});

         while(cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            this.readConversation(conversation, cursor);
            conversations.add(conversation);
         }

         cursor.close();
         return conversations;
      }
   }

   /**
    * Unlike insertMessage, this never assigns a local sort id and does not check for a logged-in
    * user. It returns -1 when the insert throws, after logging the failure.
    */
   public int insertPushMessage(ConversationMessage message, int currentUserId, boolean isOnCreate) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         this.fillMessageValues(currentUserId, message, values);

         int messageId = -1;

         try {
            messageId = (int)this.insertRow("message_list", (String)null, values);
            MXLog.log("mxpush", "[DB] insert msg id {}", new Object[]{message.getMessage_id()});
            MXLog.log("mxmessage", "[push]  insert success msg id {} ", new Object[]{message.getMessage_id()});
         } catch (Exception e) {
            MXLog.log("mxpush", "[DB] insert msg fail  id is {}", new Object[]{message.getMessage_id()});
            MXLog.log("mxmessage", "[push]  insert exception is {}", new Object[]{e});
            MXLog.e("mx_app_warning", e);
         }

         return messageId;
      }
   }

   /**
    * Conversation -9991 is always excluded. Rows with ocu_id 0 are always kept. A non-zero ocu_id
    * is kept only when isOCUConversation is true and ChatMessageUtils.isOcuVisible accepts it.
    */
   public List<Conversation> queryVisibleConversations(Context context, int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id <> -9991 ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[]{String.valueOf(currentUserId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  Conversation conversation = new Conversation();
                  this.readConversation(conversation, cursor);
                  if (conversation.getOcu_id() == 0) {
                     conversations.add(conversation);
                  } else if (conversation.isOCUConversation()) {
                     if (ChatMessageUtils.isInteractiveOcuConversation(context, conversation, currentUserId)) {
                        conversations.add(conversation);
                     }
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

   /**
    * One ContentValues object is reused, and each put overwrites both keys. The result is the row
    * id of the last successful insert, so earlier failures are hidden by a later success. An empty
    * list returns -1.
    */
   public int insertMissingSeqs(int currentUserId, List<Integer> missingMessageSeqs) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         int result = -1;

         for(Integer missingMessageSeq : missingMessageSeqs) {
            values.put("seq", missingMessageSeq);
            values.put("account_id", currentUserId);

            try {
               result = (int)this.insertRow("missing_message", (String)null, values);
               MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", new Object[]{missingMessageSeq});
            } catch (Exception e) {
               MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", new Object[]{missingMessageSeq});
               MXLog.e("mx_app_warning", e);
            }
         }

         return result;
      }
   }

   /**
    * Returns 0 when the conversation has no row.
    */
   public int queryUnreadCount(int conversationId, int currentUserId) {
      Cursor cursor = null;

      int unreadCount = 0;
      try {
         cursor = this.rawQuery("SELECT unread_msg_count FROM conversation_list WHERE conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
         if (cursor != null && cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return unreadCount;
   }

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
            return updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public int updateUnreadVip(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("EXT_5", String.valueOf(conversation.isUnreadVipMsg()));
            return updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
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
                return updateRows(OCU_INFO_LIST_TABLE, values, "current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(owner.getCurrent_user_id()), String.valueOf(owner.getPublic_person_id())});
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
            return updateRows(MESSAGE_LIST_TABLE, values, "message_id = ? and current_user_id = ?", new String[]{String.valueOf(message.getMessage_id()), String.valueOf(message.getCurrent_user_id())});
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

            return updateRows(CONVERSATION_LIST_TABLE, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }

    }

    public int removeCommonApp(String app_id, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("common_use", "N");
            // MAX_VALUE moves a removed app to the end of lists read with ORDER BY app_order ASC.
            values.put("app_order", Integer.MAX_VALUE);
            return updateRows(appStoreAppListTable, values, "app_id = ? and current_user_id = ?", new String[]{String.valueOf(app_id), String.valueOf(current_user_id)});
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
     * Writes appIds as the app's whole sub-app list (appsID), replacing what was stored.
     */
    public int updateCategoryApps(String app_id, List<String> appIds, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("appsID", joinStrings(appIds));
            return updateRows(appStoreAppListTable, values, "current_user_id = ? and app_id = ?", new String[]{String.valueOf(current_user_id), app_id});
        }
    }

    /**
     * Deletes the OCU's owner row and its personal contact row for this user.
     */
    public int deleteOcuData(int current_user_id, int ocu_id) {
        synchronized (lock) {
            String[] args = new String[]{String.valueOf(current_user_id), String.valueOf(ocu_id)};
            int count = deleteRows(OCU_INFO_LIST_TABLE, "current_user_id = ? and public_person_id = ?", args);
            return count + deleteRows(personalContactTable, "current_user_id = ? and person_id = ?", args);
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
            AppInfo app = getAppInfo2(current_user_id, app_id);
            if (app != null) {
                List<String> apps = app.getApps();
                String joinedIds;
                if (apps != null && !apps.isEmpty()) {
                    for (String id : apps) {
                        if (!appIds.contains(id)) {
                            appIds.add(id);
                        }
                    }
                    joinedIds = joinStrings(appIds);
                } else {
                    joinedIds = joinStrings(appIds);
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
            cursor = rawQuery("SELECT * FROM message_list WHERE state = ?  and conversation_id = ? and  status <> ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0), String.valueOf(conversation_id), String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), String.valueOf(1)});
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
            return updateRows(personalContactTable, values, "current_user_id = ? and person_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(person_id)});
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
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY local_sort_id DESC, created_at DESC limit 1", new String[]{String.valueOf(conversation_id), String.valueOf(currentUserId), String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED)});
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
                cursor = rawQuery("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and is_secret_chat = 'true' ORDER BY created_at DESC, message_id DESC limit 1", new String[]{String.valueOf(conversation_id), String.valueOf(currentUserId), String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED)});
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
                dbHelper = new ConversationDbAccess(context);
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
            values.put("conversation_name", conversation.getName());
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
            return updateRows("conversation_list", values, "custom_key = ? and current_user_id = ?", new String[]{conversation.getCustom_key(), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    public int updateConversationNotify(String custom_key, boolean is_notify, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored as the text "true" or "false".
            values.put("is_notify", String.valueOf(is_notify));
            return updateRows("conversation_list", values, "custom_key = ? and current_user_id = ?", new String[]{custom_key, String.valueOf(current_user_id)});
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

    public abstract List<ConversationMessage> listRecentMessages(int conversation_id, int current_user_id, int limit, boolean is_unread_message);

    /**
     * 获取消息列表
     */
    public List<ConversationMessage> queryConversationMessages(int conversation_id, int current_user_id, int count) {
        // count and the sort direction are handled by listRecentMessages with its last flag set to
        // false.
        return listRecentMessages(conversation_id, current_user_id, count, false);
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
    private static final String mailAvatarTable = "mail_address_contact_avatar_table";

    public List<ConversationMessage> findMessagesSince(int conversationId, String localSortId) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            // Only messages flagged someone_at_me with a non-NULL created_time are returned.
            // Status 4, revoked messages and secret chats are left out, newest local_sort_id
            // first.
            Cursor cursor = rawQuery("SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and someone_at_me = ? and status != ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC",//
                    new String[]{localSortId, Integer.toString(conversationId), "true", String.valueOf(ConversationMessage.MESSAGE_STATUS_DELETED), "revoked_message"});//过滤自己撤回的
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
                    if (!containsApp(dbInfoList, serverApp) && getAppInfo2(serverApp.getCurrent_user_id(), serverApp.getApp_id()) != null) {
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
        String uid = Integer.toString(AccountManager.getAccountId());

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

    /**
     * Brings the stored rows of these owners up to date with what the server listed (name, avatar,
     * ocu id and type, sys type). An owner with no row, one the user does not follow, is not
     * stored: a row of ocu_info_list counts as followed (hasMember).
     */
    public int updateOcuOwners(List<ConversationOCUOwner> owners) {
        synchronized (lock) {
            int result = 0;
            for (ConversationOCUOwner o : owners) {
                ContentValues values = new ContentValues();
                values.put("person_name", o.getPerson_name());
                values.put("avatar_url", o.getAvatar_urlForDB());
                values.put("ocu_json", o.getOcuID());
                values.put("ocu_type", o.getOcuType());
                values.put("sys_type", o.getSys_type());
                result += updateRows(OCU_INFO_LIST_TABLE, values, "current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(o.getCurrent_user_id()), String.valueOf(o.getPublic_person_id())});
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

	/**
	 * 获取表情。
	 * */
	public Emoji queryEmojiByUuid2(String groupUuid, String uuid, int ocuId) {
		Cursor c = null;
		Emoji emoji = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? and uuid = ?",
						new String[] { String.valueOf(ocuId), groupUuid, uuid });
				if (c != null && c.moveToFirst()) {
					emoji = new Emoji();
					readEmoji(emoji, c);
				}
			} catch (Exception e) {
				MXLog.log("emoji", "queryEmojiByUuid() error {}", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return emoji;
	}

	public void fillGraphValues(MXChatMessageGraph graph, ContentValues values) {
		values.put("id", graph.getId());
		values.put("creator_id", graph.getCreator_id());
		values.put("source_id", graph.getSource_id());
		values.put("source_type", graph.getSource_type());
		values.put("title", graph.getTitle());
		values.put("url", graph.getUrl());
		values.put("app_url", graph.getApp_url());
		values.put("image_url", graph.getImage_url());
		values.put("graph_type", graph.getGraph_type());
		values.put("description", graph.getDescription());
		values.put("md5sum", graph.getMd5sum());
		values.put("name", graph.getName());
		values.put("thumbnail_url", graph.getThumbnail_url());
		values.put("web_url", graph.getWeb_url());
		values.put("message_type", graph.getMessage_type());
		values.put("type", graph.getType());
		MXChatMessageGraphBody body = graph.getBody();
		// body and user_auth_list are put only when present. A null leaves the column unchanged on
		// update, or at its default on insert.
		if (body != null) {
			values.put("body", body.toJson());
		}
		List<MXChatGraphUserAuth> chatGraphUserAuths = graph.getUserAuths();
		if (chatGraphUserAuths != null) {
			values.put("user_auth_list", JSON.toJSONString(chatGraphUserAuths));
		}
	}

	/**
	 * 查询指定账号最新一条卡片消息的id，没有时返回-1。
	 * @param userId 查询的条数上限。
	 * @param messageId 账号用户的id。
	 * */
	public int queryLastCardMessageId(int userId,String messageId) {
		Cursor c = null;
		List<CardMessageBody> messages = new ArrayList<CardMessageBody>();
		try {
			// userId is bound to LIMIT and messageId to account_user_id. Rows come newest first by
			// _id, so element 0 is the latest card.
			c = rawQuery("SELECT * FROM "+ cardMessageListTable +" WHERE account_user_id = ? ORDER BY _id DESC LIMIT ?",
					new String[]{messageId,String.valueOf(userId)});

			// A null cursor yields -1, the same value as an empty result.
			if (c == null) {
				return -1;
			}
			while (c.moveToNext()) {
				CardMessageBody cardMessageBody = new CardMessageBody();
				readCard(cardMessageBody, c);
				messages.add(cardMessageBody);
			}
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
		int lastCardMessageId = -1;
		if(!messages.isEmpty()){
			lastCardMessageId = messages.get(0).getId();
		}
		return lastCardMessageId;
	}

	/**
	 * 更新消息的内容信息。
	 * */
	public int updateMessageInfo(int messageId, String messageInfo, int currentUserId) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("message_info", messageInfo);
			return updateRows("message_list", values, "message_id = ? and current_user_id = ?",
					new String[] { String.valueOf(messageId), String.valueOf(currentUserId) });
		}
	}
		
	/**
	 * 获取表情组。
	 * */
	public EmojiGroup queryEmojiGroup(String uuid, int ocuId) {
		Cursor cursor = null;
		EmojiGroup group = null;
		synchronized (lock) {
			try {
				cursor = rawQuery("SELECT * FROM emoji_group_list where account_id = ? and uuid = ?",
						new String[] { String.valueOf(ocuId), uuid });
				if (cursor != null && cursor.moveToFirst()) {
					group = new EmojiGroup();
					readEmojiGroup(group, cursor);
				}
			} catch (Exception e) {
				// As with emoji lookups, null covers both a missing group and a failed query.
				MXLog.log("emoji", "query#get group error {}", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return group;
	}
	
	/**
	 * 查询指定会话id的对话。
	 * */
	public Conversation queryConversation(int conversation_id) {
		Conversation conversation = null;
		Cursor c = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM conversation_list where conversation_id = ? ORDER BY update_at DESC",
						new String[] { String.valueOf(conversation_id) });
				// Several rows can share a conversation_id under different current_user_id values.
				// The newest by update_at is returned.
				if (c != null && c.moveToFirst()) {
					conversation = new Conversation();
					readConversation(conversation, c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversation;
	}
	
	/**
	 * 查询 role_code 为 1 的VIP联系人，不含当前用户。
	 */
	public List<ContactPeople> queryVipContacts(int ocuId) {
		Cursor cursor = null;
		List<ContactPeople> vips = new ArrayList<ContactPeople>();
		synchronized (lock) {
			try {
				cursor = rawQuery("SELECT * FROM vip_contact_list where role_code = 1 and current_user_id = ?",
						new String[] { String.valueOf(ocuId) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ContactPeople vip = new ContactPeople(IContact.ContactType.PEOPLE);
						readContactBasic(vip, cursor);
						// The current user is dropped by comparing person_id with ocuId, which is
						// also the value bound to current_user_id.
						if (ocuId != vip.getPerson_id()) {
							vips.add(vip);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vips;
	}
	
	public ChatFileWrap queryChatFile(int currentUserId, int cardId, String componentId) {
		ChatFileWrap chatFileWrap = new ChatFileWrap();
		Cursor c = null;
		try {
			c = rawQuery(
					"SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and card_id = ? and card_component_id = ? ORDER BY message_local_sort_id DESC",
					new String[] { String.valueOf(currentUserId), String.valueOf(0), String.valueOf(cardId),
							componentId });
			// The wrapper is returned even with no matching row, so callers never get null. Only
			// rows with message_status 0 are considered, newest by message_local_sort_id.
			if (c != null && c.moveToFirst()) {
				readChatFile(chatFileWrap, c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chatFileWrap;
	}	
	
	/**插入已读消息标记。**/
	public int insertMarkReadMessages(int currentId,List<Integer> mMarkReadMessageLists){
		synchronized (lock) {
			int result = -1;
			ContentValues values = new ContentValues();	
			// The same ContentValues is reused, and each pass overwrites message_id and
			// current_user_id. Elements must not be null.
			for(Integer messgeId:mMarkReadMessageLists){
				messgeId.intValue();
				
				values.put("message_id", messgeId);
				values.put("current_user_id", currentId);
				
				// A failed insert is logged and skipped. result ends as the value of the last
				// successful insert, or -1 for an empty list or when every insert fails.
				try {
					result = (int) insertRow("message_marker_list", null, values);
					MXLog.log("mxpush","[DB] inserted MarkReadMessage list message_id{}", messgeId);
				} catch (Exception e) {
					MXLog.log("mxpush", "[DB] inserted MarkReadMessage list fail message_id is {}", messgeId);
					MXLog.e("mx_app_warning", e);
					continue;
				}
			}
			
			return result;
		}
	}
	
	public int deleteMarkReadMessages(int mCurrentId , List<Integer> mMarkReadMessageLists){
		synchronized (lock) {
			int result = 0;
			// Each delete overwrites result, so the return is the count from the last delete only,
			// and 0 for an empty list.
			for(int i = 0;i < mMarkReadMessageLists.size();i++){
				int mesId = mMarkReadMessageLists.get(i).intValue();
				result = deleteRows("message_marker_list",
						"current_user_id = ? and message_id = ?", new String[] {
								String.valueOf(mCurrentId),
								String.valueOf(mesId) });
			}
			
			return result;
		}
	}
	
	/**
	 * 查询当前对话第一次发消息时间。
	 * @param conversationId 对话的id。
	 * @param currentUserId 当前用户的id。
	 * */
	public Calendar queryFirstMessageTime(int conversationId,int currentUserId) {
		Cursor c = null;
		Calendar calendar = null;
		try {
			c = rawQuery(
					"SELECT * FROM message_list WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC",
					new String[]{String.valueOf(conversationId),String.valueOf(currentUserId)});
			// Returns null when the conversation has no messages.
			if (c != null && c.moveToFirst()) {
				int index = c.getColumnIndex("created_at");
				String time = c.getString(index);
				// created_at is read as text holding epoch milliseconds. A non-numeric value
				// throws NumberFormatException, which is not caught here.
				Date date = new Date(Long.parseLong(time));
				calendar = Calendar.getInstance();
				calendar.setTime(date);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return calendar;
	}

	/**
	 * 得到当前登录用户的一个对话.
	 */
	public Conversation queryConversationByOcuId(int ocuId, int currentUserId) {
		Conversation conversation = null;
		Cursor c = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC",
						new String[] { String.valueOf(currentUserId), String.valueOf(ocuId) });
				if (c != null && c.moveToFirst()) {
					conversation = new Conversation();
					readConversation(conversation, c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversation;
	}
	
	/**
	 * 查询未读消息。
	 * @param currentUserId 当前用户的id。
	 * @param limit 数量。
	 * */
	public List<ConversationMessage> queryUnreadMessages(int currentUserId, int limit) {
		Cursor c = null;
		ConversationMessage message = null;
		List<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
		synchronized (lock) {
			try {
				// The inner select keeps the newest limit ids where the user is both owner and
				// sender, and the outer select reloads the full rows in the same order. The unread
				// flag is compared with the text "true".
				c = rawQuery("SELECT * FROM message_list where id in( SELECT id FROM message_list "
						+ "where current_user_id = ? and sender_id = ? and unread = ? ORDER BY local_sort_id DESC LIMIT ? ) ORDER BY local_sort_id DESC",
						new String[] { String.valueOf(currentUserId), String.valueOf(currentUserId),String.valueOf(true), String.valueOf(limit) });
				if (c != null) {
					while (c.moveToNext()) {
						message = new ConversationMessage();
						readMessage(message, c);
						conversationMessages.add(message);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversationMessages;
	}
	
	/**
	 * 按参与者、图谱id和是否多人查询未删除的对话。
	 * @param interlocutorUserIds 参与者的id。
	 * @param currentUserId 当前用户的id
	 * @param graphId 图谱id，为空时查询无图谱的对话。
	 * @param multiUser 是否为多用户对话。
	 */
	public Conversation queryConversationByGraph(int interlocutorUserIds, int currentUserId,String graphId, boolean multiUser) {
		synchronized (lock) {
			String multiUserString = Boolean.toString(multiUser);
			StringBuffer sb = new StringBuffer();
			sb.append("and graph_id");
			String[] args;
			// An empty graphId is treated like null and matched with "is null", so the argument
			// array has five entries. Otherwise graphId goes last to line up with the trailing
			// placeholder.
			if (graphId == null || "".equals(graphId)) {
				sb.append(" is null");
				args = new String[] { String.valueOf(currentUserId), String.valueOf(interlocutorUserIds),
						String.valueOf(2), "-9991", multiUserString };
			} else {
				sb.append(" = ?");
				args = new String[] { String.valueOf(currentUserId), String.valueOf(interlocutorUserIds),
						String.valueOf(2), "-9991", multiUserString, graphId };
			}
			Conversation conversation = null;
			Cursor c = null;
			try {

				// The fixed conditions exclude state 2 and conversation id -9991. When several
				// rows match, the newest by update_at is returned.
				c = rawQuery(
						"SELECT * FROM conversation_list where current_user_id = ? and interlocutor_user_ids = ? and state <> ? and conversation_id <> ? and multi_user == ?"
								+ sb.toString() + " ORDER BY update_at DESC",
						args);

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
	}
	
	
	/**
	 * 删除一个对话。
	 * @param conversation 需要删除的Conversation。
	 * */
	public int deleteConversation(Conversation conversation) {
		synchronized (lock) {
			// A conversation already in state 2 is left alone, and the method returns -1 without
			// touching any table. State 2 is the value the other queries exclude as deleted.
			if (conversation.getState() != 2) {
				// SYNC_SERVER_TIME must hold an Integer. It is scaled by 1000 and added to the
				// local clock, so a stored 5 gives currentTimeMillis() + 5000.
				long deleteAt = ((Integer) MXAPI.readObj("SYNC_SERVER_TIME")).intValue() * 1000
						+ System.currentTimeMillis();
				// Only state 3 is moved to state 2. Any other state keeps its value and is marked
				// only through delete_type, deleteAt and a zeroed unread count.
				if (conversation.getState() == 3) {
					ContentValues valuesUpdate = new ContentValues();
					valuesUpdate.put("state", 2);
					valuesUpdate.put("delete_type", String.valueOf(true));
					valuesUpdate.put("deleteAt", deleteAt);
					valuesUpdate.put("unread_msg_count", 0);
					updateRows(
							"conversation_list",
							valuesUpdate,
							"conversation_id = ? and current_user_id = ?",
							new String[] {
									String.valueOf(conversation.getConversation_id()),
									String.valueOf(conversation.getCurrent_user_id()) });
				} else {
					ContentValues valuesUpdate = new ContentValues();
					valuesUpdate.put("delete_type", String.valueOf(true));
					valuesUpdate.put("deleteAt", deleteAt);
					valuesUpdate.put("unread_msg_count", 0);
					updateRows(
							"conversation_list",
							valuesUpdate,
							"conversation_id = ? and current_user_id = ?",
							new String[] {
									String.valueOf(conversation.getConversation_id()),
									String.valueOf(conversation.getCurrent_user_id()) });
					
				}
				// Messages are removed after the conversation row is marked. Only this message
				// count is returned; the card FAQ delete result is not reported.
				int result = deleteRows("message_list",
						"conversation_id = ? and current_user_id = ?", new String[] {
								String.valueOf(conversation.getConversation_id()),
								String.valueOf(conversation.getCurrent_user_id()) });
				deleteRows("card_faq_last_message_by_conversation_list", "conversation_id = ? and current_user_id = ?",
						new String[] { String.valueOf(conversation.getConversation_id()),
								String.valueOf(conversation.getCurrent_user_id()) });
				MXLog.log("mxmessage", "[DBStoreHelper] [deleteConversationInChat] conversationId:{},result:{}",
						conversation.getConversation_id(), result);
				return result;
			}
		}
		return -1;
	}

	/**
	 * 根据对话id更新对话的管理员。
	 * 
	 * @param conversation 对话
	 */
	public int updateAdminUserIds(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("admin_user_ids", conversation.getAdmin_user_ids());
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
					new String[] { String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}
		
	/***
	 * 查询指定分类下的所有未删除对话。
	 * @param catalogId 分类的id
	 * */
	public List<Conversation> queryConversationsByCatalog(int ocuId,String catalogId){
		Cursor c = null;
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			try {
				c = rawQuery(
						"SELECT * FROM conversation_list where current_user_id = ? and state <> ? and catalog_id = ? ORDER BY display_order DESC, top_at DESC, update_at DESC",
						new String[] { String.valueOf(ocuId), String.valueOf(2), catalogId });
				if (c != null) {
					while (c.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, c);
						conversations.add(conversation);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return conversations;
		}
	}
	/**
	 * 更新群是否是只能管理员置顶的状态.
	 * 
	 * @param conversation
	 *            对话
	 */
	public int updateOnlyAdminTopMessage(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			// The flag is stored as the text "true" or "false".
			values.put("only_admin_top_message", String.valueOf(conversation.isOnly_admin_top_message()));
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
					new String[] { String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}
		
	
	/**
	 * 加载最新的消息的本地排序id。
	 * @param currentUserId 用户的id。
	 * */
	public void loadLastLocalSortId(int currentUserId) {
		synchronized (lock) {
			// The lookup runs only while the cached id is empty, so later calls keep the first
			// loaded value.
			if (TextUtils.isEmpty(ChatMessageUtils.localIdSeq)) {
				Cursor c = null;
				String localSortId = null;
				try {
					c = rawQuery("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1",
									new String[] {String.valueOf(currentUserId)});
					if (c != null && c.moveToFirst()) {
						int index = c.getColumnIndex("local_sort_id");
						localSortId = c.getString(index);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				// With no stored message for this user, a fresh id from SortIdGenerator seeds the
				// cache.
				if (TextUtils.isEmpty(localSortId)) {
					ChatMessageUtils.localIdSeq = SortIdGenerator.getInstance().generate(0);
				} else {
					ChatMessageUtils.localIdSeq = localSortId;
				}
			}
		}
	}
		
	
	/**
	 * 查询指定邮箱的头像地址。
	 * 
	 * @param currentUserId
	 *            当前用户的id。
	 * @param email
	 *            邮箱地址。
	 * @param networkId
	 *            网络的id。
	 */
	public String queryMailAddressAvatar(int currentUserId, String email, int networkId) {
		synchronized (lock) {
			// A null or empty email returns null without querying.
			if (!TextUtils.isEmpty(email)) {
				String avatarUrl = null;
				Cursor c = null;
				try {
					c = rawQuery(
							"SELECT * FROM mail_address_contact_avatar_table where current_user_id = ? and mail_address = ? and network_id = ?",
							new String[] { String.valueOf(currentUserId), email, String.valueOf(networkId) });
					if (c != null && c.moveToFirst()) {
						avatarUrl = c.getString(c.getColumnIndex("avatar_url"));
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				return avatarUrl;
			} else {
				return null;
			}
		}
	}
		
	/**
	 * 删除表情「组」。
	 * */
	public synchronized void deleteEmojiGroup2(String uuid) {
		try {
			// Deletes the group for the account id from AccountManager. Any Throwable is logged
			// and not rethrown.
			deleteRows("emoji_group_list", "account_id=? AND uuid=?",
					new String[] {
							Integer.toString(AccountManager.getAccountId()),
							uuid });
		} catch (Throwable t) {
			MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", t);
		}
	}
	
	/**
	 * 更新消息的预览优化地址。
	 * */
	public int updateMessagePreviewUrl(ConversationMessage conversationMessage){
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("preview_url", conversationMessage.getPreview_url());
			// The match is on message_id alone, so every current_user_id holding that message is
			// updated.
			return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(conversationMessage.getMessage_id())});
		}
	}
	
	/**
	 * 清除消息的新消息标记。
	 * */
	public int clearNewFlag(ConversationMessage conversationMessage){
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("new_flag", "false");
			// Like the preview update, this matches on message_id alone. The flag is stored as the
			// text "false".
			return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(conversationMessage.getMessage_id())});
		}
	}
}
