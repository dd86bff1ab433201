/*
 * Holds integer resource identifiers as constants, with one nested holder class per resource kind:
 * attributes, booleans, colors, dimensions, drawables, view ids, integers, layouts, strings,
 * styles and styleables. The outer class and every holder have only private constructors, so only
 * the static fields are meant to be used. The styleable section pairs int arrays of attribute
 * identifiers with index constants that name positions in those arrays. This lets a value read by
 * index be matched back to its attribute.
 */
package unnamed;

public final class ResourceIds3 {
    private ResourceIds3() {}

    /**
     * The six fontProvider constants take consecutive values from 2130968994 to 2130968999. The
     * values 2130968993, 2130969000 and 2130969002 fall in gaps, and the last two appear only
     * inside the styleable arrays below.
     */
    public static final class AttrIds {
        private AttrIds() {}

        /**
         * Same value as entry 5 of StyleableIds.FontFamilyFont.
         */
        public static final int font = 2130968992;
        public static final int fontProviderAuthority = 2130968994;
        public static final int fontProviderCerts = 2130968995;
        public static final int fontProviderFetchStrategy = 2130968996;
        public static final int fontProviderFetchTimeout = 2130968997;
        public static final int fontProviderPackage = 2130968998;
        public static final int fontProviderQuery = 2130968999;
        /**
         * Same value as entry 6 of StyleableIds.FontFamilyFont.
         */
        public static final int fontStyle = 2130969001;
        /**
         * Same value as entry 8 of StyleableIds.FontFamilyFont.
         */
        public static final int fontWeight = 2130969003;
    }

    public static final class BoolIds {
        private BoolIds() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    /**
     * Values ascend with the names, and the two notification_ colors are consecutive.
     */
    public static final class ColorIds {
        private ColorIds() {}

        public static final int notification_action_color_filter = 2131100328;
        public static final int notification_icon_bg_color = 2131100329;
        public static final int ripple_material_light = 2131100341;
        public static final int secondary_text_default_material_light = 2131100352;
    }

    /**
     * Two consecutive runs, each in name order: five compat_ values from 2131165296 to 2131165300
     * and fifteen notification_ values from 2131166003 to 2131166017.
     */
    public static final class DimenIds {
        private DimenIds() {}

        public static final int compat_button_inset_horizontal_material = 2131165296;
        public static final int compat_button_inset_vertical_material = 2131165297;
        public static final int compat_button_padding_horizontal_material = 2131165298;
        public static final int compat_button_padding_vertical_material = 2131165299;
        public static final int compat_control_corner_material = 2131165300;
        public static final int notification_action_icon_size = 2131166003;
        public static final int notification_action_text_size = 2131166004;
        public static final int notification_big_circle_margin = 2131166005;
        public static final int notification_content_margin_start = 2131166006;
        public static final int notification_large_icon_height = 2131166007;
        public static final int notification_large_icon_width = 2131166008;
        public static final int notification_main_column_padding_top = 2131166009;
        public static final int notification_media_narrow_margin = 2131166010;
        public static final int notification_right_icon_size = 2131166011;
        public static final int notification_right_side_padding_top = 2131166012;
        public static final int notification_small_icon_background_padding = 2131166013;
        public static final int notification_small_icon_size_as_large = 2131166014;
        public static final int notification_subtext_size = 2131166015;
        public static final int notification_top_pad = 2131166016;
        public static final int notification_top_pad_large_text = 2131166017;
    }

    /**
     * Values ascend with the alphabetical names. 2131232930 and 2131232931 are skipped between
     * notification_icon_background and notification_template_icon_bg.
     */
    public static final class DrawableIds {
        private DrawableIds() {}

        public static final int notification_action_background = 2131232922;
        public static final int notification_bg = 2131232923;
        public static final int notification_bg_low = 2131232924;
        public static final int notification_bg_low_normal = 2131232925;
        public static final int notification_bg_low_pressed = 2131232926;
        public static final int notification_bg_normal = 2131232927;
        public static final int notification_bg_normal_pressed = 2131232928;
        public static final int notification_icon_background = 2131232929;
        public static final int notification_template_icon_bg = 2131232932;
        public static final int notification_template_icon_low_bg = 2131232933;
        public static final int notification_tile_bg = 2131232934;
        public static final int notify_panel_notification_icon_bg = 2131232935;
    }

    /**
     * Values ascend with the names in alphabetical order. Gaps between neighbours, such as the one
     * from action_text to actions, mean identifiers that are not listed here.
     */
    public static final class ViewIds {
        private ViewIds() {}

        public static final int action_container = 2131296367;
        public static final int action_divider = 2131296371;
        public static final int action_image = 2131296374;
        public static final int action_text = 2131296386;
        public static final int actions = 2131296394;
        public static final int async = 2131296531;
        public static final int blocking = 2131296596;
        public static final int chronometer = 2131296807;
        public static final int forever = 2131297412;
        public static final int icon = 2131297521;
        public static final int icon_group = 2131297523;
        public static final int info = 2131297590;
        public static final int italic = 2131297603;
        /**
         * line1 and line3 hold consecutive values, 2131297767 and 2131297768, with no line2 entry.
         */
        public static final int line1 = 2131297767;
        public static final int line3 = 2131297768;
        public static final int normal = 2131298995;
        public static final int notification_background = 2131299000;
        public static final int notification_main_column = 2131299003;
        public static final int notification_main_column_container = 2131299004;
        public static final int right_icon = 2131299283;
        public static final int right_side = 2131299288;
        public static final int tag_transition_group = 2131299732;
        public static final int text = 2131299751;
        public static final int text2 = 2131299753;
        public static final int time = 2131299778;
        public static final int title = 2131299781;
    }

    public static final class IntegerIds {
        private IntegerIds() {}

        public static final int status_bar_notification_info_maxnum = 2131361814;
    }

    /**
     * The six values ascend with their names, skipping 2131493835 to 2131493840 and 2131493843 to
     * 2131493845.
     */
    public static final class LayoutIds {
        private LayoutIds() {}

        public static final int notification_action = 2131493833;
        public static final int notification_action_tombstone = 2131493834;
        public static final int notification_template_custom_big = 2131493841;
        public static final int notification_template_icon_group = 2131493842;
        public static final int notification_template_part_chronometer = 2131493846;
        public static final int notification_template_part_time = 2131493847;
    }

    public static final class StringIds {
        private StringIds() {}

        public static final int status_bar_notification_info_overflow = 2131824480;
    }

    /**
     * Values ascend with the names, but the five TextAppearance styles are not consecutive:
     * 2131886462, 463, 465, 468 and 470.
     */
    public static final class StyleIds {
        private StyleIds() {}

        public static final int TextAppearance_Compat_Notification = 2131886462;
        public static final int TextAppearance_Compat_Notification_Info = 2131886463;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886465;
        public static final int TextAppearance_Compat_Notification_Time = 2131886468;
        public static final int TextAppearance_Compat_Notification_Title = 2131886470;
        public static final int Widget_Compat_NotificationActionContainer = 2131886733;
        public static final int Widget_Compat_NotificationActionText = 2131886734;
    }

    /**
     * Each int array lists attribute identifiers in ascending order, as Android's
     * obtainStyledAttributes expects. Each constant prefixed with an array name gives an
     * attribute's index in that array. For example, FontFamily_fontProviderCerts is 1, the
     * position of 2130968995, which equals AttrIds.fontProviderCerts.
     */
    public static final class StyleableIds {
        private StyleableIds() {}

        /**
         * Entries 0 to 5 equal the six AttrIds fontProvider constants in the same order. Entry 6,
         * 2130969000, has no AttrIds constant and is reached only through
         * FontFamily_fontProviderSystemFontFamily.
         */
        public static final int[] FontFamily = new int[] {
                2130968994,
                2130968995,
                2130968996,
                2130968997,
                2130968998,
                2130968999,
                2130969000,
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        /**
         * The first five entries are the smaller values indexed by the android_-prefixed
         * constants. Entries 5, 6 and 8 equal AttrIds.font, fontStyle and fontWeight, while
         * entries 7 (2130969002) and 9 (2130969813) have no AttrIds constant.
         */
        public static final int[] FontFamilyFont = new int[] {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968992,
                2130969001,
                2130969002,
                2130969003,
                2130969813,
        };
        /**
         * Indexes follow the array values, not the names. android_fontWeight at 1 comes before
         * android_fontStyle at 2 because 16844083 is smaller than 16844095.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        /**
         * The unprefixed font index is 5, not 0, because the five android_ entries have smaller
         * values and sort first.
         */
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
