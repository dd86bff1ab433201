/*
 * Collects an email address and password and turns them into a configured mail account. The start
 * button looks up a provider template for the domain. With a template, finishAutoSetup builds
 * server URIs and runs an incoming check and then an outgoing check, each on a background thread.
 * A failed lookup, or a lookup with no template, goes to manual setup with mail.<domain> defaults
 * instead. When the intent names an existing account, only its credentials are replaced and
 * rechecked. The checks and the handler-posted error dialogs share certificateAccepted,
 * incomingChecked and the account field, and a successful outgoing check saves the account,
 * enables mail services and opens the next screen.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailService;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.fragment.ErrorDialogFragment;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.view.ClientCertificateSpinner;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.CursorUtils;
import unnamed.DialogFactory;
import unnamed.EmailValidator;
import unnamed.LoadingDialog;
import unnamed.ServerSettings;
import unnamed.StoreUriCodec;
import unnamed.StringUtils2;
import unnamed.TransportUriCodec;
import unnamed.ViewClickListener;

/**
 * Prompts the user for the email address and password and looks up default
 * settings for the domain that the user specified. If the domain is known the
 * server settings are checked here; otherwise manual setup is started.
 */
public class AccountSetupBasics extends K9Activity implements View.OnClickListener, TextWatcher,
        CompoundButton.OnCheckedChangeListener, ClientCertificateSpinner.OnCertificateChangeListener, ErrorDialogFragment.ErrorDialogListener {

    /**
     * Intent extra and saved-state key holding the UUID of the account to edit. startAutoSetup
     * rereads it from the intent to choose between resetting credentials and a full setup.
     */
    private static final String ACCOUNT_EXTRA = "com.fsck.k9.AccountSetupBasics.account";

    /**
     * Intent extra with an address to prefill; onCreate gives it precedence over the email of the
     * account named by ACCOUNT_EXTRA.
     */
    private static final String ACCOUNT_EMAIL_EXTRA = "com.fsck.k9.AccountSetupBasics.account.email";

    /**
     * Id passed to showDialog when the provider carries a note; onCreateDialog builds the note
     * dialog only for this id.
     */
    private static final int NOTE_DIALOG_ID = 1;

    /**
     * Saved-state key for the provider template, so a recreated activity can still finish auto
     * setup.
     */
    private static final String PROVIDER_EXTRA = "com.fsck.k9.AccountSetupBasics.provider";

    /**
     * Saved-state key for incomingChecked, so a recreated activity still routes the next completed
     * check correctly.
     */
    private static final String CHECKED_INCOMING_EXTRA = "com.fsck.k9.AccountSetupBasics.checkedIncoming";

    /**
     * Optional intent extra whose text onCreate shows as a long toast.
     */
    private static final String TOAST_INFO_EXTRA = "com.fsck.k9.AccountSetupBasics.toast.info";

    /**
     * Reference to Account object if editing an existing account or the newly
     * created Account object if creating a new one.
     */
    Account account;

    /**
     * Indicates that the user has accepted the server certificate.
     */
    boolean certificateAccepted;

    /**
     * Loading dialog from showLoadingDialog, kept open while checks run. The error dialogs and the
     * delayed finish dismiss it, and CertificateErrorDialog dismisses it directly through this
     * package-visible field.
     */
    Dialog progressDialog;

    private ActionBar actionBar;

    private EditText emailField;

    private EditText passwordField;

    /**
     * Flipped by the eye icon; updatePasswordToggle maps it to the field's transformation method
     * and the icon's selected state.
     */
    private boolean passwordVisible = false;

    /**
     * Row for a separate login user name. It is shown only when the typed domain is listed in the
     * current user's login extra info, and a filled value replaces the address as the server user
     * name.
     */
    private RelativeLayout realEmailLayout;

    private EditText realEmailField;

    private View realEmailDivider;

    private ImageButton backButton;

    private TextView titleView;

    private Button initButton;

    private ImageView passwordToggle;

    /**
     * UUID from the ACCOUNT_EXTRA intent extra. onCheckFinished compares it with the account's
     * UUID to decide whether an accepted certificate still holds for the outgoing check.
     */
    private String accountUuid;

    private EmailValidator emailValidator = new EmailValidator();

    /**
     * Set once the incoming check succeeds, so the next completion goes on to the outgoing check.
     * It is cleared by startAutoSetup and kept across state restore.
     */
    private boolean incomingChecked = false;

    private static final String CHANGE_PASSWORD_EXTRA = "com.fsck.k9.AccountSetupBasics.changepassword";

    private static final String INVALID_ACCOUNT_EXTRA = "com.fsck.k9.AccountSetupBasics.invalid.account";

    /**
     * Created with the activity on the main thread, so dialogs posted to it from the check thread
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Settings template from the domain lookup, null until a lookup returns one. finishAutoSetup,
     * the note dialog and the exchange registration read it.
     */
    private Provider provider;

    /**
     * Built at the end of onCreate and dismissed and released in onDestroy.
     */
    private LoadingDialog loadingHelper;

    public static final int DEFAULT_NOTE_DIALOG_ID = 1;

    public AccountSetupBasics() {

    }

    /**
     * Posting lets the dialog be built on the UI thread even though handleCheckError runs on the
     * check thread.
     */
    private void showCertificateError(final int messageId, final CertificateValidationException e, final CheckDirection direction) {
        handler.post(new CertificateErrorDialog(this, e, messageId, direction));
    }

    /**
     * Shows an ErrorDialogFragment for either of the two known ids; any other id throws a
     * RuntimeException. Button presses come back through onDialogPositive with the same id, and
     * dialogTag builds the fragment tag.
     */
    private void showErrorFragment(int dialogId, String message) {
        MXLog.log("mxmail", "[AccountSetupBasics] show dialog fragment");
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogFragment fragment;
        if (dialogId == R.id.mx_dialog_account_setup_error) {
            MXLog.log("mxmail", "[AccountSetupBasics] set up error");
            // error dialog
            fragment = ErrorDialogFragment.newInstance(dialogId, getString(R.string.mx_mail_account_setup_failed_dlg_title), message,
                    getString(R.string.mx_mail_account_setup_basics_manual_setup_action));
        } else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
            MXLog.log("mxmail", "[AccountSetupBasics] set up oauth error");
            fragment = ErrorDialogFragment.newInstance(dialogId, getString(R.string.mx_mail_account_setup_failed_dlg_title), message,
                    getString(R.string.mx_ok));
        } else
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(fragment, dialogTag(dialogId));
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, at the cost of the fragment being lost if that state is restored.
        ft.commitAllowingStateLoss();
        fragment.setCancelable(false);
    }

    /**
     * Can be called from the check thread because the work is posted to the handler. The message
     * is getString(messageId, args), for example the server message format filled with the
     * exception text or an empty string.
     */
    private void showErrorDialog(final int messageId, final Object... args) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogFactory.Builder dialog = new DialogFactory.Builder(AccountSetupBasics.this);
                dialog.setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_title));
                dialog.setMessage(getString(messageId, args));
                dialog.setNegativeButton(getString(R.string.mx_mail_account_setup_basics_manual_setup_action),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Once a certificate has been accepted, the manual setup screen is
                                // skipped and the activity just closes.
                                if (!certificateAccepted) {
                                    AccountSetupActivity.start(AccountSetupBasics.this, account, true);
                                }
                                dialog.dismiss();
                                AccountSetupBasics.this.finish();
                            }

                        });
                Dialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        context.startActivity(i);
    }

    /**
     * With no account given, the default account's UUID is passed, so startAutoSetup takes the
     * reset-credentials path for that account.
     */
    public static void launchWithAccount(Context context, Account account) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        if (account == null) {
            account = AccountManager.getInstance(context).getDefaultAccount();
        }
        i.putExtra(ACCOUNT_EXTRA, account.getUuid());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Sends both an account UUID and an address; onCreate prefills the address and does not load
     * the account's own email. CLEAR_TOP reuses an instance of this screen already on the task
     * stack.
     */
    public static void launchWithEmail(Context context, Account account, String email) {
        Intent intent = new Intent(context, AccountSetupBasics.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (account == null) {
            account = AccountManager.getInstance(context).getDefaultAccount();
        }
        intent.putExtra(ACCOUNT_EXTRA, account.getUuid());
        intent.putExtra(ACCOUNT_EMAIL_EXTRA, email);
        context.startActivity(intent);
    }

    /**
     * Falls back to the default account like launchWithAccount and adds the invalid-account flag
     * and NEW_TASK.
     */
    public static void launchInvalidAccount(Context context, Account account, boolean invalidAccount) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        if (account == null) {
            account = AccountManager.getInstance(context).getDefaultAccount();
        }
        i.putExtra(ACCOUNT_EXTRA, account.getUuid());
        i.putExtra(INVALID_ACCOUNT_EXTRA, invalidAccount);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The caller's flags are added unchanged. Any exception while building the intent or starting
     * the activity is logged and not rethrown.
     */
    public static void launchChangePassword(Context context, Account account, boolean changePassword, int flags) {
        try {
            Intent i = new Intent(context, AccountSetupBasics.class);
            i.putExtra(ACCOUNT_EXTRA, account == null ? AccountManager.getInstance(context).getDefaultAccount().getUuid() : account.getUuid());
            i.putExtra(CHANGE_PASSWORD_EXTRA, changePassword);
            i.addFlags(flags);
            context.startActivity(i);
        } catch (Exception ex) {
            MXLog.log("mxmail", "[AccountSetupBasics] action new account ex {}", ex.getMessage());
        }
    }

    /**
     * Runs one direction of the check on a new background thread. The incoming check verifies the
     * store settings, fetches the folder list and syncs the inbox. The outgoing check resets the
     * transport, calls send and resets again. On success onCheckFinished runs on this same thread;
     * failures are sorted by exception type below.
     */
    private void checkServerSettings(final CheckDirection direction) {
        new Thread() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    MessagingController ctl = MessagingController.getInstance(getApplication());
                    ctl.notifyCheckStarted(AccountSetupBasics.this, account, direction);

                    if (direction == CheckDirection.INCOMING) {
                        account.getRemoteStore().checkSettings();
                        // Background operations are set to ALWAYS before the first folder refresh
                        // and inbox sync run.
                        MXMail.setBackgroundOps(MXMail.BACKGROUND_OPS.ALWAYS);
                        // Client pre-fetches folder list before we start
                        // sync
                        MessagingController.getInstance(getApplication()).refreshFolderList(account, true, null);
                        MessagingController controller = MessagingController.getInstance(getApplication());
                        controller.synchronizeFolder(account, account.getInboxFolder(), null, null);
                    }
                    if (direction == CheckDirection.OUTGOING) {
                        TransportUriCodec transport = TransportUriCodec.getInstance(account);
                        transport.reset();
                        // All message arguments are null and the last is 0L. Any exception thrown
                        // here is handled by the catch blocks below in the same way as a failed
                        // check.
                        transport.send(null, null, null, 0L);
                        transport.reset();
                    }
                    onCheckFinished(direction);
                } catch (AuthenticationFailedException afe) {
                    MXLog.e("MXMail", "Error while testing settings", afe);
                    MXLog.log("mxmail", "[AccountSetupBasics] AuthenticationFailedException" + afe);
                    showErrorWithOk(R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt, "");
                } catch (CertificateValidationException cve) {
                    handleCheckError(cve, direction);
                } catch (Throwable t) {
                    MXLog.e("MXMail", "Error while testing settings", t);
                    showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt, t.getMessage() != null ? t.getMessage() : "");
                }
            }
        }.start();
    }

    /**
     * Does nothing while the activity is finishing. If the exception carries a certificate chain,
     * the user can inspect and accept it; otherwise the generic server error dialog shows the
     * message, or empty text when there is none.
     */
    private void handleCheckError(CertificateValidationException e, CheckDirection direction) {

        if (!this.isFinishing()) {
            MXLog.e("MXMail", "Error while testing settings", e);

            String errorMsg = e.getMessage() == null ? "" : e.getMessage();

            if (e.getCertChain() != null) {
                showCertificateError(R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt, e, direction);
            } else {
                showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt, errorMsg);
            }
        }
    }

    /**
     * Called by CertificateErrorDialog when user accepts certificate for
     * secure connections from now on
     * 
     * @param certificate
     *            Certificate received from server
     * @param direction
     *            CheckDirection (incoming/outgoing) of the failed connection
     */
    void onCertificateAccepted(final X509Certificate certificate, final CheckDirection direction) {
        // Runs from the accept button on the UI thread. The certificate is stored only for the
        // direction that failed, and then that same direction is checked again. If storing fails,
        // the error dialog is shown and no recheck starts.
        try {
            account.setCertificate(direction, certificate);
            account.setCertificateAllowed(true);
        } catch (CertificateException e) {
            showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt, e.getMessage() == null ? ""
                    : e.getMessage());
            return;
        }
        // Set before the recheck, so that a later failure dialog neither deletes the account nor
        // opens manual setup.
        certificateAccepted = true;
        checkServerSettings(direction);
    }

    /**
     * Unlike showErrorDialog, this leaves the activity open after OK so the user can correct the
     * password. The account is deleted unless a certificate was accepted.
     */
    private void showErrorWithOk(final int messageId, final Object... args) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogFactory.Builder dialog = new DialogFactory.Builder(AccountSetupBasics.this);
                dialog.setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_title));
                dialog.setMessage(getString(messageId, args));
                dialog.setNegativeButton(getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete the account config
                        account.getEmail();
                        if (!certificateAccepted) {
                            AccountManager.getInstance(AccountSetupBasics.this).deleteAccount(account);
                        }
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Runs on the check thread after a successful check. The first incoming success starts the
     * outgoing check; an incoming success while incomingChecked is already set does nothing. An
     * outgoing success saves and enables the account, opens the next screen and finishes this one.
     */
    private void onCheckFinished(CheckDirection direction) {
        if (direction == CheckDirection.INCOMING) {
            if (!incomingChecked) {
                MXLog.log("mxmail", "[AccountSetupBasics] checked incoming finished, Now check outgoing");
                incomingChecked = true;
                // Cleared for a new account so that a failure in the outgoing check again falls back to manual setup
                // or account deletion, even if a certificate was accepted for the incoming server.
                if (accountUuid == null || !accountUuid.equals(account.getUuid())) {
                    certificateAccepted = false;
                }
                checkServerSettings(CheckDirection.OUTGOING);
                return;
            }
        } else if (direction == CheckDirection.OUTGOING) {
            MXLog.log("mxmail", "[AccountSetupBasics] checked outgoing finished");
            // Registration runs only when a provider template is known. A failed registration is
            // logged and does not stop the save below.
            if (provider != null) {
                try {
                    MailService.getInstance().registerExchangeAccount(account, provider.support_exchange, null);
                } catch (Exception ex) {
                    MXLog.log("mxmail", "[AccountSetupBasics][checkServerSettingsDone](Exchange) register exchange failed cause {} ", ex);
                }
            }

            // The address becomes the display name; the account is saved here and saved again
            // below once a user name is known.
            account.setDisplayName(account.getEmail());
            account.setContext(this);
            account.saveTo(AccountManager.getInstance(this));

            MXLog.log("mxmail", "[MXMail][setServicesEnabled](Mail-available) enable service");
            MXMail.setMailServices(this, true);
            MXMail.setServicesEnabled(this);
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            // With a logged-in current user, the account takes that user's name and the app
            // loading screen opens for this address. Otherwise AccountSetupNames asks for the
            // names.
            if (currentUser != null) {
                account.setName(currentUser.getName());
                account.saveTo(AccountManager.getInstance(this));
                AppLoadingActivity.startWithAccountId(this, null, account.getEmail());
            } else {
                AccountSetupNames.start(this, account);
            }

            // finish after a short delay
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AccountSetupBasics.this.finish();
                }
            }, 1500);
        }
    }

    private boolean accountExists(String email) {
        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (email.equals(accounts[i].getEmail())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Id 5 gives "dialog-5"; Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private String dialogTag(int dialogId) {
        return String.format(Locale.US, "dialog-%d", dialogId);
    }

    /**
     * Autoconfigure Server settings.
     */
    private void finishAutoSetup() {
        // Requires provider to have been set by the domain lookup. It fills the provider templates
        // into incoming and outgoing URIs, replaces any held account with a fresh one, sets
        // default folders and starts the incoming check.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        String[] emailParts = splitEmail(email);
        String username = email;
        String realEmail = realEmailField.getText().toString();
        // A filled real-email field replaces the address as the login user name, while the address
        // itself stays the account email.
        if (!TextUtils.isEmpty(realEmail)) {
            username = realEmail;
        }
        MXLog.log("mxmail", "[AccountSetupBasic][finishAutoSetup] email is {} and username is {} ", email, username);
        String domain = emailParts[1];

        URI incomingUri = null;
        URI outgoingUri = null;

        try {
            String userEnc = URLEncoder.encode(username, "UTF-8");
            String passwordEnc = URLEncoder.encode(password, "UTF-8");
            String incomingUsername = provider.incomingUsernameTemplate;

            incomingUsername = incomingUsername.replaceAll("\\$email", email);
            incomingUsername = incomingUsername.replaceAll("\\$user", userEnc);
            incomingUsername = incomingUsername.replaceAll("\\$domain", domain);
            URI incomingUriTemplate = provider.incomingUriTemplate;

            // Only the scheme, host and port come from the template. The user info is rebuilt as
            // user:password, and path, query and fragment are dropped.
            incomingUri = new URI(incomingUriTemplate.getScheme(), incomingUsername + ":" + passwordEnc, incomingUriTemplate.getHost(),
                    incomingUriTemplate.getPort(), null, null, null);
            // This URI holds the encoded password in its user info, so it goes through
            // encryptString, keyed with the email, before it is logged.
            MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] incomingUri: "
                    + MXAPI.getInstance(MXMail.app).encryptString("YOUR_16_CHAR_KEY", email, incomingUri.toString()));

            String outgoingUsername = provider.outgoingUsernameTemplate;
            URI outgoingUriTemplate = provider.outgoingUriTemplate;
            // Without an outgoing username template, the transport URI carries no user info at
            // all.
            if (outgoingUsername != null) {
                outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
                outgoingUsername = outgoingUsername.replaceAll("\\$user", userEnc);
                outgoingUsername = outgoingUsername.replaceAll("\\$domain", domain);
                outgoingUri = new URI(outgoingUriTemplate.getScheme(), outgoingUsername + ":" + passwordEnc, outgoingUriTemplate.getHost(),
                        outgoingUriTemplate.getPort(), null, null, null);
            } else {
                outgoingUri = new URI(outgoingUriTemplate.getScheme(), null, outgoingUriTemplate.getHost(), outgoingUriTemplate.getPort(), null,
                        null, null);
            }
            MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] outgoingUri: "
                    + MXAPI.getInstance(MXMail.app).encryptString("YOUR_16_CHAR_KEY", email, outgoingUri.toString()));

            // Any account held here is deleted first, so each auto setup starts from a newly
            // created account.
            if (account != null) {
                AccountManager.getInstance(this).deleteAccount(account);
                account = null;
            }
            if (account == null) {
                account = AccountManager.getInstance(this).createAccount();
            }

            // Create the account using the defaults provided by the service
            // provider
            account.setName(getSafeDefaultAccountName());
            account.setEmail(email);
            account.setStoreUri(incomingUri.toString());
            account.setTransportUri(outgoingUri.toString());
            account.setDraftsFolderName(getString(R.string.mx_mail_special_mailbox_name_drafts));
            account.setTrashFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
            account.setDeletedFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
            account.setArchiveFolderName(getString(R.string.mx_mail_special_mailbox_name_archive));

            // Provider hosts ending in this suffix get a fixed spam folder name instead of the
            // localized default. The check is made on the lowercased template host.
            if (incomingUriTemplate.getHost().toLowerCase(Locale.US).endsWith(".yahoo.com")) {
                account.setSpamFolderName("Bulk Mail");
            } else {
                account.setSpamFolderName(getString(R.string.mx_mail_special_mailbox_name_spam));
            }
            account.setSentFolderName(getString(R.string.mx_mail_special_mailbox_name_sent));
            // The account type follows the URI scheme prefix: 2 for imap and 0 for pop3. Any other
            // scheme leaves the type as createAccount set it.
            if (incomingUri.toString().startsWith("imap")) {
                account.setAccountType(2);
            } else if (incomingUri.toString().startsWith("pop3")) {
                account.setAccountType(0);
            }

            // Cleared so that a failed first check deletes the new account or offers manual setup.
            certificateAccepted = false;
            checkServerSettings(CheckDirection.INCOMING);
        } catch (UnsupportedEncodingException enc) {
            // This really shouldn't happen since the encoding is hardcoded
            // to UTF-8
            MXLog.e("MXMail", "Couldn't urlencode username or password.", enc);
            AccountManager.getInstance(this).deleteAccount(account);
        } catch (URISyntaxException use) {
            /*
             * If there is some problem with the URI we give up and go on to
             * manual setup.
             */
            AccountManager.getInstance(this).deleteAccount(account);
            manualSetup();
        }
    }

    private String[] splitEmail(String email) {
        String[] retParts = new String[2];
        String[] emailParts = email.split("@");
        retParts[0] = (emailParts.length > 0) ? emailParts[0] : "";
        retParts[1] = (emailParts.length > 1) ? emailParts[1] : "";
        return retParts;
    }

    /**
     * Returns the default account's description, or null when there is no default account.
     */
    private String getDefaultAccountName() {
        AccountManager accountManager = AccountManager.getInstance(this);
        Account defaultAccount = accountManager.getDefaultAccount();
        String defaultAccountName = defaultAccount == null ? null : defaultAccount.getDescription();
        return defaultAccountName;
    }

    /**
     * Does nothing when there is no cached current user, or when no login extra info exists for
     * that user. An empty address hides the real-email row. Otherwise the row is shown and
     * prefilled with the configured mail user name only if the address's domain is in the user's
     * domain list.
     */
    private void updateRealEmailVisibility(String emailString) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        if (TextUtils.isEmpty(emailString)) {
            realEmailLayout.setVisibility(View.GONE);
            realEmailField.setVisibility(View.GONE);
            realEmailDivider.setVisibility(View.GONE);
            return;
        }

        String[] email = splitEmail(emailString);

        HashMap<String, LoginExtraInfo> loginExtraInfoHashMap = MXMail.getLoginExtraInfoHashMap();
        if (loginExtraInfoHashMap == null) {
            return;
        }
        // Login extra info is keyed by the current user's account id converted to a string.
        LoginExtraInfo loginExtraInfo = loginExtraInfoHashMap.get(String.valueOf(currentUser.getAccount_id()));
        if (loginExtraInfo == null) {
            return;
        }

        String strMailUser = loginExtraInfo.getmStrMailUserName();
        List<String> strMailDomains = loginExtraInfo.getmStrMailDomains();
        MXLog.log("mxmail", "[AccountSetupBasics] get login extra username is {} and domain  is {} ", strMailUser,
                StringUtils2.joinWithComma(strMailDomains));
        if (strMailDomains != null && strMailDomains.contains(email[1])) {
            realEmailLayout.setVisibility(View.VISIBLE);
            realEmailField.setVisibility(View.VISIBLE);
            realEmailDivider.setVisibility(View.VISIBLE);
            realEmailField.setText(strMailUser);
        } else {
            realEmailLayout.setVisibility(View.GONE);
            realEmailField.setVisibility(View.GONE);
            realEmailDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Never returns null: an exception or a missing default account both give the empty string,
     * which the new account then uses as its name.
     */
    private String getSafeDefaultAccountName() {
        String defaultAccountName;
        try {
            defaultAccountName = getDefaultAccountName();
        } catch (Exception e) {
            MXLog.e("MXMail", "Could not get default account name", e);
            defaultAccountName = null;
        }
        if (defaultAccountName == null)
            defaultAccountName = "";
        return defaultAccountName;
    }

    /**
     * The custom action bar is set up and then hidden, because this screen shows its own back
     * button and title from initViews. It is rebuilt on every configuration change.
     */
    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.mx_btn_back);
        actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.hide();
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title_first);
        titleView.setText(getString(R.string.mx_mail_option_add_mail_account));
        super.initActionBar();
    }

    /**
     * Email changes refresh both the start button and the real-email row. Password changes reach
     * this activity's afterTextChanged, which only refreshes the button.
     */
    private void setupTextWatchers() {

        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = s.toString();
                updateRealEmailVisibility(email);
            }
        });

        passwordField.addTextChangedListener(this);
    }

    /**
     * Returns true when the real-email field is empty. Otherwise it returns true only if the typed
     * address equals the current user's email, so an existing address with a separate login user
     * name is not rejected as a duplicate.
     */
    private boolean isSameEmail() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        String mxDefaultEmail = null;
        if (currentUser != null) {
            mxDefaultEmail = currentUser.getEmail();
        }
        if (!TextUtils.isEmpty(realEmailField.getText().toString())) {
            String inputEmail = emailField.getText().toString();
            if (mxDefaultEmail != null && mxDefaultEmail.equals(inputEmail)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Used when no provider template applies. It prepares an account with guessed IMAP and SMTP
     * settings and hands it to the manual setup screen.
     */
    private void manualSetup() {
        String email = emailField.getText().toString();
        String[] emailParts = splitEmail(email);

        String realEmail = "";
        if (!TextUtils.isEmpty(realEmailField.getText().toString())) {
            realEmail = realEmailField.getText().toString();
        } else {
            // Without a real-email entry, the local part of the address is the login user name.
            realEmail = emailParts[0];
        }
        MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] real email user name is {} ", realEmail);
        String domain = emailParts[1];
        MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] domain is {} ", domain);
        AuthType authType = AuthType.PLAIN;
        String password = passwordField.getText().toString();

        // The held account is reused only while AccountManager still knows its UUID; otherwise a
        // new one is created.
        if (account == null || AccountManager.getInstance(this).getAccountByUuid(account.getUuid()) == null) {
            account = null;
            account = AccountManager.getInstance(this).createAccount();
        }
        account.setName(getSafeDefaultAccountName());
        account.setEmail(email);

        ServerSettings storeServer = new ServerSettings("IMAP", "mail." + domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED,
                authType, realEmail, password, null);
        ServerSettings transportServer = new ServerSettings("SMTP", "mail." + domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED,
                authType, realEmail, password, null);

        String storeUri = StoreUriCodec.createStoreUri(storeServer);
        String transportUri = TransportUriCodec.createTransportUri(transportServer);

        account.setStoreUri(storeUri);
        account.setTransportUri(transportUri);
        account.setDraftsFolderName(getString(R.string.mx_mail_special_mailbox_name_drafts));
        account.setDeletedFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
        account.setTrashFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
        account.setSentFolderName(getString(R.string.mx_mail_special_mailbox_name_sent));
        account.setArchiveFolderName(getString(R.string.mx_mail_special_mailbox_name_archive));
        if (domain.endsWith(".yahoo.com")) {
            account.setSpamFolderName("Bulk Mail");
        } else {
            account.setSpamFolderName(getString(R.string.mx_mail_special_mailbox_name_spam));
        }

        // The prepared account goes to manual setup and this screen closes.
        AccountSetupActivity.start(this, account, true);
        finish();

    }

    /**
     * Used when the intent names an existing account. The stored server URIs are decoded, given
     * the new credentials, encoded again and then checked as for a new account. The email and
     * password are trimmed, and a real-email entry replaces the email as user name. Any exception
     * is only logged.
     */
    private void resetAccount() {
        try {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            if (!email.isEmpty()) {
                email = email.trim();
            }
            if (!password.isEmpty()) {
                password = password.trim();
            }
            if (!TextUtils.isEmpty(realEmailField.getText().toString())) {
                email = realEmailField.getText().toString();
            }
            String storeUri = StoreUriCodec.createStoreUri(StoreUriCodec.decodeStoreUri(account.getStoreUri()).withCredentials(email, password));
            account.setStoreUri(storeUri);
            String transportUri = TransportUriCodec
                    .createTransportUri(TransportUriCodec.parseTransportUri(account.getTransportUri()).withCredentials(email, password));
            account.setTransportUri(transportUri);
            // Marked as accepted so that a failed check neither deletes this existing account nor
            // opens manual setup.
            certificateAccepted = true;
            checkServerSettings(CheckDirection.INCOMING);
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
    }

    /**
     * The screen's own back button just closes the activity.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_mx_mail_message_setup_basics_back);
        titleView = (TextView) findViewById(R.id.tv_mx_message_setup_basics_title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountSetupBasics.this.finish();
            }
        });

        titleView.setText(getString(R.string.mx_mail_option_add_mail_account));
    }

    /**
     * The dialog is cancelable, so the back key closes it without stopping a check that is already
     * running.
     */
    private void showLoadingDialog() {
        DialogFactory.Builder dialog = new DialogFactory.Builder(this);
        dialog.setTitle(getString(R.string.mx_warning_dialog_title));
        View view = View.inflate(this, R.layout.mx_mail_action_dialog_loading, null);

        dialog.setView(view);
        progressDialog = dialog.create();
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void updatePasswordToggle() {
        if (passwordVisible) {
            passwordToggle.setSelected(true);
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordToggle.setSelected(false);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        CharSequence password = passwordField.getText();
        if (password != null) {
            // Cursor will always stay at the end of password when toggling
            // visibility.
            passwordField.setSelection(password.length());
        }
    }

    /**
     * The start button is enabled only when both fields contain text and the email passes
     * EmailValidator.
     */
    private void updateSaveButton() {
        String email = emailField.getText().toString();
        boolean enable = CursorUtils.hasText(emailField) && CursorUtils.hasText(passwordField)
                && emailValidator.isValid(email);

        initButton.setEnabled(enable);

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSaveButton();
    }

    @Override
    public void onCertificatePromptShown(int certificatePromptShown) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClientCertificateChanged(String alias) {
        updateSaveButton();
    }

    /**
     * Handles the fragment dialogs' buttons. The setup error opens manual setup unless a
     * certificate was accepted, and then finishes. The other error deletes the account under the
     * same condition and keeps the screen open.
     */
    @Override
    public void onDialogPositive(int dialogId) {
        if (dialogId == R.id.mx_dialog_account_setup_error) {
            if (!certificateAccepted) {
                AccountSetupActivity.start(this, account, true);
            }
            finish();
        } else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
            account.getEmail();
            if (!certificateAccepted) {
                AccountManager.getInstance(this).deleteAccount(account);
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSaveButton();
    }

    /**
     * Only the manual_setup view is handled; other clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.manual_setup) {
            manualSetup();
        }
    }

    /**
     * The action bar is set up again because its custom view depends on the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupActionBar();
    }

    /**
     * Wires up the fields and buttons and prefills the address from the intent, the named account
     * or the cached user. It ends by showing an optional toast and building the action bar and
     * loading helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_basics);
        initViews();

        // Requests the overlay permission or shows the float window; nothing more happens when it
        // succeeds.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this, new AppPermissionListener() {

            @Override
            public void handleOverLaySuccess() {
            }
        });
        final View emailUnderLine = findViewById(R.id.account_under_line);
        final View passwordUnderLine = findViewById(R.id.password_under_line);
        emailField = (EditText) findViewById(R.id.account_email);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailUnderLine.setBackgroundColor(hasFocus ? MXThemeSkinPreferenceUtil.getThemeColor(AccountSetupBasics.this)
                        : ContextCompat.getColor(AccountSetupBasics.this, R.color.mx_mail_line_color));
            }
        });
        passwordField = (EditText) findViewById(R.id.account_password);
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordUnderLine.setBackgroundColor(hasFocus ? MXThemeSkinPreferenceUtil.getThemeColor(AccountSetupBasics.this)
                        : ContextCompat.getColor(AccountSetupBasics.this, R.color.mx_mail_line_color));
            }
        });
        passwordToggle = (ImageView) findViewById(R.id.mx_mail_loginpassword_see);
        realEmailLayout = (RelativeLayout) findViewById(R.id.rl_account_email_real);
        realEmailField = (EditText) findViewById(R.id.account_email_real);
        realEmailDivider = findViewById(R.id.view_mail_account_email_real_divider);
        updatePasswordToggle();
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                updatePasswordToggle();
            }
        });

        // A press on the start button runs the whole automatic setup.
        initButton = (Button) findViewById(R.id.init_btn);
        initButton.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClick(View v) {
                startAutoSetup();
            }
        });

        // Prefill order: an explicit email extra first, then the email of the account named by its
        // UUID; otherwise the real-email field is cleared.
        String pendingEmail = null;
        try {
            accountUuid = getIntent().getStringExtra(ACCOUNT_EXTRA);
            pendingEmail = getIntent().getStringExtra(ACCOUNT_EMAIL_EXTRA);
            if (!TextUtils.isEmpty(pendingEmail)) {
                emailField.setText(pendingEmail);
            } else if (!TextUtils.isEmpty(accountUuid)) {
                account = AccountManager.getInstance(this).getAccountByUuid(accountUuid);
                if (account != null) {
                    emailField.setText(account.getEmail());
                }
            } else {
                MXLog.log("mxmail", "[AccountSetupBasic][onCreate] clear real name");
                realEmailField.setText("");
            }
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }

        // With no email extra and no stored accounts yet, the cached user's email is offered and
        // focus moves to the password field.
        if (TextUtils.isEmpty(pendingEmail) && AccountManager.getInstance(this).getAccounts().length < 1) {
            UserAccount curUser = MXCacheManager.getInstance().getCurrentUser();
            if (curUser != null && !TextUtils.isEmpty(curUser.getEmail())) {
                emailField.setText(curUser.getEmail());
                MXLog.log("mxmail", "[AccountSetupBasics] no extra email exist!");
                // With a cached user present, passing null hides the real-email row; the call
                // below then recomputes the row from the prefilled address.
                updateRealEmailVisibility(null);
                passwordField.requestFocus();
            }
        }
        updateRealEmailVisibility(emailField.getText().toString());
        String toastInfo = getIntent().getStringExtra(TOAST_INFO_EXTRA);

        if (!TextUtils.isEmpty(toastInfo)) {
            WBSysUtils.toast(this, toastInfo, Toast.LENGTH_LONG);
        }

        setupActionBar();
        loadingHelper = new LoadingDialog.Builder(this).withDefaults().build();
    }

    /**
     * Only NOTE_DIALOG_ID with a provider note produces a dialog. OK continues with
     * finishAutoSetup, Cancel just closes it, and every other case returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case NOTE_DIALOG_ID:
                if (provider != null && provider.note != null) {
                    return new AlertDialog.Builder(this).setMessage(provider.note)
                            .setPositiveButton(getString(R.string.mx_mail_okay_action), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    finishAutoSetup();
                                }
                            }).setNegativeButton(getString(R.string.mx_mail_cancel_action), null).create();
                }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            loadingHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * The watchers are added after onCreate has prefilled the fields, so the prefill does not
     * trigger them. updateSaveButton then sets the initial button state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupTextWatchers();
        updateSaveButton();
    }

    /**
     * Restores the account from its UUID, which gives null if it was removed since. It also
     * restores the provider template and the incoming-check flag that onSaveInstanceState stored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey(ACCOUNT_EXTRA)) {
            String accountUuid = savedInstanceState.getString(ACCOUNT_EXTRA);
            account = AccountManager.getInstance(this).getAccountByUuid(accountUuid);
        }

        if (savedInstanceState.containsKey(PROVIDER_EXTRA)) {
            provider = (Provider) savedInstanceState.getSerializable(PROVIDER_EXTRA);
        }

        incomingChecked = savedInstanceState.getBoolean(CHECKED_INCOMING_EXTRA);
    }

    /**
     * Provider is Serializable, so the whole template, including its URIs, survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (account != null)
            outState.putString(ACCOUNT_EXTRA, account.getUuid());
        if (provider != null) {
            outState.putSerializable(PROVIDER_EXTRA, provider);
        }
        outState.putBoolean(CHECKED_INCOMING_EXTRA, incomingChecked);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The title listener is notified each time this screen stops, if one is registered.
        if (MXMail.getInstance().getOnTitleUpdateListener() != null) {
            MXMail.getInstance().getOnTitleUpdateListener().onTitleUpdate();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Entry point of the start button. It either resets the credentials of the account named in
     * the intent, or rejects a duplicate address, or looks up the domain's provider to choose
     * between auto and manual setup.
     */
    protected void startAutoSetup() {
        showLoadingDialog();
        incomingChecked = false;
        // The UUID is read from the intent again, so a screen opened for an existing account
        // always takes the reset path when that account still exists.
        accountUuid = getIntent().getStringExtra(ACCOUNT_EXTRA);
        account = AccountManager.getInstance(this).getAccountByUuid(accountUuid);
        if (!TextUtils.isEmpty(accountUuid) && account != null) {
            MXLog.log("mxmail", "[AccountSetupBasics] reset account");
            resetAccount();
            return;
        }

        String email = emailField.getText().toString();
        MXLog.log("mxmail", "[AccountSetupBasics] input email: " + email);
        passwordField.getText().toString();
        boolean isAccountInvalid = false;
        if (account != null)
            isAccountInvalid = account.isInvalid();
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();
        if (mxCurrentUser != null) {
            mxCurrentUser.getEmail();
        }
        // A duplicate address is rejected with a toast and the loading dialog closes, unless the
        // held account is invalid or isSameEmail returns false.
        if (accountExists(email) && !isAccountInvalid && isSameEmail()) {
            MXLog.log("mxmail", "[AccountSetupBasics] exist account is " + email);
            WBSysUtils.toast(this, getString(R.string.mx_mail_account_exist_toast), Toast.LENGTH_LONG);
            if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }

        final String domain = splitEmail(email)[1];
        MXLog.log("mxmail", "[AccountSetupBasics] login mail is {} and domain is {}", email, domain);

        // Both a failed lookup and a successful lookup without a provider fall back to
        // manualSetup.
        MailService.getInstance().findProviderForDomain(this, domain,
                new WBViewCallBack(this, false, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                        MXLog.log("mxmail", "[AccountSetupBasics] find domain failed: " + error.getMessage());
                        manualSetup();
                    }

                    @Override
                    public void success(Object data) {
                        MXLog.log("mxmail", "[AccountSetupBasics] find provider for domain succeed!");
                        if (data != null)
                            provider = (Provider) data;
                        else
                            provider = null;

                        if (provider == null) {
                            MXLog.log("mxmail", "[AccountSetupBasics] no default settings for account" + domain);
                            manualSetup();
                            return;
                        } else if (provider.avatar_url != null) {
                            MXSharePreferenceUtils shp = new MXSharePreferenceUtils(mContext);
                            MXLog.log("mxmail", "[SlidingMenu] save avatar url is {} with account {} ", provider.avatar_url, email);
                            // The provider's avatar URL is stored under "mail_slidingMenu"
                            // followed by the address.
                            shp.saveString("mail_slidingMenu" + email, provider.avatar_url);
                        }
                        // A provider note is shown first, and setup continues only when the user
                        // presses OK; without a note the settings are applied at once.
                        if (provider.note != null) {
                            MXLog.log("mxmail", "[AccountSetupBasics] show note dialog");
                            // showDialog needs the UI thread, so the call is posted there with
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDialog(NOTE_DIALOG_ID);
                                }
                            });
                        } else {
                            MXLog.log("mxmail", "[AccountSetupBasics] finishAutoSetup");
                            finishAutoSetup();
                        }
                    }
                });
    }

    /**
     * Server settings template found for a mail domain.
     */
    public static class Provider implements Serializable {
        private static final long serialVersionUID = 8511656164616538989L;

        public String id;

        public String label;

        public String domain;

        /**
         * finishAutoSetup takes only the scheme, host and port from this URI; the host also picks
         * the spam folder name.
         */
        public URI incomingUriTemplate;

        /**
         * May contain $email, $user (the URL-encoded login name) and $domain. finishAutoSetup
         * substitutes into it without a null check.
         */
        public String incomingUsernameTemplate;

        public URI outgoingUriTemplate;

        /**
         * Null means the outgoing URI gets no user info.
         */
        public String outgoingUsernameTemplate;

        /**
         * Passed to registerExchangeAccount after the outgoing check succeeds.
         */
        public boolean support_exchange;

        /**
         * When set, it is shown to the user before the settings are applied.
         */
        public String note;

        /**
         * Saved to shared preferences under a key built from the address when the lookup succeeds.
         */
        public String avatar_url;
    }
}
