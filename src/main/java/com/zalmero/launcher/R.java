package com.zalmero.launcher;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f020003;
        public static int card_background = 0x7f020006;
        public static int text_primary = 0x7f020016;
        public static int text_secondary = 0x7f020017;
        public static int accent = 0x7f020000;
        public static int highlight = 0x7f020013;
        public static int data_bar = 0x7f020012;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f04001f;
        public static int ic_launcher_foreground = 0x7f040020;
        public static int ic_calculator = 0x7f040015;
        public static int ic_swap = 0x7f040023;
        public static int ic_external_link = 0x7f04001e;
        public static int ic_search = 0x7f040021;
        public static int ic_close = 0x7f04001d;
        public static int ic_clock = 0x7f04001c;
        public static int ic_settings = 0x7f040022;
        public static int widget_preview = 0x7f04002d;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class layout {
        public static int widget_score = 0x7f070009;

        private layout() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
        public static int widget_score_info = 0x7f0c0002;

        private xml() {}
    }

    public static final class id {
        public static int score_moves = 0x7f050056;
        public static int score_timed = 0x7f050057;
        public static int score_endless = 0x7f050055;
        public static int widget_root = 0x7f050071;
        public static int widget_title = 0x7f050072;

        private id() {}
    }

    public static final class string {
        public static int app_name = 0x7f090002;
        public static int launcher_title = 0x7f090049;
        public static int tap_to_play = 0x7f09005b;
        public static int mode_moves = 0x7f09004c;
        public static int mode_timed = 0x7f09004d;
        public static int mode_endless = 0x7f09004b;
        public static int app_icon_desc = 0x7f090001;
        public static int widget_title = 0x7f09006d;
        public static int widget_description = 0x7f09006b;
        public static int widget_placeholder = 0x7f09006c;

        private string() {}
    }

    public static final class style {
        public static int Theme_WeatherLauncher = 0x7f0a0008;

        private style() {}
    }
}
