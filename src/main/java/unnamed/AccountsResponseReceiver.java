/*
 * Turns the reply to an account request broadcast into a callback. onReceive acts only on the
 * request-accounts action, reads the UUID and description arrays from the result extras and passes
 * both to the callback given at construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.welbefen.kit.utils.logutils.MXLog;

class AccountsResponseReceiver extends BroadcastReceiver {
        AccountsCallback callback;

        protected AccountsResponseReceiver(AccountsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fsck.k9.K9RemoteControl.requestAccounts".equals(intent.getAction())) {
                // Passing false means no empty bundle is created, so a reply without extras yields
                // null and ends here with a warning.
                BaseBundle bundle = getResultExtras(false);
                if (bundle == null) {
                    MXLog.w(MailConstants.LOG_TAG, "Response bundle is empty");
                    return;
                }

                String[] accountUuids = bundle.getStringArray("com.fsck.k9.K9RemoteControl.accountUuids");
                String[] accountDescriptions = bundle.getStringArray("com.fsck.k9.K9RemoteControl.accountDescriptions");
                callback.onAccountsReceived(accountUuids, accountDescriptions);
            }
        }
    }
