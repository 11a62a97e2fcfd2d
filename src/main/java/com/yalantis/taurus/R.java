package com.yalantis.taurus;

public final class R {
    public static final class color {
        public static final int sky_background = 2131165256;
        public static final int sky_background_dark = 2131165257;
        public static final int sky_background_translucent = 2131165258;
    }
    public static final class drawable {
        public static final int airplane = 2130837646;
        public static final int clouds_center = 2130837926;
        public static final int clouds_left = 2130837927;
        public static final int clouds_right = 2130837928;
    }
}
