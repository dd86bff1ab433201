/*
 * Keeps mail screen flags and sending state in one app-private SharedPreferences file, each method
 * opening that file by name and reading or writing one boolean, int or string key, with writes
 * going through a synchronous commit. Some keys are fixed, some append a message id or account,
 * and the sending status and progress keys also append the current user's id after a dash, so
 * those methods return null or 0, or write nothing, when there is no current user. The class holds
 * no state of its own; every value lives in the file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

public class MailPreferences {
    /**
     * Only prepare reads these constants; the other methods repeat the same file name and key
     * prefixes as literals, so renaming one here must be repeated in each method that uses it.
     */
    private static final String PREFERENCES_NAME = "app_mail_preference";
    private static final String KEY_APP_MAIL_FIRST_TIME = "isAPPMAILFTT";
    private static final String KEY_FORWARDED_FLAG = "isForwardedFlag";
    private static final String KEY_BACK_FROM_DRAFT_FLAG = "backFromDraftFlag";
    private static final String KEY_AUTH_FAILED_ACCOUNT = "authFailedAccount";
    private static final String KEY_ACCOUNT_UPGRADE = "accountUpgrade";
    private static final String KEY_SENDING_MAIL_STATUS = "sendingMailStatus";
    private static final String KEY_SENDING_MAIL_PROGRESS = "sendingMailProgress";

    /**
     * Opens the preferences file ahead of use, so later reads and writes find it loaded.
     */
    public static SharedPreferences prepare(Context context)
    {
        // Android hands out one shared instance per file name within the process, so later lookups
        // by the same name reach the file opened here.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context)
    {
        prepare(context.getApplicationContext());
    }

    public static boolean isAppMailFirstTime(Context context)
    {
        // Defaults to true, so every read reports a first time until clearAppMailFirstTime has
        // stored false.
        return context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("isAPPMAILFTT", true);
    }

    public static void clearAppMailFirstTime(Context context)
    {
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isAPPMAILFTT", false).commit();
    }

    public static void setForwarded(Context context, String messageId)
    {
        // The key is the prefix followed directly by the message id, with no user id, so the flag
        // is shared by all users; a null id becomes the text null in the key.
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isForwardedFlag" + messageId, true).commit();
    }

    public static void clearForwarded(Context context, String messageId)
    {
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isForwardedFlag" + messageId, false).commit();
    }

    public static boolean isForwarded(Context context, String messageId)
    {
        return context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("isForwardedFlag" + messageId, false);
    }

    public static boolean isBackFromDraft(Context context)
    {
        return context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("backFromDraftFlag", false);
    }

    public static void clearBackFromDraftFlag(Context context)
    {
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("backFromDraftFlag", false).commit();
    }

    public static void setBackFromDraft(Context context)
    {
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("backFromDraftFlag", true).commit();
    }

    public static boolean isAccountUpgraded(Context context, String account)
    {
        return context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("accountUpgrade" + account, false);
    }

    public static void setAccountUpgraded(Context context, String account)
    {
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("accountUpgrade" + account, true).commit();
    }

    public static String getSendingStatus(Context context, String messageId)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        // Without a current user the per-user key cannot be built, so the method returns null
        // without touching the file.
        if (currentUser == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE);
        // The status may be stored either as an int or as a string.
        try {
            // setSendingStatus stores strings, and reading a string key with getInt throws
            // ClassCastException, so the catch reads it as text; a missing key gives 0, returned
            // as "0". Example: status "2" for message m1 and user 7 sits under
            // sendingMailStatusm1-7 and comes back as "2".
            return String.valueOf(preferences.getInt("sendingMailStatus" + messageId + "-" + currentUser.getId(), 0));
        } catch (Exception e) {
            return preferences.getString("sendingMailStatus" + messageId + "-" + currentUser.getId(), "");
        }
    }
    public static void setSendingStatus(Context context, String messageId, String status)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        // Stored as a string, which getSendingStatus reads back through its catch branch.
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putString("sendingMailStatus" + messageId + "-" + currentUser.getId(), status).commit();
    }

    public static void clearSendingStatus(Context context, String messageId)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        // Putting null removes the key, so getSendingStatus then returns "0".
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putString("sendingMailStatus" + messageId + "-" + currentUser.getId(), null).commit();
    }

    public static int getSendingProgress(Context context, String messageId)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return 0;
        }
        return context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getInt("sendingMailProgress" + messageId + "-" + currentUser.getId(), 0);
    }

    public static void setSendingProgress(Context context, String messageId, int progress)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putInt("sendingMailProgress" + messageId + "-" + currentUser.getId(), progress).commit();
    }

    public static void clearSendingProgress(Context context, String messageId)
    {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return;
        }
        // Writes 0 rather than removing the key; this reads the same as a progress never set.
        context.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putInt("sendingMailProgress" + messageId + "-" + currentUser.getId(), 0).commit();
    }
}
