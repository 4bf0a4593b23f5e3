package com.pridarix.upplatformsdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837729;
    }
    public static final class string {
        public static final int sdk_name = 2131165208;
    }
    public static final class layout {
        public static final int activity_main = 2130903056;
        public static final int oauth_webview = 2130903132;
    }
    public static final class id {
        public static final int container = 2131493337;
        public static final int webview = 2131493321; 
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }
}
