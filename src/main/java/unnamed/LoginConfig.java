/*
 * Reads client login settings through PreferenceHelper and turns them into answers about login
 * mode, registration, keyboard, graphic code and network. Nothing is cached: getDefaultLoginType
 * and isLoginTypeSupported each call getLoginConfigState again, so every call sees the values
 * stored at that moment. Network checks are handed to AppUtils and NetworkUtils.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * 登录配置，读取 PreferenceHelper 中的客户端配置。
 */
public class LoginConfig {
    private final Context context;

    public static final int LOGIN_MODE_ACCOUNT = 0;
    public static final int LOGIN_MODE_SMS = 1;
    public static final int LOGIN_MODE_AUTO = 2;
    public static final int DEFAULT_TIMEOUT = 120;
    /**
     * Tokens that isDiagnosisAccount accepts; a token must equal one of these exactly after
     * trimming, so the match is case-sensitive.
     */
    private static final String[] SPECIAL_TOKENS = new String[]{"getconfig", "59067793"};

    public LoginConfig(Context context) {
        // Keeps the application context rather than the caller's, so a long-lived LoginConfig does
        // not hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    public String getClientId() {
        return PreferenceHelper.getString(this.context, "client_app_client_id");
    }

    /**
     * The server's default login method (saved in LoginPrefs, -1 when none) wins. Otherwise the
     * config is used, falling back to LOGIN_MODE_AUTO.
     */
    public int getLoginConfigState() {
        int mode = LoginPrefs.getDefaultLoginMethod(this.context);
        if (mode != -1) {
            return mode;
        }
        return PreferenceHelper.getInt(this.context, "client_login_mode", LOGIN_MODE_AUTO);
    }

    public String getResetPasswordUrl() {
        return PreferenceHelper.getString(this.context, "client_login_reset_password_url");
    }

    /**
     * Whether registration is by phone number (the first flag RegisterNavigator takes). Only the
     * exact string "true" counts; null or any other casing gives false.
     */
    public boolean getRegisterUrl() {
        return "true".equals(PreferenceHelper.getString(this.context, "client_regist_by_phone_number"));
    }

    /** Whether registration is by email (RegisterNavigator's second flag). */
    public boolean getRegisterTitle() {
        return "true".equals(PreferenceHelper.getString(this.context, "client_regist_by_email"));
    }

    public boolean isRegistrationModeExclusive() {
        boolean byPhone = getRegisterUrl();
        boolean byEmail = getRegisterTitle();
        // True when exactly one of the two flags is set; both set or neither set gives false.
        return (byPhone && !byEmail) || (!byPhone && byEmail);
    }



    public boolean isGraphicCodeRequired() {
        return PreferenceHelper.isEnabled(this.context, "client_sms_login_graphic_code_enable");
    }

    public boolean isSafeKeyboardEnabled() {
        return PreferenceHelper.isEnabled(this.context, "client_enable_safe_keyboard");
    }

    public boolean isChangeIpEnabled() {
        return PreferenceHelper.getBoolean(this.context, "mx_config_changeip", false);
    }

    public boolean hasResetPasswordUrl() {
        return !TextUtils.isEmpty(getResetPasswordUrl());
    }

    public boolean isDiagnosisAccount(String token) {
        // A null or empty token is never a diagnosis account.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // Only surrounding whitespace is removed, so " getconfig " matches while "GetConfig" does
        // not.
        String trimmed = token.trim();
        for (String specialToken : SPECIAL_TOKENS) {
            if (specialToken.equals(trimmed)) {
                return true;
            }
        }
        return false;
    }

    public String getDefaultLoginType() {
        // Only SMS mode gives "sms"; account mode, auto mode (2) and any unknown value all give
        // "account".
        int mode = getLoginConfigState();
        if (mode == LOGIN_MODE_ACCOUNT) {
            return "account";
        }
        if (mode == LOGIN_MODE_SMS) {
            return "sms";
        }
        return "account";
    }

    public boolean isLoginTypeSupported(String loginModeName) {
        int mode = getLoginConfigState();
        // Auto mode accepts any name, null included; a single mode accepts only its own name, and
        // an unknown mode such as 5 accepts none.
        if (mode == LOGIN_MODE_AUTO) {
            return true;
        }
        if (mode == LOGIN_MODE_ACCOUNT) {
            return "account".equals(loginModeName);
        }
        if (mode == LOGIN_MODE_SMS) {
            return "sms".equals(loginModeName);
        }
        return false;
    }

    public boolean isNetworkReady() {
        return AppUtils.isNetworkConnected(this.context);
    }

    public boolean isFastNetwork() {
        // Only an exact "WIFI" type counts as fast; any other value, including null, gives false.
        return "WIFI".equals(NetworkUtils.getNetworkType(this.context));
    }
}
