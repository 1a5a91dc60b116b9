package com.elvonia.lurkreader;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050000;
        public static final int ga_reportUncaughtExceptions=0x7f050001;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int button_active=0x7f020001;
        public static final int button_pressed=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int icon_delete=0x7f020004;
        public static final int logo=0x7f020005;
    }
    public static final class id {
        public static final int buttonClearCache=0x7f08001e;
        public static final int buttonEmail=0x7f080008;
        public static final int buttonFind=0x7f080018;
        public static final int buttonKorovan=0x7f08000b;
        public static final int buttonPrograms=0x7f08000a;
        public static final int buttonShowList=0x7f080015;
        public static final int buttonShowPages=0x7f080016;
        public static final int buttonShowRandom=0x7f080014;
        public static final int buttonSite=0x7f080009;
        public static final int checkBoxAutoCache=0x7f08001a;
        public static final int checkBoxLight=0x7f08001c;
        public static final int checkBoxPictures=0x7f080019;
        public static final int checkBoxVolumeScroll=0x7f08001b;
        public static final int editFind=0x7f080017;
        public static final int imageView=0x7f080013;
        public static final int imageViewDelete=0x7f080012;
        public static final int listViewCache=0x7f08000f;
        public static final int listViewPages=0x7f080021;
        public static final int menu_about=0x7f08002a;
        public static final int menu_back=0x7f080027;
        public static final int menu_back_force=0x7f080028;
        public static final int menu_cache_now=0x7f080022;
        public static final int menu_exit=0x7f08002b;
        public static final int menu_options=0x7f080029;
        public static final int menu_random_page=0x7f080026;
        public static final int menu_reload_page=0x7f080024;
        public static final int menu_share=0x7f080023;
        public static final int progressBar=0x7f08000d;
        public static final int progressBarClearCache=0x7f08001f;
        public static final int show_discussion=0x7f080025;
        public static final int spinnerFontSize=0x7f080020;
        public static final int textEmail=0x7f080003;
        public static final int textSite=0x7f080004;
        public static final int textView=0x7f080001;
        public static final int textView1=0x7f080002;
        public static final int textView2=0x7f080005;
        public static final int textView3=0x7f080006;
        public static final int textViewLoading=0x7f080010;
        public static final int textViewRoma=0x7f080007;
        public static final int textViewSize=0x7f08001d;
        public static final int textViewStatus=0x7f08000c;
        public static final int textViewText=0x7f080011;
        public static final int textViewVersion=0x7f080000;
        public static final int webView=0x7f08000e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int detail=0x7f030001;
        public static final int list=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int main=0x7f030004;
        public static final int options=0x7f030005;
        public static final int pages=0x7f030006;
        public static final int spinner_item=0x7f030007;
    }
    public static final class menu {
        public static final int detail=0x7f070000;
        public static final int main=0x7f070001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int ga_trackingId=0x7f040000;
    }
    public static final class style {
        public static final int Theme=0x7f060002;
        public static final int ThemeDialog=0x7f060000;
        public static final int ThemeNoTitle=0x7f060001;
    }
}
