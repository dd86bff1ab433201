/*
 * Looks up an account's database file and attachment folder through the shared StorageManager,
 * always with the internal provider id. Both paths sit in the app's database directory, as
 * <uuid>.db and <uuid>.db_att.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Finds the database file and attachment folder of an account's local store.
 */
public class StoreManager {
    private static StoreManager instance;
    private final Context context;

    private StoreManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the single instance on first use; it keeps only the application context.
     */
    public static synchronized StoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new StoreManager(context);
        }
        return instance;
    }

    public File getDatabaseFile(String accountUuid, int version) {
        return StorageManager.getInstance(context).getDatabase(accountUuid, StorageManager.INTERNAL_PROVIDER_ID);
    }

    public File getAttachmentDir(String accountUuid, int version) {
        return StorageManager.getInstance(context).getAttachmentDirectory(accountUuid, StorageManager.INTERNAL_PROVIDER_ID);
    }
}
