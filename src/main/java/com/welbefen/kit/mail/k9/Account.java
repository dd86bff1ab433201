/*
 * Holds one account's settings in memory and maps each of them to a preference key made of the
 * account uuid, a dot and a field name. The preference constructor reads every key with a default,
 * save writes the same keys back, commits and then asks the manager to list the account, and
 * delete removes every key with the uuid prefix. The local store is opened on first request and
 * cached, while a remote store is requested anew on each call. Equality and hash code depend only
 * on the uuid.
 */
package com.welbefen.kit.mail.k9;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import unnamed.MailSource;

/**
 * One mail account: its servers, folders and check settings, kept in the mail preferences under
 * its uuid.
 */
public class Account implements MailSource {
    /**
     * The outbox name is fixed rather than stored, and getOutboxFolderName returns it for every
     * account.
     */
    public static final String OUTBOX = "K9MAIL_INTERNAL_OUTBOX";
    public static final String INBOX = "INBOX";

    /**
     * Stored by name() and read back with valueOf, so renaming a constant makes a previously saved
     * name throw when the account is loaded.
     */
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    /**
     * How new mail of the account is announced.
     */
    public static class NotificationSetting {
        /**
         * These defaults equal the ones the preference constructor falls back to, so a new account
         * and one with no stored keys behave alike.
         */
        private boolean ring = true;
        private boolean vibrate = false;

        public boolean shouldRing() {
            return ring;
        }

        public void setRing(boolean ring) {
            this.ring = ring;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }
    }

    /**
     * A sender identity of the account.
     */
    public static class Identity {
        private String name;
        private String email;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * The OpenPGP provider of the account; none is set up, so it handles no result.
     */
    public static class CryptoProvider {
        public boolean handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data, PgpData pgpData) {
            return false;
        }
    }

    /**
     * The uuid prefixes every preference key of this account and is the only input to equals and
     * hashCode.
     */
    private final String uuid;
    /**
     * Set by the manager's createAccount as one more than the highest number in use; saved and
     * loaded, but not part of identity.
     */
    private final int accountNumber;
    /**
     * Only ever holds an application context, since every assignment calls getApplicationContext
     * on the argument.
     */
    private Context context;
    private String email;
    private String name;
    private String description;
    private String storeUri;
    private String transportUri;
    private int accountType;
    /**
     * Minutes between automatic checks, 15 unless set or stored otherwise.
     */
    private int checkFrequency = 15;
    private boolean notifyNewMail = true;
    private boolean saveSentLocally = true;
    private boolean moveToSent = true;
    private boolean enabled = true;
    private boolean certificateAllowed;
    /**
     * Certificates are kept as unwrapped Base64 of their DER encoding, one slot for each check
     * direction.
     */
    private String incomingCertificate;
    private String outgoingCertificate;
    private String localStorageProviderId;
    private FolderMode folderSyncMode = FolderMode.FIRST_CLASS;
    private FolderMode folderPushMode = FolderMode.FIRST_CLASS;
    private String inboxFolderName = INBOX;
    private String draftsFolderName = "Drafts";
    private String sentFolderName = "Sent";
    private String trashFolderName = "Trash";
    private String archiveFolderName = "Archive";
    private String spamFolderName = "Spam";
    private String deletedFolderName = "Deleted";
    private String defaultFolderName = INBOX;
    private String startFolderName = INBOX;
    private String lastSelectedFolderName = INBOX;
    private final NotificationSetting notificationSetting = new NotificationSetting();
    private final CryptoProvider cryptoProvider = new CryptoProvider();
    /**
     * Null until getLocalStore first runs, then reused for the life of this object.
     */
    private LocalStore localStore;

    /**
     * A new account gets a random uuid; none of its fields reach preferences until save is called.
     */
    Account(Context context, int accountNumber) {
        this.context = context.getApplicationContext();
        this.uuid = UUID.randomUUID().toString();
        this.accountNumber = accountNumber;
    }

    /**
     * Each default here matches the field's initializer, so a key missing from preferences yields
     * the same value a fresh account has.
     */
    Account(Context context, String uuid, SharedPreferences prefs) {
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.accountNumber = prefs.getInt(uuid + ".accountNumber", 0);
        email = prefs.getString(uuid + ".email", null);
        name = prefs.getString(uuid + ".name", null);
        description = prefs.getString(uuid + ".description", null);
        storeUri = prefs.getString(uuid + ".storeUri", null);
        transportUri = prefs.getString(uuid + ".transportUri", null);
        accountType = prefs.getInt(uuid + ".accountType", 0);
        checkFrequency = prefs.getInt(uuid + ".automaticCheckIntervalMinutes", 15);
        notifyNewMail = prefs.getBoolean(uuid + ".notifyNewMail", true);
        saveSentLocally = prefs.getBoolean(uuid + ".saveSentLocally", true);
        moveToSent = prefs.getBoolean(uuid + ".moveToSent", true);
        enabled = prefs.getBoolean(uuid + ".enabled", true);
        certificateAllowed = prefs.getBoolean(uuid + ".certificateAllowed", false);
        incomingCertificate = prefs.getString(uuid + ".incomingCertificate", null);
        outgoingCertificate = prefs.getString(uuid + ".outgoingCertificate", null);
        localStorageProviderId = prefs.getString(uuid + ".localStorageProvider", null);
        // valueOf throws IllegalArgumentException if the stored name is not a FolderMode constant,
        // and the account then fails to load.
        folderSyncMode = FolderMode.valueOf(prefs.getString(uuid + ".folderSyncMode", FolderMode.FIRST_CLASS.name()));
        folderPushMode = FolderMode.valueOf(prefs.getString(uuid + ".folderPushMode", FolderMode.FIRST_CLASS.name()));
        inboxFolderName = prefs.getString(uuid + ".inboxFolderName", INBOX);
        draftsFolderName = prefs.getString(uuid + ".draftsFolderName", "Drafts");
        sentFolderName = prefs.getString(uuid + ".sentFolderName", "Sent");
        trashFolderName = prefs.getString(uuid + ".trashFolderName", "Trash");
        archiveFolderName = prefs.getString(uuid + ".archiveFolderName", "Archive");
        spamFolderName = prefs.getString(uuid + ".spamFolderName", "Spam");
        deletedFolderName = prefs.getString(uuid + ".deletedFolderName", "Deleted");
        defaultFolderName = prefs.getString(uuid + ".defaultFolderName", INBOX);
        startFolderName = prefs.getString(uuid + ".startFolderName", INBOX);
        lastSelectedFolderName = prefs.getString(uuid + ".lastSelectedFolderName", INBOX);
        notificationSetting.setRing(prefs.getBoolean(uuid + ".ring", true));
        notificationSetting.setVibrate(prefs.getBoolean(uuid + ".vibrate", false));
    }

    /**
     * Writes the account under its uuid and lists it in the manager.
     */
    public synchronized void save(AccountManager manager) {
        SharedPreferences.Editor editor = manager.getPreferences().edit();
        editor.putInt(uuid + ".accountNumber", accountNumber);
        // Putting a null string, such as an unset email, removes the key, and the constructor then
        // reads back its null default.
        editor.putString(uuid + ".email", email);
        editor.putString(uuid + ".name", name);
        editor.putString(uuid + ".description", description);
        editor.putString(uuid + ".storeUri", storeUri);
        editor.putString(uuid + ".transportUri", transportUri);
        editor.putInt(uuid + ".accountType", accountType);
        editor.putInt(uuid + ".automaticCheckIntervalMinutes", checkFrequency);
        editor.putBoolean(uuid + ".notifyNewMail", notifyNewMail);
        editor.putBoolean(uuid + ".saveSentLocally", saveSentLocally);
        editor.putBoolean(uuid + ".moveToSent", moveToSent);
        editor.putBoolean(uuid + ".enabled", enabled);
        editor.putBoolean(uuid + ".certificateAllowed", certificateAllowed);
        editor.putString(uuid + ".incomingCertificate", incomingCertificate);
        editor.putString(uuid + ".outgoingCertificate", outgoingCertificate);
        editor.putString(uuid + ".localStorageProvider", localStorageProviderId);
        editor.putString(uuid + ".folderSyncMode", folderSyncMode.name());
        editor.putString(uuid + ".folderPushMode", folderPushMode.name());
        editor.putString(uuid + ".inboxFolderName", inboxFolderName);
        editor.putString(uuid + ".draftsFolderName", draftsFolderName);
        editor.putString(uuid + ".sentFolderName", sentFolderName);
        editor.putString(uuid + ".trashFolderName", trashFolderName);
        editor.putString(uuid + ".archiveFolderName", archiveFolderName);
        editor.putString(uuid + ".spamFolderName", spamFolderName);
        editor.putString(uuid + ".deletedFolderName", deletedFolderName);
        editor.putString(uuid + ".defaultFolderName", defaultFolderName);
        editor.putString(uuid + ".startFolderName", startFolderName);
        editor.putString(uuid + ".lastSelectedFolderName", lastSelectedFolderName);
        editor.putBoolean(uuid + ".ring", notificationSetting.shouldRing());
        editor.putBoolean(uuid + ".vibrate", notificationSetting.isVibrate());
        // commit writes synchronously before addAccount runs, so the uuid is listed only after the
        // account's own keys are stored.
        editor.commit();
        manager.addAccount(this);
    }

    /**
     * Same as save.
     */
    public void saveTo(AccountManager manager) {
        save(manager);
    }

    /**
     * Removes only this account's keys; the uuid list and default-account entry are left to the
     * manager's deleteAccount.
     */
    void delete(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            // The trailing dot keeps this uuid from matching keys of another uuid that merely
            // begins with the same characters.
            if (key.startsWith(uuid + ".")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Sets the defaults a new account takes from the screen that made it.
     */
    public void initialize(Context context) {
        // Besides replacing the context, it fills only values that are still unset: the storage
        // provider falls back to the storage manager's default, and the name falls back to the
        // email.
        this.context = context.getApplicationContext();
        if (localStorageProviderId == null) {
            localStorageProviderId = StorageManager.getInstance(this.context).getDefaultProviderId();
        }
        if (name == null) {
            name = email;
        }
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Uses the passed context rather than the stored one to ask whether the account's storage
     * provider is ready.
     */
    public boolean isAvailable(Context context) {
        return StorageManager.getInstance(context.getApplicationContext()).isReady(getLocalStorageProviderId());
    }

    /**
     * synchronized so that two threads cannot each open a store; after the first call, later
     * context changes do not reopen it.
     */
    public synchronized LocalStore getLocalStore() throws MessagingException {
        if (localStore == null) {
            localStore = LocalStore.getInstance(this, context);
        }
        return localStore;
    }

    /**
     * Not cached: each call goes to Store.getRemoteInstance with this account.
     */
    public Store getRemoteStore() throws MessagingException {
        return Store.getRemoteInstance(this);
    }

    /**
     * A CertificateEncodingException comes back wrapped in CertificateException. Every direction
     * other than INCOMING writes the outgoing slot, and nothing is persisted until save runs.
     */
    public void setCertificate(CheckDirection direction, X509Certificate certificate) throws CertificateException {
        String encoded;
        try {
            encoded = android.util.Base64.encodeToString(certificate.getEncoded(), android.util.Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            throw new CertificateException(e);
        }
        if (direction == CheckDirection.INCOMING) {
            incomingCertificate = encoded;
        } else {
            outgoingCertificate = encoded;
        }
    }

    /**
     * Returns whether the mode changed: FIRST_CLASS to ALL gives true, ALL to ALL gives false.
     */
    public boolean setFolderSyncMode(FolderMode mode) {
        FolderMode old = folderSyncMode;
        folderSyncMode = mode;
        return old != mode;
    }

    public FolderMode getFolderPushMode() {
        return folderPushMode;
    }

    /**
     * Same rule as setFolderSyncMode, applied to the push mode.
     */
    public boolean setFolderPushMode(FolderMode mode) {
        FolderMode old = folderPushMode;
        folderPushMode = mode;
        return old != mode;
    }

    /**
     * Returns true when the interval changed.
     */
    public boolean setAutomaticCheckIntervalMinutes(int minutes) {
        // For example, an interval of 15 set to 30 returns true, and 15 set to 15 returns false.
        int old = checkFrequency;
        checkFrequency = minutes;
        return old != minutes;
    }

    /**
     * Whatever the index, this returns a new Identity built from the account's current name and
     * email, so changing it does not change the account.
     */
    public Identity getIdentity(int index) {
        Identity identity = new Identity();
        identity.setName(name);
        identity.setEmail(email);
        return identity;
    }

    /**
     * Any one of store URI, transport URI or email being null makes the account invalid.
     */
    public boolean isInvalid() {
        return storeUri == null || transportUri == null || email == null;
    }

    public String getUuid() {
        return uuid;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    /**
     * The account's id as the user knows it: its address.
     */
    public String getAccountId() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    /**
     * With no description set, the email is shown instead, and toString uses the same value.
     */
    public String getDescription() {
        return description != null ? description : email;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getCheckFrequency() {
        return checkFrequency;
    }

    public void setCheckFrequency(int checkFrequency) {
        this.checkFrequency = checkFrequency;
    }

    public boolean isNotifyNewMail() {
        return notifyNewMail;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    public boolean isSaveSentLocally() {
        return saveSentLocally;
    }

    public void setSaveSentLocally(boolean saveSentLocally) {
        this.saveSentLocally = saveSentLocally;
    }

    /**
     * moveToSent and enabled have no setters here; they change only when loaded from preferences.
     */
    public boolean isMoveToSent() {
        return moveToSent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCertificateAllowed(boolean certificateAllowed) {
        this.certificateAllowed = certificateAllowed;
    }

    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    public CryptoProvider getCryptoProvider() {
        return cryptoProvider;
    }

    public String getLocalStorageProviderId() {
        return localStorageProviderId;
    }

    /**
     * Same value as getLocalStorageProviderId.
     */
    public String getStorageProviderId() {
        return localStorageProviderId;
    }

    /**
     * Same value as getInboxFolderName.
     */
    public String getInboxFolder() {
        return inboxFolderName;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public String getOutboxFolderName() {
        return OUTBOX;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String name) {
        draftsFolderName = name;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String name) {
        sentFolderName = name;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String name) {
        trashFolderName = name;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String name) {
        archiveFolderName = name;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String name) {
        spamFolderName = name;
    }

    /**
     * The literal -NONE- marks an account without a spam folder; any other value, including null,
     * counts as having one.
     */
    public boolean hasSpamFolder() {
        return !"-NONE-".equals(spamFolderName);
    }

    public String getDeletedFolderName() {
        return deletedFolderName;
    }

    public void setDeletedFolderName(String name) {
        deletedFolderName = name;
    }

    public String getDefaultFolderName() {
        return defaultFolderName;
    }

    /**
     * Same -NONE- rule as hasSpamFolder, applied to the default folder.
     */
    public boolean hasDefaultFolder() {
        return !"-NONE-".equals(defaultFolderName);
    }

    public String getStartFolderName() {
        return startFolderName;
    }

    public String getLastSelectedFolderName() {
        return lastSelectedFolderName;
    }

    public void setLastSelectedFolderName(String name) {
        lastSelectedFolderName = name;
    }

    /**
     * Same value as getLastSelectedFolderName.
     */
    public String getSelectedFolderName() {
        return lastSelectedFolderName;
    }

    /**
     * This and the following names are constants, not stored in preferences, and no setter changes
     * them.
     */
    public String getFlaggedFolderName() {
        return "Flagged";
    }

    public String getSelfFolderName() {
        return "Self";
    }

    public String getSecondSelfFolderName() {
        return "SecondSelf";
    }

    public String getOwnFolderName() {
        return "Own";
    }

    public String getPrimaryFolderName() {
        return "Primary";
    }

    public String getSecondaryFolderName() {
        return "Secondary";
    }

    public String getSpecialFolderName() {
        return "Special";
    }

    @Override
    public boolean equals(Object o) {
        // Compares uuids only, so an account reloaded from preferences equals an earlier copy even
        // when its other fields differ.
        return o instanceof Account && ((Account) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
