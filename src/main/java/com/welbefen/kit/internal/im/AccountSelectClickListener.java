/*
 * Handles a click in the mail account dialog by matching the picked email to an account, making it
 * the default account and starting a folder listing for it. AccountFoldersListener then carries
 * the clicked position forward, so the UI refresh runs after the listing ends.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;

class AccountSelectClickListener
implements DialogInterface.OnClickListener {
    final ConversationActivity activity;
    /**
     * Searched by email and expected to hold the entries shown as names.
     */
    final Account[] accounts;
    /**
     * Emails shown in the dialog, indexed by the clicked position.
     */
    final String[] names;

    AccountSelectClickListener(ConversationActivity conversationActivity, Account[] accounts, String[] names) {
        this.activity = conversationActivity;
        this.accounts = accounts;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        for (Account account : this.accounts) {
            // Each account whose email equals the clicked entry is handled, because the loop does
            // not stop at the first match.
            if (!account.getEmail().equals(this.names[which])) continue;
            AccountManager.getInstance(this.activity).setDefaultAccount(account);
            MessagingController.getInstance(MXMail.app).listFolders(account, true, new AccountFoldersListener(this, which));
        }
    }
}
