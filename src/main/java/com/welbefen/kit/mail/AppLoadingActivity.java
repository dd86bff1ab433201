/*
 * Decides where the mail module opens when it is launched. Its static starters build an Intent
 * whose extras are "mail_app", "mail_accout_id", "EXTRA_KEEP_ACCOUNT", "account" and
 * "checkDirection", and onCreate reads those same keys back. When an account UUID and a direction
 * are both present, the activity runs the incoming settings check. onActivityResult then chains
 * the outgoing check, and after that it saves the account kept in the static pendingAccount, which
 * startCheckSettings must have set first. Otherwise it opens an existing account, or it launches
 * account setup when there are no accounts, and then it finishes itself.
 */
package com.welbefen.kit.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.UpgradeDatabases;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupNames;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.MailPreferences;
import unnamed.MailSource;

public class AppLoadingActivity extends BaseActivity {

    /**
     * Stays false until the first RESULT_OK. That first OK starts the outgoing check, and the next
     * OK completes the setup. Both results must come back to this same instance, because the flag
     * is per instance.
     */
    private boolean settingsChecked = false;
    private boolean supportExchange;
    /**
     * Static, so that the static startCheckSettings can pass the Account object to the new
     * instance while the Intent carries only its UUID. onActivityResult reads it in both OK
     * branches, so it must be set before any result arrives.
     */
    private static Account pendingAccount;

    /**
     * Refreshes the account list first so that onCreate sees current accounts. The avatar and the
     * display order are saved here, keyed by the mail app id, and onCreate saves them again from
     * the "mail_app" extra.
     */
    public static void startWithAppInfo(Context context, MXAppInfo appInfo) {
        AccountManager.getInstance(context).refreshAccounts();
        Intent i = new Intent(context, AppLoadingActivity.class);
        if (appInfo != null) {
            MXPreferenceEngine.getInstance(context).saveAppInfoAvatar(appInfo.getAvatarUrl(), MXMail.getInstance().getMailAppID(context));
            MXPreferenceEngine.getInstance(context).saveCustomConversationDisplayOrder(appInfo.getChatDisplayOrder(), MXMail.getInstance().getMailAppID(context));
            i.putExtra("mail_app", appInfo);
        }
        context.startActivity(i);
    }

    /**
     * The "mail_accout_id" key has to match the key read in onCreate. There, each account whose
     * account id equals this value is opened.
     */
    public static void startWithAccountId(final Context context, MXAppInfo appInfo, String mail_account_id) {
        AccountManager.getInstance(context).refreshAccounts();
        Intent i = new Intent(context, AppLoadingActivity.class);
        i.putExtra("mail_accout_id", mail_account_id);
        if (appInfo != null)
            i.putExtra("mail_app", appInfo);
        context.startActivity(i);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. keepAccount travels
     * under "EXTRA_KEEP_ACCOUNT".
     */
    public static void startKeepingAccount(Context context, MXAppInfo appInfo,
                                           final boolean keepAccount) {
        AccountManager.getInstance(context).refreshAccounts();
        Intent i = new Intent(context, AppLoadingActivity.class);
        if (appInfo != null)
            i.putExtra("mail_app", appInfo);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        context.startActivity(i);
    }

    /**
     * This is the only starter that sets both "account" and "checkDirection", which sends onCreate
     * into the settings-check branch. onCreate uses the direction only as a presence test and
     * always begins with the INCOMING check.
     */
    public static void startCheckSettings(Context context,
                                          Account account,
                                          MXAppInfo appInfo,
                                          String mail_account_id,
                                          AccountSetupCheckSettings.CheckDirection direction,
                                          boolean supportExchangeFlag,
                                          boolean keepAccount) {
        pendingAccount = account;
        MailPreferences.prepare(context);
        Intent i = new Intent(context, AppLoadingActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("checkDirection", direction);
        i.putExtra("extra_support_exchange", supportExchangeFlag);
        i.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        if (appInfo != null) {
            i.putExtra("mail_app", appInfo);
        }
        context.startActivity(i);
    }

    /**
     * Returns true once a view has been shown or scheduled, and false when the account is disabled
     * or unavailable. Callers in onCreate ignore the result.
     */
    private boolean openSearchOrAccount(MailSource searchOrAccount) {
        if (searchOrAccount instanceof SearchAccount) {
            MessageList.showSearch(this, ((SearchAccount) searchOrAccount).getSearch(), false, false);
        } else {
            final Account account = (Account) searchOrAccount;
            if (!account.isEnabled()) {
                // A disabled account is passed to queueAccount, and nothing is opened for it.
                queueAccount(account);
                return false;
            }
            // An unavailable account only produces a short toast that includes its description.
            if (!account.isAvailable(this)) {
                String accountOfflineMessage =
                        getString(R.string.mx_mail_account_unavailable, searchOrAccount.getDescription());
                WBSysUtils.toast(getApplication(), accountOfflineMessage, Toast.LENGTH_SHORT);
                return false;
            }
            // A start folder of "-NONE-" selects the folder list instead of a message list.
            if ("-NONE-".equals(account.getStartFolderName())) {
                FolderList.showFolders(this, account);
            } else {
                // The search is limited to the start folder and this account's UUID. It is posted
                // 50 ms later on the main looper, so it runs after onCreate has returned and
                // finish() has been called.
                final LocalSearch search = new LocalSearch(account.getStartFolderName());
                search.addFolder(account.getStartFolderName());
                search.addAccountUuid(account.getUuid());
                Handler handler = new Handler(this.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MessageList.showSearch(AppLoadingActivity.this, search, false, true);
                    }
                }, 50);
            }
        }
        return true;
    }

    private void queueAccount(Account account) {
        List<Account> accounts = new ArrayList<Account>();
        accounts.add(account);
        handleAccountList(accounts);
    }

    private void handleAccountList(List<Account> accountz) {
    }

    /**
     * Handles results from the settings-check activities. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling at either check step abandons setup and closes this activity.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == RESULT_OK) {
            if (!settingsChecked) {
                settingsChecked = true;
                // 延时一秒后检查发件设置
                Handler handler = new Handler(this.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AccountSetupCheckSettings.start(AppLoadingActivity.this,
                                pendingAccount,
                                AccountSetupCheckSettings.CheckDirection.OUTGOING,
                                supportExchange,
                                false);
                    }
                }, 1000);
            } else {
                // finish account setup
                Account account = pendingAccount;

                // create the account
                account.setDescription(account.getAccountId());
                // The description has just been set to the account id. initialize, then save,
                // persists the account through AccountManager before services are enabled.
                account.initialize(this);
                account.save(AccountManager.getInstance(this));
                MXMail.setServicesEnabled(this);
                // With a logged-in user, the account takes the user's name, is saved again, and
                // this activity is restarted without app info so that it opens the new account.
                // Without a user, AccountSetupNames asks for a name.
                MXCurrentUser user = MXAPI.getInstance(this).currentUser();
                if (null != user) {
                    account.setName(user.getName());
                    account.save(AccountManager.getInstance(this));
                    AppLoadingActivity.startWithAppInfo(this, null);
                } else {
                    AccountSetupNames.start(this, account);
                }

                // Runs in both branches, so this instance ends once the account is created.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountUuid = getIntent().getStringExtra("account");

        // Read here and forwarded only to the incoming check below.
        keepAccount = getIntent().getBooleanExtra("EXTRA_KEEP_ACCOUNT", false);
        supportExchange = getIntent().getBooleanExtra("extra_support_exchange", false);
        AccountSetupCheckSettings.CheckDirection direction =
                (AccountSetupCheckSettings.CheckDirection) getIntent().getSerializableExtra("checkDirection");

        // The check branch returns without calling finish, so the activity stays alive to receive
        // onActivityResult.
        if (!TextUtils.isEmpty(accountUuid) && direction != null) {
            AccountSetupCheckSettings.start(
                    this,
                    AccountManager.getInstance(this).getAccount(accountUuid),
                    AccountSetupCheckSettings.CheckDirection.INCOMING,
                    supportExchange,
                    keepAccount
            );
            return;
        }

        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        Intent intent = getIntent();

        String action = intent.getAction();
        String mail_account_id = intent.getStringExtra("mail_accout_id");
        Serializable sa = intent.getSerializableExtra("mail_app");
        // The app info sent with the Intent is persisted a second time here, under the same mail
        // app id.
        if (sa != null) {
            MXAppInfo appInfo = (MXAppInfo) sa;
            String avatarUrl = appInfo.getAvatarUrl();
            MXPreferenceEngine.getInstance(this).saveAppInfoAvatar(avatarUrl, MXMail.getInstance().getMailAppID(this));
            MXPreferenceEngine.getInstance(this).saveCustomConversationDisplayOrder(appInfo.getChatDisplayOrder(), MXMail.getInstance().getMailAppID(AppLoadingActivity.this));
        }

        // Initialised before the account handling below.
        MailPreferences.init(this);

        // Enters this branch when the action is "importSettings" or at least one account exists.
        if ("importSettings".equals(action) || accounts.length >= 1) {

            // When a database upgrade is needed, the upgrade activity receives this Intent and
            // this screen closes without opening any account.
            if (UpgradeDatabases.startIfNecessary(this, intent)) {
                finish();
                return;
            } else if (intent.getBooleanExtra("startup", true)
                    && accounts.length > 0) {
                // The "startup" extra defaults to true. Every account whose id matches is opened.
                // For example, with id "a" matching only accounts[1], only accounts[1] opens, and
                // when nothing matches, nothing opens.
                if (mail_account_id != null && !"".equals(mail_account_id)) {
                    for (int i = 0; i < accounts.length; i++) {
                        if (mail_account_id.equals(accounts[i].getAccountId())) {
                            openSearchOrAccount(accounts[i]);
                        }
                    }
                } else {
                    // Without a requested id, the default account is opened, and if there is none,
                    // the first account in the list.
                    Account account = AccountManager.getInstance(this).getDefaultAccount();
                    if (account != null) {
                        openSearchOrAccount(account);
                    } else {
                        openSearchOrAccount(accounts[0]);
                    }

                }
            }
            // Finishes whether or not an account view was opened.
            finish();
        } else {
            // With no accounts, setup is posted 50 ms later on the main looper, and this activity
            // finishes right away.
            final Handler handler = new Handler(getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccountSetupBasics.launch(AppLoadingActivity.this);
                }

            }, 50L);

            finish();
        }
    }

    /**
     * Set in onCreate from "EXTRA_KEEP_ACCOUNT".
     */
    private boolean keepAccount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
