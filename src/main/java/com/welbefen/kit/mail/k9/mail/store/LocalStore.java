/*
 * Keeps an account's local mail in a SQLCipher database opened through LockableDatabase, with one
 * LocalStore per account uuid cached in STORES. A LocalFolder finds its row id in open, which
 * every folder operation calls first, and then reads and writes rows of the messages table matched
 * by uid and folder id. storeMessage takes a fetched jakarta.mail message apart with
 * MimeUtils.splitParts. It writes the headers and texts as one messages row, and each other leaf
 * as an attachments row plus a file in the attachment directory named by that row's id.
 * LocalMessage is filled from a row by column position, and its getParts rebuilds LocalPart
 * objects with headers from the attachments rows; LocalAttachmentBody reads their content back
 * through a content resolver uri.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AttachmentHandle;
import unnamed.ContactEntry;
import unnamed.MessageBody;
import unnamed.Part;

/**
 * The local copy of an account's mail: folders, messages and attachments in the account's
 * database.
 */
public class LocalStore {
    /**
     * Handed to LockableDatabase through StoreSchemaDefinition.getVersion; doDbUpgrade stamps the
     * database with it after creating the tables.
     */
    public static final int DB_VERSION = 1;
    /**
     * One store per account uuid, so all callers share a store and its database; every access
     * locks on the map itself.
     */
    private static final Map<String, LocalStore> STORES = new HashMap<>();
    /**
     * The column order is a contract with populateFromCursor, which reads by index: 0 subject, 3
     * uid, 4 flags, 5 id, 12 message_id, 14 preview, 18 text_content, 19 html_content. Inserting
     * or reordering a name here shifts those indices.
     */
    private static final String MESSAGE_COLUMNS = "subject, sender_list, date, uid, flags, id, to_list, cc_list, bcc_list, "
            + "reply_to_list, attachment_count, internal_date, message_id, folder_id, preview, read, flagged, answered, text_content, html_content";

    private final Account mAccount;
    private final Context mContext;
    private final LockableDatabase database;

    public LocalStore(Account account, Context context) throws MessagingException {
        this.mAccount = account;
        // The application context is held because the store lives on in the static STORES map
        // beyond any one caller.
        this.mContext = context.getApplicationContext();
        // The database is named by the account uuid and built with this store's schema definition.
        this.database = new LockableDatabase(mContext, account.getUuid(), new StoreSchemaDefinition());
        this.database.setStorageProviderId(account.getLocalStorageProviderId());
    }

    public static LocalStore getInstance(Account account, Context context) throws MessagingException {
        synchronized (STORES) {
            // A cached store is returned as it is, so the context passed on later calls goes
            // unused.
            LocalStore store = STORES.get(account.getUuid());
            if (store == null) {
                store = new LocalStore(account, context);
                STORES.put(account.getUuid(), store);
            }
            return store;
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    public LockableDatabase getDatabase() {
        return database;
    }

    public File getAttachmentDirectory() {
        // Located by the account uuid and the database's storage provider; storeMessage writes
        // attachment files here, named by their row ids.
        return StorageManager.getInstance(mContext).getAttachmentDirectory(mAccount.getUuid(), database.getStorageProviderId());
    }

    public LocalFolder getFolder(String name) {
        // No database work happens here; the folder's row is looked up or created on its first
        // open.
        return new LocalFolder(name);
    }

    public LocalFolder getFolderById(long id) {
        return new LocalFolder(id);
    }

    /**
     * Removes the database and the attachments of the account.
     */
    public void delete() {
        // The store leaves the cache after its database is deleted, so a later getInstance for the
        // account builds a fresh store.
        database.delete();
        synchronized (STORES) {
            STORES.remove(mAccount.getUuid());
        }
    }

    /**
     * Creates the tables of the store.
     */
    public class StoreSchemaDefinition implements LockableDatabase.SchemaDefinition {
        @Override
        public int getVersion() {
            return DB_VERSION;
        }

        @Override
        public void doDbUpgrade(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so running this on a database that already has
            // the tables leaves them and their rows untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, last_updated INTEGER, "
                    + "unread_count INTEGER, visible_limit INTEGER, status TEXT, push_state TEXT, last_pushed INTEGER, "
                    + "flagged_count INTEGER default 0, integrate INTEGER, top_group INTEGER, poll_class TEXT, push_class TEXT, display_class TEXT)");
            // The deleted column marks rows for expunge; setFlags keeps read, flagged and answered
            // in step with the flags text so they can be queried directly.
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, deleted INTEGER default 0, folder_id INTEGER, "
                    + "uid TEXT, subject TEXT, date INTEGER, flags TEXT, sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, "
                    + "reply_to_list TEXT, html_content TEXT, text_content TEXT, attachment_count INTEGER, internal_date INTEGER, "
                    + "message_id TEXT, preview TEXT, mime_type TEXT, empty INTEGER, read INTEGER default 0, flagged INTEGER default 0, "
                    + "answered INTEGER default 0, forwarded INTEGER default 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS threads (id INTEGER PRIMARY KEY, message_id INTEGER, root INTEGER, parent INTEGER)");
            // message_id here is the messages row id, not the Message-ID header; content_uri and
            // size are filled in only after the content file has been written.
            db.execSQL("CREATE TABLE IF NOT EXISTS attachments (id INTEGER PRIMARY KEY, message_id INTEGER, store_data TEXT, "
                    + "content_uri TEXT, size INTEGER, name TEXT, mime_type TEXT, content_id TEXT, content_disposition TEXT)");
            db.setVersion(DB_VERSION);
        }
    }

    /**
     * A folder of the store, found by name or by id.
     */
    public class LocalFolder extends Folder {
        /**
         * Null for a folder made by id until open reads its row.
         */
        private String mName;
        /**
         * -1 means the id is not yet known; open replaces it with the row id.
         */
        private long mFolderId = -1;

        public LocalFolder(String name) {
            super(LocalStore.this.mAccount);
            this.mName = name;
        }

        public LocalFolder(long id) {
            super(LocalStore.this.mAccount);
            this.mFolderId = id;
        }

        @Override
        public String getName() {
            return mName;
        }

        public long getId() {
            return mFolderId;
        }

        public boolean isOpen() {
            // A folder is open only when both its id and its name are known, so a folder made by
            // name stays closed until open has found or inserted its row.
            return mFolderId != -1 && mName != null;
        }

        /**
         * Reads the folder's row, creating it for a folder known only by name.
         */
        @Override
        public void open(int mode) throws MessagingException {
            // After the first success, every later call returns here at once, so each folder
            // method can call open without another query.
            if (isOpen()) {
                return;
            }
            database.execute(false, db -> {
                Cursor cursor = null;
                try {
                    // A folder known only by id is looked up by id; otherwise it is looked up by
                    // its UNIQUE name.
                    if (mName == null) {
                        cursor = db.rawQuery("SELECT id, name, last_updated, status FROM folders WHERE id = ?",
                                new String[]{Long.toString(mFolderId)});
                    } else {
                        cursor = db.rawQuery("SELECT id, name, last_updated, status FROM folders WHERE name = ?",
                                new String[]{mName});
                    }
                    if (cursor.moveToFirst()) {
                        mFolderId = cursor.getLong(0);
                        mName = cursor.getString(1);
                        setLastUpdate(cursor.getLong(2));
                        setStatus(cursor.getString(3));
                    } else if (mName != null) {
                        ContentValues values = new ContentValues();
                        values.put("name", mName);
                        mFolderId = db.insert("folders", null, values);
                    } else {
                        // A missing id cannot be created, so the MessagingException leaves the
                        // callback wrapped in a WrappedException.
                        throw new LockableDatabase.WrappedException(new MessagingException("Folder " + mFolderId + " not found"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            });
        }

        /**
         * No per-folder resource is held, so closing keeps the cached id and name and does
         * nothing.
         */
        @Override
        public void close() {
        }

        @Override
        public LocalMessage getMessage(String uid) throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            return database.execute(false, db -> {
                // Deleted rows are not filtered here, so a message marked deleted is still
                // returned by its uid; when there is no row the result is null.
                Cursor cursor = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE uid = ? AND folder_id = ?",
                        new String[]{uid, Long.toString(mFolderId)});
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    LocalMessage message = new LocalMessage(uid, this);
                    message.populateFromCursor(cursor);
                    return message;
                } finally {
                    cursor.close();
                }
            });
        }

        public List<LocalMessage> getMessages() throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            return database.execute(false, db -> {
                List<LocalMessage> messages = new ArrayList<>();
                // Messages marked deleted are left out, and the newest sent date comes first.
                Cursor cursor = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE folder_id = ? AND deleted = 0 ORDER BY date DESC",
                        new String[]{Long.toString(mFolderId)});
                try {
                    while (cursor.moveToNext()) {
                        // The uid comes from column 3 of MESSAGE_COLUMNS.
                        LocalMessage message = new LocalMessage(cursor.getString(3), this);
                        message.populateFromCursor(cursor);
                        messages.add(message);
                    }
                } finally {
                    cursor.close();
                }
                return messages;
            });
        }

        /**
         * Sets or clears a flag on the messages, in memory and in the store.
         */
        public void setFlags(Message[] messages, Flag flag, boolean value) throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            for (Message message : messages) {
                // The in-memory flag is set first so serializeFlags writes the updated set.
                message.setFlag(flag, value);
                ContentValues values = new ContentValues();
                values.put("flags", serializeFlags(message));
                // Four flags also have their own column: setting SEEN writes read=1 beside the
                // flags text, and DELETED sets the column that getMessages and expunge filter on.
                // Any other flag changes only the flags text.
                if (flag == Flag.SEEN) {
                    values.put("read", value ? 1 : 0);
                } else if (flag == Flag.FLAGGED) {
                    values.put("flagged", value ? 1 : 0);
                } else if (flag == Flag.ANSWERED) {
                    values.put("answered", value ? 1 : 0);
                } else if (flag == Flag.DELETED) {
                    values.put("deleted", value ? 1 : 0);
                }
                // The row is matched by uid within this folder, so a message from another folder
                // updates nothing; each message gets its own update.
                database.execute(false, db -> db.update("messages", values, "uid = ? AND folder_id = ?",
                        new String[]{message.getUid(), Long.toString(mFolderId)}));
            }
        }

        /**
         * Moves the message row into another folder of the store.
         */
        public void moveMessage(Message message, LocalFolder destination) throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            destination.open(Folder.OPEN_MODE_RW);
            ContentValues values = new ContentValues();
            values.put("folder_id", destination.getId());
            // Only folder_id changes, so the row keeps its id, its uid and its attachment rows in
            // the destination.
            database.execute(false, db -> db.update("messages", values, "uid = ? AND folder_id = ?",
                    new String[]{message.getUid(), Long.toString(mFolderId)}));
        }

        /**
         * Copies the message row into another folder of the store.
         */
        public void copyMessage(Message message, LocalFolder destination) throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            destination.open(Folder.OPEN_MODE_RW);
            database.execute(true, db -> {
                // INSERT ... SELECT duplicates the row under a new id in the destination, keeping
                // uid and flags; rows in attachments stay tied to the source row's id.
                db.execSQL("INSERT INTO messages (deleted, folder_id, uid, subject, date, flags, sender_list, to_list, cc_list, bcc_list, "
                                + "reply_to_list, html_content, text_content, attachment_count, internal_date, message_id, preview, mime_type, "
                                + "empty, read, flagged, answered, forwarded) SELECT deleted, ?, uid, subject, date, flags, sender_list, to_list, "
                                + "cc_list, bcc_list, reply_to_list, html_content, text_content, attachment_count, internal_date, message_id, "
                                + "preview, mime_type, empty, read, flagged, answered, forwarded FROM messages WHERE uid = ? AND folder_id = ?",
                        new Object[]{destination.getId(), message.getUid(), mFolderId});
                return null;
            });
        }

        /**
         * The uids of the folder's messages, deleted ones included, so that they are not fetched
         * again.
         */
        public java.util.Set<String> getUids() throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            return database.execute(false, db -> {
                java.util.Set<String> uids = new java.util.HashSet<>();
                Cursor cursor = db.rawQuery("SELECT uid FROM messages WHERE folder_id = ?", new String[]{Long.toString(mFolderId)});
                try {
                    while (cursor.moveToNext()) {
                        uids.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                return uids;
            });
        }

        /**
         * Stores a whole message under the uid: its headers, its first plain and HTML texts, and
         * every other part as an attachment, whose content goes to a file named by its row id.
         */
        public LocalMessage storeMessage(String uid, jakarta.mail.internet.MimeMessage mime, boolean seen)
                throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            try {
                // splitParts puts the first plain text in texts[0], the first HTML text in
                // texts[1], and every other leaf in parts.
                List<jakarta.mail.Part> parts = new ArrayList<>();
                String[] texts = new String[2];
                MimeUtils.splitParts(mime, texts, parts);
                ContentValues values = new ContentValues();
                values.put("folder_id", mFolderId);
                values.put("uid", uid);
                values.put("subject", mime.getSubject());
                // A missing sent date becomes the time of storing, and a missing received date
                // falls back to the sent date, so date and internal_date always get values.
                Date sent = mime.getSentDate() != null ? mime.getSentDate() : new Date();
                values.put("date", sent.getTime());
                values.put("internal_date", mime.getReceivedDate() != null ? mime.getReceivedDate().getTime() : sent.getTime());
                // Address lists are stored as Unicode text, which populateFromCursor later hands
                // to ContactEntry.parse.
                values.put("sender_list", addressList(mime.getFrom()));
                values.put("to_list", addressList(mime.getRecipients(jakarta.mail.Message.RecipientType.TO)));
                values.put("cc_list", addressList(mime.getRecipients(jakarta.mail.Message.RecipientType.CC)));
                values.put("bcc_list", addressList(mime.getRecipients(jakarta.mail.Message.RecipientType.BCC)));
                values.put("reply_to_list", addressList(mime.getReplyTo()));
                values.put("message_id", mime.getMessageID());
                values.put("text_content", texts[0]);
                values.put("html_content", texts[1]);
                // The preview comes from the plain text, else from the HTML rendered to text, else
                // from an empty string. It is then trimmed and cut to 512 characters, so 600
                // characters of plain text keep their first 512.
                String preview = texts[0] != null ? texts[0] : texts[1] == null ? "" : android.text.Html.fromHtml(texts[1]).toString();
                values.put("preview", preview.trim().length() > 512 ? preview.trim().substring(0, 512) : preview.trim());
                values.put("mime_type", mime.getContentType());
                // The count covers every non-text leaf, inline images included.
                values.put("attachment_count", parts.size());
                values.put("empty", 0);
                values.put("read", seen ? 1 : 0);
                // Written in the comma-joined form that populateFromCursor splits and passes to
                // Flag.valueOf, as serializeFlags does.
                values.put("flags", seen ? "SEEN,X_DOWNLOADED_FULL" : "X_DOWNLOADED_FULL");
                // The message row is inserted first because its id links each attachment row to
                // it.
                long messageId = database.execute(false, db -> db.insert("messages", null, values));
                File directory = getAttachmentDirectory();
                directory.mkdirs();
                for (jakarta.mail.Part part : parts) {
                    ContentValues attachment = new ContentValues();
                    attachment.put("message_id", messageId);
                    attachment.put("name", MimeUtils.decodeFileName(part.getFileName()));
                    attachment.put("mime_type", MimeUtils.normalizeMimeType(part.getContentType()));
                    attachment.put("content_id", part instanceof jakarta.mail.internet.MimePart
                            ? ((jakarta.mail.internet.MimePart) part).getContentID() : null);
                    attachment.put("content_disposition", part.getDisposition());
                    // The attachment row is inserted before its content is written, so the new row
                    // id can name the file.
                    long id = database.execute(false, db -> db.insert("attachments", null, attachment));
                    File file = new File(directory, Long.toString(id));
                    // The part's decoded content is copied to the file; afterwards the row gets
                    // the file's size and the AttachmentProvider uri that getParts and
                    // LocalAttachmentBody use to read it back.
                    try (InputStream in = part.getInputStream(); OutputStream out = new java.io.FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                    ContentValues stored = new ContentValues();
                    stored.put("size", file.length());
                    stored.put("content_uri", AttachmentProvider.getAttachmentUri(mAccount, id).toString());
                    database.execute(false, db -> db.update("attachments", stored, "id = ?", new String[]{Long.toString(id)}));
                }
                // The result is read back from the database, so it carries the stored row's id and
                // values.
                return getMessage(uid);
            } catch (jakarta.mail.MessagingException | IOException e) {
                throw new MessagingException("Unable to store message " + uid, e);
            }
        }

        public void deleteMessage(String uid) throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            // Removes the row at once, unlike setting Flag.DELETED, which only marks it for
            // expunge.
            database.execute(false, db -> db.delete("messages", "uid = ? AND folder_id = ?",
                    new String[]{uid, Long.toString(mFolderId)}));
        }

        /**
         * Removes the rows of messages marked deleted.
         */
        public void expunge() throws MessagingException {
            open(Folder.OPEN_MODE_RW);
            // Deletes this folder's rows whose deleted column setFlags has set to 1.
            database.execute(false, db -> db.delete("messages", "deleted = 1 AND folder_id = ?",
                    new String[]{Long.toString(mFolderId)}));
        }
    }

    private static String addressList(jakarta.mail.Address[] addresses) {
        // InternetAddress.toUnicodeString joins the addresses with commas and leaves non-ASCII
        // names unencoded; null stays null and stores a NULL column.
        return addresses == null ? null : jakarta.mail.internet.InternetAddress.toUnicodeString(addresses);
    }

    private static String serializeFlags(Message message) {
        // Joins the Flag names with commas in getFlags order, so SEEN and FLAGGED give
        // "SEEN,FLAGGED"; a message with no flags gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Flag flag : message.getFlags()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(flag.name());
        }
        return sb.toString();
    }

    /**
     * A message read from the store.
     */
    public class LocalMessage extends Message {
        /**
         * The messages row id, which attachment rows point to; populateFromCursor fills it.
         */
        private long mId;
        private int attachmentCount;
        private String textContent;
        private String htmlContent;

        public LocalMessage(String uid, Folder folder) {
            // The other Message fields stay unset until populateFromCursor runs.
            this.mUid = uid;
            this.mFolder = folder;
        }

        void populateFromCursor(Cursor cursor) {
            subject = cursor.getString(0);
            from = ContactEntry.parse(cursor.getString(1));
            // The date column holds epoch milliseconds, as storeMessage writes it.
            sentDate = new Date(cursor.getLong(2));
            mUid = cursor.getString(3);
            String flagList = cursor.getString(4);
            if (flagList != null) {
                // An empty flags text splits into one empty name, which valueOf rejects like any
                // unknown name, so the message ends up with no flags.
                for (String flag : flagList.split(",")) {
                    try {
                        setFlag(Flag.valueOf(flag), true);
                    } catch (IllegalArgumentException ignored) {
                        // a flag this version does not know
                    }
                }
            }
            mId = cursor.getLong(5);
            to = ContactEntry.parse(cursor.getString(6));
            cc = ContactEntry.parse(cursor.getString(7));
            bcc = ContactEntry.parse(cursor.getString(8));
            replyTo = ContactEntry.parse(cursor.getString(9));
            attachmentCount = cursor.getInt(10);
            messageId = cursor.getString(12);
            preview = cursor.getString(14);
            textContent = cursor.getString(18);
            htmlContent = cursor.getString(19);
        }

        public String getTextContent() {
            return textContent;
        }

        public String getHtmlContent() {
            return htmlContent;
        }

        /**
         * The stored parts of the message other than its texts: attachments and inline images,
         * each with its content's URI and its Content-Type, Content-Disposition and Content-ID.
         */
        public List<LocalPart> getParts() throws MessagingException {
            // Every column is read as a string, integer ones included, and all rows are collected
            // before any LocalPart is built.
            List<String[]> rows = database.execute(false, db -> {
                List<String[]> list = new ArrayList<>();
                Cursor cursor = db.rawQuery("SELECT id, name, mime_type, size, content_uri, content_id, content_disposition "
                        + "FROM attachments WHERE message_id = ? ORDER BY id", new String[]{Long.toString(mId)});
                try {
                    while (cursor.moveToNext()) {
                        String[] row = new String[7];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = cursor.getString(i);
                        }
                        list.add(row);
                    }
                } finally {
                    cursor.close();
                }
                return list;
            });
            List<LocalPart> parts = new ArrayList<>();
            for (String[] row : rows) {
                // Every stored part becomes a LocalAttachmentBodyPart, so isComplete is false; a
                // row without a content uri gets no body.
                LocalPart part = new LocalAttachmentBodyPart(row[4] == null ? null
                        : new LocalAttachmentBody(Uri.parse(row[4]), mContext), Long.parseLong(row[0]));
                // The name returns as a Content-Type parameter: image/png with a.png gives
                // image/png; name="a.png". setContentType keeps the bare type, which
                // getContentType returns first.
                String name = row[1] == null ? "" : "; name=\"" + row[1] + "\"";
                part.setName(row[1]);
                part.setContentType(row[2]);
                part.setSize(row[3] == null ? 0 : Long.parseLong(row[3]));
                part.setHeader("Content-Type", row[2] + name);
                if (row[6] != null) {
                    // The filename parameter is added only when the row has a disposition; without
                    // one the part has no Content-Disposition header, and isInline treats it as
                    // not inline.
                    part.setHeader("Content-Disposition", row[6] + (row[1] == null ? "" : "; filename=\"" + row[1] + "\""));
                }
                if (row[5] != null) {
                    // Brackets are stripped once and added back, so a stored "<abc>" and a stored
                    // "abc" both give "<abc>".
                    part.setHeader("Content-ID", "<" + row[5].replaceAll("^<|>$", "") + ">");
                }
                // The content uri text is also kept as a header, which is null when the row has no
                // uri.
                part.setHeader("X-Android-Attachment-StoreData", row[4]);
                parts.add(part);
            }
            return parts;
        }

        public long getId() {
            return mId;
        }

        public int getAttachmentCount() {
            return attachmentCount;
        }

        public Account getAccount() {
            return mAccount;
        }
    }

    /**
     * The content of a stored attachment, read through its URI.
     */
    public static class LocalAttachmentBody implements MessageBody {
        private final Uri mUri;
        private final Context mContext;

        public LocalAttachmentBody(Uri uri, Context context) {
            this.mUri = uri;
            this.mContext = context;
        }

        public Uri getContentUri() {
            return mUri;
        }

        public InputStream getInputStream() throws MessagingException {
            // A uri the resolver cannot open gives null instead of an exception; writeTo turns
            // that null into FileNotFoundException.
            try {
                return mContext.getContentResolver().openInputStream(mUri);
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        /** The stored content is already decoded, so it is written as it is. */
        @Override
        public void setTransferEncoding(String transferEncoding) {
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            try (InputStream in = getInputStream()) {
                if (in == null) {
                    throw new FileNotFoundException("Attachment content not found: " + mUri);
                }
                byte[] buffer = new byte[8192];
                int n;
                int written = 0;
                // The count is reset before the first chunk and then holds the running total after
                // each read of up to 8 KiB. It lives in one static field in MimeUtils, so it
                // reflects the most recent copy.
                MimeUtils.setProgress(0);
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    MimeUtils.setProgress(written);
                }
            }
        }
    }

    /**
     * An attachment of a stored message.
     */
    public static class LocalPart implements AttachmentHandle, Part {
        /**
         * Not final: setBody may replace it, or clear it with null.
         */
        private LocalAttachmentBody body;
        private final long attachmentId;
        /**
         * Fixed at construction: always false for LocalAttachmentBodyPart, and for
         * LocalAttachmentPart true exactly when it has a body.
         */
        private final boolean complete;
        private String contentType;
        private String name;
        private long size;
        private String encoding;
        /**
         * Keyed by lower-cased name, so header lookups ignore case; each name maps to its values
         * in the order they were added.
         */
        private final Map<String, List<String>> headers = new HashMap<>();

        public LocalPart(LocalAttachmentBody body, long attachmentId, boolean complete) {
            this.body = body;
            this.attachmentId = attachmentId;
            this.complete = complete;
        }

        public LocalAttachmentBody getBody() {
            return body;
        }

        /** Replaces the content; null drops it so that it is fetched again. */
        public void setBody(MessageBody body) throws MessagingException {
            // The cast means only a LocalAttachmentBody, or null, can be set.
            this.body = (LocalAttachmentBody) body;
        }

        public long getAttachmentId() {
            return attachmentId;
        }

        public boolean isComplete() {
            return complete;
        }

        /**
         * The set type, else the Content-Type header.
         */
        @Override
        public String getContentType() {
            // A type set through setContentType wins; otherwise the first Content-Type header
            // value is used, or null when there is none. getParts sets both, so a stored part
            // yields its bare type.
            if (contentType == null) {
                String[] values = getHeader("Content-Type");
                return values.length > 0 ? values[0] : null;
            }
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSize() {
            return size;
        }

        public String getContentDisposition() throws MessagingException {
            return getDisposition();
        }

        @Override
        public String getDisposition() {
            // Only the first Content-Disposition value counts; with none, the result is null.
            String[] values = getHeader("Content-Disposition");
            return values.length > 0 ? values[0] : null;
        }

        /**
         * The content type without its parameters.
         */
        public String getMimeType() throws MessagingException {
            // Same reduction as MimeUtils.normalizeMimeType: "image/PNG; name=a" gives image/png.
            String type = getContentType();
            if (type == null) {
                return null;
            }
            int semicolon = type.indexOf(';');
            return (semicolon < 0 ? type : type.substring(0, semicolon)).trim().toLowerCase(java.util.Locale.US);
        }

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) throws MessagingException {
            this.encoding = encoding;
        }

        public void setHeader(String name, String value) throws MessagingException {
            // Replaces every earlier value of the header, unlike addHeader.
            List<String> values = new ArrayList<>();
            values.add(value);
            headers.put(name.toLowerCase(java.util.Locale.US), values);
        }

        public void addHeader(String name, String value) throws MessagingException {
            String key = name.toLowerCase(java.util.Locale.US);
            if (!headers.containsKey(key)) {
                headers.put(key, new ArrayList<>());
            }
            headers.get(key).add(value);
        }

        public String[] getHeader(String name) {
            List<String> values = headers.get(name.toLowerCase(java.util.Locale.US));
            // Returns a new array on each call, empty rather than null for an absent header, so
            // callers check the length before indexing.
            return values == null ? new String[0] : values.toArray(new String[0]);
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    /**
     * A stored attachment that is a body part of its message. Its content is in the store and is
     * copied out (downloaded) before it opens, unlike a complete part, whose body is a local file.
     */
    public static class LocalAttachmentBodyPart extends LocalPart {
        public LocalAttachmentBodyPart(LocalAttachmentBody body, long attachmentId) {
            // Always incomplete, whatever its body.
            super(body, attachmentId, false);
        }
    }

    /**
     * A stored inline part of a message.
     */
    public static class LocalAttachmentPart extends LocalPart {
        public LocalAttachmentPart(LocalAttachmentBody body, long attachmentId) {
            // Complete exactly when a body is given.
            super(body, attachmentId, body != null);
        }
    }
}
