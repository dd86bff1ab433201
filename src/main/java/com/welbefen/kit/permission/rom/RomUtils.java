/*
 * Guesses the device maker's system from Build fields and from Android system properties read by
 * reflection; a check passes when the maker or brand name matches or a maker-specific property is
 * non-empty.
 */
package com.welbefen.kit.permission.rom;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone maker's system (ROM) from the build and the system properties.
 */
public class RomUtils {

    /** The EMUI version, e.g. "EmotionUI_10.0.0"; empty when the device has none. */
    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui");
    }

    public static boolean checkIsHuaweiRom() {
        // A substring test on the lower-cased maker name, so any maker name containing "huawei"
        // counts.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isHuaWei() {
        // Also true when only the brand is "huawei", ignoring case.
        return checkIsHuaweiRom() || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHonor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsOppoRom() {
        // && binds tighter than ||, so an "oppo" maker name or a non-empty OPPO property is enough
        // on its own.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("oppo")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isOnePlus() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("oneplus");
    }

    public static boolean isVIVO() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isVivoOS() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    /**
     * Any reflection failure or a null result gives an empty string, so the isEmpty checks above
     * read a failure as an absent property.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
