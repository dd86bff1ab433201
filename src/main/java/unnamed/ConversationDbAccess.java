/*
 * Opens and evolves the encrypted SQLCipher conversation store. ConversationDbHelper's onCreate
 * builds eight base tables and moves data over from an older unencrypted file when one exists. It
 * then calls onUpgrade from version 0, so a new install and an upgraded one go through the same
 * ordered steps. onUpgrade finds the stored version in UPGRADE_VERSIONS and, inside one
 * transaction, runs the step for each later entry. Every step except changeDbPassword catches its
 * own SQL errors, so a column or table that already exists only produces a log line.
 * ConversationDbAccess instances share one static helper, guarded by LOCK and counted by
 * openCount, and the last close() closes it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Handle on the shared conversation database. Each instance counts as one open reference to the
 * static helper, and getDatabase returns a writable database obtained through
 * SQLCipherDbKeyHelper. Call close() once per instance when done; the helper is closed only when
 * every instance created so far has been closed.
 */
public class ConversationDbAccess {

    /**
     * File name of the encrypted store. It is given to the helper base class and again to
     * SQLCipherDbKeyHelper.getWritableDatabase. The older unencrypted file that doDBMigrate checks
     * for is the separate name CONVERSATION.db.
     */
    public static final String DB_NAME = "CONVERSATION_CIPHERED.db";

    /**
     * Schema version handed to the helper base class; it equals the last entry of
     * UPGRADE_VERSIONS. onUpgrade ignores newVersion and always runs to the end of that array. To
     * add a schema step, append its version to the array, add a matching case in onUpgrade and
     * raise this value to the same number, so the three stay in step.
     */
    public static final int DB_VERSION = 85200000;

    // schema versions in upgrade order
    private static Integer[] UPGRADE_VERSIONS = new Integer[]{
            0,
            1,
            2,
            52923,
            53300,
            53400,
            53505,
            53725,
            53800,
            53800001,
            53800002,
            60000000,
            62000000,
            62100000,
            62300000,
            62304000,
            62400000,
            62600000,
            62700000,
            64000000,
            64000001,
            64100000,
            66100000,
            66100001,
            67000000,
            68100000,
            68300000,
            68300001,
            68300002,
            68300003,
            68300004,
            68300005,
            68300006,
            81000000,
            81000001,
            81000002,
            81000003,
            81000004,
            81000005,
            81000006,
            81000007,
            81000008,
            81000009,
            81000010,
            82000000,
            82000001,
            83000000,
            84000000,
            84000001,
            84100000,
            84100001,
            84100002,
            85000000,
            85100000,
            85100001,
            85100002,
            85100003,
            85100004,
            85100005,
            85100006,
            85200000
    };

    /**
     * Open helper that owns schema creation and upgrades. Each step is a private method that runs
     * one or a few DDL statements, and onUpgrade decides which steps run for a stored version. The
     * context and mProgressDialog fields used by doDBMigrate and changeDbPassword are not declared
     * here, so they come from CipherSQLiteOpenHelper.
     */
    private static class ConversationDbHelper extends CipherSQLiteOpenHelper {

        public ConversationDbHelper(Context context) {
            // The null argument fills the cursor factory slot of the open-helper constructor, so
            // the default cursors are used; DB_VERSION becomes the target schema version.
            super(context, DB_NAME, null, DB_VERSION);
            MXLog.log("mxdebug", "DBStoreHelper [DatabaseHelper]Create finish");
        }
        /**
         * Step 68300001 creates emoji_list with account_id already declared. The table and its
         * index share one try, so if CREATE TABLE fails because the table exists, the unique index
         * is not attempted either.
         */
        private void createEmojiListTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE emoji_list (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "current_user_id INTEGER, " +
                        "account_id INTEGER, " +
                        "uuid TEXT, " +
                        "name TEXT, " +
                        "description_cn TEXT, " +
                        "description_en TEXT, " +
                        "size INTEGER, " +
                        "sha1 TEXT, " +
                        "height INTEGER, " +
                        "width INTEGER, " +
                        "path TEXT, " +
                        "thumbnail TEXT, " +
                        "updated_at TEXT, " +
                        "pack_uuid TEXT, " +
                        "sort_order INTEGER, " +
                        "key TEXT, " +
                        "replaceKey TEXT, " +
                        "last_use_time TEXT default NULL, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
                // Allows at most one emoji row per (current_user_id, uuid) pair; inserting a
                // repeated pair fails unless the statement carries a conflict clause.
                db.execSQL("CREATE UNIQUE INDEX emoji_u_k ON emoji_list(current_user_id, uuid)");
            } catch (Exception e) {
                // The exception object is passed as the log argument and printed as well; the
                // upgrade then continues with the next step.
                MXLog.log("mxdebug","[ConversationDBAccess] [createEmojiList] create failed and exception is {}",e);
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. SQLite accepts ADD COLUMN for a NOT NULL column only when a non-null
         * default is given, so every message row that already exists reads '0' afterwards.
         */
        private void addMessageForwardedId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN forwarded_message_id TEXT not NULL DEFAULT '0'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add message card_id upgrade error!");
            }
        }

        /**
         * Step 82000001. The column is added without a default, so existing conversation rows hold
         * NULL in is_dept_conv.
         */
        private void addConversationDeptConvColumn(SQLiteDatabase db) {

            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_dept_conv TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation is_dept_conv upgrade error!");
            }
        }

        /**
         * Step 68300006. Catches Throwable rather than Exception, so even an Error raised by the
         * ALTER is only logged and the pass carries on.
         */
        private void addMessageAtUserIds(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN at_user_ids TEXT DEFAULT NULL");
            } catch (Throwable throwable) {
                MXLog.log("error", "addEmojiDisplayPath() error {}", throwable);
            }
        }
        /**
         * Step 85100004 creates card_faq_last_message_by_conversation_list keyed on
         * (current_user_id, conversation_id), so each user has at most one row per conversation.
         * The table and each index have their own try, so both indexes are still attempted after
         * the table statement fails, for instance when the table remains from an earlier pass.
         */
        private void createCardFaqLastMessageTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE card_faq_last_message_by_conversation_list (" +
                        "conversation_id INTEGER, " +
                        "current_user_id INTEGER, " +
                        "message_info TEXT, " +
                        "used TEXT, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT, " +
                        "PRIMARY KEY(current_user_id,conversation_id)" +
                        ")");
            } catch (Exception e) {
                MXLog.log("error", "create card_faq_last_message_by_conversation_list error!");
                e.printStackTrace();
            }

            // Runs even if the CREATE TABLE above failed. CREATE INDEX has no IF NOT EXISTS here,
            // so a repeat pass throws and only logs.
            try {
                db.execSQL("CREATE INDEX m_unused_user_id_index ON card_faq_last_message_by_conversation_list (current_user_id, used);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add m_unused_user_id_index upgrade error!");
            }
            try {
                db.execSQL("CREATE INDEX m_conversation_user_id_index ON card_faq_last_message_by_conversation_list (current_user_id, conversation_id);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add m_conversation_user_id_index upgrade error!");
            }
        }

        /**
         * Step 84000000. Existing messages take card_id '-1' from the non-null default that NOT
         * NULL requires. createMessageCardIdIndex indexes this column, so it must run after this
         * method, as it does in that case.
         */
        private void addMessageCardId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN card_id TEXT not NULL DEFAULT '-1'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add message card_id upgrade error!");
            }
        }

        /**
         * Step 82000000. Runs right after addMessageLocalSortId in that case and adds a TEXT
         * column with no default, so existing conversations hold NULL.
         */
        private void addConversationLastMsgRowLocalSortId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_msg_row_local_sort_id TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade last_msg_row_local_sort_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Indexes message_list by user, then by card_id descending. It depends on card_id from
         * addMessageCardId, which onUpgrade calls earlier in step 84000000.
         */
        private void createMessageCardIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_card_id_user_id_index ON message_list (current_user_id, card_id DESC);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation is_dept_conv upgrade error!");
            }

        }

        /**
         * Step 68300000. A failure is only printed, with no MXLog entry, and the pass continues.
         */
        private void createMailAddressAvatarTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE mail_address_contact_avatar_table (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "current_user_id INTEGER, " +
                        "person_id INTEGER, " +
                        "person_name TEXT, " +
                        "avatar_url TEXT, " +
                        "mail_address TEXT, " +
                        "account_id INTEGER, " +
                        "network_id INTEGER, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Step 68300006. Messages stored before this step read created_time 0 through the NOT NULL
         * default. Throwable is caught, as in addMessageAtUserIds.
         */
        private void addMessageCreatedTime(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN created_time INTEGER not NULL DEFAULT 0");
            } catch (Throwable throwable) {
                MXLog.log("error", "addConversationMessage() error {}", throwable);
            }
        }

        /**
         * Step 62304000. Conversations stored before this step read last_msg_row_id 0 through the
         * NOT NULL default.
         */
        private void addConversationLastMsgRowId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN last_msg_row_id INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade last_msg_row_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000000, the first of three message_list columns added in that case. Each of the
         * three has its own try, so one failing does not stop the next.
         */
        private void addMessageInfoColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN message_info TEXT DEFAULT NULL");
            } catch (Throwable throwable) {
                MXLog.log("error", "addMessageInfo error {}", throwable);
            }
        }	private void createMessageReplyTable(SQLiteDatabase db) {
            // Step 81000009 creates message_reply_list without any index. The same case then adds
            // the reply_to_msg_json and reply_to_msg_id columns to message_list.
            try {
                db.execSQL("CREATE TABLE message_reply_list (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "current_user_id INTEGER, " +
                        "node_message_id INTEGER, " +
                        "parent_message_id INTEGER, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 81000000. The column has no default, so older messages hold NULL in
         * reply_quote_message_id.
         */
        private void addMessageReplyQuoteId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN reply_quote_message_id INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Step 81000002. It is paired in that case with addConversationDeleteType, and each has
         * its own try.
         */
        private void addConversationLastMsgSeq(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_msg_seq INTEGER");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation last msg seq error!");
            }
        }

        /**
         * Step 81000000. Older messages read version 0 through the NOT NULL default.
         */
        private void addMessageVersion(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
            } catch (Throwable throwable) {
                MXLog.log("error", "addMessageInfo error {}", throwable);
            }
        }

        /**
         * Step 68300004. Because CREATE INDEX lacks IF NOT EXISTS, a replayed pass throws here and
         * lands in the catch.
         */
        private void createSenderIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX sender_id_index ON message_list (sender_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX sender_id_index ON message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 85200000, the last entry of UPGRADE_VERSIONS and equal to DB_VERSION. The column is
         * TEXT, so existing conversations read the string 'true', not a boolean.
         */
        private void addConversationOnlyAdminTopMessage(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN only_admin_top_message TEXT not NULL DEFAULT 'true'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade addOnlyAdminTopMessage error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000006, the first of three conversation_list additions in that case. It has no
         * default, so older rows hold NULL.
         */
        private void addConversationLastReadMessageId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_read_message_id INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 81000009. Runs after addMessageReplyToMsgJson in that case; older messages hold
         * NULL.
         */
        private void addMessageReplyToMsgId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN reply_to_msg_id INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade reply_to_msg_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 68300003. It indexes message_list.seq, a column that repairMessageSchema adds in
         * step 60000000; if that ALTER never ran, this statement fails and is only logged.
         */
        private void createSeqIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX seq_index ON message_list (seq);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX seq_index ON message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000009. Runs after createMessageReplyTable and before addMessageReplyToMsgId,
         * each in its own try.
         */
        private void addMessageReplyToMsgJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN reply_to_msg_json TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade reply_to_msg_json error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 85100005 adds two columns in two separate try blocks. local_avatar_url_expired is
         * therefore still attempted when local_avatar_url already exists.
         */
        private void addConversationLocalAvatarUrl(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN local_avatar_url TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade local_avatar_url error!");
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN local_avatar_url_expired INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade local_avatar_url_expired error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000001. The index covers someone_at_me, which addMessageSomeoneAtMe adds just
         * before this in the same case, so the two calls must keep that order.
         */
        private void createSomeoneAtMeIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_some_one_at_me_u_id ON message_list (someone_at_me,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX m_some_one_at_me_u_id ON message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. card_message_list is created by createMissingCardMessageTable in step
         * 81000008; on a store without that table this ALTER fails and is logged.
         */
        private void addCardMessageActionsJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN actionsJson TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message actionsJson upgrade error!");
            }
        }


        /**
         * Step 53300. All four ALTERs share one try, so the first that fails, for example because
         * its column exists, skips the ones after it.
         */
        private void addAppstoreCategoryColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN appsID TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN bundled_install char(1)");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN categories TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN flipper_avatar_url TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000, one of four card_message_list column additions in that case, each with
         * its own try.
         */
        private void addCardMessageBrief(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN brief TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message brief upgrade error!");
            }
        }

        /**
         * Step 53800. Both ALTERs share one try, so max_version_size is not attempted when
         * max_version_fingerprint already exists.
         */
        private void addAppstoreFingerprintColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_fingerprint TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_size TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. fileType and imageType are NOT NULL TEXT flags that default to the string
         * 'false'. Each has its own try, so one can still be added when the other is already
         * present.
         */
        private void addCardMessageFileImageType(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN fileType TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message fileType upgrade error!");
            }
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN imageType TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message imageType upgrade error!");
            }
        }

        /**
         * Step 62700000. Existing appstore rows read 'Y' through the NOT NULL default.
         */
        private void addAppstoreCommonUseColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN common_use TEXT not NULL DEFAULT 'Y'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000001. Runs after addMessageReplyCountColumns in that case and is unaffected by
         * its failure, since each has its own try.
         */
        private void addCardMessageDelayUpdate(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN delay_update TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message actionsJson upgrade error!");
            }
        }

        /**
         * Step 62400000. Existing appstore rows read the text 'false'.
         */
        private void addAppstoreHiddenColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN hidden TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000, the first of the card_message_list columns added in that case.
         */
        private void addCardMessageMetaJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE card_message_list ADD COLUMN metaJson TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add card message metaJson upgrade error!");
            }
        }

        /**
         * Step 84000000. This index is on chat_file_record_list, so createChatFileRecordTable must
         * run earlier in the same case, which onUpgrade does.
         */
        private void createCardComponentIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_card_component_id_user_id_index ON chat_file_record_list (current_user_id, card_id, card_component_id DESC);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation is_dept_conv upgrade error!");
            }

        }

        /**
         * Step 62100000. Existing appstore rows read 'false' through the NOT NULL default.
         */
        private void addAppstoreAuthEnableColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN auth_enable TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. This also needs chat_file_record_list from createChatFileRecordTable,
         * called earlier in that case.
         */
        private void createMessageFileIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_message_file_id_user_id_index ON chat_file_record_list (current_user_id, message_file_id DESC);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation is_dept_conv upgrade error!");
            }

        }

        /**
         * Step 85100003. The column is nullable, but SQLite fills rows that exist when the column
         * is added with the 'false' default. Throwable is caught.
         */
        private void addConversationMessageAllowNotice(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN allow_notice TEXT DEFAULT 'false'");
            } catch (Throwable throwable) {
                MXLog.log("error", "addConversationMessageAllowNotice error {}", throwable);
            }
        }

        /**
         * Step 67000000. depth has no default, so older appstore rows hold NULL.
         */
        private void addAppstoreDepthColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN depth INTEGER");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Step 81000005. It indexes chat_graph_list, which createChatGraphTable creates just
         * before it in that case.
         */
        private void createSourceIdTypeIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_source_id_type ON chat_graph_list (source_id,source_type);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX m_source_id_type ON chat_graph_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000, the third index on chat_file_record_list in that case, after
         * createMessageFileIdIndex.
         */
        private void createMessageFileOriginIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_message_file_origin_id_user_id_index ON chat_file_record_list (current_user_id, message_file_origin_id DESC);");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation is_dept_conv upgrade error!");
            }

        }

        /**
         * Step 85100004. It adds brief to message_list; card_message_list got its own brief column
         * in step 84000000.
         */
        private void addMessageBriefColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN brief TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade brief error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 85100000. Existing ocu_info_list rows read sys_type 0.
         */
        private void addOcuInfoSysType(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE ocu_info_list ADD COLUMN sys_type INTEGER DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "ocu_info_list upgrade sys_type error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 68300005. It is the only step without a try, so an exception from
         * SQLCipherDbKeyHelper.changeDbPassword reaches onUpgrade's catch and ends the whole pass
         * before setTransactionSuccessful. The context passed is the one held by the helper base
         * class.
         */
        private void changeDbPassword(SQLiteDatabase db) {
            SQLCipherDbKeyHelper.changeDbPassword(context,db);

         }

        /**
         * Step 81000004. chat_quick_plugin_list must exist first, and createChatQuickPluginTable
         * creates it just before this in that case.
         */
        private void createConversationIdUserIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_conversation_id_u_id ON chat_quick_plugin_list (conversation_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX m_conversation_id_u_id ON message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84100002. It is paired with addConversationUsersChangedAt; each has its own try.
         */
        private void addConversationLargeConvColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN large_conv TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade large_conv error!");
                e.printStackTrace();
            }
        }


        /**
         * Called once from onCreate, after the base tables exist and before onUpgrade(db, 0,
         * DB_VERSION). Whatever migrateConversationDB writes therefore meets only the base schema.
         * Nothing here is inside a try, so an exception propagates out of onCreate.
         */
        private void doDBMigrate(SQLiteDatabase db) {
            Log.e("MXKitDBCipherMigrater", "[doDBMigrate]");

            // The branch depends only on whether the old file name exists; when it does not, the
            // store is treated as fresh.
            if(WBSysUtils.checkDBExists("CONVERSATION.db")) {

                // migrate the data of the old database into this one
                MXKitDBCipherMigrater.migrateConversationDB(context, db);
                // Dismisses the progress dialog held by the helper base class once migration
                // returns. The null and isShowing checks cover the case where no dialog exists or
                // it is not on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // delete the old db files
                WBSysUtils.clearDBFile("CONVERSATION.db");
            } else {
                // Only the branch without an old file writes the is_init 1 row here. The empty
                // bind array matches the statement, which has no placeholders.
                String sql = "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)";
                db.execSQL(sql, new Object[] { });
            }
        }

        /**
         * Step 82000000. SortIdGenerator.getInstance().createSortId(0) is called once, when the
         * step runs, and its result is spliced into the SQL as a quoted default. Every message
         * that exists at upgrade time therefore gets that same sort id. The index shares the try,
         * so it is skipped if the ALTER fails.
         */
        private void addMessageLocalSortId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN local_sort_id TEXT not NULL DEFAULT '" + SortIdGenerator.getInstance().createSortId(0) + "'");
                db.execSQL("CREATE INDEX m_local_sort_id_index ON message_list (local_sort_id DESC);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade local_sort_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 52923, the first step with any work. The entries 0, 1 and 2 in UPGRADE_VERSIONS
         * have no case and fall to default.
         */
        private void addOcuFollowedByColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  ocu_info_list ADD COLUMN followed_by_current TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "fixAddFollowedBy error!");
                e.printStackTrace();
            }
        }
        /**
         * Step 84100002. A failure goes only to the platform log, with no stack trace.
         */
        private void addConversationUsersChangedAt(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN users_changed_at TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade users_changed_at error!");
            }
        }

        /**
         * Step 85100004. msgReference is added in its own try, so it does not depend on the card
         * tables created in the same case.
         */
        private void addMessageReferenceColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN msgReference TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade msgReference error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 53725. invite_confirm has no default, so older conversations hold NULL.
         */
        private void addConversationInviteConfirm(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN invite_confirm TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 68300002. emoji_list and emoji_group_list, as created in step 68300001, already
         * declare account_id, so on those tables both ALTERs throw a duplicate-column error and
         * are only logged. The two separate try blocks keep one failure from skipping the other.
         */
        private void addEmojiAccountColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE emoji_list ADD COLUMN account_id INTEGER");
            } catch (Throwable throwable) {
                MXLog.log("error", "addColumnEmojiAccount() error {}", throwable);
            }
            try {
                db.execSQL("ALTER TABLE emoji_group_list ADD COLUMN account_id INTEGER");
            } catch (Throwable throwable) {
                MXLog.log("error", "addColumnEmojiAccount() error {}", throwable);
            }
        }

        /**
         * Step 84000001. The three ALTERs share one try, so a failure on reply_messages_count
         * leaves root_message_id and only_reply_message unattempted.
         */
        private void addMessageReplyCountColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN reply_messages_count INTEGER");
                db.execSQL("ALTER TABLE message_list ADD COLUMN root_message_id INTEGER");
                db.execSQL("ALTER TABLE message_list ADD COLUMN only_reply_message TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add cm reply_messages_count upgrade error!");
            }

        }

        /**
         * Step 84100000. deleteAt is declared NUMERIC, so SQLite gives it numeric affinity, unlike
         * the TEXT and INTEGER columns around it.
         */
        private void addConversationDeleteAt(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN deleteAt NUMERIC");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade deleteAt error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 62300000. The column is nullable with no default.
         */
        private void addConversationOnlyAdminChangeName(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN only_admin_change_name TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade only_admin_change_name error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 68300001. Runs after both emoji tables are created in that case and catches
         * Throwable.
         */
        private void addMessageEmojiUuid(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN emoji_uuid TEXT DEFAULT NULL");
            } catch (Throwable throwable) {
                MXLog.log("error", "addColumnEmojiUuid() error {}", throwable);
            }
        }


        /**
         * Step 85100002. Existing messages hold NULL in searchKey.
         */
        private void addMessageSearchKey(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN searchKey TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade searchKey error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 62600000. It adds message_list.unread and then creates message_marker_list. All
         * three statements share one try, so if unread already exists, the marker table and its
         * index are not created.
         */
        private void createMessageMarkerTable(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  message_list ADD COLUMN unread TEXT");
                db.execSQL("CREATE TABLE  message_marker_list (message_id INTEGER, current_user_id INTEGER)");
                // The index is unique on message_id alone, not on (message_id, current_user_id),
                // so there is at most one marker row per message id across all users.
                db.execSQL("CREATE UNIQUE INDEX message_marker_key ON message_marker_list(message_id)");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade unread error!");
                e.printStackTrace();
            }
        }
        /**
         * Step 85100001. Existing contacts hold NULL in user_show_json.
         */
        private void addPersonalContactUserShowJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN user_show_json TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }
        /**
         * Step 81000006. A failure is printed only.
         */
        private void addConversationNoticeJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN notice_json TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 85100004 creates card_data_sse_record_list with _id as its key. A failure is logged
         * without the exception.
         */
        private void createCardDataSseRecordTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE card_data_sse_record_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "card_id TEXT, " +
                        "current_user_id INTEGER, " +
                        "sse_url TEXT, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                MXLog.log("error", "create card_data_sse_record_list error!");
            }
        }
        /**
         * Step 64000001 adds m_c_u_id on (conversation_id, current_user_id). The base index m_c_id
         * from onCreate covers conversation_id alone.
         */
        private void createMessageConversationIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_c_u_id ON message_list (conversation_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade m_c_u_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000007. Existing conversations hold NULL in admin_user_ids.
         */
        private void addConversationAdminUserIds(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN admin_user_ids TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade admin_user_ids error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000006. Existing conversations read 'false' through the NOT NULL default.
         */
        private void addConversationNoticeUnread(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN notice_un_read TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 81000010. card_message_list from step 81000008 must exist. The index uses that
         * table's id and account_user_id columns, not its _id key.
         */
        private void createCardMessageIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_card_id_user_id ON card_message_list (id,account_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "create INDEX m_card_id_user_id ON card_message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 85000000. Existing messages hold NULL in inform.
         */
        private void addMessageInform(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN inform TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade inform error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. Existing conversations read 'false'.
         */
        private void addConversationAutoSync(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN auto_sync TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation auto_sync upgrade error!");
            }
        }
        
        /**
         * Step 81000004. Runs before the plugin table and its index in that case.
         */
        private void addConversationOpenId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN conversation_open_id TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation conversation_open_id upgrade error!");
            }
        }
        
        /**
         * Step 81000008. Both CREATE TABLE statements share one try, so if
         * missing_card_message_list already exists, card_message_list is not created either. The
         * later card_message_list steps then log their own failures.
         */
        private void createMissingCardMessageTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE  missing_card_message_list (account_id INTEGER, seq INTEGER, id INTEGER)");
                db.execSQL("CREATE TABLE card_message_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id INTEGER, " +
                        "card_id TEXT, " +
                        "account_user_id INTEGER, " +
                        "client_id TEXT, " +
                        "title TEXT, " +
                        "url TEXT, " +
                        "app_url TEXT, " +
                        "card_type TEXT, " +
                        "callback_url TEXT, " +
                        "version INTEGER, " +
                        "status INTEGER, " +
                        "clicked_button_id TEXT, " +
                        "seq INTEGER, " +
                        "content TEXT, " +
                        "button TEXT, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                MXLog.log("error", "create card_message_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 81000005. It is added before chat_graph_list is created in that case.
         */
        private void addMessageGraphJson(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN message_graph_json TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 84000000. Existing conversations read 'false'.
         */
        private void addConversationConvSpace(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN conv_space TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation conv_space upgrade error!");
            }
        }

        /**
         * Step 85100006. The two columns use separate try blocks, so waterline is still attempted
         * when conversation_remark exists.
         */
        private void addConversationRemarkWaterline(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN conversation_remark TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "conversation_list add conversation_remark error!");
            }
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN waterline NUMERIC");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "conversation_list add waterline error!");
            }
        }

        /**
         * Step 84000000 creates chat_file_record_list, which the three index calls later in that
         * case depend on. card_component_display and card_component_disable are NOT NULL TEXT
         * flags that default to 'true' and 'false'.
         */
        private void createChatFileRecordTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE chat_file_record_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "network_id INTEGER, current_user_id INTEGER, " +
                        "conversation_id INTEGER, " +
                        "message_id INTEGER, " +
                        "message_status INTEGER, " +
                        "message_sender_id INTEGER, " +
                        "message_type TEXT, " +
                        "message_local_sort_id TEXT, " +
                        "message_seq INTEGER, " +
                        "message_version INTEGER, " +
                        "message_create_time TEXT, " +
                        "message_file_id TEXT, " +
                        "message_file_origin_id TEXT, " +
                        "download_url TEXT, " +
                        "preview_url TEXT, " +
                        "card_id TEXT, " +
                        "card_version INTEGER, " +
                        "card_seq INTEGER, " +
                        "card_content_type TEXT, " +
                        "card_component_display TEXT not NULL " +
                        "DEFAULT 'true', " +
                        "card_component_disable TEXT not NULL DEFAULT 'false', " +
                        "card_component_id TEXT, " +
                        "file_name TEXT, " +
                        "file_size TEXT, " +
                        "file_type TEXT, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                MXLog.log("error", "create chat_file_record_list error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 66100000. Step 66100001 then indexes this column together with current_user_id.
         */
        private void addMessageLocalId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN local_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 81000002. Runs after addConversationLastMsgSeq in that case.
         */
        private void addConversationDeleteType(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN delete_type TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation delete type error!");
            }
        }

        /**
         * Step 83000000. Both ALTERs share one try, so prohibited_user_ids is skipped when
         * prohibited already exists.
         */
        private void addConversationProhibited(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN prohibited TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN prohibited_user_ids TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation dept_guest_user_ids upgrade error!");
            }

        }

        /**
         * Step 66100001. It depends on local_id from step 66100000, the entry just before it.
         */
        private void createMessageLocalIdIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_l_u_id ON message_list (local_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade m_l_u_id error!");
                e.printStackTrace();
            }

        }

        /**
         * Step 64000000. It runs before addMessageMarkReadTime, which adds a column of the same
         * name, is_secret_chat, to message_list.
         */
        public void addConversationSecretChat(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation secret upgrade error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 82000001, between the is_dept_conv and dept_guest_user_ids additions.
         */
        private void addConversationConvDepartment(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN conv_department TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation conv_department upgrade error!");
            }
        }

        /**
         * Step 84100001. Existing conversations read 'false'.
         */
        private void addConversationRelateDeptSpace(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN relate_dept_space TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation relate_dept_space upgrade error!");
            }
        }

        /**
         * Step 81000005, the first call in that case.
         */
        private void addMessageOriginalFileId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN original_file_id INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Step 82000001, the last call in that case.
         */
        private void addConversationDeptGuestUserIds(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN dept_guest_user_ids TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation dept_guest_user_ids upgrade error!");
            }
        }

        /**
         * Step 81000003, the only call in that case.
         */
        private void addConversationConvSceneConfig(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN conv_scene_config TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation conv_scene_config upgrade error!");
            }
        }

        /**
         * Step 68300001, created right after emoji_list. last_child_index defaults to -1 and
         * is_last_group to 0 for rows inserted without them.
         */
        private void createEmojiGroupTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE emoji_group_list (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "current_user_id INTEGER, " +
                        "account_id INTEGER, " +
                        "uuid TEXT, " +
                        "name TEXT, " +
                        "description TEXT, " +
                        "size INTEGER, " +
                        "sha1 TEXT, " +
                        "type INTEGER, " +
                        "path TEXT, " +
                        "thumbnail TEXT, " +
                        "surface TEXT, " +
                        "advertisement TEXT, " +
                        "updated_at TEXT, " +
                        "count INTEGER, " +
                        "last_child_index INTEGER DEFAULT -1, " +
                        "is_last_group INTEGER DEFAULT 0, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
                // Gives the same (current_user_id, uuid) uniqueness as emoji_list. It is skipped
                // when the CREATE TABLE above fails.
                db.execSQL("CREATE UNIQUE INDEX emoji_group_u_k ON emoji_group_list(current_user_id, uuid)");
            } catch (Exception e) {
                MXLog.log("mxdebug","[ConversationDBAccess] [createEmojiGroupList] create failed and exception is {}",e);
                e.printStackTrace();
            }
        }

        /**
         * Step 60000000, and step 62000000 under a version check. Six statements share one try, so
         * the first that fails, such as a seq column that already exists, leaves the rest
         * unattempted, including missing_message and conversation_list.version.
         */
        private void repairMessageSchema(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  message_list ADD COLUMN seq INTEGER not NULL DEFAULT 0");
                db.execSQL("ALTER TABLE  message_list ADD COLUMN account_id INTEGER not NULL DEFAULT 0");
                db.execSQL("ALTER TABLE  message_list ADD COLUMN status INTEGER not NULL DEFAULT 0");
                db.execSQL("CREATE TABLE  missing_message (account_id INTEGER, seq INTEGER)");
                // missing_message allows one row per seq value, whatever its account_id.
                db.execSQL("CREATE UNIQUE INDEX missing_message_key ON missing_message(seq)");
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "messageRepair error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 68100000. Existing conversations hold NULL in fixed.
         */
        private void addConversationFixed(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN fixed TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "add conversation message fixed upgrade error!");
            }
        }

        /**
         * Step 81000001. It must come before createSomeoneAtMeIndex, which indexes this column.
         * Existing messages read 'false'.
         */
        public void addMessageSomeoneAtMe(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN someone_at_me TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Step 64100000. Both ALTERs share one try, so internet_enable is skipped when
         * intranet_enable already exists.
         */
        public void addAppstoreNetworkColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN intranet_enable TEXT");
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN internet_enable TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Called by steps 53505, 53800001, 53800002, 60000000 and 62000000. Once dept_code exists,
         * later calls throw on the first ALTER and are only logged. Because both columns share one
         * try, a repeat call never reaches dept_id on its own.
         */
        public void addPersonalContactDeptColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_code TEXT");
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_id INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 53400. Existing contacts hold NULL in permission.
         */
        public void addPersonalContactPermission(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN permission INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }

        /**
         * Step 64000000. It adds mark_read_time and message_list.is_secret_chat in one try, so the
         * second is skipped if the first fails.
         */
        public void addMessageMarkReadTime(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN mark_read_time char(20)");
                db.execSQL("ALTER TABLE message_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Builds the eight base tables and their indexes without any try, so a failure here
         * propagates. It then migrates old data and applies every upgrade step from version 0.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

             // The base conversation_list leaves out the columns that upgrade steps add later,
             // such as version and last_msg_row_id. A fresh store gets those only through the
             // onUpgrade call at the end of this method.
             db.execSQL("CREATE TABLE conversation_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "conversation_id INTEGER, "
                    + "conversation_name TEXT, " + "creator_id INTEGER, " + "current_user_id INTEGER, "
                    + "feed_id INTEGER, " + "interlocutor_user_ids TEXT, " + "last_msg_id INTEGER, "
                    + "last_msg_system TEXT, " + "last_msg_sender_id INTEGER, " + "last_msg_type TEXT, "
                    + "last_msg_text TEXT, " + "last_msg_att_id INTEGER, " + "last_msg_att_catalog TEXT, "
                    + "last_msg_att_title TEXT, " + "last_msg_article_title TEXT, " + "ocu_id INTEGER, "
                    + "update_at TEXT, " + "msg_count INTEGER, " + "unread_msg_count INTEGER, "
                    + "multi_user TEXT, " + "type TEXT, " + "web_url TEXT, " + "api_url TEXT, "
                    + "top_at TEXT, " + "display_order INTEGER, " + "is_draft TEXT, " + "graph_id TEXT, "
                    + "graph_json TEXT, " + "last_msg_state INTEGER, " + "is_notify TEXT, " + "avatar_url TEXT, "
                    + "state INTEGER, " + "draft_text TEXT, " + "catalog_id TEXT, "
                    + "interlocutor_user_names TEXT, " + "vip_user_ids TEXT, "  + "message_order TEXT, "
                    + "custom_key TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, "
                    + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, "
                    + "EXT_10 TEXT)");
            db.execSQL("CREATE INDEX c_id ON conversation_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX u_id ON conversation_list(current_user_id ASC)");
            db.execSQL("CREATE INDEX iu_id ON conversation_list(interlocutor_user_ids ASC)");
            // Allows at most one row per (conversation_id, current_user_id). The single-column
            // indexes above serve lookups on either column alone.
            db.execSQL("CREATE UNIQUE INDEX conversation_key ON conversation_list(conversation_id, current_user_id)");
            db.execSQL("CREATE TABLE message_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "message_id INTEGER, "
                    + "conversation_id INTEGER, " + "current_user_id INTEGER, " + "sender_id INTEGER, "
                    + "type TEXT, " + "created_at TEXT, " + "message_type TEXT, " + "body_text TEXT, "
                    + "article_count INTEGER, " + "articles_json TEXT, " + "content_type TEXT, "
                    + "file_id INTEGER, " + "icon TEXT, " + "name TEXT, " + "size NUMERIC, " + "duration INTEGER, "
                    + "new_flag TEXT, " + "download_url TEXT, " + "open_preview_url TEXT, " + "preview TEXT, "
                    + "preview_url TEXT, " + "thumbnail_url TEXT, " + "system TEXT, " + "state TEXT, "
                    + "local_attach TEXT, " + "graph_json TEXT, " + "file_upload_start_index TEXT, "
                    + "original_image TEXT, " + "owa_url TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, "
                    + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");
            db.execSQL("CREATE INDEX m_c_id ON message_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX m_u_id ON message_list(current_user_id ASC)");
            // Unique per (message_id, current_user_id), so the same message id can be stored once
            // for each user.
            db.execSQL("CREATE UNIQUE INDEX conversation_message_key ON message_list(message_id, current_user_id)");
            db.execSQL("CREATE TABLE personal_contact_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "current_user_id INTEGER, " + "person_id INTEGER, " + "person_name TEXT, "
                    + "mobile_number TEXT, " + "preferred_mobile TEXT, " + "pinyin TEXT, "
                    + "short_pinyin TEXT, " + "role_code INTEGER, " + "avatar_url TEXT, "
                    + "department_name TEXT, " + "email TEXT, " + "work_number TEXT, " + "call_phones TEXT, "
                    + "login_name TEXT, " + "email_exts TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, "
                    + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");
            // Five single-column indexes for lookups by name, both mobile fields and both pinyin
            // forms. vip_contact_list below has the same columns and the same five indexes.
            db.execSQL("CREATE INDEX pc_pn_si ON personal_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX pc_mn_si ON personal_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX pc_pmn_si ON personal_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX pc_py_si ON personal_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX pc_spy_si ON personal_contact_list(short_pinyin ASC)");
            db.execSQL("CREATE TABLE ocu_info_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "current_user_id INTEGER, " + "public_person_id INTEGER, " + "person_name TEXT, "
                    + "role_code INTEGER, " + "avatar_url TEXT, " + "signature TEXT, " + "ocu_json TEXT, "
                    + "display_order TEXT, " + "ocu_type TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, "
                    + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");
            db.execSQL("CREATE INDEX o_p_id ON ocu_info_list(public_person_id ASC)");
            db.execSQL("CREATE INDEX o_c_id ON ocu_info_list(current_user_id ASC)");
            // Allows one ocu_info_list row per (public_person_id, current_user_id).
            db.execSQL("CREATE UNIQUE INDEX ocu_info_key ON ocu_info_list(public_person_id, current_user_id)");
            db.execSQL("CREATE TABLE mail_contact_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, " + "address TEXT, " + "user_id INTEGER, " + "user_avatar TEXT, "
                    + "type TEXT, " + "update_at TEXT, " + "current_user_id INTEGER, " + "EXT_1 TEXT, "
                    + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, "
                    + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");
            db.execSQL("CREATE INDEX a_i ON mail_contact_list(address ASC)");
            // appstore_app_list gets no index. Upgrade steps from 53300 to 67000000 add its later
            // columns.
            db.execSQL("CREATE TABLE appstore_app_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "oid INTEGER, " + "type INTEGER, "
                            + "current_user_id INTEGER, "
                            + "android_launcher TEXT," + " app_id TEXT, " + "description TEXT, "
                            + "avatar_url TEXT, " + "is_default_install char(1), "
                            + "show_in_flipper char(1), " + "name TEXT, " + "version TEXT, "
                            + "version_code INTEGER, " + "network_id INTEGER, "
                            + "app_order INTEGER, " + "package_name TEXT, "
                            + "upgrade_info_url TEXT, " + "url TEXT, "
                            + "EXT_1 TEXT, " + "EXT_2 TEXT, "
                            + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, "
                            + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");

            db.execSQL("CREATE TABLE vip_contact_list (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "current_user_id INTEGER, " + "person_id INTEGER, " + "person_name TEXT, "
                    + "mobile_number TEXT, " + "preferred_mobile TEXT, " + "pinyin TEXT, "
                    + "short_pinyin TEXT, " + "role_code INTEGER, " + "avatar_url TEXT, "
                    + "department_name TEXT, " + "email TEXT, " + "work_number TEXT, " + "call_phones TEXT, "
                    + "login_name TEXT, " + "email_exts TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, "
                    + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT)");
            db.execSQL("CREATE INDEX vp_pn_si ON vip_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX vp_mn_si ON vip_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX vp_pmn_si ON vip_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX vp_py_si ON vip_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX vp_spy_si ON vip_contact_list(short_pinyin ASC)");

            // doDBMigrate writes to init_flag on the branch without an old database file.
            db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");

            // Migration runs before the upgrade steps, so it sees only the tables created above.
            doDBMigrate(db);

            // Passing 0 matches the first entry of UPGRADE_VERSIONS, so onUpgrade applies every
            // step from 52923 onward. Tables and columns added after the base schema therefore
            // come only from these steps, on fresh and upgraded stores alike.
            onUpgrade(db, 0, DB_VERSION);
        }

        /**
         * Step 81000005 creates chat_graph_list, and createSourceIdTypeIndex follows it in that
         * case. A failure is printed, then logged.
         */
        public void createChatGraphTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE chat_graph_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id INTEGER, " +
                        "creator_id INTEGER, " +
                        "source_id TEXT, " +
                        "source_type TEXT, " +
                        "description TEXT, " +
                        "body TEXT, " +
                        "md5sum TEXT, " +
                        "title TEXT, " +
                        "name TEXT, " +
                        "url TEXT, " +
                        "thumbnail_url TEXT, " +
                        "app_url TEXT, " +
                        "web_url TEXT, " +
                        "image_url TEXT, " +
                        "graph_type TEXT, " +
                        "message_type TEXT, " +
                        "type TEXT, " +
                        "user_auth_list TEXT," +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.e("ConversationDbAccess", "create chat graph table upgrade error!");
            }
        }

        /**
         * Step 81000004 creates chat_quick_plugin_list, which createConversationIdUserIdIndex then
         * indexes on (conversation_id, current_user_id).
         */
        public void createChatQuickPluginTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE chat_quick_plugin_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "id INTEGER, " +
                        "current_user_id INTEGER, " +
                        "name TEXT, " +
                        "describe TEXT, " +
                        "remote_url TEXT, " +
                        "bottom_icon TEXT, " +
                        "bottom_photo_id INTEGER, " +
                        "more_plugin_icon TEXT, " +
                        "more_plugin_photo_id INTEGER, " +
                        "mobile_url TEXT, " +
                        "pc_url TEXT, " +
                        "kind TEXT, " +
                        "app_id TEXT, " +
                        "created_at TEXT, " +
                        "status TEXT, " +
                        "platform TEXT, " +
                        "conversation_plugin_id TEXT, " +
                        "place TEXT, " +
                        "add_way INTEGER, " +
                        "sort_num INTEGER, " +
                        "conversation_id INTEGER, " +
                        "EXT_1 TEXT, " +
                        "EXT_2 TEXT, " +
                        "EXT_3 TEXT, " +
                        "EXT_4 TEXT, " +
                        "EXT_5 TEXT, " +
                        "EXT_6 TEXT, " +
                        "EXT_7 TEXT, " +
                        "EXT_8 TEXT, " +
                        "EXT_9 TEXT, " +
                        "EXT_10 TEXT)");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess", "create chat plugin table upgrade error!");
            }
        }

        /**
         * Applies every step after oldVersion up to the end of UPGRADE_VERSIONS; newVersion is not
         * read. Example: oldVersion 85100004 is found, so the loop runs the cases for 85100005,
         * 85100006 and 85200000. These add local_avatar_url, local_avatar_url_expired,
         * conversation_remark, waterline and only_admin_top_message.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // One transaction covers the whole pass. Of the steps, only changeDbPassword can let
            // an exception escape, which skips setTransactionSuccessful.
            db.beginTransaction();
            try {
                // find the old version's position, then apply every later step in order
                int upgrade_start_at = 0;
                // Linear search for oldVersion. If it is absent, for example 61000000,
                // upgrade_start_at stays 0 and every step from 52923 on is replayed. Steps whose
                // column or table already exists then fail inside their own try and are only
                // logged.
                for (int i = 0; i < getUpgradeVersions().length; i++) {
                    // The array holds Integer and oldVersion is int, so the element is unboxed and
                    // compared by value, not by reference.
                    if (getUpgradeVersions()[i] == oldVersion) {
                        upgrade_start_at = i;
                        break;
                    }
                }

                // Starts one past the match, so the step for oldVersion itself is not run again.
                // With a match at the first entry, the loop begins at entry 1.
                for (int i = upgrade_start_at + 1; i < getUpgradeVersions().length; i++) {
                    // Switching on an Integer unboxes it. Each case label is one entry of
                    // UPGRADE_VERSIONS, and an entry without a label does nothing.
                    switch (getUpgradeVersions()[i]) {
                        case 52923:
                            addOcuFollowedByColumn(db);
                            break;
                        case 53300:
                            addAppstoreCategoryColumns(db);
                            break;
                        case 53400:
                            addPersonalContactPermission(db);
                            break;
                        case 53505:
                            addPersonalContactDeptColumns(db);
                            break;
                        case 53725:
                            addConversationInviteConfirm(db);
                            break;
                        case 53800:
                            addAppstoreFingerprintColumns(db);
                            break;
                        case 53800001:
                            // Runs only when oldVersion is at least 53800. This entry is reached
                            // only when the start lies before it, so the check holds for
                            // oldVersion 53800, found in the array, or for an unlisted oldVersion
                            // of 53800 or more that restarts from the beginning. A fresh store
                            // passes 0 and skips it.
                            if (oldVersion >= 53800) {
                                addPersonalContactDeptColumns(db);
                            }
                            break;
                        case 53800002:
                            // Holds for oldVersion 53800001, or for an unlisted version at or
                            // above it. With oldVersion 53800 the previous case has already made
                            // the same call.
                            if (oldVersion >= 53800001) {
                                addPersonalContactDeptColumns(db);
                            }
                            break;
                        case 60000000:
                            // Dept columns are requested again here together with the message_list
                            // repairs. On a store that already has dept_code, this call only logs.
                            addPersonalContactDeptColumns(db);
                            repairMessageSchema(db);
                            break;
                        case 62000000:
                            // Strictly greater. oldVersion 60000000 starts right before this entry
                            // but fails the check, and listed versions above it start past this
                            // case. Only an unlisted version above 60000000, such as 61000000
                            // restarting from entry 0, gets here with the check true, and for it
                            // case 60000000 has just made the same two calls.
                            if (oldVersion > 60000000) {
                                addPersonalContactDeptColumns(db);
                                repairMessageSchema(db);
                            }
                            break;
                        case 62100000:
                            addAppstoreAuthEnableColumn(db);
                            break;
                        case 62300000:
                            addConversationOnlyAdminChangeName(db);
                            break;
                        case 62304000:
                            addConversationLastMsgRowId(db);
                            break;
                        case 62400000:
                            addAppstoreHiddenColumn(db);
                            break;
                        case 62600000:
                            createMessageMarkerTable(db);
                            break;
                        case 62700000:
                            addAppstoreCommonUseColumn(db);
                            break;
                        case 64000000:
                            addConversationSecretChat(db);
                            addMessageMarkReadTime(db);
                            break;
                        case 64000001:
                            createMessageConversationIndex(db);
                            break;
                        case 64100000:
                            addAppstoreNetworkColumns(db);
                            break;
                        case 66100000:
                            addMessageLocalId(db);
                            break;
                        case 66100001:
                            createMessageLocalIdIndex(db);
                            break;
                        case 67000000:
                            addAppstoreDepthColumn(db);
                            break;
                        case 68100000:
                            addConversationFixed(db);
                            break;
                        case 68300000:
                            createMailAddressAvatarTable(db);
                            break;
                        case 68300001:
                            // Order matters within this case: both emoji tables are created first,
                            // then the message_list column is added.
                            createEmojiListTable(db);
                            createEmojiGroupTable(db);
                            addMessageEmojiUuid(db);
                            break;
                        case 68300002:
                            addEmojiAccountColumns(db);
                            break;
                        case 68300003:
                            createSeqIndex(db);
                            break;
                        case 68300004:
                            createSenderIdIndex(db);
                            break;
                        case 68300005:
                            // The only call whose failure ends the pass, since changeDbPassword
                            // has no try of its own.
                            changeDbPassword(db);
                            break;
                        case 68300006:
                            addMessageCreatedTime(db);
                            addMessageAtUserIds(db);
                            break;
                        case 81000000:
                            addMessageInfoColumn(db);
                            addMessageVersion(db);
                            addMessageReplyQuoteId(db);
                            break;
                        case 81000001:
                            addMessageSomeoneAtMe(db);
                            createSomeoneAtMeIndex(db);
                            break;
                        case 81000002:
                            addConversationLastMsgSeq(db);
                            addConversationDeleteType(db);
                            break;
                        case 81000003:
                            addConversationConvSceneConfig(db);
                            break;
                        case 81000004:
                            addConversationOpenId(db);
                            createChatQuickPluginTable(db);
                            createConversationIdUserIdIndex(db);
                            break;
                        case 81000005:
                            addMessageOriginalFileId(db);
                            addMessageGraphJson(db);
                            createChatGraphTable(db);
                            createSourceIdTypeIndex(db);
                            break;
                        case 81000006:
                            addConversationLastReadMessageId(db);
                            addConversationNoticeJson(db);
                            addConversationNoticeUnread(db);
                            break;
                        case 81000007:
                            addConversationAdminUserIds(db);
                            break;
                        case 81000008:
                            // Creates card_message_list, which steps 81000010 and 84000000 index
                            // and alter.
                            createMissingCardMessageTable(db);
                            break;
                        case 81000009:
                            createMessageReplyTable(db);
                            addMessageReplyToMsgJson(db);
                            addMessageReplyToMsgId(db);
                            break;
                        case 81000010:
                            createCardMessageIdIndex(db);
                            break;
                        case 82000000:
                            addMessageLocalSortId(db);
                            addConversationLastMsgRowLocalSortId(db);
                            break;
                        case 82000001:
                            addConversationDeptConvColumn(db);
                            addConversationConvDepartment(db);
                            addConversationDeptGuestUserIds(db);
                            break;
                        case 83000000:
                            addConversationProhibited(db);
                            break;
                        case 84000000:
                            addConversationConvSpace(db);
                            addConversationAutoSync(db);
                            // chat_file_record_list must be created before the three index calls
                            // at the end of this case, and addMessageCardId must come before
                            // createMessageCardIdIndex.
                            createChatFileRecordTable(db);
                            addMessageForwardedId(db);
                            addMessageCardId(db);
                            createMessageCardIdIndex(db);
                            addCardMessageMetaJson(db);
                            addCardMessageActionsJson(db);
                            addCardMessageBrief(db);
                            addCardMessageFileImageType(db);
                            createCardComponentIndex(db);
                            createMessageFileIdIndex(db);
                            createMessageFileOriginIdIndex(db);
                            break;
                        case 84000001:
                            addMessageReplyCountColumns(db);
                            addCardMessageDelayUpdate(db);
                            break;
                        case 84100000:
                            addConversationDeleteAt(db);
                            break;
                        case 84100001:
                            addConversationRelateDeptSpace(db);
                            break;
                        case 84100002:
                            addConversationLargeConvColumn(db);
                            addConversationUsersChangedAt(db);
                            break;
                        case 85000000:
                            addMessageInform(db);
                            break;
                        case 85100000:
                            addOcuInfoSysType(db);
                            break;
                        case 85100001:
                            addPersonalContactUserShowJson(db);
                            break;
                        case 85100002:
                            addMessageSearchKey(db);
                            break;
                        case 85100003:
                            addConversationMessageAllowNotice(db);
                            break;
                        case 85100004:
                            createCardDataSseRecordTable(db);
                            addMessageReferenceColumn(db);
                            addMessageBriefColumn(db);
                            createCardFaqLastMessageTable(db);
                            break;
                        case 85100005:
                            addConversationLocalAvatarUrl(db);
                            break;
                        case 85100006:
                            addConversationRemarkWaterline(db);
                            break;
                        case 85200000:
                            addConversationOnlyAdminTopMessage(db);
                            break;
                        default:
                            break;
                    }
                }

                // Reached only if no exception escaped a step. Failures caught inside steps do not
                // stop this, so the pass commits whatever the other steps did.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // The exception is printed and not rethrown. The pass's transaction ends without
                // success, which rolls back the open helper's transaction too, so the new version
                // is not recorded and the next open runs the steps again.
                e.printStackTrace();
            } finally {
                // Always ends the transaction; it commits only if setTransactionSuccessful was
                // reached.
                db.endTransaction();
            }
        }
    }

    /**
     * Guards openCount and the lazy creation of helper for every instance.
     */
    private static Object LOCK = new Object();

    /**
     * Number of instances constructed and not yet closed. close() closes the helper when this
     * drops to zero or below.
     */
    private static int openCount = 0;

    /**
     * One helper shared by all instances, built from the Context passed to the first constructor.
     * It is never set back to null, so instances created after a close() reuse the same object.
     */
    private static ConversationDbHelper helper;

    /**
     * Per-instance flag that makes close() count this instance only once.
     */
    private boolean isOpen;

    /**
     * Returns the array itself, not a copy. onUpgrade calls this on every loop test and lookup.
     */
    static Integer[] getUpgradeVersions() {
        return UPGRADE_VERSIONS;
    }

    /**
     * Counts this instance and builds the shared helper on first use. Once helper exists, the
     * Context argument of a later constructor is not used.
     */
    public ConversationDbAccess(Context context) {
        synchronized (LOCK) {
            openCount++;
            isOpen = true;
            if (helper == null) {
                helper = new ConversationDbHelper(context);
            }
        }
    }

    public SQLiteDatabase getDatabase(Context context) {
        MXLog.log("mxdebug","[ConversationDbAccess][getDatabase]");
        // Uses the Context given to this call together with the shared helper and DB_NAME. helper
        // is non-null here because any constructor has run before an instance exists.
        return SQLCipherDbKeyHelper.getWritableDatabase(context, helper, DB_NAME);
    }

    public void close() {
        // Checked before taking LOCK, so a second close() on the same instance returns at once and
        // openCount drops only once per instance.
        if (!isOpen)
            return;
        synchronized (LOCK) {
            openCount--;
            isOpen = false;
            // Example: two open instances give openCount 2. Closing one leaves 1 and keeps the
            // helper open; closing the other reaches 0 and closes it.
            if (openCount <= 0) {
                if (helper != null) {
                    helper.close();
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // If this instance was never closed, its count is released when it is finalized. When that
        // happens is up to the garbage collector.
        if (isOpen) {
            close();
        }
        // The superclass finalizer still runs after the conditional close.
        super.finalize();
    }

}
