package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

/**
 * Static helpers over the "app_mail_preference" file, opened in private mode. Every write uses
 * commit(), so the value is on disk before the call returns.
 */
public class MailPreferences {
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
    public static SharedPreferences prepare(Context paramContext)
    {
        return paramContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context paramContext)
    {
        prepare(paramContext.getApplicationContext());
    }

    public static boolean isAppMailFirstTime(Context paramContext)
    {
        // Defaults to true, so the first-time state holds until clearAppMailFirstTime stores
        // false.
        return paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("isAPPMAILFTT", true);
    }

    public static void clearAppMailFirstTime(Context paramContext)
    {
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isAPPMAILFTT", false).commit();
    }

    public static void setForwarded(Context paramContext, String paramString)
    {
        // The key is the prefix plus the argument with no separator: "42" gives
        // "isForwardedFlag42", and null gives "isForwardedFlagnull".
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isForwardedFlag" + paramString, true).commit();
    }

    public static void clearForwarded(Context paramContext, String paramString)
    {
        // Stores false rather than removing the key, which reads the same as a missing key in
        // isForwarded.
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("isForwardedFlag" + paramString, false).commit();
    }

    public static boolean isForwarded(Context paramContext, String paramString)
    {
        return paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("isForwardedFlag" + paramString, false);
    }

    public static boolean isBackFromDraft(Context paramContext)
    {
        return paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("backFromDraftFlag", false);
    }

    public static void clearBackFromDraftFlag(Context paramContext)
    {
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("backFromDraftFlag", false).commit();
    }

    public static void setBackFromDraft(Context paramContext)
    {
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("backFromDraftFlag", true).commit();
    }

    public static boolean isAccountUpgraded(Context paramContext, String paramString)
    {
        return paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getBoolean("accountUpgrade" + paramString, false);
    }

    public static void setAccountUpgraded(Context paramContext, String paramString)
    {
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putBoolean("accountUpgrade" + paramString, true).commit();
    }

    public static String getSendingStatus(Context paramContext, String paramString)
    {
        // Status keys are per message and per user: argument "7" and user id 3 give
        // "sendingMailStatus7-3". With no current user, nothing is read and null is returned.
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return null;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE);
        // The status may be stored either as an int or as a string.
        try {
            // getInt is tried first, so a missing key yields "0", not "". A stored String makes
            // getInt throw, and the catch reads it as a String. This is the usual path, because
            // setSendingStatus writes strings.
            return String.valueOf(localSharedPreferences.getInt("sendingMailStatus" + paramString + "-" + localMXCurrentUser.getId(), 0));
        } catch (Exception localException) {
            return localSharedPreferences.getString("sendingMailStatus" + paramString + "-" + localMXCurrentUser.getId(), "");
        }
    }
    public static void setSendingStatus(Context paramContext, String paramString1, String paramString2)
    {
        // With no current user, the write is skipped without notice.
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return;
        }
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putString("sendingMailStatus" + paramString1 + "-" + localMXCurrentUser.getId(), paramString2).commit();
    }

    public static void clearSendingStatus(Context paramContext, String paramString)
    {
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return;
        }
        // A null value removes the key, so getSendingStatus returns "0" afterwards.
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putString("sendingMailStatus" + paramString + "-" + localMXCurrentUser.getId(), null).commit();
    }

    public static int getSendingProgress(Context paramContext, String paramString)
    {
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return 0;
        }
        // With no user or no stored value, this returns 0, so callers cannot tell these cases
        // apart.
        return paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).getInt("sendingMailProgress" + paramString + "-" + localMXCurrentUser.getId(), 0);
    }

    public static void setSendingProgress(Context paramContext, String paramString, int paramInt)
    {
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return;
        }
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putInt("sendingMailProgress" + paramString + "-" + localMXCurrentUser.getId(), paramInt).commit();
    }

    public static void clearSendingProgress(Context paramContext, String paramString)
    {
        MXCurrentUser localMXCurrentUser = MXAPI.getInstance(paramContext).currentUser();
        if (localMXCurrentUser == null) {
            return;
        }
        // Stores 0 rather than removing the key, the same value a missing key reads as.
        paramContext.getSharedPreferences("app_mail_preference", Context.MODE_PRIVATE).edit().putInt("sendingMailProgress" + paramString + "-" + localMXCurrentUser.getId(), 0).commit();
    }
}
