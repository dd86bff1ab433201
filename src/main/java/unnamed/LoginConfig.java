package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * 登录配置，读取 ConfigStore 中的客户端配置。
 */
public class LoginConfig {
    private final Context context;

    public static final int LOGIN_MODE_ACCOUNT = 0;
    public static final int LOGIN_MODE_SMS = 1;
    public static final int LOGIN_MODE_AUTO = 2;
    public static final int DEFAULT_TIMEOUT = 120;
    private static final String[] SPECIAL_TOKENS = new String[]{"getconfig", "59067793"};

    public LoginConfig(Context context) {
        // The application context is kept, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public String getClientId() {
        return ConfigStore.getString(this.context, "client_app_client_id");
    }

    /**
     * A session value other than -1 wins. Otherwise the stored config is used, falling back to
     * LOGIN_MODE_AUTO.
     */
    public int getLoginMode() {
        int mode = UserSession2.getLoginMode(this.context);
        if (mode != -1) {
            return mode;
        }
        return ConfigStore.getInt(this.context, "client_login_mode", LOGIN_MODE_AUTO);
    }

    public String getResetPasswordUrl() {
        return ConfigStore.getString(this.context, "client_login_reset_password_url");
    }

    /**
     * Only the exact string "true" counts; null or any other casing gives false.
     */
    public boolean isRegistByPhone() {
        return "true".equals(ConfigStore.getString(this.context, "client_regist_by_phone_number"));
    }

    public boolean isRegistByEmail() {
        return "true".equals(ConfigStore.getString(this.context, "client_regist_by_email"));
    }

    /**
     * True when exactly one of phone or email registration is on. Both on, or both off, gives
     * false.
     */
    public boolean isRegistrationModeExclusive() {
        boolean byPhone = isRegistByPhone();
        boolean byEmail = isRegistByEmail();
        return (byPhone && !byEmail) || (!byPhone && byEmail);
    }



    public boolean isSmsGraphicCodeEnabled() {
        return ConfigStore.isEnabled(this.context, "client_sms_login_graphic_code_enable");
    }

    public boolean isSafeKeyboardEnabled() {
        return ConfigStore.isEnabled(this.context, "client_enable_safe_keyboard");
    }

    public boolean isChangeIpEnabled() {
        return ConfigStore.getBoolean(this.context, "mx_config_changeip", false);
    }

    public boolean hasResetPasswordUrl() {
        return !TextUtils.isEmpty(getResetPasswordUrl());
    }

    /**
     * Null or empty input gives false. Surrounding whitespace is trimmed before an exact,
     * case-sensitive comparison.
     */
    public boolean isSpecialToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        String trimmed = token.trim();
        for (String specialToken : SPECIAL_TOKENS) {
            if (specialToken.equals(trimmed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any mode other than LOGIN_MODE_SMS, including LOGIN_MODE_AUTO, reports "account".
     */
    public String getLoginModeName() {
        int mode = getLoginMode();
        if (mode == LOGIN_MODE_ACCOUNT) {
            return "account";
        }
        if (mode == LOGIN_MODE_SMS) {
            return "sms";
        }
        return "account";
    }

    /**
     * LOGIN_MODE_AUTO matches any name, even null. An unknown mode value matches nothing.
     */
    public boolean isLoginModeMatch(String loginModeName) {
        int mode = getLoginMode();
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
        return UserSession2.isNetworkReady(this.context);
    }

    public boolean isFastNetwork() {
        return UserSession2.isFastNetwork(this.context);
    }
}
