package unnamed;

import java.util.List;

/**
 * Reads the login methods the server lists ("password", "sms", "qrcode"...), in its order of
 * preference, as the login modes of LoginConfig.
 */
public class LoginMethodUtils {

    private static Integer toLoginMode(String method) {
        if (method == null) {
            return null;
        }
        String name = method.trim().toLowerCase();
        if ("password".equals(name) || "account".equals(name)) {
            return LoginConfig.LOGIN_MODE_ACCOUNT;
        }
        if ("sms".equals(name)) {
            return LoginConfig.LOGIN_MODE_SMS;
        }
        return null;
    }

    /** The first listed method that is a form login (account or SMS), or null when none is. */
    public static Integer getPrimaryLoginMethod(List<String> loginMethods) {
        for (String method : loginMethods) {
            Integer mode = toLoginMode(method);
            if (mode != null) {
                return mode;
            }
        }
        return null;
    }

    /** Whether a form login other than the primary one is listed too. */
    public static boolean supportsOtherLoginMethod(List<String> loginMethods) {
        Integer primary = getPrimaryLoginMethod(loginMethods);
        for (String method : loginMethods) {
            Integer mode = toLoginMode(method);
            if (mode != null && !mode.equals(primary)) {
                return true;
            }
        }
        return false;
    }
}
