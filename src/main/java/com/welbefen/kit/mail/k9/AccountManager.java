/*
 * Keeps one process-wide instance that owns the account preferences file and a map of accounts
 * loaded from it on first use. The uuid list is a single comma-joined preference string.
 * refreshAccounts splits it and builds an Account for each uuid, keeping list order in a
 * LinkedHashMap. Account.save calls addAccount, which appends a new uuid to that list.
 * deleteAccount rewrites the list, removes the account's keys and local store, and clears the
 * stored default if it pointed there.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the mail accounts, read from and written to the mail preferences.
 */
public class AccountManager {
    private static final String PREFS_NAME = "mx_mail_accounts";
    private static final String KEY_ACCOUNT_UUIDS = "accountUuids";
    private static final String KEY_DEFAULT_ACCOUNT = "defaultAccountUuid";
    /**
     * Created by the first getInstance call and shared after that.
     */
    private static AccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private Map<String, Account> accounts;
    private HashMap<Integer, String> attachmentUrls;

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, through its application context; later arguments
     * make no difference.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Reads the accounts again from the preferences.
     */
    public synchronized void refreshAccounts() {
        Map<String, Account> loaded = new LinkedHashMap<>();
        // Empty pieces are skipped, so "a,,b" loads two accounts; a missing key reads as "" and
        // loads none.
        String uuids = preferences.getString(KEY_ACCOUNT_UUIDS, "");
        if (!TextUtils.isEmpty(uuids)) {
            for (String uuid : uuids.split(",")) {
                if (!TextUtils.isEmpty(uuid)) {
                    loaded.put(uuid, new Account(context, uuid, preferences));
                }
            }
        }
        // The whole map is replaced, so Account objects handed out earlier are no longer the ones
        // held here.
        accounts = loaded;
    }

    private synchronized Map<String, Account> loaded() {
        if (accounts == null) {
            refreshAccounts();
        }
        return accounts;
    }

    public synchronized Account[] getAccounts() {
        return loaded().values().toArray(new Account[0]);
    }

    public synchronized Account getAccount(String uuid) {
        return loaded().get(uuid);
    }

    public Account getAccountByUuid(String uuid) {
        return getAccount(uuid);
    }

    /**
     * The account chosen as default, else the first account, else null.
     */
    public synchronized Account getDefaultAccount() {
        // A missing default key reads as "", which matches no uuid, so the first account in list
        // order is returned; with no accounts the result is null.
        Account account = loaded().get(preferences.getString(KEY_DEFAULT_ACCOUNT, ""));
        if (account == null && !loaded().isEmpty()) {
            account = loaded().values().iterator().next();
        }
        return account;
    }

    public void setDefaultAccount(Account account) {
        preferences.edit().putString(KEY_DEFAULT_ACCOUNT, account.getUuid()).commit();
    }

    /**
     * A new account, not yet saved.
     */
    public synchronized Account createAccount() {
        // One more than the highest number in use: numbers 0 and 3 give 4, and no accounts gives
        // 0. Gaps left by deleted accounts are not filled.
        int number = 0;
        for (Account account : loaded().values()) {
            number = Math.max(number, account.getAccountNumber() + 1);
        }
        return new Account(context, number);
    }

    synchronized void addAccount(Account account) {
        String uuid = account.getUuid();
        // Only a new uuid changes the stored list; a known uuid just replaces its map entry with
        // this object.
        if (!loaded().containsKey(uuid)) {
            List<String> uuids = new ArrayList<>(loaded().keySet());
            uuids.add(uuid);
            preferences.edit().putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", uuids)).commit();
        }
        loaded().put(uuid, account);
    }

    /**
     * Removes the account, its settings and its local store.
     */
    public synchronized void deleteAccount(Account account) {
        if (account == null) {
            return;
        }
        loaded().remove(account.getUuid());
        // The list is rewritten from the map after removal, so the deleted uuid drops out of it.
        preferences.edit().putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", loaded().keySet())).commit();
        account.delete(preferences);
        // Any exception while opening or deleting the local store is dropped, and the preference
        // cleanup above stands.
        try {
            account.getLocalStore().delete();
        } catch (Exception ignored) {
            // nothing stored yet
        }
        if (account.getUuid().equals(preferences.getString(KEY_DEFAULT_ACCOUNT, ""))) {
            preferences.edit().remove(KEY_DEFAULT_ACCOUNT).commit();
        }
    }

    /**
     * The store data of the shown message's attachments, by attachment index.
     */
    public void setAttachmentUrls(HashMap<Integer, String> attachmentUrls) {
        // The map is stored by reference and shared with every caller of the single instance.
        this.attachmentUrls = attachmentUrls;
    }

    public HashMap<Integer, String> getAttachmentUrls() {
        return attachmentUrls;
    }
}
