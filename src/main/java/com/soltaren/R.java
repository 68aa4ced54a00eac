package com.soltaren;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int bottomNav = 2131230816;

        public static int downloadProgress = 2131230882;

        public static int emptyText = 2131230901;

        public static int filesList = 2131230911;

        public static int fragmentContainer = 2131230928;

        public static int icon = 2131230947;

        public static int incomingList = 2131230956;

        public static int meta = 2131231004;

        public static int name = 2131231038;

        public static int nav_files = 2131231039;

        public static int nav_receive = 2131231040;

        public static int nav_send = 2131231041;

        public static int pickFileBtn = 2131231092;

        public static int previewView = 2131231098;

        public static int qrImage = 2131231101;

        public static int refreshQrBtn = 2131231105;

        public static int scanHint = 2131231118;

        public static int scanQrBtn = 2131231119;

        public static int selectedFile = 2131231138;

        public static int status = 2131231173;

        public static int uploadProgress = 2131231232;

        public static int uploadStatus = 2131231233;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;

        public static int activity_scanner = 2131427357;

        public static int fragment_files = 2131427374;

        public static int fragment_receive = 2131427375;

        public static int fragment_send = 2131427376;

        public static int item_file = 2131427379;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131558400;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;

        public static int create_room = 2131689537;

        public static int done = 2131689538;

        public static int download = 2131689539;

        public static int downloading = 2131689540;

        public static int enter_code = 2131689541;

        public static int error = 2131689542;

        public static int files = 2131689548;

        public static int incoming = 2131689551;

        public static int no_files_yet = 2131689653;

        public static int pick_file = 2131689659;

        public static int receive = 2131689660;

        public static int received = 2131689661;

        public static int refresh_qr = 2131689662;

        public static int room_code = 2131689663;

        public static int save = 2131689664;

        public static int scan_hint = 2131689665;

        public static int scan_qr = 2131689666;

        public static int scan_title = 2131689667;

        public static int send = 2131689672;

        public static int sent = 2131689673;

        public static int server_url = 2131689674;

        public static int upload = 2131689678;

        public static int uploading = 2131689679;
    }

    public static final class style {
        private style() {}

        public static int Theme_Soltaren = 2131755636;
    }
}
