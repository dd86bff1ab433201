/*
 * Runs on the UI thread after the folder listing ends, and loads messages for the email picked in
 * the account dialog before refreshing the activity.
 */
package com.welbefen.kit.internal.im;

class AccountSelectRunnable
implements Runnable {
    final AccountFoldersListener listener;

    AccountSelectRunnable(AccountFoldersListener accountFoldersListener) {
        this.listener = accountFoldersListener;
    }

    @Override
    public void run() {
        AccountSelectClickListener owner = this.listener.owner;
        // The picked email is read through the listener's stored index.
        owner.activity.loadMessagesInBackground(owner.names[this.listener.index]);
        this.listener.owner.activity.refreshMessages();
    }
}
