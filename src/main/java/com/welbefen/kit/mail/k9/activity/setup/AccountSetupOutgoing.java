/*
 * Opens the shared account setup screen for one account, with EXTRA_OUTGOING set to true so it
 * edits the outgoing server.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;

/**
 * Manual setup of an account's outgoing server.
 */
public class AccountSetupOutgoing extends AccountSetupActivity {

    public static void start(Activity context, Account account) {
        Intent intent = new Intent(context, AccountSetupOutgoing.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_OUTGOING, true);
        context.startActivity(intent);
    }
}
