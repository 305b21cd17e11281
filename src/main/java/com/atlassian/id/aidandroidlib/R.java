package com.atlassian.id.aidandroidlib;

public final class R {

    private R() { }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] com_atlassian_id_android_ui_AIDWebView = {
                2130968937
        };

        public static final int com_atlassian_id_android_ui_AIDWebView_scheme = 0;
    }

    public static final class string {

        private string() {
        }

        public static final int action_settings = 2131755038;
        public static final int app_name = 2131755043;
        public static final int hello_world = 2131755171;
        public static final int title_activity_auth = 2131755341;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165260;
        public static final int activity_vertical_margin = 2131165261;
    }

    public static final class attr {

        private attr() {
        }

        public static final int scheme = 2130968937;
    }
}
