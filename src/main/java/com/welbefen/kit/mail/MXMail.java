/*
 * Keeps the mail module's state in static fields and in one private preferences file, behind a
 * lazily made singleton. init must run first: it stores the Application and loads the debug flag,
 * background mode, theme, spam confirmation and preview lines, and save writes the same five keys
 * into an editor the caller commits. The same file holds the mail app's id and enable flags, one
 * unread count per address behind the notifications, and contact avatars read by key. Instance
 * listeners pass attachment and title events between mail screens, and send progress goes to the
 * status window manager with the stored app.
 */
package com.welbefen.kit.mail;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.service.CoreReceiver;
import com.welbefen.kit.mail.k9.service.StorageReceiver;
import com.welbefen.kit.mail.k9.work.MailWorkManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import unnamed.AttachmentLoadListener;
import unnamed.FontSizes;
import unnamed.MailPreferences;

/**
 * Entry point of the mail module: it holds the application, the global mail settings, the mail
 * app's id in the app center, the attachment folders and the send progress hand-off.
 */
public class MXMail {
    /**
     * Set by init; deleteMessageFromOutBox does nothing and showSendProgressbar returns false
     * while it is still null.
     */
    public static Application app;
    public static boolean DEBUG = false;
    public static final String PASSWORD_ERROR_MESSAGE = "Authentication failed";
    public static final int ATTACHMENT_DOWNLOAD_RETRY_COUNTS = 3;

    /**
     * Every setting, flag, unread count and avatar here lives in this one file, opened through
     * prefs with the application context.
     */
    private static final String PREFS_NAME = "mx_mail";
    private static final String KEY_MAIL_APP_ID = "mail_app_id";
    private static final String KEY_MAIL_APP_ENABLE = "mail_app_enable";
    private static final String KEY_MAIL_APP_UNABLE = "mail_app_unable";
    /**
     * Followed by the email address, giving one int per address.
     */
    private static final String KEY_UNREAD_PREFIX = "mail_unread_count_";
    private static final String KEY_CONTACT_AVATAR_PREFIX = "mail_contact_avatar_";
    private static final String NOTIFY_TAG = "mxmail";

    /**
     * These defaults hold until init loads the stored values.
     */
    private static BACKGROUND_OPS backgroundOps = BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC;
    private static Theme k9Theme = Theme.LIGHT;
    private static boolean confirmSpam = false;
    private static int messageListPreviewLines = 2;
    private static FontSizes fontSizes;
    private static HashMap<String, LoginExtraInfo> loginExtraInfoHashMap;

    private static MXMail instance;

    private OnTitleUpdateListener onTitleUpdateListener;
    private ForwardAttachmentListener forwardAttachmentListener;
    private SendStreamDataListener sendStreamDataListener;
    private AttachmentViewListener attachmentViewListener;

    public enum SEND_MAIL_STATUS {
        START, SENDING, SUCCEED, FAIL, CANCEL
    }

    public enum BACKGROUND_OPS {
        ALWAYS, NEVER, WHEN_CHECKED_AUTO_SYNC
    }

    public enum Theme {
        LIGHT, DARK
    }

    public interface OnTitleUpdateListener {
        void onTitleUpdate();
    }

    public interface ForwardAttachmentListener {
        void setAuthFailed(boolean authFailed);
    }

    public interface SendStreamDataListener {
        void onStreamData(long streamSize);
    }

    public interface AttachmentViewListener {
        void refreshAttachmentView(long fileId, boolean loading, boolean deleted, Attachment attachment);
    }

    private MXMail() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot make two instances.
     */
    public static synchronized MXMail getInstance() {
        if (instance == null) {
            instance = new MXMail();
        }
        return instance;
    }

    /**
     * Keeps the application and loads the global mail settings.
     */
    public void init(Context context) {
        app = (Application) context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        DEBUG = prefs.getBoolean("enableDebugLogging", false);
        // valueOf throws IllegalArgumentException if the stored name matches no constant; the
        // default names apply only when the key is absent.
        backgroundOps = BACKGROUND_OPS.valueOf(prefs.getString("backgroundOperations", BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC.name()));
        k9Theme = Theme.valueOf(prefs.getString("theme", Theme.LIGHT.name()));
        confirmSpam = prefs.getBoolean("confirmSpam", false);
        messageListPreviewLines = prefs.getInt("messageListPreviewLines", 2);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only puts the values; the caller must apply or commit the editor for them to be stored.
     */
    public static void save(SharedPreferences.Editor editor) {
        editor.putBoolean("enableDebugLogging", DEBUG);
        editor.putString("backgroundOperations", backgroundOps.name());
        editor.putString("theme", k9Theme.name());
        editor.putBoolean("confirmSpam", confirmSpam);
        editor.putInt("messageListPreviewLines", messageListPreviewLines);
    }

    /**
     * Returns true when the setting changed.
     */
    public static boolean setBackgroundOps(BACKGROUND_OPS ops) {
        BACKGROUND_OPS old = backgroundOps;
        backgroundOps = ops;
        // E.g. NEVER set over NEVER returns false, and ALWAYS set over NEVER returns true.
        return ops != old;
    }

    public static void setK9Theme(Theme theme) {
        k9Theme = theme;
    }

    /**
     * The theme number is the ordinal: LIGHT is 0 and DARK is 1, which getK9ThemeResourceId maps
     * back to a style.
     */
    public static int getK9MessageViewTheme() {
        return k9Theme.ordinal();
    }

    public static int getK9ThemeResourceId(int theme) {
        // Any number other than DARK's ordinal gives the light theme.
        return theme == Theme.DARK.ordinal() ? android.R.style.Theme_Material_NoActionBar
                : android.R.style.Theme_Material_Light_NoActionBar;
    }

    public static boolean confirmSpam() {
        return confirmSpam;
    }

    public static int messageListPreviewLines() {
        return messageListPreviewLines;
    }

    /**
     * Made once on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FontSizes getFontSizes() {
        if (fontSizes == null) {
            fontSizes = new FontSizes();
        }
        return fontSizes;
    }

    public static HashMap<String, LoginExtraInfo> getLoginExtraInfoHashMap() {
        return loginExtraInfoHashMap;
    }

    /**
     * The id the app center gives the mail app, "" before the mail app was loaded.
     */
    public String getMailAppID(Context context) {
        return prefs(context).getString(KEY_MAIL_APP_ID, "");
    }

    /**
     * True when the mail app is installed in the app center and not marked unable.
     */
    public static boolean isMailAppEnable(Context context) {
        SharedPreferences prefs = prefs(context);
        // Unable overrides enable: uninstall clears enable, setMailAppUnable sets unable, and
        // either one alone turns the mail app off.
        return prefs.getBoolean(KEY_MAIL_APP_ENABLE, false) && !prefs.getBoolean(KEY_MAIL_APP_UNABLE, false);
    }

    public static void setMailAppUnable(Context context, boolean unable) {
        prefs(context).edit().putBoolean(KEY_MAIL_APP_UNABLE, unable).apply();
    }

    /**
     * First time: the mail app has not been opened yet.
     */
    public boolean isFtt(Context context) {
        return MailPreferences.isAppMailFirstTime(context);
    }

    /**
     * Records the mail app of the app center and opens the mail screens; the first time is then
     * over.
     */
    public void loadApp(Context context, MXAppInfo appInfo, String accessToken) {
        // A null appInfo still opens the loading screen and ends the first time, but leaves the
        // stored id and enable flag as they were.
        if (appInfo != null) {
            prefs(context).edit().putString(KEY_MAIL_APP_ID, appInfo.getAppID())
                    .putBoolean(KEY_MAIL_APP_ENABLE, true).apply();
        }
        AppLoadingActivity.startWithAppInfo(context, appInfo);
        MailPreferences.clearAppMailFirstTime(context);
    }

    public void uninstall(Context context) {
        // The enable flag is cleared first, then the receivers are switched off, then every stored
        // unread count and its notification is removed.
        prefs(context).edit().putBoolean(KEY_MAIL_APP_ENABLE, false).apply();
        setMailServices(context, false);
        cancelMailNotify(context);
    }

    /**
     * Enables the mail services when at least one account is set up, else disables them.
     */
    public static void setServicesEnabled(Context context) {
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        // A null account array counts the same as no accounts.
        setMailServices(context, accounts != null && accounts.length > 0);
    }

    /**
     * Switches the mail receivers on or off; switching on also schedules the next poll.
     */
    public static void setMailServices(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // Each receiver has its own try, so a failure on one is logged and the other is still
        // switched.
        for (Class<?> clazz : new Class<?>[]{CoreReceiver.class, StorageReceiver.class}) {
            try {
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(new ComponentName(context, clazz), state, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                MXLog.log("mxmail", "[MXMail][setMailServices] {} failed: {}", clazz.getName(), e);
            }
        }
        if (enabled) {
            // Only the enabling path touches the poll schedule.
            MailWorkManager.reschedulePoll(context, null);
        }
    }

    /**
     * Checks all accounts for new mail.
     */
    public void checkNewMail(Context context, AttachmentLoadListener listener) {
        MessagingController.getInstance(context).checkMail(context, null, true, true, listener);
    }

    /**
     * Posts the count of new mail of one address as a notification.
     */
    public static void onMailNotify(Context context, String email, int count) {
        // The count is stored before the notification, so queryMailUnreadCount and
        // cancelMailNotify see it even when no NotificationManager is available.
        prefs(context).edit().putInt(KEY_UNREAD_PREFIX + email, count).apply();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (count <= 0) {
            // There is one notification per address: the id is the address's hashCode under the
            // "mxmail" tag, or 0 for a null address, so a new count replaces the old notification
            // and a count of 0 removes it.
            nm.cancel(NOTIFY_TAG, email == null ? 0 : email.hashCode());
            return;
        }
        // Posted on the "mxmail" channel with the count as both text and badge number, and removed
        // when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFY_TAG)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(email)
                .setContentText(String.valueOf(count))
                .setNumber(count)
                .setAutoCancel(true);
        nm.notify(NOTIFY_TAG, email == null ? 0 : email.hashCode(), builder.build());
    }

    public static void cancelMailNotify(Context context) {
        SharedPreferences prefs = prefs(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_UNREAD_PREFIX)) {
                if (nm != null) {
                    nm.cancel(NOTIFY_TAG, key.substring(KEY_UNREAD_PREFIX.length()).hashCode());
                }
                editor.remove(key);
            }
        }
        // All the removals are written in one apply.
        editor.apply();
    }

    /**
     * The unread mail counts the mail pushes reported, summed over all addresses.
     */
    public int queryMailUnreadCount(Context context) {
        int count = 0;
        // Scans every key in the file, so cached avatars and settings are walked past as well.
        for (java.util.Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            // Only integer values count; e.g. 3 for one address and 2 for another give 5, and a
            // count of 0 adds nothing.
            if (entry.getKey().startsWith(KEY_UNREAD_PREFIX) && entry.getValue() instanceof Integer) {
                count += (Integer) entry.getValue();
            }
        }
        return count;
    }

    public boolean shouldLogOffExchange(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        // False when no user is signed in or the user has no email.
        return user != null && !TextUtils.isEmpty(user.getEmail())
                && MXPreferenceEngine.getInstance(context).isExchangeRegisted(user.getEmail());
    }

    public void updateRegistStatus(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            MXPreferenceEngine.getInstance(context).updateExchangeRegistStatus(user.getEmail(), false);
        }
    }

    public String getCacheContactAvatar(Context context, int userId, int networkId, String avatarKey) {
        // The key is the prefix followed by the user id, the network id and the avatar key, joined
        // by "_"; null when nothing is stored under it.
        return prefs(context).getString(KEY_CONTACT_AVATAR_PREFIX + userId + "_" + networkId + "_" + avatarKey, null);
    }

    /**
     * Opens every account's local store, which encrypts one written before with the current key.
     */
    public void encryptMailDB(Context context) {
        AccountManager.getInstance(context).refreshAccounts();
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        for (int i = 0; accounts != null && i < accounts.length; i++) {
            // Each account has its own try, so one store that fails to open is logged and the rest
            // are still opened.
            try {
                accounts[i].getLocalStore().getDatabase().open();
            } catch (Exception e) {
                MXLog.log("mxmail", "[MXMail][encryptMailDB] {} failed: {}", accounts[i].getUuid(), e);
            }
        }
    }

    /**
     * Saves every account again so its stored settings are written in the current form.
     */
    public void fixAccountStoredKeyByUpgrade(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        Account[] accounts = accountManager.getAccounts();
        if (accounts == null) {
            return;
        }
        // Each account is saved in turn with the same manager.
        for (Account account : accounts) {
            account.save(accountManager);
        }
    }

    /**
     * A forward the server reported on: the local copy leaves the outbox.
     */
    public void deleteMessageFromOutBox(int status, String message, String uid, String localUid) {
        MXLog.log("mxmail", "[MXMail][deleteMessageFromOutBox] status {} uid {} localUid {} message {}", status, uid, localUid, message);
        // Without init or a local uid nothing is deleted; the server status and message are only
        // logged.
        if (app == null || TextUtils.isEmpty(localUid)) {
            return;
        }
        Account[] accounts = AccountManager.getInstance(app).getAccounts();
        if (accounts == null) {
            return;
        }
        // The local uid is tried against every account's outbox, because no account is passed in.
        for (Account account : accounts) {
            MessagingController.getInstance(app).deleteOutboxMessage(account, localUid);
        }
    }

    /**
     * The folder of the mail files the user keeps (the kit's mail download folder for others),
     * made when missing.
     */
    public static String getAttachFilePathOut() {
        return folder(MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut());
    }

    /**
     * The folder where a message's attachments are saved, in the kit's mail download folder; its
     * parent is made when missing.
     */
    public static String getAttachFilePath(Message message) {
        // E.g. root "/x/mail" and uid "42" give "/x/mail/42"; only the root is created, not the
        // uid folder.
        return folder(MXKit.getInstance().getKitConfiguration().getMailDownloadRoot()) + File.separator + message.getUid();
    }

    private static String folder(String path) {
        File folder = new File(path);
        // The path is returned whether or not mkdirs created anything, so a folder that already
        // exists gives the same path.
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * The saved file of a message's attachment, or null when it is not saved.
     */
    public static File getAttachFile(Message message, String name) {
        if (message == null || name == null) {
            return null;
        }
        File file = new File(getAttachFilePath(message), name);
        // A name whose file was never saved gives null rather than a File to create.
        return file.exists() ? file : null;
    }

    /**
     * A preview of an image attachment from its saved file, or null.
     */
    public static Bitmap getPreviewIcon(Attachment attachment, Message message) {
        // attachment must not be null; a missing file gives null without decoding anything.
        File file = getAttachFile(message, attachment.getName());
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, e.g. 4000x3000 becomes
        // 1000x750, a sixteenth of the pixels; decodeFile returns null for a file it cannot
        // decode.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public OnTitleUpdateListener getOnTitleUpdateListener() {
        return onTitleUpdateListener;
    }

    public void setOnTitleUpdateListener(OnTitleUpdateListener listener) {
        this.onTitleUpdateListener = listener;
    }

    public ForwardAttachmentListener getForwardAttachmentListener() {
        return forwardAttachmentListener;
    }

    public void setForwardAttachmentListener(ForwardAttachmentListener listener) {
        this.forwardAttachmentListener = listener;
    }

    public void setSendStreamDataListener(SendStreamDataListener listener) {
        this.sendStreamDataListener = listener;
    }

    public void setAttachmentViewListener(AttachmentViewListener listener) {
        this.attachmentViewListener = listener;
    }

    public void refreshAttachmentView(long fileId, boolean loading, boolean deleted, Attachment attachment) {
        // With no listener set, the refresh is dropped.
        if (attachmentViewListener != null) {
            attachmentViewListener.refreshAttachmentView(fileId, loading, deleted, attachment);
        }
    }

    /**
     * Whether the send progress window is shown.
     */
    public boolean showSendProgressbar() {
        // The window is shown while the preference is absent; the result is false before init.
        return app != null && prefs(app).getBoolean("showSendProgressbar", true);
    }

    public void publishSendProgress(String messageId, MessageCompose.Action action, int percent) {
        // Progress goes to the status window with the stored application, so it relies on init
        // having run.
        MailSendStatusWindowManager.getInstance().updateProgress(app, messageId, action, percent);
    }

    public void publishSendFinished(String messageId, MessageCompose.Action action, Message message,
                                    List<MailContact> recipients, long sendTime) {
        MailSendStatusWindowManager.getInstance().showSendFinished(app, messageId, action, message, recipients, sendTime);
    }
}
