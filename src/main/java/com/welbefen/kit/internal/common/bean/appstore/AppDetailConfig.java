/*
 * Records where an app may appear (the app center, or the footer or more panel of single, group
 * and ocu chats) and answers whether it appears at one named location. isAppInLocation maps each
 * location constant to one flag of DisplayLocation or of its two IMPosition parts, and treats any
 * missing part as not shown.
 */
package com.welbefen.kit.internal.common.bean.appstore;

public class AppDetailConfig {

    /**
     * appcenter应用中心
     * imFooter_imSingle单聊的加号
     * imFooter_imMuti群聊的加号
     * imFooter_ocu的加号
     * imMore_imSingle单聊的More
     * imMore_imMuti群聊的More
     * imMore_ocu的More
     */
    public static String APP_LOCATION_APPCENTER = "appcenter";
    /**
     * These constants are public static but not final, so reassigning one changes which string
     * isAppInLocation matches. Matching uses equals, so case must agree.
     */
    public static String APP_LOCATION_IMFOOTER_SINGLE = "imFooter_imSingle";
    public static String APP_LOCATION_IMFOOTER_MUTI = "imFooter_imMuti";
    public static String APP_LOCATION_IMFOOTER_OCU = "imFooter_ocu";
    public static String APP_LOCATION_IMMORE_SINGLE = "imMore_imSingle";
    public static String APP_LOCATION_IMMORE_MUTI = "imMore_imMuti";
    public static String APP_LOCATION_IMMORE_OCU = "imMore_ocu";

    private DisplayLocation displayLocation;

    /**
     * 出现在那些位置
     */
    public DisplayLocation getDisplayLocation() {
        return displayLocation;
    }

    /**
     * 是否显示在某个位置
     *
     * @param appLocation 位置，取值为APP_LOCATION_*常量之一
     */
    public boolean isAppInLocation(String appLocation) {
        // Without a display location the app is shown nowhere. Past this point appLocation must be
        // non-null, because equals is called on it.
        if (displayLocation == null) {
            return false;
        }
        if (appLocation.equals(APP_LOCATION_APPCENTER) & displayLocation.isAppCenter()) {
            return true;
        }
        // The app-center test runs first, so a null footer and more panel never hide an app from
        // the app center.
        DisplayLocation.IMPosition imFooter = displayLocation.getImFooter();
        DisplayLocation.IMPosition imMore = displayLocation.getImMore();
        if (imFooter == null && imMore == null) {
            return false;
        }

        // & binds tighter than &&, so this reads (location matches & footer present) && flag, and
        // the && keeps isImSingle from running on a null footer. For imMore_ocu with a null footer
        // and a more panel whose ocu flag is true, the three footer tests fail and the last check
        // returns true.
        if (appLocation.equals(APP_LOCATION_IMFOOTER_SINGLE) & imFooter != null && imFooter.isImSingle()) {
            return true;
        }
        if (appLocation.equals(APP_LOCATION_IMFOOTER_MUTI) & imFooter != null && imFooter.isImMuti()) {
            return true;
        }
        if (appLocation.equals(APP_LOCATION_IMFOOTER_OCU) & imFooter != null && imFooter.isOcu()) {
            return true;
        }

        if (appLocation.equals(APP_LOCATION_IMMORE_SINGLE) & imMore != null && imMore.isImSingle()) {
            return true;
        }
        if (appLocation.equals(APP_LOCATION_IMMORE_MUTI) & imMore != null && imMore.isImMuti()) {
            return true;
        }
        if (appLocation.equals(APP_LOCATION_IMMORE_OCU) & imMore != null && imMore.isOcu()) {
            return true;
        }

        return false;
    }

    public void setDisplayLocation(DisplayLocation displayLocation) {
        this.displayLocation = displayLocation;
    }
}
