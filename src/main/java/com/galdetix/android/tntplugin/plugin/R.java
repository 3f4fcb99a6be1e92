package com.galdetix.android.tntplugin.plugin;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int sb_handlerColor = 0x7f010000;
        public static final int sb_horizontal = 0x7f010001;
        public static final int sb_indicatorColor = 0x7f010002;
        public static final int sb_indicatorTextColor = 0x7f010003;
    }

    public static final class color {
        private color() {}

        public static final int background_dark_grey = 0x7f020000;
        public static final int background_darker_grey = 0x7f020001;
        public static final int background_light_grey = 0x7f020002;
        public static final int background_slightly_grey = 0x7f020003;
        public static final int black = 0x7f020004;
        public static final int colorAccent = 0x7f020005;
        public static final int colorPrimary = 0x7f020006;
        public static final int colorPrimaryDark = 0x7f020007;
        public static final int darker_gray = 0x7f020008;
        public static final int green = 0x7f020009;
        public static final int light_green = 0x7f02000a;
        public static final int transparent = 0x7f02000b;
        public static final int white = 0x7f02000c;
    }

    public static final class dimen {
        private dimen() {}

        public static final int fontSize = 0x7f030000;
    }

    public static final class drawable {
        private drawable() {}

        public static final int add_directory_icon_50_36 = 0x7f040000;
        public static final int aries_app_logo = 0x7f040001;
        public static final int aries_app_logo_40_40 = 0x7f040002;
        public static final int aries_app_logo_80_80 = 0x7f040003;
        public static final int back_white_120_120 = 0x7f040004;
        public static final int border = 0x7f040005;
        public static final int btn_gray = 0x7f040006;
        public static final int change_mission_32_32_white = 0x7f040007;
        public static final int close = 0x7f040008;
        public static final int default_scroll_handle_bottom = 0x7f040009;
        public static final int default_scroll_handle_left = 0x7f04000a;
        public static final int default_scroll_handle_right = 0x7f04000b;
        public static final int default_scroll_handle_top = 0x7f04000c;
        public static final int delete_50_50 = 0x7f04000d;
        public static final int directory_icon_50_36 = 0x7f04000e;
        public static final int download_white_120_120 = 0x7f04000f;
        public static final int edit_name = 0x7f040010;
        public static final int file_icon_50_50 = 0x7f040011;
        public static final int finger_up_50_50_white_filled = 0x7f040012;
        public static final int folder_icon_plus = 0x7f040013;
        public static final int ic_launcher = 0x7f040014;
        public static final int left_arrow_120_120_white = 0x7f040015;
        public static final int menu_settings_chat = 0x7f040016;
        public static final int move_50_50 = 0x7f040017;
        public static final int new_dark_button_bg = 0x7f040018;
        public static final int new_dark_button_disabled = 0x7f040019;
        public static final int new_dark_button_selected = 0x7f04001a;
        public static final int rename_50_50 = 0x7f04001b;
        public static final int right_arrow_120_120_white = 0x7f04001c;
        public static final int search_file = 0x7f04001d;
        public static final int tnt_app_icon = 0x7f04001e;
        public static final int tnt_icon_40_40 = 0x7f04001f;
        public static final int tnt_icon_80_80 = 0x7f040020;
        public static final int trash_can_red_48_48 = 0x7f040021;
        public static final int upload_white_120_120 = 0x7f040022;
        public static final int white_trash_40_40 = 0x7f040023;
    }

    public static final class id {
        private id() {}

        public static final int addressButtonContainer = 0x7f050000;
        public static final int atakGroupContainer = 0x7f050001;
        public static final int atakGroupLabel = 0x7f050002;
        public static final int atakGroupValue = 0x7f050003;
        public static final int atakTcpPortContainer = 0x7f050004;
        public static final int atakTcpPortLabel = 0x7f050005;
        public static final int atakTcpPortValue = 0x7f050006;
        public static final int atakUdpPortContainer = 0x7f050007;
        public static final int atakUdpPortLabel = 0x7f050008;
        public static final int atakUdpPortValue = 0x7f050009;
        public static final int atak_sa = 0x7f05000a;
        public static final int auto_place_tnt_btn = 0x7f05000b;
        public static final int back = 0x7f05000c;
        public static final int bothProtocols = 0x7f05000d;
        public static final int both_sa = 0x7f05000e;
        public static final int bottomContainer = 0x7f05000f;
        public static final int btn_container = 0x7f050010;
        public static final int buttonContainer = 0x7f050011;
        public static final int buttonContainer2 = 0x7f050012;
        public static final int callsignContainer = 0x7f050013;
        public static final int callsignLabel = 0x7f050014;
        public static final int callsignValue = 0x7f050015;
        public static final int checkRadioBtn = 0x7f050016;
        public static final int cidrET = 0x7f050017;
        public static final int close = 0x7f050018;
        public static final int commitTNT = 0x7f050019;
        public static final int configButton = 0x7f05001a;
        public static final int configValues = 0x7f05001b;
        public static final int configsBtn = 0x7f05001c;
        public static final int configsProgressBar = 0x7f05001d;
        public static final int configurationContainer = 0x7f05001e;
        public static final int connectToTNT = 0x7f05001f;
        public static final int connectionContainer = 0x7f050020;
        public static final int connectionProgress = 0x7f050021;
        public static final int connectionStatus = 0x7f050022;
        public static final int continueButton = 0x7f050023;
        public static final int coord_container = 0x7f050024;
        public static final int currentBrowsingDirectory = 0x7f050025;
        public static final int currentFileName = 0x7f050026;
        public static final int delete = 0x7f050027;
        public static final int dhcpLabel = 0x7f050028;
        public static final int dhcpOff = 0x7f050029;
        public static final int dhcpOn = 0x7f05002a;
        public static final int dhcp_options = 0x7f05002b;
        public static final int directoryNameET = 0x7f05002c;
        public static final int downloadButton = 0x7f05002d;
        public static final int emptyTV = 0x7f05002e;
        public static final int emptyView = 0x7f05002f;
        public static final int eud_lat_lonTV = 0x7f050030;
        public static final int eud_lat_tv = 0x7f050031;
        public static final int eud_lon_tv = 0x7f050032;
        public static final int eud_mgrsTV = 0x7f050033;
        public static final int extensionLabel = 0x7f050034;
        public static final int factoryDefaultsBtn = 0x7f050035;
        public static final int feedContainer = 0x7f050036;
        public static final int filePercentProgressBar = 0x7f050037;
        public static final int fileProgressContainer = 0x7f050038;
        public static final int file_back = 0x7f050039;
        public static final int file_checkbox = 0x7f05003a;
        public static final int file_image = 0x7f05003b;
        public static final int file_info_container = 0x7f05003c;
        public static final int file_name = 0x7f05003d;
        public static final int file_path = 0x7f05003e;
        public static final int file_search = 0x7f05003f;
        public static final int file_size = 0x7f050040;
        public static final int files = 0x7f050041;
        public static final int final_lat_conatiner = 0x7f050042;
        public static final int final_lon_conatiner = 0x7f050043;
        public static final int footerContainer = 0x7f050044;
        public static final int ftpFiles = 0x7f050045;
        public static final int ftpFilesProgress = 0x7f050046;
        public static final int gatewayContainer = 0x7f050047;
        public static final int gatewayLabel = 0x7f050048;
        public static final int gatewayValue = 0x7f050049;
        public static final int gateway_off = 0x7f05004a;
        public static final int gateway_on = 0x7f05004b;
        public static final int gateway_options = 0x7f05004c;
        public static final int gateway_toggle = 0x7f05004d;
        public static final int handjam = 0x7f05004e;
        public static final int has_gps_tv = 0x7f05004f;
        public static final int hitbox = 0x7f050050;
        public static final int httpLabel = 0x7f050051;
        public static final int ipAddressContainer = 0x7f050052;
        public static final int ipAddressLabel = 0x7f050053;
        public static final int ipAddressTV = 0x7f050054;
        public static final int ipAddressValue = 0x7f050055;
        public static final int latET = 0x7f050056;
        public static final int lat_lon_container = 0x7f050057;
        public static final int lat_tv_container = 0x7f050058;
        public static final int lessButton = 0x7f050059;
        public static final int locationModeLabel = 0x7f05005a;
        public static final int locationMode_options = 0x7f05005b;
        public static final int lonET = 0x7f05005c;
        public static final int lon_tv_container = 0x7f05005d;
        public static final int mainMenuContainer = 0x7f05005e;
        public static final int mainMenuFragmentContainer = 0x7f05005f;
        public static final int manualNetmaskET = 0x7f050060;
        public static final int manually_place_tnt_btn = 0x7f050061;
        public static final int mchGroupContainer = 0x7f050062;
        public static final int mchGroupLabel = 0x7f050063;
        public static final int mchGroupValue = 0x7f050064;
        public static final int mchTcpPortContainer = 0x7f050065;
        public static final int mchTcpPortLabel = 0x7f050066;
        public static final int mchTcpPortValue = 0x7f050067;
        public static final int mchUdpPortContainer = 0x7f050068;
        public static final int mchUdpPortLabel = 0x7f050069;
        public static final int mchUdpPortValue = 0x7f05006a;
        public static final int mch_sa = 0x7f05006b;
        public static final int mgrsContainer = 0x7f05006c;
        public static final int mgrsET = 0x7f05006d;
        public static final int mgrs_conatiner = 0x7f05006e;
        public static final int mgrs_tv_container = 0x7f05006f;
        public static final int moreButton = 0x7f050070;
        public static final int move = 0x7f050071;
        public static final int nameContainer = 0x7f050072;
        public static final int nameLabel = 0x7f050073;
        public static final int netmaskContainer = 0x7f050074;
        public static final int netmaskInfoText = 0x7f050075;
        public static final int netmaskManual = 0x7f050076;
        public static final int netmaskSlash = 0x7f050077;
        public static final int netmask_options = 0x7f050078;
        public static final int netmask_toggle = 0x7f050079;
        public static final int networkSettingsBtn = 0x7f05007a;
        public static final int networkSettingsLabel = 0x7f05007b;
        public static final int networkSettingsProgressBar = 0x7f05007c;
        public static final int networkSettingsValues = 0x7f05007d;
        public static final int newDirectory = 0x7f05007e;
        public static final int newNameET = 0x7f05007f;
        public static final int newNameLabel = 0x7f050080;
        public static final int noTNTsTV = 0x7f050081;
        public static final int offProtocols = 0x7f050082;
        public static final int off_sa = 0x7f050083;
        public static final int oldNameLabel = 0x7f050084;
        public static final int optionContainer = 0x7f050085;
        public static final int pan_btn = 0x7f050086;
        public static final int parentFragmentContainer = 0x7f050087;
        public static final int pdfView = 0x7f050088;
        public static final int pdf_container = 0x7f050089;
        public static final int percent_complete = 0x7f05008a;
        public static final int progress = 0x7f05008b;
        public static final int protocol_options = 0x7f05008c;
        public static final int radioContainer = 0x7f05008d;
        public static final int radioIPContainer = 0x7f05008e;
        public static final int radioIPValue = 0x7f05008f;
        public static final int radioInfoContainer = 0x7f050090;
        public static final int radioInfoProgressBar = 0x7f050091;
        public static final int radioInfoValue = 0x7f050092;
        public static final int radioTitle = 0x7f050093;
        public static final int reboot = 0x7f050094;
        public static final int rebootContainer = 0x7f050095;
        public static final int remove_tcp_btn = 0x7f050096;
        public static final int rename = 0x7f050097;
        public static final int saMGRSProgressBar = 0x7f050098;
        public static final int saMGRSValue = 0x7f050099;
        public static final int saNetworkBtn = 0x7f05009a;
        public static final int saNetworkLabel = 0x7f05009b;
        public static final int saNetworkProgressBar = 0x7f05009c;
        public static final int saNetworkValues = 0x7f05009d;
        public static final int sa_publish_options = 0x7f05009e;
        public static final int scrollViewContainer = 0x7f05009f;
        public static final int selectFiles = 0x7f0500a0;
        public static final int selectLabel = 0x7f0500a1;
        public static final int selectTNT = 0x7f0500a2;
        public static final int selectTNTButton = 0x7f0500a3;
        public static final int settingsContainer = 0x7f0500a4;
        public static final int settingsLabel = 0x7f0500a5;
        public static final int setupFragmentContainer = 0x7f0500a6;
        public static final int staleIndicator = 0x7f0500a7;
        public static final int switch1 = 0x7f0500a8;
        public static final int switch2 = 0x7f0500a9;
        public static final int tcp = 0x7f0500aa;
        public static final int tcpAddBtn = 0x7f0500ab;
        public static final int tcpAddresses = 0x7f0500ac;
        public static final int tcpDeleteAllBtn = 0x7f0500ad;
        public static final int tcpIpAddressET = 0x7f0500ae;
        public static final int tcpSleepContainer = 0x7f0500af;
        public static final int tcpSleepLabel = 0x7f0500b0;
        public static final int tcpSleepValue = 0x7f0500b1;
        public static final int tcp_address_listview = 0x7f0500b2;
        public static final int tcp_address_progressbar = 0x7f0500b3;
        public static final int tcp_ipAddress_list_entry = 0x7f0500b4;
        public static final int timeoutContainer = 0x7f0500b5;
        public static final int timeoutLabel = 0x7f0500b6;
        public static final int timeoutValue = 0x7f0500b7;
        public static final int title = 0x7f0500b8;
        public static final int tntAddressTV = 0x7f0500b9;
        public static final int tntCallsignTV = 0x7f0500ba;
        public static final int tntConnectionStatus = 0x7f0500bb;
        public static final int tntNameET = 0x7f0500bc;
        public static final int tntSetupFragmentContainer = 0x7f0500bd;
        public static final int tntSetupProgressBar = 0x7f0500be;
        public static final int tntsLV = 0x7f0500bf;
        public static final int topBar = 0x7f0500c0;
        public static final int topBlock = 0x7f0500c1;
        public static final int trashBtn = 0x7f0500c2;
        public static final int twMode = 0x7f0500c3;
        public static final int udp = 0x7f0500c4;
        public static final int udpSleepContainer = 0x7f0500c5;
        public static final int udpSleepLabel = 0x7f0500c6;
        public static final int udpSleepValue = 0x7f0500c7;
        public static final int upDirectoryBtn = 0x7f0500c8;
        public static final int uploadButton = 0x7f0500c9;
        public static final int url = 0x7f0500ca;
        public static final int url1Container = 0x7f0500cb;
        public static final int userMode = 0x7f0500cc;
    }

    public static final class layout {
        private layout() {}

        public static final int add_tcp_ip_address_dialog = 0x7f060000;
        public static final int board_configure_warning_dialog = 0x7f060001;
        public static final int configuration_dialog = 0x7f060002;
        public static final int dialog_confirm_delete = 0x7f060003;
        public static final int dialog_confirm_download = 0x7f060004;
        public static final int dialog_confirm_move = 0x7f060005;
        public static final int dialog_confirm_rename = 0x7f060006;
        public static final int dialog_confirm_upload = 0x7f060007;
        public static final int dialog_create_directory_view = 0x7f060008;
        public static final int dialog_file_browser = 0x7f060009;
        public static final int dialog_move_file_browser = 0x7f06000a;
        public static final int dialog_rename_view = 0x7f06000b;
        public static final int dialog_tnt = 0x7f06000c;
        public static final int dialog_tnt_settings = 0x7f06000d;
        public static final int factory_defaults_dialog = 0x7f06000e;
        public static final int fragement_tnt_setup_view = 0x7f06000f;
        public static final int fragment_child_view = 0x7f060010;
        public static final int fragment_parent_view = 0x7f060011;
        public static final int list_item_browser_file = 0x7f060012;
        public static final int list_item_remote_file = 0x7f060013;
        public static final int list_item_remote_move_file = 0x7f060014;
        public static final int list_item_selected_file = 0x7f060015;
        public static final int list_item_tnt = 0x7f060016;
        public static final int main_layout = 0x7f060017;
        public static final int network_settings = 0x7f060018;
        public static final int pdf_view = 0x7f060019;
        public static final int sa_network_settings = 0x7f06001a;
        public static final int setup_fragment_view = 0x7f06001b;
        public static final int tcp_address_list_item = 0x7f06001c;
        public static final int tcp_addresses_dialog = 0x7f06001d;
    }

    public static final class string {
        private string() {}

        public static final int app_desc = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int config_warning = 0x7f070002;
        public static final int versionName = 0x7f070003;
    }

    public static final class style {
        private style() {}

        public static final int ATAKEditText = 0x7f080000;
        public static final int ATAKPluginTheme = 0x7f080001;
        public static final int ATAKSpinner = 0x7f080002;
        public static final int ATAKSpinnerItem = 0x7f080003;
        public static final int ATAKTheme = 0x7f080004;
        public static final int AppBaseTheme = 0x7f080005;
        public static final int AppTheme = 0x7f080006;
        public static final int FullDropdownStyle = 0x7f080007;
        public static final int darkButton = 0x7f080008;
        public static final int unpaddedButton = 0x7f080009;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ScrollBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int ScrollBar_sb_handlerColor = 0;
        public static final int ScrollBar_sb_horizontal = 1;
        public static final int ScrollBar_sb_indicatorColor = 2;
        public static final int ScrollBar_sb_indicatorTextColor = 3;
    }

    public static final class xml {
        private xml() {}

        public static final int preferences = 0x7f0a0000;
    }
}
