/*
 * Tests either the incoming store or the outgoing transport of one account on a worker thread,
 * shows only a progress bar meanwhile, and answers its caller through the activity result. start
 * launches it for a result under ACTIVITY_REQUEST_CODE. The caller sees RESULT_OK only when
 * checkSettings returned without a MessagingException, and RESULT_CANCELED for an unknown account
 * or a failed check.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Checks one server of an account and answers RESULT_OK when it can be reached and logged in to.
 */
public class AccountSetupCheckSettings extends K9Activity {
    public static final int ACTIVITY_REQUEST_CODE = 1;
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_CHECK_DIRECTION = "checkDirection";

    /**
     * Which server of an account a settings check tests.
     */
    public enum CheckDirection {
        INCOMING, OUTGOING
    }

    public static void start(Activity context, Account account, CheckDirection direction,
                             boolean supportExchange, boolean keepAccount) {
        Intent intent = new Intent(context, AccountSetupCheckSettings.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_CHECK_DIRECTION, direction);
        intent.putExtra("extra_support_exchange", supportExchange);
        intent.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        // The caller's onActivityResult receives the outcome under this request code.
        context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        final Account account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        final CheckDirection direction = (CheckDirection) getIntent().getSerializableExtra(EXTRA_CHECK_DIRECTION);
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The check reaches the network, which Android does not allow on the main thread, so it
        // runs on a new thread.
        new Thread(() -> {
            boolean ok;
            try {
                // Any direction other than OUTGOING, including a missing extra read as null,
                // checks the incoming server.
                if (direction == CheckDirection.OUTGOING) {
                    Store.getTransportInstance(account).checkSettings();
                } else {
                    account.getRemoteStore().checkSettings();
                }
                ok = true;
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[AccountSetupCheckSettings] {} check failed: {}", direction, e);
                ok = false;
            }
            // The lambda below needs an effectively final value, so the result is copied.
            final boolean passed = ok;
            // The result is set and the screen finished back on the UI thread.
            runOnUiThread(() -> {
                setResult(passed ? RESULT_OK : RESULT_CANCELED);
                finish();
            });
        }).start();
    }
}
