package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.a;
import com.welbefen.kit.mail.k9.controller.MessagingController;

/**
 * names runs parallel to accounts, and which indexes names. Matching is by name, so every account
 * carrying the chosen name is processed.
 */
class AccountSelectClickListener
implements DialogInterface.OnClickListener {
    final ConversationActivity activity;
    final Account[] accounts;
    final String[] names;

    AccountSelectClickListener(ConversationActivity conversationActivity, Account[] accounts, String[] names) {
        this.activity = conversationActivity;
        this.accounts = accounts;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        for (Account account : this.accounts) {
            if (!account.c().equals(this.names[which])) continue;
            a.b(this.activity).h(account);
            MessagingController.F(MXMail.app).K0(account, true, new AccountFoldersListener(this, which));
        }
    }
}
