package com.torvono.earlylearningacademy;

public final class R {
public static final class anim {
		public static final int loading_screen_animation=0x7f040000;
		public static final int login_error_animation=0x7f040001;
		public static final int short_ticket_animation=0x7f040002;
		public static final int theater_intro_animation=0x7f040003;
		public static final int ticket_animation=0x7f040004;
	}
public static final class array {
		public static final int arrayNavigationMain=0x7f0b0000;
		public static final int arrayNavigationOption=0x7f0b0001;
		public static final int arryBasicsAlphabet=0x7f0b0002;
		public static final int arryBasicsEnglishSounds=0x7f0b0003;
		public static final int arryBasicsSightWordsFirstGrade=0x7f0b0004;
		public static final int arryBasicsSightWordsKinder=0x7f0b0005;
		public static final int arryBasicsSightWordsPre=0x7f0b0006;
	}
public static final class attr {
		public static final int text=0x7f01001a;
		public static final int image=0x7f01001b;
		public static final int imagePaddingBottom=0x7f01001c;
		public static final int textColor=0x7f01001d;
		public static final int textPaddingLeft=0x7f01001e;
		public static final int textPaddingTop=0x7f01001f;
		public static final int textPaddingRight=0x7f010020;
		public static final int textPaddingBottom=0x7f010021;
		public static final int textAlignment=0x7f010022;
		public static final int dividerWidth=0x7f010023;
		public static final int imageAspectRatioAdjust=0x7f010024;
		public static final int imageAspectRatio=0x7f010025;
		public static final int circleCrop=0x7f010026;
		public static final int collapsedHeight=0x7f010027;
		public static final int shadowHeight=0x7f010028;
		public static final int fadeColor=0x7f010029;
		public static final int flingVelocity=0x7f01002a;
		public static final int dragView=0x7f01002b;
		public static final int overlay=0x7f01002c;
		public static final int vpiCirclePageIndicatorStyle=0x7f01002d;
		public static final int multi_select=0x7f01002e;
		public static final int foreground_color=0x7f01002f;
		public static final int object_id=0x7f010030;
		public static final int style=0x7f010031;
		public static final int auxiliary_view_position=0x7f010032;
		public static final int horizontal_alignment=0x7f010033;
		public static final int confirm_logout=0x7f010034;
		public static final int fetch_user_info=0x7f010035;
		public static final int login_text=0x7f010036;
		public static final int logout_text=0x7f010037;
		public static final int show_pictures=0x7f010038;
		public static final int extra_fields=0x7f010039;
		public static final int show_title_bar=0x7f01003a;
		public static final int title_text=0x7f01003b;
		public static final int title_bar_background=0x7f01003d;
		public static final int done_button_text=0x7f01003c;
		public static final int done_button_background=0x7f01003e;
		public static final int radius_in_meters=0x7f01003f;
		public static final int results_limit=0x7f010040;
		public static final int search_text=0x7f010041;
		public static final int show_search_box=0x7f010042;
		public static final int preset_size=0x7f010043;
		public static final int is_cropped=0x7f010044;
		public static final int backgroundDefault=0x7f010000;
		public static final int backgroundRunning=0x7f010001;
		public static final int backgroundSize=0x7f010002;
		public static final int progressDuration=0x7f010003;
		public static final int progressBarWidth=0x7f010004;
		public static final int progressBarPadding=0x7f010005;
		public static final int progressBarColor=0x7f010006;
		public static final int withAnimation=0x7f010007;
		public static final int animationInnerCircleColor=0x7f010008;
		public static final int animationOuterCircleColor=0x7f010009;
		public static final int image_height=0x7f01000c;
		public static final int image_width=0x7f01000b;
		public static final int zoomLevel=0x7f01000a;
		public static final int centered=0x7f01000d;
		public static final int fillColor=0x7f01000e;
		public static final int pageColor=0x7f01000f;
		public static final int radius=0x7f010010;
		public static final int snap=0x7f010011;
		public static final int strokeColor=0x7f010012;
		public static final int strokeWidth=0x7f010013;
		public static final int textAutoResize=0x7f010014;
		public static final int textHeight=0x7f010015;
		public static final int textWidth=0x7f010016;
		public static final int textMarginLeft=0x7f010017;
		public static final int textMarginRight=0x7f010018;
		public static final int textMarginBottom=0x7f010019;
	}
}
