/*
 * Reads and writes skin settings. Per-group color strings, the title bar style and a locally
 * chosen color live in the private SharedPreferences file "app_skin_preference". The flag that
 * selects server skins goes through MXAPI's key-value store instead. getCurrentThemeColor adds a
 * leading '#' to the stored group color, and getThemeColor parses the result into the color int
 * that the themed widgets use when the theme is not remote. Every setter uses apply(), so the
 * in-memory value changes at once and the disk write happens later.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;

public class MXThemeSkinPreferenceUtil {

    private static final String KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE = "theme_titlebar_style";

    /**
     * File name shared by every SharedPreferences call in this class, so all these keys live in
     * one file.
     */
    private static final String PREFERENCE_SYSTEM = "app_skin_preference";
    private static final String KEY_PREFERENCE_LOCAL_THEME_COLOR = "mx_local_theme_choose_color";
    private static final String KEY_USE_CHANGE_SKIN_REMOTE = "key_use_change_skin_remote";


    /**
     * Returns the current identity's id, or -1 when no user is cached or the user has no current
     * identity.
     */
    private static int getUserId() {
        UserAccount currenUser = MXCacheManager.getInstance().getCurrentUser();
        if (currenUser != null && currenUser.getCurrentIdentity() != null) {
            return currenUser.getCurrentIdentity().getId();
        }
        return -1;
    }

    /**
     * Returns the account id, or -1 when no user is cached.
     */
    private static int getAccountId() {
        UserAccount currenUser = MXCacheManager.getInstance().getCurrentUser();
        if (currenUser == null) {
            return -1;
        }
        return currenUser.getAccount_id();
    }

    /**
     * The group name itself is the preference key, so each group holds one color string and saving
     * again overwrites it.
     */
    public static void saveThemeGroupColor(Context context, @ThemeGroup.Group String group, String colorString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(group, colorString).apply();
    }

    public static String getThemeGroupColor(Context context, @ThemeGroup.Group String group) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // The ThemeSkinHelper default is returned only when nothing was saved for the group, but
        // it is computed on every call.
        return sharedPreferences.getString(group, ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(context, group));
    }

    public static String getCurrentThemeColor(Context context) {
        // A stored "1A2B3C" becomes "#1A2B3C"; a value saved with its own '#' would become
        // "##1A2B3C".
        return new StringBuilder().append("#").append(getThemeGroupColor(context, "group-4")).toString();
    }

    @ColorInt
    public static int getThemeColor(Context context) {
        String color = getCurrentThemeColor(context);
        // Color.parseColor throws IllegalArgumentException when the string is not a valid color,
        // so a malformed stored value surfaces here.
        return Color.parseColor(color);
    }

    public static void saveThemeTitlebarStyle(Context context, int style) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE, style).apply();
    }

    public static int getThemeTitlebarStyle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Returns 0 until a style has been saved.
        return sharedPreferences.getInt(KEY_PREFERENCE_ITEM_THEME_TITLE_BAR_STYLE, 0);
    }

    /**
     * 获取是否使用服务器皮肤
     */
    public static boolean getManagerChangeSkin(Context context) {
        String skin = MXAPI.getInstance(context).getValue(context, KEY_USE_CHANGE_SKIN_REMOTE);
        // A missing or empty value means the local skin is used.
        if (TextUtils.isEmpty(skin)) {
            return false;
        }
        // Boolean.valueOf is true only for "true", in any case, and any other text reads as false.
        // saveManagerChangeSkin writes String.valueOf(enabled), so values written there read back
        // unchanged.
        return Boolean.valueOf(skin);
    }

    /**
     * 设置本地选择颜色
     */
    public static void saveLocalThemeChooseColor(Context context, String colorString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_PREFERENCE_LOCAL_THEME_COLOR, colorString).apply();
    }

    /**
     * 获取本地选择的颜色
     */
    public static String getLocalThemeChooseColor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // With no local choice saved, this falls back to the "group-4" color: the saved one, or
        // the helper's default.
        return sharedPreferences.getString(KEY_PREFERENCE_LOCAL_THEME_COLOR, getThemeGroupColor(context, "group-4"));
    }

    public static void saveManagerChangeSkin(Context context, boolean enabled) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_USE_CHANGE_SKIN_REMOTE, String.valueOf(enabled));
    }

}
