/*
 * Holds the preference key strings the app center uses for its date header, category style and
 * banner style settings.
 */
package unnamed;

public final class AppCenterPrefs {

    public final static class ConfigKeys {
        /**
         * 显示时间头
         */
        public final static String showDateHeaderKey = "mx_app_center_show_date_header";
        /**
         * 分类样式。
         */
        public final static String categoryStyleKey = "mx_app_center_category_style";
        /**
         * Banner 显示样式
         */
        public final static String bannerStyleKey = "mx_app_center_banner_style";
    }
}
