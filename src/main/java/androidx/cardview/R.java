package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardBackgroundColor = 2130968724;
        public static final int cardCornerRadius = 2130968725;
        public static final int cardElevation = 2130968726;
        public static final int cardMaxElevation = 2130968728;
        public static final int cardPreventCornerOverlap = 2130968729;
        public static final int cardUseCompatPadding = 2130968730;
        public static final int cardViewStyle;
        public static final int contentPadding = 2130968855;
        public static final int contentPaddingBottom = 2130968856;
        public static final int contentPaddingLeft = 2130968858;
        public static final int contentPaddingRight = 2130968859;
        public static final int contentPaddingTop = 2130968861;

        static {
            cardViewStyle = 2130968731;
        }
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background;
        public static final int cardview_light_background;
        public static final int cardview_shadow_end_color;
        public static final int cardview_shadow_start_color;

        static {
            cardview_dark_background = 2131099696;
            cardview_light_background = 2131099697;
            cardview_shadow_end_color = 2131099698;
            cardview_shadow_start_color = 2131099699;
        }
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation = 2131165269;
        public static final int cardview_default_radius = 2131165270;

        static {
            cardview_compat_inset_shadow = 2131165268;
        }
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 2132017168;
        public static final int CardView;
        public static final int CardView_Dark = 2132017443;
        public static final int CardView_Light = 2132017444;

        static {
            CardView = 2132017442;
        }
    }

    public static final class styleable {
        private styleable() {}

        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardElevation;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;
        public static final int CardView_contentPadding;
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_contentPaddingTop;
        public static final int[] CardView;

        static {
            CardView_android_minHeight = 1;
            CardView_android_minWidth = 0;
            CardView_cardBackgroundColor = 2;
            CardView_cardCornerRadius = 3;
            CardView_cardElevation = 4;
            CardView_cardMaxElevation = 5;
            CardView_cardPreventCornerOverlap = 6;
            CardView_cardUseCompatPadding = 7;
            CardView_contentPadding = 8;
            CardView_contentPaddingBottom = 9;
            CardView_contentPaddingLeft = 10;
            CardView_contentPaddingRight = 11;
            CardView_contentPaddingTop = 12;
            CardView = new int[] {
                    16843071,
                    16843072,
                    2130968724,
                    2130968725,
                    2130968726,
                    2130968728,
                    2130968729,
                    2130968730,
                    2130968855,
                    2130968856,
                    2130968858,
                    2130968859,
                    2130968861
            };
        }
    }
}
