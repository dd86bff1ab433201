/*
 * Shows the account's current name in an editable field and, on OK, stores the new name and saves
 * the account through AccountManager. The account comes from the uuid extra. When none matches,
 * the screen closes before any view is built.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;

/**
 * Asks for the name shown as the sender of the account's mail.
 */
public class AccountSetupNames extends K9Activity {
    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Activity context, Account account) {
        Intent intent = new Intent(context, AccountSetupNames.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameView = new EditText(this);
        nameView.setText(account.getName());
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            // An empty field keeps the current name, yet the account is still saved and the screen
            // closed.
            if (!TextUtils.isEmpty(nameView.getText())) {
                account.setName(nameView.getText().toString());
            }
            account.save(AccountManager.getInstance(this));
            finish();
        });
        layout.addView(nameView);
        layout.addView(done);
        setContentView(layout);
    }
}
