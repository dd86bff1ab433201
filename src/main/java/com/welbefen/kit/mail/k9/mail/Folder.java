/*
 * Abstract base for a folder bound to one account. Subclasses supply naming, opening in one of the
 * two modes, closing and message lookup by uid. The base keeps the account, plus a last-update
 * time and status string that anyone may set.
 */
package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.mail.k9.Account;

/**
 * A mail folder of an account.
 */
public abstract class Folder {
    /**
     * The values that may be passed to open(int).
     */
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    protected final Account mAccount;
    private long lastUpdate;
    private String status;

    protected Folder(Account account) {
        this.mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract String getName();

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract Message getMessage(String uid) throws MessagingException;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
