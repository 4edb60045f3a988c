/*
 * Integer resource ids for the map SDK's views, grouped into nested holder classes by resource
 * kind: attr, dimen, drawable, string, style and styleable. The outer class and each nested class
 * have private constructors, so they serve only as namespaces for constants. The styleable arrays
 * repeat the attr values as literals rather than referring to the attr constants, so the two must
 * be kept in step by hand.
 */
package ru.brisarex.geo.mapssdk;

public final class MapsSdkResources {
    private MapsSdkResources() {}

    /**
     * Attribute ids; both values appear again inside the styleable arrays below.
     */
    public static final class attr {
        private attr() {}

        public static final int isDarkModeEnabled = 2130969232;

        public static final int mapView = 2130969398;
    }

    /**
     * Dimension resource ids; the constants hold only ids, not sizes.
     */
    public static final class dimen {
        private dimen() {}

        public static final int button_height = 2131165273;

        public static final int button_width = 2131165274;

        public static final int view_elevation = 2131166132;

        public static final int view_margin = 2131166133;
        public static final int watermark_height = 2131166255;
        public static final int watermark_width = 2131166256;
    }

    /**
     * Drawable ids; many names come as a plain and a _default variant, each with its own id.
     */
    public static final class drawable {
        private drawable() {}

        public static final int ic_aim = 2131231672;
        public static final int ic_background_minus = 2131231681;
        public static final int ic_background_minus_default = 2131231682;
        public static final int ic_background_plus = 2131231683;
        public static final int ic_background_plus_default = 2131231684;
        public static final int ic_comp_arrow_black = 2131231696;
        public static final int ic_comp_arrow_black_default = 2131231697;
        public static final int ic_comp_arrow_blue = 2131231698;
        public static final int ic_comp_arrow_blue_default = 2131231699;
        public static final int ic_compass_background_black = 2131231700;
        public static final int ic_compass_background_black_default = 2131231701;
        public static final int ic_compass_background_blue = 2131231702;
        public static final int ic_compass_background_blue_default = 2131231703;
        public static final int ic_icon_minus = 2131231715;
        public static final int ic_icon_minus_default = 2131231716;
        public static final int ic_icon_minus_pressed = 2131231717;
        public static final int ic_icon_plus = 2131231718;
        public static final int ic_icon_plus_default = 2131231719;
        public static final int ic_icon_plus_pressed = 2131231720;

        public static final int ic_mail_electric_info = 2131231727;
        public static final int ic_mail_electric_person = 2131231728;
        public static final int ic_mail_electric_photo = 2131231729;
        public static final int ic_mail_electric_pin = 2131231730;

        public static final int ic_mail_electric_star = 2131231731;
        public static final int ic_mail_electric_target = 2131231732;
        public static final int ic_mail_electric_warning = 2131231733;
        public static final int ic_minus_selector = 2131231752;
        public static final int ic_minus_selector_default = 2131231753;
        public static final int ic_my_pos_not_precise = 2131231759;
        public static final int ic_my_pos_not_precise_bckg = 2131231760;
        public static final int ic_my_pos_precise = 2131231761;
        public static final int ic_my_pos_unknown = 2131231762;
        public static final int ic_my_position_black = 2131231763;
        public static final int ic_my_position_black_default = 2131231764;
        public static final int ic_my_position_blue = 2131231765;
        public static final int ic_my_position_blue_default = 2131231766;
        public static final int ic_my_position_drive = 2131231767;
        public static final int ic_my_position_gray = 2131231768;
        public static final int ic_my_position_gray_default = 2131231769;
        public static final int ic_plus_selector = 2131231780;
        public static final int ic_plus_selector_default = 2131231781;
        public static final int ic_transparent_oval = 2131231829;
        public static final int ic_transparent_oval_default = 2131231830;
    }

    /**
     * Holds one string resource id.
     */
    public static final class string {
        private string() {}

        public static final int service_not_available = 2131952212;
    }

    /**
     * Six style ids with consecutive values.
     */
    public static final class style {
        private style() {}
        public static final int Widget_MapTheme_Compass = 2132018009;
        public static final int Widget_MapTheme_CompassArrow = 2132018010;
        public static final int Widget_MapTheme_CompassBackground = 2132018011;
        public static final int Widget_MapTheme_ZoomButton = 2132018012;
        public static final int Widget_MapTheme_ZoomMinusButton = 2132018013;
        public static final int Widget_MapTheme_ZoomPlusButton = 2132018014;
    }

    /**
     * Each int array lists attr ids, and each constant named ArrayName_attrName is the index of
     * that attr within its array.
     */
    public static final class styleable {
        private styleable() {}

        /**
         * Worked example: CompassView_mapView is 1, and CompassView[1] is 2130969398, equal to
         * attr.mapView; reordering the array without updating the index constants would point
         * lookups at the wrong attribute.
         */
        public static final int[] CompassView = {
            2130969232, 2130969398
        };

        public static final int CompassView_isDarkModeEnabled = 0;

        public static final int CompassView_mapView = 1;

        /**
         * Same two ids in the same order as CompassView, so its index constants have the same
         * values.
         */
        public static final int[] CurrentLocationView = {
            2130969232, 2130969398
        };

        public static final int CurrentLocationView_isDarkModeEnabled = 0;

        public static final int CurrentLocationView_mapView = 1;

        /**
         * Holds only the isDarkModeEnabled id, so MapView has index 0 and no mapView index.
         */
        public static final int[] MapView = {
            2130969232
        };

        public static final int MapView_isDarkModeEnabled = 0;

        /**
         * Like MapView, a one-entry array whose only valid index is 0; index 1 would throw
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] MyLocationButton = {
            2130969232
        };

        public static final int MyLocationButton_isDarkModeEnabled = 0;

        /**
         * Same content as CompassView and CurrentLocationView, so ZoomView_mapView is 1 here too.
         */
        public static final int[] ZoomView = {
            2130969232, 2130969398
        };

        public static final int ZoomView_isDarkModeEnabled = 0;

        public static final int ZoomView_mapView = 1;
    }
}
