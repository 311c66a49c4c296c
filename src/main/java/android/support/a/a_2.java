/*
 * Holds integer resource constants in four nested classes, each made only of public static final
 * fields and an empty public constructor. id, dimen and attr map names to single values, each
 * class drawing from its own numeric range, and within each class the values are unique and rise
 * in declaration order. styleable pairs each int array with index constants that give the position
 * of every entry in that array, and the attr values reappear inside those arrays, so they must
 * change together.
 */
package android.support.a;

public final class a_2 {
    public a_2() {
    }

    /**
     * Each array is followed by constants named ArrayName_entry whose values run from 0 up to the
     * array length minus one; reading an entry through its constant relies on that count and order
     * staying fixed.
     */
    public static final class styleable {
        /**
         * Entry 2 equals attr.alpha, so the two change together. Entries are in ascending order,
         * and the index constants must follow any reordering.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        /**
         * The six entries equal attr.fontProviderAuthority through fontProviderQuery, in the same
         * order as indices 0 to 5.
         */
        public static final int[] FontFamily = new int[]{2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309};
        /**
         * FontFamily holds only unprefixed attributes, so it has no android_ index constants.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Entries 5 to 9 equal attr.font, fontStyle, fontVariationSettings, fontWeight and
         * ttcIndex. Indices 0 to 4 are the android_ counterparts of the same names.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903302, 2130903310, 2130903311, 2130903312, 2130903610};
        /**
         * Array positions follow ascending value, not the order of the unprefixed names, so
         * android_fontWeight sits at 1 while fontWeight sits at 8.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * The twelve indices below run 0 to 11 in array order, and every entry has an android_
         * name, so no value here comes from attr.
         */
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        /**
         * Entry 0 is the same value as ColorStateListItem entry 0, and both are read through an
         * android_color index of 0.
         */
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        public styleable() {
        }
    }

    /**
     * Values rise with the alphabetical order of the names but are not consecutive; for example
     * action_container is 2131296285 and action_divider 2131296287.
     */
    public static final class id {
        public static final int action_container = 2131296285;
        public static final int action_divider = 2131296287;
        public static final int action_image = 2131296288;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296295;
        public static final int async = 2131296332;
        public static final int blocking = 2131296342;
        public static final int chronometer = 2131296400;
        public static final int forever = 2131296589;
        public static final int icon = 2131296604;
        public static final int icon_group = 2131296605;
        public static final int info = 2131296627;
        public static final int italic = 2131296632;
        public static final int line1 = 2131296656;
        public static final int line3 = 2131296657;
        public static final int normal = 2131296701;
        public static final int notification_background = 2131296702;
        public static final int notification_main_column = 2131296704;
        public static final int notification_main_column_container = 2131296705;
        public static final int right_icon = 2131296789;
        public static final int right_side = 2131296790;
        public static final int tag_transition_group = 2131296847;
        public static final int tag_unhandled_key_event_manager = 2131296848;
        public static final int tag_unhandled_key_listeners = 2131296849;
        public static final int text = 2131296850;
        public static final int text2 = 2131296851;
        public static final int time = 2131296873;
        public static final int title = 2131296874;

        public id() {
        }
    }

    /**
     * Values run consecutively from 2131099744 to 2131099750 for the seven compat_ entries and
     * from 2131099864 to 2131099878 for the fifteen notification_ entries.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int compat_control_corner_material = 2131099748;
        public static final int compat_notification_large_icon_max_height = 2131099749;
        public static final int compat_notification_large_icon_max_width = 2131099750;
        public static final int notification_action_icon_size = 2131099864;
        public static final int notification_action_text_size = 2131099865;
        public static final int notification_big_circle_margin = 2131099866;
        public static final int notification_content_margin_start = 2131099867;
        public static final int notification_large_icon_height = 2131099868;
        public static final int notification_large_icon_width = 2131099869;
        public static final int notification_main_column_padding_top = 2131099870;
        public static final int notification_media_narrow_margin = 2131099871;
        public static final int notification_right_icon_size = 2131099872;
        public static final int notification_right_side_padding_top = 2131099873;
        public static final int notification_small_icon_background_padding = 2131099874;
        public static final int notification_small_icon_size_as_large = 2131099875;
        public static final int notification_subtext_size = 2131099876;
        public static final int notification_top_pad = 2131099877;
        public static final int notification_top_pad_large_text = 2131099878;

        public dimen() {
        }
    }

    /**
     * Every value here also appears in one of the styleable arrays, so edits to attr and
     * styleable must stay in step.
     */
    public static final class attr {
        public static final int alpha = 2130903079;
        /**
         * font sits at 2130903302 and fontProviderAuthority at 2130903304, so unlike the
         * fontProvider run the attr values are not all consecutive.
         */
        public static final int font = 2130903302;
        public static final int fontProviderAuthority = 2130903304;
        public static final int fontProviderCerts = 2130903305;
        public static final int fontProviderFetchStrategy = 2130903306;
        public static final int fontProviderFetchTimeout = 2130903307;
        public static final int fontProviderPackage = 2130903308;
        public static final int fontProviderQuery = 2130903309;
        public static final int fontStyle = 2130903310;
        public static final int fontVariationSettings = 2130903311;
        public static final int fontWeight = 2130903312;
        /**
         * ttcIndex is the largest attr value, which keeps it last in FontFamilyFont.
         */
        public static final int ttcIndex = 2130903610;

        public attr() {
        }
    }
}
