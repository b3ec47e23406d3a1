package com.lanlato.screenshotupload;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main     = 0x7f0b001c;
        public static int item_recent_upload = 0x7f0b002f;
    }

    public static final class id {
        private id() {}
        public static int btnPickImage        = 0x7f080065;
        public static int btnUpload           = 0x7f080067;
        public static int btnRefresh          = 0x7f080066;
        public static int btnCancelSelection  = 0x7f080062;
        public static int btnOpenUrl          = 0x7f080064;
        public static int btnCopyUrl          = 0x7f080063;
        public static int txtStatus           = 0x7f0801f1;
        public static int progressBar         = 0x7f08016f;
        public static int cardUpload          = 0x7f08006c;
        public static int layoutPreview       = 0x7f0800f4;
        public static int imgPreview          = 0x7f0800e6;
        public static int txtFileName         = 0x7f0801ed;
        public static int txtFileSize         = 0x7f0801ee;
        public static int recyclerUploads     = 0x7f080175;
        public static int txtEmptyList        = 0x7f0801ec;
        public static int imgFileThumb        = 0x7f0800e5;  // item recent upload
        public static int txtItemName         = 0x7f0801f0;
        public static int txtItemDetails      = 0x7f0801ef;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_card  = 0x7f070079;
        public static int bg_pill  = 0x7f07007a;
        public static int ic_launcher = 0x7f070092;
    }

    public static final class style {
        private style() {}
        public static int Theme_ScreenshotUploader = 0x7f0f0274;
    }

    public static final class color {
        private color() {}
        public static int bg_dark          = 0x7f050024;
        public static int accent_cyan      = 0x7f05001a;
        public static int accent_green     = 0x7f05001b;
        public static int accent_amber     = 0x7f050019;
        public static int text_primary     = 0x7f050309;
        public static int text_secondary   = 0x7f05030a;
        public static int card_bg          = 0x7f05002f;
        public static int card_border      = 0x7f050030;
        public static int white            = 0x7f05030d;
    }

    public static final class string {
        private string() {}
        public static int server_url = 0x7f0e00a4;
        public static int app_name   = 0x7f0e001c;
    }
}
