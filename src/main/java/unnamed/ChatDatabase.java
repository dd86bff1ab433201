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

public class ChatDatabase {

    private static Context context;

    private ChatDatabase() {
    }

    private static ConversationDbAccess dbHelper;
    private static SQLiteDatabase database;
    private static ChatDatabase instance;
    private static final String CONVERSATION_LIST_TABLE = "conversation_list";
    private static final String MESSAGE_LIST_TABLE = "message_list";
    private static final String OCU_INFO_LIST_TABLE = "ocu_info_list";
    private static final String personalContactTable = "personal_contact_list";
    private static final String VIP_CONTACT_LIST_TABLE = "vip_contact_list";
    private static final String mailContactListTable = "mail_contact_list";
    private static final String appStoreAppListTable = "appstore_app_list";
    private static final String missingMessageTable = "missing_message";
    private static final String messageMarkerTable = "message_marker_list";
    private static final String mailAddressAvatarTable = "mail_address_contact_avatar_table";
    private static final String emojiTable = "emoji_list";
    private static final String emojiGroupTable = "emoji_group_list";
    private static final String chatQuickPluginTable = "chat_quick_plugin_list";
    private static final String chatGraphTable = "chat_graph_list";
    private static final String cardMessageListTable = "card_message_list";
    private static final String missingCardMessageListTable = "missing_card_message_list";
    private static final String messageReplyListTable = "message_reply_list";
    private static final String chatFileRecordTable = "chat_file_record_list";
    private static final String cardDataSseRecordTable = "card_data_sse_record_list";
    private static final String cardFaqLastMessageTable = "card_faq_last_message_by_conversation_list";
    private static final Object lock = new Object();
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
    private void markAppsDefaultInstalled(List<String> appIdList) {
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

    public static ChatDatabase getInstance(Context context1) {
        // The application context is stored on every call, even after the instance exists, so no
        // Activity is kept alive by this static field.
        context = context1.getApplicationContext();
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ChatDatabase();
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

    private int insertAppInfo(AppInfo appInfo, int resultCode, List<String> appIdList) {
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

    private void fillMessageValues(int accountId, ConversationMessage message, ContentValues values) {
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
        // Booleans in this table are stored as "true"/"false" text through String.valueOf. inform,
        // on the other hand, is put as a boolean.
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

        values.put("inform", message.isInform());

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
    private String joinStrings(List<String> list) {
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

    private void readChatFile(ChatFileWrap chatFileWrap, Cursor cursor) {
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
}
