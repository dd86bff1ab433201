package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the chat tables. Almost every query is scoped to one user or account id.
 */
public class ChatDatabase {

    private static final String chatGraphTable = "chat_graph_list";

    private static SQLiteDatabase database;
    private static Context context;
    /**
     * A single static lock, shared by all instances, guards the static database used by every
     * method.
     */
    private static final Object lock = new Object();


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
                    String.valueOf(4),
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
                    (current_user_id), "%" + current_user_id + "%", String.valueOf(4), "revoked_message", "system_message", String.valueOf(current_user_id)});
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
                    "current_user_id = ? and person_id = ?",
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

}
