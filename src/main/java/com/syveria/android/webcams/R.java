package com.syveria.android.webcams;

public final class R {
    public static final class array {
        public static final int webcamsGroup=0x7f050008;
        public static final int webcamsGroupPrefs=0x7f050009;
        public static final int webcamsGroupValues=0x7f05000a;
        public static final int webcamsLesMosses=0x7f050002;
        public static final int webcamsLesMossesURLs=0x7f050003;
        public static final int webcamsLeysin=0x7f050000;
        public static final int webcamsLeysinURLs=0x7f050001;
        public static final int webcamsSwitzerland=0x7f050006;
        public static final int webcamsSwitzerlandURLs=0x7f050007;
        public static final int webcamsVDAlps=0x7f050004;
        public static final int webcamsVDAlpsURLs=0x7f050005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int actionbar_bg=0x7f020000;
        public static final int ic_group0=0x7f020001;
        public static final int ic_group1=0x7f020002;
        public static final int ic_group2=0x7f020003;
        public static final int ic_group3=0x7f020004;
        public static final int ic_group4=0x7f020005;
        public static final int ic_group5=0x7f020006;
        public static final int ic_mapmode=0x7f020007;
        public static final int ic_menu_help=0x7f020008;
        public static final int ic_menu_info_details=0x7f020009;
        public static final int ic_menu_manage=0x7f02000a;
        public static final int ic_menu_mapmode=0x7f02000b;
        public static final int ic_menu_preferences=0x7f02000c;
        public static final int ic_menu_refresh=0x7f02000d;
        public static final int ic_menu_slideshow=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int no_webcam=0x7f020010;
        public static final int stat_icon=0x7f020011;
        public static final int webcam0_0=0x7f020012;
        public static final int webcam0_1=0x7f020013;
        public static final int webcam0_2=0x7f020014;
        public static final int webcam0_3=0x7f020015;
        public static final int webcam0_4=0x7f020016;
        public static final int webcam0_5=0x7f020017;
        public static final int webcam0_6=0x7f020018;
        public static final int webcam1_0=0x7f020019;
        public static final int webcam1_1=0x7f02001a;
        public static final int webcam1_2=0x7f02001b;
        public static final int webcam1_3=0x7f02001c;
        public static final int webcam1_4=0x7f02001d;
        public static final int webcam2_0=0x7f02001e;
        public static final int webcam2_1=0x7f02001f;
        public static final int webcam2_10=0x7f020020;
        public static final int webcam2_11=0x7f020021;
        public static final int webcam2_12=0x7f020022;
        public static final int webcam2_2=0x7f020023;
        public static final int webcam2_3=0x7f020024;
        public static final int webcam2_4=0x7f020025;
        public static final int webcam2_5=0x7f020026;
        public static final int webcam2_6=0x7f020027;
        public static final int webcam2_7=0x7f020028;
        public static final int webcam2_8=0x7f020029;
        public static final int webcam2_9=0x7f02002a;
        public static final int webcam3_0=0x7f02002b;
        public static final int webcam3_1=0x7f02002c;
        public static final int webcam3_10=0x7f02002d;
        public static final int webcam3_11=0x7f02002e;
        public static final int webcam3_12=0x7f02002f;
        public static final int webcam3_2=0x7f020030;
        public static final int webcam3_3=0x7f020031;
        public static final int webcam3_4=0x7f020032;
        public static final int webcam3_5=0x7f020033;
        public static final int webcam3_6=0x7f020034;
        public static final int webcam3_7=0x7f020035;
        public static final int webcam3_8=0x7f020036;
        public static final int webcam3_9=0x7f020037;
    }
    public static final class id {
        public static final int AlreadyRatedButton=0x7f080015;
        public static final int DisplayWebcam=0x7f080016;
        public static final int EditWebcam=0x7f08001a;
        public static final int EditWebcamHelp_Webview=0x7f08000c;
        public static final int ImageView=0x7f08000d;
        public static final int RateButton=0x7f080013;
        public static final int RateLaterButton=0x7f080014;
        public static final int TextView=0x7f08000e;
        public static final int TextView02=0x7f080018;
        public static final int WebcamLayout=0x7f080011;
        public static final int WebcamView=0x7f080017;
        public static final int about_contact=0x7f080003;
        public static final int about_copyright=0x7f080002;
        public static final int about_links=0x7f080004;
        public static final int about_root=0x7f080000;
        public static final int about_version=0x7f080001;
        public static final int edit_webcam_help_root=0x7f08000b;
        public static final int EditWebcam_Address=0x7f080007;
        public static final int EditWebcam_HelpButton=0x7f08000a;
        public static final int EditWebcam_Name=0x7f080006;
        public static final int EditWebcam_SaveButton=0x7f080009;
        public static final int EditWebcam_TableLayout01=0x7f080005;
        public static final int EditWebcam_TestButton=0x7f080008;
        public static final int GroupButton=0x7f08000f;
        public static final int menu_about=0x7f080020;
        public static final int menu_groups=0x7f08001c;
        public static final int menu_options=0x7f08001e;
        public static final int menu_preferences=0x7f08001f;
        public static final int menu_refresh=0x7f08001d;
        public static final int menu_webcams=0x7f08001b;
        public static final int ProgressBar01=0x7f080019;
        public static final int spinner=0x7f080010;
        public static final int xlargeLayout=0x7f080012;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int edit_webcam=0x7f030001;
        public static final int edit_webcam_help=0x7f030002;
        public static final int group_list_item=0x7f030003;
        public static final int main=0x7f030004;
        public static final int rating=0x7f030005;
        public static final int webcam=0x7f030006;
        public static final int webcam_spinner_head=0x7f030007;
        public static final int webcam_spinner_item=0x7f030008;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int about_button=0x7f060026;
        public static final int about_contact=0x7f060024;
        public static final int about_copyright=0x7f060023;
        public static final int about_links=0x7f060025;
        public static final int about_version=0x7f060022;
        public static final int app_name=0x7f060000;
        public static final int connection_error=0x7f060002;
        public static final int edit_webcam_address=0x7f06002a;
        public static final int edit_webcam_help_button=0x7f060032;
        public static final int edit_webcam_help_title=0x7f060031;
        public static final int edit_webcam_invalid_url=0x7f060030;
        public static final int edit_webcam_name=0x7f060029;
        public static final int edit_webcam_save_button=0x7f06002c;
        public static final int edit_webcam_save_success=0x7f06002f;
        public static final int edit_webcam_test_button=0x7f06002b;
        public static final int edit_webcam_test_failure=0x7f06002e;
        public static final int edit_webcam_test_success=0x7f06002d;
        public static final int edit_webcam_text=0x7f060028;
        public static final int edit_webcam_title=0x7f060027;
        public static final int menu_about=0x7f06000a;
        public static final int menu_default=0x7f060018;
        public static final int menu_default_success=0x7f060019;
        public static final int menu_edit=0x7f06001b;
        public static final int menu_group=0x7f06000b;
        public static final int menu_groups=0x7f060007;
        public static final int menu_les_mosses=0x7f06000d;
        public static final int menu_leysin=0x7f06000c;
        public static final int menu_my_webcams=0x7f060011;
        public static final int menu_options=0x7f06001a;
        public static final int menu_preferences=0x7f060009;
        public static final int menu_refresh=0x7f060008;
        public static final int menu_save=0x7f060012;
        public static final int menu_save_failure=0x7f060014;
        public static final int menu_save_success=0x7f060013;
        public static final int menu_save_thumbnail=0x7f06001c;
        public static final int menu_save_thumbnail_failure=0x7f06001e;
        public static final int menu_save_thumbnail_success=0x7f06001d;
        public static final int menu_share=0x7f06001f;
        public static final int menu_share_failure=0x7f060021;
        public static final int menu_share_window_title=0x7f060020;
        public static final int menu_switzerland=0x7f06000f;
        public static final int menu_vd_alps=0x7f06000e;
        public static final int menu_wallpaper=0x7f060015;
        public static final int menu_wallpaper_failure=0x7f060017;
        public static final int menu_wallpaper_success=0x7f060016;
        public static final int menu_webcams=0x7f060006;
        public static final int menu_world=0x7f060010;
        public static final int notif_text=0x7f06003e;
        public static final int preference_default_webcam=0x7f060038;
        public static final int preference_default_webcam_group=0x7f060035;
        public static final int preference_default_webcam_group_summary=0x7f060036;
        public static final int preference_default_webcam_summary=0x7f060039;
        public static final int preference_dialog_title_default_webcam=0x7f06003a;
        public static final int preference_dialog_title_default_webcam_group=0x7f060037;
        public static final int preference_fullscreen=0x7f060033;
        public static final int preference_fullscreen_summary=0x7f060034;
        public static final int preference_statistics=0x7f06003c;
        public static final int preference_statistics_category=0x7f06003b;
        public static final int preference_statistics_summary=0x7f06003d;
        public static final int quit_answer_no=0x7f060005;
        public static final int quit_answer_yes=0x7f060004;
        public static final int quit_question=0x7f060003;
        public static final int rating_already_rated_button=0x7f060042;
        public static final int rating_rate_button=0x7f060040;
        public static final int rating_rate_later_button=0x7f060041;
        public static final int rating_text=0x7f06003f;
        public static final int webcam_prompt=0x7f060001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
