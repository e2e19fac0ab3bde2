package ru.zenrorel.key;

public final class R {

    private R() {}

    public static final class id {
        public static int container = 0x7f08006f;
        public static int bottomNav = 0x7f080059;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int perm_access_title = 0x7f0f00b9;
        public static int perm_access_sub = 0x7f0f00b8;
        public static int perm_overlay_title = 0x7f0f00bb;
        public static int perm_overlay_sub = 0x7f0f00ba;
        public static int grant = 0x7f0f0047;
        public static int granted = 0x7f0f0048;
        public static int shield_on = 0x7f0f00c2;
        public static int shield_off = 0x7f0f00c1;
        public static int preview_quiz = 0x7f0f00bc;
        public static int choose_apps = 0x7f0f002e;
        public static int notif_channel = 0x7f0f00b0;
        public static int notif_title = 0x7f0f00b2;
        public static int notif_text = 0x7f0f00b1;
        private string() {}
    }

    public static final class color {
        public static int bg = 0x7f050023;
        public static int kid_bg = 0x7f050072;
        public static int kid_card = 0x7f050073;
        public static int kid_card2 = 0x7f050074;
        public static int icon_bg = 0x7f050070;
        public static int amber = 0x7f05001b;
        public static int amber2 = 0x7f05001c;
        public static int red = 0x7f05030e;
        public static int green = 0x7f05006d;
        public static int blue = 0x7f050024;
        public static int blue_light = 0x7f050025;
        public static int ink = 0x7f050071;
        public static int muted = 0x7f050303;
        public static int white = 0x7f05031d;
        private color() {}
    }

    public static final class style {
        public static int Theme_ZenroRelKey = 0x7f100274;
        private style() {}
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f120000;
        private xml() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f0700a5;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }
}
