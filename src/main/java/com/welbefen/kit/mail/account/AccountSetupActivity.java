/*
 * Builds, in code, a settings screen for one account's server. It reads the account uuid from the
 * launching intent and decodes the account's store URI, or its transport URI when the outgoing
 * extra is true, into server settings. It then fills four text fields with host, port, user name
 * and password. Pressing OK builds new settings from those fields, keeps every other value from
 * the decoded settings, encodes them back into the same URI slot, saves the account through the
 * manager and closes. start passes the make-default flag; startEdit marks the intent with the edit
 * action instead.
 */
package com.welbefen.kit.mail.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;

import unnamed.ServerSettings;
import unnamed.StoreUriCodec;

/**
 * Manual setup of an account's incoming server (or, with the outgoing flag, its outgoing server):
 * host, port, user name and password.
 */
public class AccountSetupActivity extends K9Activity {
    /**
     * Intent extra keys; the account extra carries the account's uuid string, not the account
     * object, and onCreate looks it up again in the manager.
     */
    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_MAKE_DEFAULT = "makeDefault";
    protected static final String EXTRA_OUTGOING = "outgoing";

    /**
     * Opens the screen for the account; when makeDefault is true, pressing OK after a successful
     * decode also makes this account the manager's default.
     */
    public static void start(Activity context, Account account, boolean makeDefault) {
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        context.startActivity(intent);
    }

    /**
     * Passes no make-default flag, so saving from this screen leaves the default account as it
     * was.
     */
    public static void startEdit(Activity context, Account account) {
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.setAction(Intent.ACTION_EDIT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AccountManager manager = AccountManager.getInstance(this);
        // A missing or unknown uuid gives null, and the screen closes before any view is built.
        final Account account = manager.getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        // Without the outgoing extra, the incoming store URI is the one edited.
        final boolean outgoing = getIntent().getBooleanExtra(EXTRA_OUTGOING, false);
        String uri = outgoing ? account.getTransportUri() : account.getStoreUri();
        // A null URI leaves settings null: the fields stay empty and OK then closes without saving
        // anything.
        final ServerSettings settings = uri == null ? null : StoreUriCodec.decodeStoreUri(uri);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText hostView = new EditText(this);
        final EditText portView = new EditText(this);
        portView.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText userView = new EditText(this);
        final EditText passwordView = new EditText(this);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (settings != null) {
            hostView.setText(settings.host);
            portView.setText(String.valueOf(settings.port));
            userView.setText(settings.username);
            passwordView.setText(settings.password);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        // The click handler captures settings, account, outgoing and manager from onCreate, so it
        // works on the values decoded when the screen opened.
        done.setOnClickListener(v -> {
            if (settings == null) {
                finish();
                return;
            }
            int port;
            // An empty or non-numeric port such as "" or "99a", or one too large for an int,
            // throws here and keeps the decoded port instead of failing.
            try {
                port = Integer.parseInt(portView.getText().toString());
            } catch (NumberFormatException e) {
                port = settings.port;
            }
            // Only host, port, user name and password come from the fields; type, security,
            // authentication and certificate alias are copied from the decoded settings.
            ServerSettings changed = new ServerSettings(settings.type, hostView.getText().toString(), port,
                    settings.connectionSecurity, settings.authenticationType, userView.getText().toString(),
                    passwordView.getText().toString(), settings.clientCertificateAlias);
            if (outgoing) {
                account.setTransportUri(StoreUriCodec.createStoreUri(changed));
            } else {
                account.setStoreUri(StoreUriCodec.createStoreUri(changed));
            }
            // save commits the preferences and registers the account with the manager before the
            // default account is changed.
            account.save(manager);
            if (getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false)) {
                manager.setDefaultAccount(account);
            }
            finish();
        });
        layout.addView(hostView);
        layout.addView(portView);
        layout.addView(userView);
        layout.addView(passwordView);
        layout.addView(done);
        setContentView(layout);
    }
}
