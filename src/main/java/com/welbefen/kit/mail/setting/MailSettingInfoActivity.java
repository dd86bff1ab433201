package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailService;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.work.MailWorkManager;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.DialogFactory;
import unnamed.SentSaveDialog;

public class MailSettingInfoActivity extends K9Activity {

    /**
     * Intent extra key whose value is the account uuid, not the Account object.
     */
    public static final String EXTRA_ACCOUNT = "account";
    private static final int CODE_DEFAULT = 1;
    /**
     * Filled from resources in onCreate and used as parallel arrays: the label at index i belongs
     * to the value at index i. The values are integer strings that are parsed when a choice is
     * made.
     */
    private CharSequence[] frequencyEntries;
    private CharSequence[] frequencyValues;
    private BroadcastReceiver logoutReceiver;
    private LinearLayout checkFrequencyLayout;
    private TextView checkFrequencyText;
    private TextView titleText;
    private ActionBar actionBar;
    private LocalBroadcastManager localBroadcastManager;
    private LinearLayout sentSaveLayout;
    private TextView sentSaveText;
    private LinearLayout outgoingLayout;
    private LinearLayout incomingLayout;
    private ImageButton backButton;
    /**
     * Looked up in onCreate. Every view, listener and dialog is set up only after a non-null
     * lookup, because a null result ends onCreate early.
     */
    private Account account;
    private LinearLayout serverLayout;

    /**
     * Uses the account's email as the title, so account must be resolved before this runs;
     * onCreate calls it last.
     */
    private void setupActionBar() {
        actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_btn_back);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        TextView titleTextView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title_first);
        // Set the title
        titleTextView.setText(account.getEmail());
        actionBar.hide();
        super.finishActionBarSetup();
    }

    /**
     * Finishes only this screen when the logout action arrives; localBroadcastManager is assigned
     * at the start of onCreate, before this is called.
     */
    private void registerLogoutReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.mail.logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.mail.logout".equals(intent.getAction())) {
                    MailSettingInfoActivity.this.finish();
                }
            }
        };
        localBroadcastManager.registerReceiver(logoutReceiver, filter);
    }

    /**
     * Only the uuid goes into the intent, and the new screen looks the account up again.
     */
    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, MailSettingInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    /**
     * The back button finishes only this screen; the header title shows the account's email.
     */
    private void setupViews() {
        backButton = findViewById(R.id.btn_mx_mail_message_setting_info_back);
        titleText = findViewById(R.id.tv_mx_message_setting_info_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(account.getEmail());
    }


    /**
     * Nothing is deleted until the positive button is pressed; with a null account no dialog is
     * shown.
     */
    private void confirmDeleteAccount() {
        if(account == null) {
            return;
        }

        DialogFactory.Builder builder = new DialogFactory.Builder(this);
        builder.setTitle(getString(R.string.mx_mail_account_delete_dlg_title));
        builder.setMessage(getString(R.string.mx_mail_account_delete_dlg_instructions_fmt, account.getEmail()));
        builder.setPositiveButton(R.string.mx_mail_okay_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(account instanceof Account) {
                    MXLog.log("mxmail", "delete account {} ", account.getUuid());

                    // Final copy that the anonymous Exchange callback below can capture.
                    final Account a = account;
                    // Any exception while deleting the local store is swallowed so the remaining
                    // cleanup steps still run.
                    try {
                        a.getLocalStore().delete();
                    } catch (Exception e) {
                        // removing the local store is best effort
                    }
                    // Order here: controller cleanup, removal from AccountManager, then
                    // MXMail.setServicesEnabled, which runs after the account is gone from the
                    // manager.
                    MessagingController.getInstance(getApplication())
                            .deleteAccount(MailSettingInfoActivity.this,a);
                    AccountManager.getInstance(MailSettingInfoActivity.this).deleteAccount(a);
                    MXMail.setServicesEnabled(MailSettingInfoActivity.this);
                    MXUIEngine.getInstance().getChatManager().removeCustomConversation(MailSettingInfoActivity.this, 0, "mxmail://" + a.getName());
                    // Read after the deletion, so it lists only the accounts that remain; it
                    // decides where the user goes next.
                    final Account[] accounts = AccountManager.getInstance(MailSettingInfoActivity.this).getAccounts();
                    // Logs out of Exchange only when this address is marked as registered. On
                    // success the registered flag is cleared; on failure it stays set and the
                    // failure is only logged. Either way the code below runs without waiting for
                    // the result.
                    if(MXPreferenceEngine.getInstance(MailSettingInfoActivity.this).isExchangeRegisted(a.getEmail())) {
                        MailService.getInstance().exchangeLogout(a.getEmail(), new WBViewCallBack(MailSettingInfoActivity.this) {

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                                MXLog.log("mxmail", "logout exchange failed!");
                            }

                            @Override
                            public void success(Object obj) {
                                super.success(obj);
                                MXLog.log("mxmail", "logout exchange succeed!");
                                MXPreferenceEngine.getInstance(context).updateExchangeRegistStatus(a.getEmail(), false);
                                MXLog.log("mxmail", "[MailSettingInfoActivity] clear notify new mail: " + a.getEmail());
                            }
                        });
                    }
                    // With no accounts left, the default message list opens; otherwise this screen
                    // just finishes and returns to the one below.
                    if(accounts == null || accounts.length < 1){
                        openMessageList();
                    } else {
                        finish();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.mx_mail_cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void openMessageList() {
        MessageList.openDefault(this);
    }

    /**
     * Preselects the option whose value string equals the current frequency. For example,
     * frequency 15 becomes "15" and matches that entry. With no match, index 0 is preselected; if
     * several values match, the last one wins.
     */
    protected void showFrequencyDialog() {
        String value = String.valueOf(account.getCheckFrequency());
        int selected = 0;
        for (int i = 0; i < frequencyValues.length; i++) {
            if (frequencyValues[i].equals(value)) {
                selected = i;
            }
        }

        new AlertDialog.Builder(MailSettingInfoActivity.this)
                .setTitle(getResources().getString(
                        R.string.mx_mail_account_setup_options_mail_check_frequency_label))
                .setSingleChoiceItems(frequencyEntries, selected,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new value is shown in the label, parsed to an int, saved,
                                // and then background checking is rescheduled so the new interval
                                // takes effect. Integer.parseInt throws if a resource value is not
                                // an integer.
                                String newVal = (String) frequencyValues[which];
                                checkFrequencyText.setText(frequencyEntries[which]);
                                account.setCheckFrequency(Integer.parseInt(newVal));
                                account.save(AccountManager
                                        .getInstance(MailSettingInfoActivity.this));
                                MailWorkManager.reschedule(
                                        MailSettingInfoActivity.this, null);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.mx_mail_cancel_action),
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The uuid comes from start(); if the extra is missing, this is null and the lookup result
        // decides what happens.
        final String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        account = AccountManager.getInstance(this).getAccount(accountUuid);
        // Finishing before setContentView means no view or listener code runs with a null account.
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.mx_mail_activity_mail_setting_info);
        MXStatusBarUtils.setStatusBarViewColorRes(this, R.color.mx_white);
        frequencyEntries = getResources().getStringArray(
                R.array.mx_mail_account_settings_check_frequency_entries);
        frequencyValues = getResources().getStringArray(
                R.array.mx_mail_account_settings_check_frequency_values);
        setupViews();
        LinearLayout muteLayout = (LinearLayout) findViewById(R.id.mail_setting_mute);
        LinearLayout removeLayout = (LinearLayout) findViewById(R.id.mail_setting_account_remove);
        checkFrequencyLayout = (LinearLayout) findViewById(R.id.mx_mail_account_setting_mail_check_frequency);
        outgoingLayout = (LinearLayout) findViewById(R.id.mx_mail_account_settings_outgoing);
        incomingLayout = (LinearLayout) findViewById(R.id.mx_mail_account_settings_incoming);
        serverLayout = (LinearLayout) findViewById(R.id.mx_mail_account_settings_server);

        final CheckBox muteCheckBox = (CheckBox) findViewById(R.id.mail_setting_mute_check);
        checkFrequencyText = (TextView) findViewById(R.id.folder_check_frequency);
        sentSaveText = (TextView) findViewById(R.id.tv_sent_save_current);
        sentSaveLayout = (LinearLayout) findViewById(R.id.mx_mail_account_settings_sent_save);
        // Shows the label whose value matches the current frequency; with no match the text keeps
        // its layout default.
        String value = String.valueOf(account.getCheckFrequency());
        for (int i = 0; i < frequencyValues.length; i++) {
            if (frequencyValues[i].equals(value)) {
                checkFrequencyText.setText(frequencyEntries[i]);
            }
        }
        // The checkbox shows the muted state, which is the inverse of notify-new-mail.
        muteCheckBox.setChecked(!account.isNotifyNewMail());
        muteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles mute. Checked (muted) becomes unchecked, with notify-new-mail turned on
                // and the conversation's notify flag set to true. Unchecked does the reverse. Both
                // branches then save the account.
                if (muteCheckBox.isChecked()) {
                    muteCheckBox.setChecked(false);
                    account.setNotifyNewMail(true);
                    MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://" + account.getName(), true);
                } else {
                    muteCheckBox.setChecked(true);
                    account.setNotifyNewMail(false);
                    MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://" + account.getName(), false);
                }
                account.save(AccountManager.getInstance(MailSettingInfoActivity.this));
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDeleteAccount();
            }
        });
        checkFrequencyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFrequencyDialog();

            }
        });
        checkFrequencyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFrequencyDialog();

            }
        });
        outgoingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSetupOutgoing.start(MailSettingInfoActivity.this, account);
            }
        });
        // The incoming and server rows both open the same account edit screen.
        incomingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSetupActivity.startEdit(MailSettingInfoActivity.this, account);
            }
        });
        serverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSetupActivity.startEdit(MailSettingInfoActivity.this, account);
            }
        });
        // Shows the label that matches the current save-sent-locally flag.
        sentSaveText.setText(getString(account.isSaveSentLocally() ? R.string.mx_mail_account_settings_sent_save_by_local :
                R.string.mx_mail_no_save_draft_action));
        // Builds a new dialog on each click. Either choice updates the label and the flag, saves
        // the account and dismisses the dialog.
        sentSaveLayout.setOnClickListener(v -> {
            final SentSaveDialog dialog = new SentSaveDialog(this, true, true);
            dialog.setOnChoiceListener(new SentSaveDialog.OnChoiceListener() {
                @Override
                public void onSaveLocally() {
                    sentSaveText.setText(getString(R.string.mx_mail_account_settings_sent_save_by_local));
                    account.setSaveSentLocally(true);
                    account.save(AccountManager.getInstance(MailSettingInfoActivity.this));
                    dialog.dismiss();
                }

                @Override
                public void onNoSave() {
                    sentSaveText.setText(getString(R.string.mx_mail_no_save_draft_action));
                    account.setSaveSentLocally(false);
                    account.save(AccountManager.getInstance(MailSettingInfoActivity.this));
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
        // Registered after all views are wired; setupActionBar comes last and reads the account's
        // email.
        registerLogoutReceiver();
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen; every item, handled or not, is reported as consumed.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // logoutReceiver is still null when onCreate finished early for a missing account, so the
        // check skips unregistering a receiver that was never registered.
        if (logoutReceiver != null) {
            localBroadcastManager.unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }
}
