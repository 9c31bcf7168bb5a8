package com.torvono.earlylearningacademy;

public final class R {
    public static final class styleable {
        public static final int ABCCircularAnimProgressView_backgroundDefault = 0;
        public static final int ABCCircularAnimProgressView_backgroundRunning = 1;
        public static final int ABCCircularAnimProgressView_backgroundSize = 2;
        public static final int ABCCircularAnimProgressView_progressDuration = 3;
        public static final int ABCCircularAnimProgressView_progressBarWidth = 4;
        public static final int ABCCircularAnimProgressView_progressBarPadding = 5;
        public static final int ABCCircularAnimProgressView_progressBarColor = 6;
        public static final int ABCCircularAnimProgressView_withAnimation = 7;
        public static final int ABCCircularAnimProgressView_animationInnerCircleColor = 8;
        public static final int ABCCircularAnimProgressView_animationOuterCircleColor = 9;
        public static final int[] ABCCircularAnimProgressView = new int[] {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        public static final int ABCImageView_android_layout_width = 0;
        public static final int ABCImageView_android_layout_height = 1;
        public static final int ABCImageView_zoomLevel = 2;
        public static final int ABCImageView_image_width = 3;
        public static final int ABCImageView_image_height = 4;
        public static final int[] ABCImageView = new int[] {
            0x010100f4, 0x010100f5, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] CirclePageIndicator = new int[] {
            0x010100c4, 0x010100d4, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013
        };
        public static final int CustomNetworkImageViewWithText_android_scaleType = 0;
        public static final int CustomNetworkImageViewWithText_android_maxLines = 1;
        public static final int CustomNetworkImageViewWithText_textAutoResize = 2;
        public static final int CustomNetworkImageViewWithText_textHeight = 3;
        public static final int CustomNetworkImageViewWithText_textWidth = 4;
        public static final int CustomNetworkImageViewWithText_textMarginLeft = 5;
        public static final int CustomNetworkImageViewWithText_textMarginRight = 6;
        public static final int CustomNetworkImageViewWithText_textMarginBottom = 7;
        public static final int CustomNetworkImageViewWithText_text = 8;
        public static final int CustomNetworkImageViewWithText_image = 9;
        public static final int CustomNetworkImageViewWithText_imagePaddingBottom = 10;
        public static final int CustomNetworkImageViewWithText_textColor = 11;
        public static final int CustomNetworkImageViewWithText_textPaddingLeft = 12;
        public static final int CustomNetworkImageViewWithText_textPaddingTop = 13;
        public static final int CustomNetworkImageViewWithText_textPaddingRight = 14;
        public static final int CustomNetworkImageViewWithText_textPaddingBottom = 15;
        public static final int CustomNetworkImageViewWithText_textAlignment = 16;
        public static final int[] CustomNetworkImageViewWithText = new int[] {
            0x0101011d, 0x01010153, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022
        };
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int[] HorizontalListView = new int[] {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f010023
        };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = new int[] {
            0x7f010024, 0x7f010025, 0x7f010026
        };
        public static final int SlidingUpPanelLayout_collapsedHeight = 0;
        public static final int SlidingUpPanelLayout_shadowHeight = 1;
        public static final int SlidingUpPanelLayout_fadeColor = 2;
        public static final int SlidingUpPanelLayout_flingVelocity = 3;
        public static final int SlidingUpPanelLayout_dragView = 4;
        public static final int SlidingUpPanelLayout_overlay = 5;
        public static final int[] SlidingUpPanelLayout = new int[] {
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
            0x7f01002b, 0x7f01002c
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int[] ViewPagerIndicator = new int[] {
            0x7f01002d
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_friend_picker_fragment = new int[] {
            0x7f01002e
        };
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int[] com_facebook_like_view = new int[] {
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
            0x7f010033
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_login_view = new int[] {
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037
        };
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int[] com_facebook_picker_fragment = new int[] {
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
            0x7f01003c, 0x7f01003d, 0x7f01003e
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_place_picker_fragment = new int[] {
            0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042
        };
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int[] com_facebook_profile_picture_view = new int[] {
            0x7f010043, 0x7f010044
        };
    }

    public static final class style {
        public static final int AppTheme = 0x7f0d0000;
        public static final int ButtonPopup = 0x7f0d0001;
        public static final int ButtonPopup_Green = 0x7f0d0002;
        public static final int ButtonPopup_Orange = 0x7f0d0003;
        public static final int ButtonPopup_Orange_Rate = 0x7f0d0004;
        public static final int ImageView = 0x7f0d0005;
        public static final int ImageView_InlineEqualSize = 0x7f0d0006;
        public static final int ImageView_TicketMachineMenu = 0x7f0d0007;
        public static final int ImageViewAboutMe = 0x7f0d0008;
        public static final int ImageViewCommunity = 0x7f0d0009;
        public static final int LinearLayout = 0x7f0d000a;
        public static final int LinearLayout_Main = 0x7f0d000b;
        public static final int LinearLayout_Row = 0x7f0d000c;
        public static final int LinearLayout_Row_AboutMe = 0x7f0d000d;
        public static final int LinearLayout_Row_Community = 0x7f0d000e;
        public static final int MenuTicketCount = 0x7f0d000f;
        public static final int RatingBarSmall = 0x7f0d0010;
        public static final int SpinnerItem = 0x7f0d0011;
        public static final int SpinnerSelector = 0x7f0d0012;
        public static final int TextPopup = 0x7f0d0013;
        public static final int TextPopup_Primary = 0x7f0d0014;
        public static final int TextPopup_Primary_Green = 0x7f0d0015;
        public static final int TextPopup_Secondary = 0x7f0d0016;
        public static final int TextPopup_Secondary_Green = 0x7f0d0017;
        public static final int TextPopup_Title = 0x7f0d0018;
        public static final int TextPopup_Title_Blue = 0x7f0d0019;
        public static final int TextPopup_Title_Green = 0x7f0d001a;
        public static final int TextPopup_Title_MyTicketsBlue = 0x7f0d001b;
        public static final int TextPopup_Title_Orange = 0x7f0d001c;
        public static final int TextView = 0x7f0d001d;
        public static final int TextView_TicketMachineMenu = 0x7f0d001e;
        public static final int com_facebook_loginview_default_style = 0x7f0d001f;
        public static final int com_facebook_loginview_silver_style = 0x7f0d0020;
        public static final int tooltip_bubble_text = 0x7f0d0021;
    }

    public static final class string {
        public static final int aboutMe_about_me = 0x7f06003b;
        public static final int aboutMe_aquarium = 0x7f06003c;
        public static final int aboutMe_avatar = 0x7f06003d;
        public static final int aboutMe_favorites = 0x7f06003e;
        public static final int aboutMe_files = 0x7f06003f;
        public static final int aboutMe_hamster = 0x7f060040;
        public static final int aboutMe_lessons = 0x7f060041;
        public static final int aboutMe_pet_park = 0x7f060042;
        public static final int aboutMe_room = 0x7f060043;
        public static final int aboutMe_stats = 0x7f060044;
        public static final int aboutMe_tickets = 0x7f060045;
        public static final int account_not_available_body = 0x7f060107;
        public static final int account_not_available_title = 0x7f060108;
        public static final int account_update_relogin = 0x7f060109;
        public static final int accountExpired = 0x7f060106;
        public static final int addToFavorites = 0x7f06010a;
        public static final int addToFavoritesRollOverAudioURL = 0x7f060046;
        public static final int affirm = 0x7f060047;
        public static final int alphabetsARollOverAudioURL = 0x7f06010c;
        public static final int alphabetsAUrl = 0x7f06010d;
        public static final int alphabetsBRollOverAudioURL = 0x7f06010e;
        public static final int alphabetsBUrl = 0x7f06010f;
        public static final int alphabetsBackgroundRollOverAudioURL = 0x7f060110;
        public static final int alphabetsCRollOverAudioURL = 0x7f060111;
        public static final int alphabetsCUrl = 0x7f060112;
        public static final int alphabetsDRollOverAudioURL = 0x7f060113;
        public static final int alphabetsDUrl = 0x7f060114;
        public static final int alphabetsERollOverAudioURL = 0x7f060115;
        public static final int alphabetsEUrl = 0x7f060116;
        public static final int alphabetsFRollOverAudioURL = 0x7f060117;
        public static final int alphabetsFUrl = 0x7f060118;
        public static final int alphabetsGRollOverAudioURL = 0x7f060119;
        public static final int alphabetsGUrl = 0x7f06011a;
        public static final int alphabetsHRollOverAudioURL = 0x7f06011b;
        public static final int alphabetsHUrl = 0x7f06011c;
        public static final int alphabetsIRollOverAudioURL = 0x7f06011d;
        public static final int alphabetsIUrl = 0x7f06011e;
        public static final int alphabetsIntroRollOverAudioURL = 0x7f06011f;
        public static final int alphabetsJRollOverAudioURL = 0x7f060120;
        public static final int alphabetsJUrl = 0x7f060121;
        public static final int alphabetsKRollOverAudioURL = 0x7f060122;
        public static final int alphabetsKUrl = 0x7f060123;
        public static final int alphabetsLRollOverAudioURL = 0x7f060124;
        public static final int alphabetsLUrl = 0x7f060125;
        public static final int alphabetsMRollOverAudioURL = 0x7f060126;
        public static final int alphabetsMUrl = 0x7f060127;
        public static final int alphabetsNRollOverAudioURL = 0x7f060128;
        public static final int alphabetsNUrl = 0x7f060129;
        public static final int alphabetsORollOverAudioURL = 0x7f06012a;
        public static final int alphabetsOUrl = 0x7f06012b;
        public static final int alphabetsPRollOverAudioURL = 0x7f06012c;
        public static final int alphabetsPUrl = 0x7f06012d;
        public static final int alphabetsQRollOverAudioURL = 0x7f06012e;
        public static final int alphabetsQUrl = 0x7f06012f;
        public static final int alphabetsRRollOverAudioURL = 0x7f060130;
        public static final int alphabetsRUrl = 0x7f060131;
        public static final int alphabetsSRollOverAudioURL = 0x7f060132;
        public static final int alphabetsSUrl = 0x7f060133;
        public static final int alphabetsTRollOverAudioURL = 0x7f060134;
        public static final int alphabetsTUrl = 0x7f060135;
        public static final int alphabetsURollOverAudioURL = 0x7f060136;
        public static final int alphabetsUUrl = 0x7f060137;
        public static final int alphabetsVRollOverAudioURL = 0x7f060138;
        public static final int alphabetsVUrl = 0x7f060139;
        public static final int alphabetsWRollOverAudioURL = 0x7f06013a;
        public static final int alphabetsWUrl = 0x7f06013b;
        public static final int alphabetsXRollOverAudioURL = 0x7f06013c;
        public static final int alphabetsXUrl = 0x7f06013d;
        public static final int alphabetsYRollOverAudioURL = 0x7f06013e;
        public static final int alphabetsYUrl = 0x7f06013f;
        public static final int alphabetsZRollOverAudioURL = 0x7f060140;
        public static final int alphabetsZUrl = 0x7f060141;
        public static final int all = 0x7f06010b;
        public static final int anl_about_me_main_change_my_avatar = 0x7f060142;
        public static final int anl_about_me_main_learning_path = 0x7f060143;
        public static final int anl_about_me_main_log_in_to_my_account = 0x7f060144;
        public static final int anl_about_me_main_my_aquarium = 0x7f060145;
        public static final int anl_about_me_main_my_favorites = 0x7f060146;
        public static final int anl_about_me_main_my_files = 0x7f060147;
        public static final int anl_about_me_main_my_hamster = 0x7f060148;
        public static final int anl_about_me_main_my_lessons = 0x7f060149;
        public static final int anl_about_me_main_my_pet_park = 0x7f06014a;
        public static final int anl_about_me_main_my_room = 0x7f06014b;
        public static final int anl_about_me_main_my_stats = 0x7f06014c;
        public static final int anl_about_me_main_my_tickets = 0x7f06014d;
        public static final int anl_about_me_main_prefix = 0x7f06014e;
        public static final int anl_about_me_main_save_my_progress = 0x7f06014f;
        public static final int anl_basics_math_11_20 = 0x7f060150;
        public static final int anl_basics_math_1_10 = 0x7f060151;
        public static final int anl_basics_math_21_100 = 0x7f060152;
        public static final int anl_basics_numbers_1 = 0x7f060153;
        public static final int anl_basics_numbers_10 = 0x7f060154;
        public static final int anl_basics_numbers_11 = 0x7f060155;
        public static final int anl_basics_numbers_12 = 0x7f060156;
        public static final int anl_basics_numbers_13 = 0x7f060157;
        public static final int anl_basics_numbers_14 = 0x7f060158;
        public static final int anl_basics_numbers_15 = 0x7f060159;
        public static final int anl_basics_numbers_16 = 0x7f06015a;
        public static final int anl_basics_numbers_17 = 0x7f06015b;
        public static final int anl_basics_numbers_18 = 0x7f06015c;
        public static final int anl_basics_numbers_19 = 0x7f06015d;
        public static final int anl_basics_numbers_2 = 0x7f06015e;
        public static final int anl_basics_numbers_20 = 0x7f06015f;
        public static final int anl_basics_numbers_21_30 = 0x7f060160;
        public static final int anl_basics_numbers_3 = 0x7f060161;
        public static final int anl_basics_numbers_31_40 = 0x7f060162;
        public static final int anl_basics_numbers_4 = 0x7f060163;
        public static final int anl_basics_numbers_41_50 = 0x7f060164;
        public static final int anl_basics_numbers_5 = 0x7f060165;
        public static final int anl_basics_numbers_51_60 = 0x7f060166;
        public static final int anl_basics_numbers_6 = 0x7f060167;
        public static final int anl_basics_numbers_61_70 = 0x7f060168;
        public static final int anl_basics_numbers_7 = 0x7f060169;
        public static final int anl_basics_numbers_71_80 = 0x7f06016a;
        public static final int anl_basics_numbers_8 = 0x7f06016b;
        public static final int anl_basics_numbers_81_90 = 0x7f06016c;
        public static final int anl_basics_numbers_9 = 0x7f06016d;
        public static final int anl_basics_numbers_91_100 = 0x7f06016e;
        public static final int anl_basics_reading_alphabet = 0x7f06016f;
        public static final int anl_basics_reading_books = 0x7f060170;
        public static final int anl_basics_reading_sight_words = 0x7f060171;
        public static final int anl_basics_reading_word_families = 0x7f060172;
        public static final int anl_basics_shapes = 0x7f060173;
        public static final int anl_classroom_aquarium = 0x7f060174;
        public static final int anl_classroom_aquarium_bookcase = 0x7f060175;
        public static final int anl_classroom_basics = 0x7f060176;
        public static final int anl_classroom_basics_cart = 0x7f060177;
        public static final int anl_classroom_blue_boombox = 0x7f060178;
        public static final int anl_classroom_bulletin_board = 0x7f060179;
        public static final int anl_classroom_calendar = 0x7f06017a;
        public static final int anl_classroom_clock = 0x7f06017b;
        public static final int anl_classroom_coloring = 0x7f06017c;
        public static final int anl_classroom_coloring_canvas = 0x7f06017d;
        public static final int anl_classroom_coloring_papers = 0x7f06017e;
        public static final int anl_classroom_efl_doors = 0x7f06017f;
        public static final int anl_classroom_games = 0x7f060180;
        public static final int anl_classroom_globe = 0x7f060181;
        public static final int anl_classroom_guitar = 0x7f060182;
        public static final int anl_classroom_hundreds = 0x7f060183;
        public static final int anl_classroom_kitchen = 0x7f060184;
        public static final int anl_classroom_learning_path = 0x7f060185;
        public static final int anl_classroom_letter_train = 0x7f060186;
        public static final int anl_classroom_library = 0x7f060187;
        public static final int anl_classroom_library_bookcase = 0x7f060188;
        public static final int anl_classroom_math = 0x7f060189;
        public static final int anl_classroom_music = 0x7f06018a;
        public static final int anl_classroom_my_lessons = 0x7f06018b;
        public static final int anl_classroom_piano = 0x7f06018c;
        public static final int anl_classroom_plants = 0x7f06018d;
        public static final int anl_classroom_puzzles = 0x7f06018e;
        public static final int anl_classroom_puzzles_puzzle = 0x7f06018f;
        public static final int anl_classroom_reading = 0x7f060190;
        public static final int anl_classroom_solar_system = 0x7f060191;
        public static final int anl_classroom_white_boombox = 0x7f060192;
        public static final int anl_classroom_whiteboard = 0x7f060193;
        public static final int anl_classroom_word_wall = 0x7f060194;
        public static final int anl_classroom_world = 0x7f060195;
        public static final int anl_farm_map_chickens = 0x7f060196;
        public static final int anl_farm_map_cows = 0x7f060197;
        public static final int anl_farm_map_horses = 0x7f060198;
        public static final int anl_farm_map_sheep = 0x7f060199;
        public static final int anl_homepage_basics = 0x7f06019a;
        public static final int anl_homepage_classroom = 0x7f06019b;
        public static final int anl_homepage_farm = 0x7f06019c;
        public static final int anl_homepage_featured_activities = 0x7f06019d;
        public static final int anl_homepage_learning_path = 0x7f06019e;
        public static final int anl_homepage_map = 0x7f06019f;
        public static final int anl_homepage_prefix = 0x7f0601a0;
        public static final int anl_homepage_things_to_do = 0x7f0601a1;
        public static final int anl_homepage_things_to_do_chevron_interaction = 0x7f0601a2;
        public static final int anl_homepage_things_to_do_swipe_interaction = 0x7f0601a3;
        public static final int anl_homepage_whats_new = 0x7f0601a4;
        public static final int anl_homepage_whats_new_chevron_interaction = 0x7f0601a5;
        public static final int anl_homepage_whats_new_swipe_interaction = 0x7f0601a6;
        public static final int anl_homepage_zoo = 0x7f0601a7;
        public static final int anl_parent_assessments = 0x7f0601a8;
        public static final int anl_parent_child_settings = 0x7f0601a9;
        public static final int aboutMeAquariumRollOverAudioURL = 0x7f0600f4;
        public static final int aboutMeAvatarRollOverAudioURL = 0x7f0600f5;
        public static final int aboutMeFavoritesRollOverAudioURL = 0x7f0600f6;
        public static final int aboutMeFilesRollOverAudioURL = 0x7f0600f7;
        public static final int aboutMeHamsterRollOverAudioURL = 0x7f0600f8;
        public static final int aboutMeLessonsRollOverAudioURL = 0x7f0600f9;
        public static final int aboutMeLibraryLoginRollOverAudioURL = 0x7f0600fa;
        public static final int aboutMeLibrarySaveProgressRollOverAudioURL = 0x7f0600fb;
        public static final int aboutMeMyTicketsRollOverAudioURL = 0x7f0600fc;
        public static final int aboutMePetParkRollOverAudioURL = 0x7f0600fd;
        public static final int aboutMeRoomRollOverAudioURL = 0x7f0600fe;
        public static final int aboutMeStatsRollOverAudioURL = 0x7f0600ff;
        public static final int about_me = 0x7f060102;
        public static final int aboutme_library_login_popup = 0x7f060103;
        public static final int aboutme_library_save_progress_popup = 0x7f060104;
        public static final int aboutme_library_url = 0x7f060105;
        public static final int aboutMe_library_login = 0x7f060100;
        public static final int aboutMe_library_save_progress = 0x7f060101;
    }
}
