/*
 * Reads a boolean preference through MXKit.getApp() with a default of false, so MXKit.setApp must
 * have run first.
 */
package com.welbefen.kit;

import unnamed.PreferenceHelper;

public class MXConfigHelper {
    private static final String USE_DEPRECATED_LOGIN_PAGE = "use_deprecated_login_page";

    public static boolean useDeprecatedLoginPage() {
        return PreferenceHelper.getBoolean(MXKit.getApp(), USE_DEPRECATED_LOGIN_PAGE, false);
    }
}
