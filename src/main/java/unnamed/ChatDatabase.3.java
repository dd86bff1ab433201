package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.mail.entity.MailContact;
import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Chat database operations (backed by SQLCipher encrypted SQLite database)
 */
public class ChatDatabase {

    /**
     * Static and shared by every ChatDatabase instance. rawQuery uses it to open the database, so
     * it must be set before the first query.
     */
    private static Context context;

    private final static Object lock = new Object();
    private final static Object faqLock = new Object();

    /**
     * Both are filled lazily by rawQuery and then reused for the life of the process.
     */
    private static ConversationDbAccess dbHelper;
    private static SQLiteDatabase database;

    /**
     * Fills obj from the current cursor row of the conversation table. The cursor must be
     * positioned on a row. Text flags with no stored value fall back to the defaults below.
     */
    private void readConversation(Conversation obj, Cursor cursor) {

        obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
        obj.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        obj.setConversation_name(cursor.getString(cursor.getColumnIndex("conversation_name")));
        obj.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        obj.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        obj.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
        obj.setInterlocutor_user_ids(cursor.getString(cursor.getColumnIndex("interlocutor_user_ids")));
        obj.setLast_msg_id(cursor.getInt(cursor.getColumnIndex("last_msg_id")));
        obj.setLast_msg_system(cursor.getString(cursor.getColumnIndex("last_msg_system")));
        obj.setLast_msg_sender_id(cursor.getInt(cursor.getColumnIndex("last_msg_sender_id")));
        obj.setLast_msg_type(cursor.getString(cursor.getColumnIndex("last_msg_type")));

        obj.setLast_msg_text(cursor.getString(cursor.getColumnIndex("last_msg_text")));
        obj.setLast_msg_att_id(cursor.getInt(cursor.getColumnIndex("last_msg_att_id")));
        obj.setLast_msg_att_catalog(cursor.getString(cursor.getColumnIndex("last_msg_att_catalog")));
        obj.setLast_msg_att_title(cursor.getString(cursor.getColumnIndex("last_msg_att_title")));
        obj.setLast_msg_article_title(cursor.getString(cursor.getColumnIndex("last_msg_article_title")));

        obj.setOcu_id(cursor.getInt(cursor.getColumnIndex("ocu_id")));
        obj.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        obj.setMsg_count(cursor.getInt(cursor.getColumnIndex("msg_count")));
        obj.setUnread_messages_count(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));
        obj.setMulti_user(cursor.getString(cursor.getColumnIndex("multi_user")));
        obj.setType(cursor.getString(cursor.getColumnIndex("type")));
        obj.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        obj.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));
        obj.setTop_at(cursor.getString(cursor.getColumnIndex("top_at")));
        obj.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
        obj.setDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
        obj.setGraph_id(cursor.getString(cursor.getColumnIndex("graph_id")));
        obj.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        // Called only after graph_id and graph_json are loaded, so it must stay below them.
        obj.convertGraphInfo();
        obj.setLast_msg_state(cursor.getInt(cursor.getColumnIndex("last_msg_state")));
        // A null or empty is_notify is read as "true", so rows that never stored the flag keep
        // notifications on.
        String notify = cursor.getString(cursor.getColumnIndex("is_notify"));
        if (notify == null || "".equals(notify)) {
            notify = "true";
        }
        obj.setNotify(notify);
        obj.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        obj.setState(cursor.getInt(cursor.getColumnIndex("state")));
        obj.setInvite_confirm(cursor.getString(cursor.getColumnIndex("invite_confirm")));
        obj.setOnly_admin_change_name(cursor.getString(cursor.getColumnIndex("only_admin_change_name")));
        obj.setDraftText(cursor.getString(cursor.getColumnIndex("draft_text")));
        obj.setCategory_id(cursor.getString(cursor.getColumnIndex("catalog_id")));
        obj.setInterlocutor_user_name(cursor.getString(cursor.getColumnIndex("interlocutor_user_names")));
        obj.setVip_ids(cursor.getString(cursor.getColumnIndex("vip_user_ids")));
        String message_order = cursor.getString(cursor.getColumnIndex("message_order"));
        // Rows without a stored order fall back to ascending.
        if (message_order == null || "".equals(message_order)) {
            message_order = "asc";
        }
        obj.setMessage_order(message_order);

        obj.setCustom_key(cursor.getString(cursor.getColumnIndex("custom_key")));
        // The generic EXT_n columns carry typed fields: EXT_1 someoneAtMe, EXT_2 forbid_exit,
        // EXT_3 ornament URL, EXT_5 unread VIP flag. Boolean.parseBoolean gives false for null or
        // any text other than "true" in any case.
        obj.setSomeoneAtMe(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_1"))));
        obj.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        obj.setForbid_exit(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_2"))));
        obj.setLast_msg_row_id(cursor.getInt(cursor.getColumnIndex("last_msg_row_id")));
        obj.setLast_msg_row_local_sort_id(cursor.getString(cursor.getColumnIndex("last_msg_row_local_sort_id")));
        obj.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));
        obj.setFixed(cursor.getString(cursor.getColumnIndex("fixed")));
        obj.setUnreadVipMsg(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_5"))));
        obj.setLast_msg_seq(cursor.getInt(cursor.getColumnIndex("last_msg_seq")));
        obj.setDelete_type(cursor.getString(cursor.getColumnIndex("delete_type")));
        obj.setConv_scene_configJSON(cursor.getString(cursor.getColumnIndex("conv_scene_config")));
        obj.setConversation_openid(cursor.getString(cursor.getColumnIndex("conversation_open_id")));
        obj.setLast_read_message_id(cursor.getInt(cursor.getColumnIndex("last_read_message_id")));
        obj.setNoticeJson(cursor.getString(cursor.getColumnIndex("notice_json")));
        obj.setNoticeUnRead(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notice_un_read"))));
        obj.setAdmin_user_ids(cursor.getString(cursor.getColumnIndex("admin_user_ids")));
        obj.setOrnament_url(cursor.getString(cursor.getColumnIndex("EXT_3")));
        obj.setConv_departmentJSON(cursor.getString(cursor.getColumnIndex("conv_department")));
        obj.setDept_guest_user_ids(cursor.getString(cursor.getColumnIndex("dept_guest_user_ids")));
        String is_dept_conv = cursor.getString(cursor.getColumnIndex("is_dept_conv"));
        // Null or empty is stored as false. Any value other than "true" (ignoring case) also reads
        // as false.
        if (TextUtils.isEmpty(is_dept_conv)) {
            obj.setIs_dept_conv(false);
        } else {
            try {
                obj.setIs_dept_conv(Boolean.parseBoolean(is_dept_conv));
            } catch (Exception e) {
            }
        }
        obj.setProhibitedUserIds(cursor.getString(cursor.getColumnIndex("prohibited_user_ids")));
        String prohibited = cursor.getString(cursor.getColumnIndex("prohibited"));
        if (TextUtils.isEmpty(prohibited)) {
            obj.setProhibited(false);
        } else {
            try {
                obj.setProhibited(Boolean.parseBoolean(prohibited));
            } catch (Exception e) {
            }
        }
        String conv_space = cursor.getString(cursor.getColumnIndex("conv_space"));
        if (TextUtils.isEmpty(conv_space)) {
            obj.setConv_space(false);
        } else {
            try {
                obj.setConv_space(Boolean.parseBoolean(conv_space));
            } catch (Exception e) {
            }
        }
        String auto_sync = cursor.getString(cursor.getColumnIndex("auto_sync"));
        if (TextUtils.isEmpty(auto_sync)) {
            obj.setAuto_sync(false);
        } else {
            try {
                obj.setAuto_sync(Boolean.parseBoolean(auto_sync));
            } catch (Exception e) {
            }
        }
        obj.setDeleteAt(cursor.getLong(cursor.getColumnIndex("deleteAt")));

        String relate_dept_space = cursor.getString(cursor.getColumnIndex("relate_dept_space"));
        if (TextUtils.isEmpty(relate_dept_space)) {
            obj.setRelate_dept_space(false);
        } else {
            try {
                obj.setRelate_dept_space(Boolean.parseBoolean(relate_dept_space));
            } catch (Exception e) {
            }
        }

        String large_conv = cursor.getString(cursor.getColumnIndex("large_conv"));
        if (TextUtils.isEmpty(large_conv)) {
            obj.setLarge_conv(false);
        } else {
            try {
                obj.setLarge_conv(Boolean.parseBoolean(large_conv));
            } catch (Exception e) {
            }
        }

        obj.setUsers_changed_at(cursor.getString(cursor.getColumnIndex("users_changed_at")));

        try {
            // Looked up by index first so that a cursor without this column leaves the field as it
            // was instead of failing the whole read.
            int columnIndex = cursor.getColumnIndex("local_avatar_url");
            if (columnIndex != -1) {
                obj.setLocalAvatarUrl(cursor.getString(columnIndex));
            }
        } catch (Exception e) {
        }

        try {
            int columnIndex = cursor.getColumnIndex("local_avatar_url_expired");
            if (columnIndex != -1) {
                obj.setLocalAvatarUrlExpired(cursor.getLong(columnIndex));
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

        obj.setConversation_remark(s);

        obj.setWaterline(cursor.getLong(cursor.getColumnIndex("waterline")));

        String only_admin_top_message = cursor.getString(cursor.getColumnIndex("only_admin_top_message"));
        if (TextUtils.isEmpty(only_admin_top_message)) {
            obj.setOnly_admin_top_message(false);
        } else {
            try {
                obj.setOnly_admin_top_message(Boolean.parseBoolean(only_admin_top_message));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills msg from the current cursor row. The cursor must already be positioned on a row and
     * must come from the message table, since every column except the guarded ones is looked up by
     * name.
     */
    private void readMessage(ConversationMessage msg, Cursor cursor) {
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

    private void readOcuOwner(ConversationOCUOwner owner, Cursor cursor) {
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
    private long insertRow(String tableName, String index, ContentValues values) {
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
    private Cursor rawQuery(String sql, String[] params) {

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
    private void writeContact(MailContact obj, ContentValues values) {
        values.put("name", obj.getName());
        values.put("address", obj.getEmail());
        values.put("user_id", obj.getUser_id());
        values.put("user_avatar", obj.getUser_avatar());
        values.put("type", obj.getType());
        values.put("update_at", obj.getUpdate_at());
        values.put("current_user_id", obj.getCurrent_user_id());

    }

    private void readContact(MailContact obj, Cursor cursor) {
        obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
        obj.setName(cursor.getString(cursor.getColumnIndex("name")));
        obj.setEmail(cursor.getString(cursor.getColumnIndex("address")));
        obj.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        obj.setType(cursor.getString(cursor.getColumnIndex("type")));
        obj.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        obj.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));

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

}
