package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Where the local stores and attachments of the mail accounts live. The one provider is the app's
 * internal storage, which is always ready.
 */
public class StorageManager {
    public static final String INTERNAL_PROVIDER_ID = "InternalStorage";
    private static StorageManager instance;
    private final Context context;

    private StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    public String getDefaultProviderId() {
        return INTERNAL_PROVIDER_ID;
    }

    public boolean isReady(String providerId) {
        return true;
    }

    public File getDatabase(String accountUuid, String providerId) {
        return context.getDatabasePath(accountUuid + ".db");
    }

    public File getAttachmentDirectory(String accountUuid, String providerId) {
        return context.getDatabasePath(accountUuid + ".db_att");
    }
}
