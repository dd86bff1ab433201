/*
 * A lazy singleton that holds the app center's grid style and banner style. Both are read once
 * from preferences when getInstance is first called and then stay fixed for the process. Names are
 * matched case-insensitively against each enum's style string, and a missing or unknown value
 * keeps the default.
 */
package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

import unnamed.PreferenceHelper;

public class MXAppCenterStyleManager {
    private AppCenterStyle mAppCenterStyle;

    public BannerStyle getBannerStyle() {
        return mBannerStyle;
    }

    public AppCenterStyle getAppCenterStyle() {
        return mAppCenterStyle;
    }

    private BannerStyle mBannerStyle;

    /**
     * Defaults are assigned before the preference lookups, so a null or unmatched preference
     * leaves NORMAL_STYLE and BANNER_STYLE_NORMAL in place.
     */
    private MXAppCenterStyleManager() {
        mAppCenterStyle = AppCenterStyle.NORMAL_STYLE;
        mBannerStyle = BannerStyle.BANNER_STYLE_NORMAL;
        initAppCenterStyle();
        initBannerStyle();
    }

    /**
     * The holder class initializes INSTANCE on first access, and the JVM's class-initialization
     * locking makes that happen once, even across threads.
     */
    private static class AppCenterStyleManagerHolder {
        static final MXAppCenterStyleManager INSTANCE = new MXAppCenterStyleManager();
    }

    public static MXAppCenterStyleManager getInstance() {
        return AppCenterStyleManagerHolder.INSTANCE;
    }

    public enum AppCenterStyle {
        NORMAL_STYLE("NormalStyle"), // 默认
        CARD_STYLE("CardStyle");// 卡片式

        private String style;

        AppCenterStyle(String style) {
            this.style = style;
        }

        /**
         * Returns the style string used to match the preference value.
         */
        static String getStyleName(AppCenterStyle AppCenterStyle) {
            return AppCenterStyle.style;
        }
    }

    public enum BannerStyle {
        BANNER_STYLE_NORMAL("NormalStyle"), // 默认
        BANNER_STYLE_SHADOW("ShadowStyle");

        private String style;

        BannerStyle(String style) {
            this.style = style;
        }

        static String getStyleName(BannerStyle AppCenterStyle) {
            return AppCenterStyle.style;
        }
    }

    private void initAppCenterStyle() {
        // A stored value of "cardstyle" or "CARDSTYLE" selects CARD_STYLE; any other value keeps
        // the default.
        String appCenterStyle = PreferenceHelper.getString(MXKit.getApp(), "mx_app_center_category_style");
        for (AppCenterStyle style : AppCenterStyle.values()) {
            if (appCenterStyle != null && AppCenterStyle.getStyleName(style).toLowerCase().equals(appCenterStyle.toLowerCase())) {
                mAppCenterStyle = style;
            }
        }
    }

    private void initBannerStyle() {
        // A stored value of "shadowstyle" in any letter case selects BANNER_STYLE_SHADOW; any
        // other value keeps the default.
        String bannerStyle = PreferenceHelper.getString(MXKit.getApp(), "mx_app_center_banner_style");
        for (BannerStyle style : BannerStyle.values()) {
            if (bannerStyle != null && TextUtils.equals(BannerStyle.getStyleName(style).toLowerCase(), bannerStyle.toLowerCase())) {
                mBannerStyle = style;
            }
        }
    }
}
