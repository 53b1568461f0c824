package com.huawei.android.hms.base;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099748;
        public static final int emui_color_gray_10 = 2131099749;
        public static final int emui_color_gray_7 = 2131099750;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131296412;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492893;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131755157;
        public static final int hms_bindfaildlg_message = 2131755158;
        public static final int hms_bindfaildlg_title = 2131755159;
        public static final int hms_confirm = 2131755160;
        public static final int hms_is_spoof = 2131755161;
        public static final int hms_spoof_hints = 2131755162;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131820771;

        private style() {
        }
    }
}
