package com.garmetro.android.weatherforecast;

public final class R {
    public static final class array {
        public static final int cities=0x7f050000;
        public static final int cities1=0x7f050001;
        public static final int cities2=0x7f050002;
        public static final int cities3=0x7f050003;
        public static final int cities4=0x7f050004;
        public static final int cities5=0x7f050005;
        public static final int cities6=0x7f050006;
        public static final int motto=0x7f050007;
    }
    public static final class attr {
        public static final int autoStart=0x7f010006;
        public static final int backgroundColor=0x7f010001;
        public static final int goneIfFail=0x7f010004;
        public static final int refreshInterval=0x7f010003;
        public static final int resId=0x7f010000;
        public static final int showLoadingHint=0x7f010005;
        public static final int testAdType=0x7f010008;
        public static final int testMode=0x7f010007;
        public static final int textColor=0x7f010002;
        public static final int transition=0x7f010009;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bgcolor=0x7f02001d;
        public static final int bgcolor1=0x7f02001e;
        public static final int black=0x7f02001c;
        public static final int blue=0x7f020019;
        public static final int city_add=0x7f020001;
        public static final int city_delete=0x7f020002;
        public static final int cyan=0x7f02001a;
        public static final int darkgray=0x7f020017;
        public static final int description=0x7f020003;
        public static final int exit=0x7f020004;
        public static final int green=0x7f020020;
        public static final int helps=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int lbbgmid=0x7f020007;
        public static final int ltgray=0x7f02001b;
        public static final int news=0x7f020008;
        public static final int next=0x7f020009;
        public static final int previous=0x7f02000a;
        public static final int refresh=0x7f02000b;
        public static final int setting=0x7f02000c;
        public static final int stop=0x7f02000d;
        public static final int tea_coffee=0x7f02000e;
        public static final int tips=0x7f02000f;
        public static final int update=0x7f020010;
        public static final int w_cl=0x7f020011;
        public static final int w_cl12=0x7f020012;
        public static final int w_cl123=0x7f020013;
        public static final int white=0x7f020018;
        public static final int widget=0x7f020014;
        public static final int widgetround=0x7f020015;
        public static final int widgetround123=0x7f020016;
        public static final int yello=0x7f02001f;
    }
    public static final class id {
        public static final int banner=0x7f060001;
        public static final int bottomPush=0x7f060009;
        public static final int cityAutoCompleteTextView=0x7f06000b;
        public static final int citySpinner=0x7f060019;
        public static final int cityText=0x7f06001c;
        public static final int city_list=0x7f06000c;
        public static final int condition=0x7f060011;
        public static final int content=0x7f060024;
        public static final int datelocation=0x7f06000e;
        public static final int dayiv=0x7f06000f;
        public static final int fade=0x7f06000a;
        public static final int flipX=0x7f060004;
        public static final int flipY=0x7f060005;
        public static final int forecastweather_1=0x7f06001e;
        public static final int forecastweather_2=0x7f06001f;
        public static final int forecastweather_3=0x7f060020;
        public static final int forecastweather_4=0x7f060021;
        public static final int fullscreen=0x7f060002;
        public static final int itemlist=0x7f060023;
        public static final int layout=0x7f060014;
        public static final int leftPush=0x7f060006;
        public static final int mainscreen=0x7f060017;
        public static final int motto_info=0x7f060018;
        public static final int myWebView=0x7f060025;
        public static final int newsSpinner=0x7f060022;
        public static final int nightiv=0x7f060010;
        public static final int random=0x7f060003;
        public static final int rightPush=0x7f060007;
        public static final int splashscreen=0x7f060015;
        public static final int start_info=0x7f060016;
        public static final int temperature=0x7f060012;
        public static final int text=0x7f060000;
        public static final int topPush=0x7f060008;
        public static final int updateButton=0x7f06001a;
        public static final int updateTimeText=0x7f06001b;
        public static final int upverButton=0x7f060013;
        public static final int weather_current=0x7f06001d;
        public static final int weatherln=0x7f06000d;
    }
    public static final class layout {
        public static final int city_set=0x7f030000;
        public static final int currentweather=0x7f030001;
        public static final int helps=0x7f030002;
        public static final int main=0x7f030003;
        public static final int news_list=0x7f030004;
        public static final int shownewdescription=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f07000a;
        public static final int app_name=0x7f070001;
        public static final int author=0x7f070025;
        public static final int author_text=0x7f070028;
        public static final int city_add=0x7f070007;
        public static final int city_delete=0x7f070008;
        public static final int city_set=0x7f070006;
        public static final int dialog_msg1=0x7f070016;
        public static final int dialog_msg2=0x7f070017;
        public static final int dialog_msg3=0x7f070018;
        public static final int dialog_msg4=0x7f070019;
        public static final int dialog_msg5=0x7f07001a;
        public static final int dialog_ok=0x7f07001c;
        public static final int dialog_tips=0x7f070015;
        public static final int dialog_title=0x7f070014;
        public static final int exit=0x7f07000e;
        public static final int help=0x7f070021;
        public static final int help_title=0x7f070020;
        public static final int helps=0x7f07000b;
        public static final int helps_infos=0x7f070024;
        public static final int helps_text=0x7f070027;
        public static final int is_no=0x7f07001e;
        public static final int is_ok=0x7f07001d;
        public static final int isupdateversion=0x7f07001b;
        public static final int isupdateweather=0x7f07001f;
        public static final int main_back=0x7f070009;
        public static final int news=0x7f07000d;
        public static final int next=0x7f070011;
        public static final int previous=0x7f070010;
        public static final int refresh=0x7f070012;
        public static final int showdescription=0x7f07000f;
        public static final int spinner_city=0x7f070004;
        public static final int spinner_news=0x7f070005;
        public static final int str_err_nosd=0x7f070022;
        public static final int tips=0x7f07000c;
        public static final int today_news=0x7f070013;
        public static final int updateTimeText=0x7f070000;
        public static final int update_button=0x7f070002;
        public static final int upver_button=0x7f070003;
        public static final int version=0x7f070023;
        public static final int version_text=0x7f070026;
    }
    public static final class styleable {
        public static final int[] com_wiyun_ad_AdView=new int[]{0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009};
        public static final int com_wiyun_ad_AdView_autoStart=6;
        public static final int com_wiyun_ad_AdView_backgroundColor=1;
        public static final int com_wiyun_ad_AdView_goneIfFail=4;
        public static final int com_wiyun_ad_AdView_refreshInterval=3;
        public static final int com_wiyun_ad_AdView_resId=0;
        public static final int com_wiyun_ad_AdView_showLoadingHint=5;
        public static final int com_wiyun_ad_AdView_testAdType=8;
        public static final int com_wiyun_ad_AdView_testMode=7;
        public static final int com_wiyun_ad_AdView_textColor=2;
        public static final int com_wiyun_ad_AdView_transition=9;
    }
    public static final class xml {
        public static final int current_appwidget=0x7f040000;
    }
}
