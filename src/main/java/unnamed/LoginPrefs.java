/*
 * Keeps all login screen state in one private SharedPreferences file through static getters and
 * setters. Global keys hold the last login name and type, the server's login methods, the Yodao
 * flag and app flags. Per-account and per-user values use keys made of a fixed prefix plus the
 * account or login name. Many methods are second names for the same key, so readers and writers
 * match through the key, not the method name. Writes use apply, which updates the in-memory values
 * at once and saves to disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login screens' saved state: the last account and login type, what the server said about
 * the login methods, which accounts have logged in on this device, and each user's notification
 * and do-not-disturb settings (keyed by login name).
 */
public class LoginPrefs {

    private static final String PREFS_NAME = "login_prefs";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_ACCOUNT_LOGIN_SUPPORTED = "account_login_supported";
    private static final String KEY_SMS_LOGIN_SUPPORTED = "sms_login_supported";
    private static final String KEY_DEFAULT_LOGIN_METHOD = "default_login_method";
    private static final String KEY_NEWS_SHOWN = "news_shown";
    private static final String KEY_NEW_VERSION = "new_version_available";
    private static final String KEY_YODAO_ACCOUNT = "yodao_account_login";

    /**
     * Each call asks the context for the file by name; within a process the same object comes back
     * for the same name, so one call's writes are seen by the next.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply returns at once and gives no result, so callers cannot tell when the value reaches
        // disk.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Last account and login type

    public static String getLoginName(Context context) {
        // An empty string, not null, when no login has been saved or after clearLoginPrefs.
        return prefs(context).getString(KEY_LOGIN_NAME, "");
    }

    public static String getLastLoginName(Context context) {
        return getLoginName(context);
    }

    public static String getLastLoginAccount(Context context) {
        return getLoginName(context);
    }

    public static String getLoginAccount(Context context) {
        return getLoginName(context);
    }

    public static void saveLoginName(Context context, String loginName) {
        putString(context, KEY_LOGIN_NAME, loginName);
    }

    public static void saveLoginAccount(Context context, String account) {
        saveLoginName(context, account);
    }

    /** The account that has just logged in. */
    public static void setLoginToken(Context context, String account) {
        // Stores the account as the login name, the same key that getLoginName and its aliases
        // read.
        saveLoginName(context, account);
    }

    public static String getLoginType(Context context) {
        // Empty when no type has been saved.
        return prefs(context).getString(KEY_LOGIN_TYPE, "");
    }

    public static void setLoginType(Context context, String loginType) {
        putString(context, KEY_LOGIN_TYPE, loginType);
    }

    // Login methods the server offers

    public static void setAccountLoginSupported(Context context, boolean supported) {
        putBoolean(context, KEY_ACCOUNT_LOGIN_SUPPORTED, supported);
    }

    public static boolean isAccountLoginSupported(Context context) {
        // Until the server's answer is saved, account login counts as supported and SMS login does
        // not.
        return getBoolean(context, KEY_ACCOUNT_LOGIN_SUPPORTED, true);
    }

    public static void setSmsLoginSupported(Context context, boolean supported) {
        putBoolean(context, KEY_SMS_LOGIN_SUPPORTED, supported);
    }

    public static boolean isSmsLoginSupported(Context context) {
        return getBoolean(context, KEY_SMS_LOGIN_SUPPORTED, false);
    }

    public static void setDefaultLoginMethod(Context context, int method) {
        // Stored as the int given; nothing here checks it against the known modes.
        prefs(context).edit().putInt(KEY_DEFAULT_LOGIN_METHOD, method).apply();
    }

    /** -1 when the server never named one. */
    public static int getDefaultLoginMethod(Context context) {
        return prefs(context).getInt(KEY_DEFAULT_LOGIN_METHOD, -1);
    }

    // Accounts seen on this device

    /** Saves the account as the last one, with whether it belongs to the own community. */
    public static void saveAccount(Context context, String account, boolean ownCommunity) {
        // This overload leaves the login state untouched, unlike the two-argument one, which also
        // marks the account as logged in.
        saveLoginName(context, account);
        // For example, account u1 gives the key own_community_u1; a null account becomes
        // own_community_null through string concatenation.
        putBoolean(context, "own_community_" + account, ownCommunity);
    }

    /** The account has logged in on this device. */
    public static void saveAccount(Context context, String account) {
        saveLoginName(context, account);
        setLoginState(context, account, true);
    }

    public static void setLoginState(Context context, String account, boolean loggedIn) {
        putBoolean(context, "login_state_" + account, loggedIn);
    }

    public static boolean containsAccount(Context context, String account) {
        // False for any account never passed to saveAccount(context, account) or setLoginState, so
        // on a fresh install every account is unknown.
        return getBoolean(context, "login_state_" + account, false);
    }

    public static boolean isKnownAccount(Context context, String account) {
        return containsAccount(context, account);
    }

    public static boolean isOwnCommunity(Context context, String account) {
        return getBoolean(context, "own_community_" + account, false);
    }

    public static String getAvatarUrl(Context context, String account) {
        // null, not empty, when nothing is stored for the account.
        return prefs(context).getString("avatar_url_" + account, null);
    }

    public static long getLastCheckTime(Context context, String accountId) {
        // 0 when no check time is stored for the account id.
        return prefs(context).getLong("last_check_time_" + accountId, 0);
    }

    // Yodao server login

    /** Set once a server is chosen, so the next login asks for the account. */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        // Besides a call with false, only clearLoginPrefs or clearAllLoginPrefs reset it.
        putBoolean(context, KEY_YODAO_ACCOUNT, loggedIn);
    }

    public static boolean isYodaoAccountEnabled(Context context) {
        return getBoolean(context, KEY_YODAO_ACCOUNT, false);
    }

    // App state

    public static boolean isFirstLaunch(Context context) {
        // True until markNewsShown runs; clearAllLoginPrefs makes it true again.
        return !getBoolean(context, KEY_NEWS_SHOWN, false);
    }

    public static void markNewsShown(Context context) {
        putBoolean(context, KEY_NEWS_SHOWN, true);
    }

    public static void markNewVersionAvailable(Context context) {
        putBoolean(context, KEY_NEW_VERSION, true);
    }

    public static void clearNewVersionFlag(Context context) {
        putBoolean(context, KEY_NEW_VERSION, false);
    }

    /** Logout: the current login is forgotten. */
    public static void clearLoginPrefs(Context context) {
        // Removes only the last login name, the type and the Yodao flag; the support flags,
        // default method, per-account values and notification settings stay.
        prefs(context).edit().remove(KEY_LOGIN_NAME).remove(KEY_LOGIN_TYPE).remove(KEY_YODAO_ACCOUNT).apply();
    }

    public static void clearAllLoginPrefs(Context context) {
        // Wipes every key in the file, including each user's notification and do-not-disturb
        // settings and the first-launch flag.
        prefs(context).edit().clear().apply();
    }

    // Per-user notification settings

    public static boolean isNewMessageNotifyEnabled(Context context, String loginName) {
        // Message, mail, sound and shake notifications all default to on when never set, each
        // under its own prefix plus the login name.
        return getBoolean(context, "notify_message_" + loginName, true);
    }

    public static boolean isMessageNotification(Context context, String loginName) {
        return isNewMessageNotifyEnabled(context, loginName);
    }

    public static void enableNewMessageNotify(Context context, String loginName) {
        // Enable and disable write the key the getter reads, so the getter and both setters must
        // keep the same prefix.
        putBoolean(context, "notify_message_" + loginName, true);
    }

    public static void disableNewMessageNotify(Context context, String loginName) {
        putBoolean(context, "notify_message_" + loginName, false);
    }

    public static boolean isNewMailNotifyEnabled(Context context, String loginName) {
        return getBoolean(context, "notify_mail_" + loginName, true);
    }

    public static void enableNewMailNotify(Context context, String loginName) {
        putBoolean(context, "notify_mail_" + loginName, true);
    }

    public static void disableNewMailNotify(Context context, String loginName) {
        putBoolean(context, "notify_mail_" + loginName, false);
    }

    public static boolean isSoundNotifyEnabled(Context context, String loginName) {
        return getBoolean(context, "notify_sound_" + loginName, true);
    }

    public static boolean isSoundNotification(Context context, String loginName) {
        return isSoundNotifyEnabled(context, loginName);
    }

    public static void enableSoundNotify(Context context, String loginName) {
        putBoolean(context, "notify_sound_" + loginName, true);
    }

    public static void disableSoundNotify(Context context, String loginName) {
        putBoolean(context, "notify_sound_" + loginName, false);
    }

    public static boolean isShakeNotifyEnabled(Context context, String loginName) {
        return getBoolean(context, "notify_shake_" + loginName, true);
    }

    public static boolean isVibrateNotification(Context context, String loginName) {
        return isShakeNotifyEnabled(context, loginName);
    }

    public static void enableShakeNotify(Context context, String loginName) {
        putBoolean(context, "notify_shake_" + loginName, true);
    }

    public static void disableShakeNotify(Context context, String loginName) {
        putBoolean(context, "notify_shake_" + loginName, false);
    }

    /** 0 none, 1 night only, 2 all day. */
    public static int getDisturbMode(Context context, String loginName) {
        // No range check: setDisturbMode stores any int and this returns it as stored, or 0 when
        // unset.
        return prefs(context).getInt("disturb_mode_" + loginName, 0);
    }

    public static int getNotifyTimeMode(Context context, String loginName) {
        // Reads the same disturb_mode_ key as getDisturbMode.
        return getDisturbMode(context, loginName);
    }

    public static void setDisturbMode(Context context, String loginName, int mode) {
        prefs(context).edit().putInt("disturb_mode_" + loginName, mode).apply();
    }

    public static boolean isDisturbSyncNeeded(Context context, String loginName) {
        // False until setDisturbSyncNeeded stores true for this login name.
        return getBoolean(context, "disturb_sync_" + loginName, false);
    }

    public static void setDisturbSyncNeeded(Context context, String loginName, boolean needed) {
        putBoolean(context, "disturb_sync_" + loginName, needed);
    }
}
