/*
 * Opens one account's SQLCipher store on demand and keeps the single connection in mDb until close
 * or delete. open loads the native libraries, creates the parent folder and opens the file with
 * the key from SQLCipherDbKeyHelper. If that fails, it re-encrypts an unencrypted file in place,
 * then runs the schema upgrade when the file's version differs from the target. execute calls open
 * itself, so callers can go straight to it. Every public method that touches mDb is synchronized
 * on the instance, so open, execute, close and delete run one at a time.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

import unnamed.SQLCipherDbKeyHelper;

/**
 * The SQLCipher database of one account's local store, opened on demand with the key the app's
 * other stores take, and used one caller at a time.
 */
public class LockableDatabase {

    /**
     * Creates and upgrades the tables.
     */
    public interface SchemaDefinition {
        int getVersion();

        void doDbUpgrade(SQLiteDatabase db);
    }

    public interface DbCallback<T> {
        /**
         * Checked exceptions must be wrapped in WrappedException; when execute runs a transaction,
         * any throw from here leaves it unmarked and it rolls back.
         */
        T doDbWork(SQLiteDatabase db) throws WrappedException, UnavailableStorageException;
    }

    /**
     * Carries a checked exception out of a DbCallback.
     */
    public static class WrappedException extends RuntimeException {
        public WrappedException(Exception cause) {
            super(cause);
        }
    }

    private final Context context;
    private final String uuid;
    private final SchemaDefinition schemaDefinition;
    /**
     * Passed to StorageManager, whose shown path lookups depend only on the uuid.
     */
    private String storageProviderId;
    /**
     * Null while closed; set by open and reset to null by close.
     */
    private SQLiteDatabase mDb;

    public LockableDatabase(Context context, String uuid, SchemaDefinition schemaDefinition) {
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.schemaDefinition = schemaDefinition;
    }

    public void setStorageProviderId(String storageProviderId) {
        this.storageProviderId = storageProviderId;
    }

    public String getStorageProviderId() {
        return storageProviderId;
    }

    private File databaseFile() {
        return StorageManager.getInstance(context).getDatabase(uuid, storageProviderId);
    }

    public synchronized void open() throws UnavailableStorageException {
        // An already open connection is reused, so repeated execute calls open the file only once.
        if (mDb != null && mDb.isOpen()) {
            return;
        }
        try {
            // The native libraries must load before any SQLCipher call; an UnsatisfiedLinkError
            // here is caught below like any other open failure.
            SQLiteDatabase.loadLibs(context);
            File file = databaseFile();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            String key = SQLCipherDbKeyHelper.generateCommonDbKey(context);
            try {
                mDb = SQLiteDatabase.openOrCreateDatabase(file, key, null);
            } catch (RuntimeException written) {
                // a store written before it was encrypted: copy it into an encrypted file that takes the key
                SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(file, "", null);
                File encrypted = new File(file.getPath() + ".encrypted");
                // Removes a copy left by an earlier interrupted run, so the ATTACH starts from a
                // fresh file.
                encrypted.delete();
                int version = plain.getVersion();
                plain.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new Object[] { encrypted.getPath(), key });
                plain.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                // The schema version read before the export is stamped on the new file, so the
                // upgrade check below sees the same number.
                plain.execSQL("PRAGMA encrypted.user_version = " + version);
                plain.execSQL("DETACH DATABASE encrypted");
                plain.close();
                // A failed rename becomes an IllegalStateException, which the outer catch turns
                // into UnavailableStorageException.
                if (!encrypted.renameTo(file)) {
                    throw new IllegalStateException("Unable to replace database " + uuid);
                }
                mDb = SQLiteDatabase.openOrCreateDatabase(file, key, null);
            }
            // For example, a file at version 3 with a target of 5 calls doDbUpgrade once; that
            // call must bring the file to the target itself.
            if (mDb.getVersion() != schemaDefinition.getVersion()) {
                schemaDefinition.doDbUpgrade(mDb);
            }
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // Drops any half-open connection so the next open starts over instead of reusing it.
            close();
            throw new UnavailableStorageException("Unable to open database " + uuid, e);
        }
    }

    /**
     * Runs the callback on the open database, in a transaction when asked.
     */
    public synchronized <T> T execute(boolean transactional, DbCallback<T> callback) throws UnavailableStorageException {
        open();
        if (transactional) {
            mDb.beginTransaction();
        }
        try {
            // setTransactionSuccessful runs only if the callback returns; if it throws, the
            // finally block ends the transaction and rolls back.
            T result = callback.doDbWork(mDb);
            if (transactional) {
                mDb.setTransactionSuccessful();
            }
            return result;
        } finally {
            if (transactional) {
                mDb.endTransaction();
            }
        }
    }

    /**
     * The version the schema expects, not the version stored in the file.
     */
    public int getVersion() {
        return schemaDefinition.getVersion();
    }

    public synchronized void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Closes and removes the database file and the attachments beside it.
     */
    public synchronized void delete() {
        close();
        File file = databaseFile();
        // close runs first, so the file is deleted with no connection held on it.
        file.delete();
        File attachments = StorageManager.getInstance(context).getAttachmentDirectory(uuid, storageProviderId);
        File[] files = attachments.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        attachments.delete();
    }
}
