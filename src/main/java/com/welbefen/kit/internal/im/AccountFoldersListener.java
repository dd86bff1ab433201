/*
 * Posts the account selection result back to the UI once the folder listing for the chosen mail
 * account has finished, then lets AccountSelectRunnable load that account's messages.
 */
package com.welbefen.kit.internal.im;

import com.welbefen.kit.mail.k9.Account;

import unnamed.FolderListListener;

class AccountFoldersListener
extends FolderListListener {
    /**
     * Holds the dialog handler whose activity and names array are read later on the UI thread.
     */
    final AccountSelectClickListener owner;
    /**
     * Position the user clicked in the account dialog, used as an index into owner.names.
     */
    final int index;

    AccountFoldersListener(AccountSelectClickListener accountSelectClickListener, int index) {
        this.owner = accountSelectClickListener;
        this.index = index;
    }

    @Override
    public void listFoldersFinished(Account account) {
        super.listFoldersFinished(account);
        // The base callback runs first, then the message loading is posted to the activity's UI
        // thread instead of running on the caller's thread.
        this.owner.activity.runOnUiThread(new AccountSelectRunnable(this));
    }
}
