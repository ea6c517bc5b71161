package com.torromex.flowsensesdk;

public final class R {
    public static final class color {
        public static final int ripple_material_light = 0x7f06017d;
        public static final int secondary_text_default_material_light = 0x7f060180;
        public static final int common_google_signin_btn_text_dark = 0x7f060115;
        public static final int common_google_signin_btn_text_light = 0x7f06011a;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060116;
        public static final int common_google_signin_btn_text_light_default = 0x7f06011b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060117;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06011c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060118;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06011d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f060119;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f06011e;
        public static final int common_google_signin_btn_tint = 0x7f06011f;
        public static final int notification_icon_bg_color = 0x7f060165;
        public static final int notification_action_color_filter = 0x7f060162;
    }

    public static final class string {
        public static final int app_name = 0x7f10004d;
        public static final int common_google_play_services_notification_ticker = 0x7f1000a2;
        public static final int common_google_play_services_unknown_issue = 0x7f1000a3;
        public static final int common_google_play_services_enable_title = 0x7f10009e;
        public static final int common_google_play_services_install_title = 0x7f1000a1;
        public static final int common_google_play_services_update_title = 0x7f1000a7;
        public static final int common_google_play_services_updating_text = 0x7f1000a8;
        public static final int common_google_play_services_unsupported_text = 0x7f1000a4;
        public static final int common_google_play_services_enable_text = 0x7f10009d;
        public static final int common_google_play_services_install_text = 0x7f1000a0;
        public static final int common_google_play_services_update_text = 0x7f1000a6;
        public static final int common_google_play_services_enable_button = 0x7f10009c;
        public static final int common_google_play_services_install_button = 0x7f10009f;
        public static final int common_google_play_services_update_button = 0x7f1000a5;
        public static final int common_google_play_services_wear_update_text = 0x7f1000a9;
        public static final int common_open_on_phone = 0x7f1000aa;
        public static final int common_signin_button_text = 0x7f1000ab;
        public static final int common_signin_button_text_long = 0x7f1000ac;
        public static final int status_bar_notification_info_overflow = 0x7f1001d2;
    }

    public static final class attr {
        public static final int imageAspectRatio = 0x7f04015e;
        public static final int circleCrop = 0x7f0400d0;
        public static final int imageAspectRatioAdjust = 0x7f04015f;
        public static final int buttonSize = 0x7f040091;
        public static final int colorScheme = 0x7f0400e2;
        public static final int scopeUris = 0x7f0401d0;
        public static final int font = 0x7f040143;
        public static final int fontStyle = 0x7f04014b;
        public static final int fontWeight = 0x7f04014c;
        public static final int fontProviderAuthority = 0x7f040145;
        public static final int fontProviderCerts = 0x7f040146;
        public static final int fontProviderFetchStrategy = 0x7f040147;
        public static final int fontProviderFetchTimeout = 0x7f040148;
        public static final int fontProviderPackage = 0x7f040149;
        public static final int fontProviderQuery = 0x7f04014a;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070096;
        public static final int compat_button_inset_vertical_material = 0x7f070097;
        public static final int compat_button_padding_horizontal_material = 0x7f070098;
        public static final int compat_button_padding_vertical_material = 0x7f070099;
        public static final int compat_control_corner_material = 0x7f07009a;
        public static final int notification_top_pad = 0x7f0700fb;
        public static final int notification_top_pad_large_text = 0x7f0700fc;
        public static final int notification_small_icon_size_as_large = 0x7f0700f9;
        public static final int notification_small_icon_background_padding = 0x7f0700f8;
        public static final int notification_content_margin_start = 0x7f0700f1;
        public static final int notification_large_icon_width = 0x7f0700f3;
        public static final int notification_large_icon_height = 0x7f0700f2;
        public static final int notification_big_circle_margin = 0x7f0700f0;
        public static final int notification_right_icon_size = 0x7f0700f6;
        public static final int notification_media_narrow_margin = 0x7f0700f5;
        public static final int notification_subtext_size = 0x7f0700fa;
        public static final int notification_right_side_padding_top = 0x7f0700f7;
        public static final int notification_main_column_padding_top = 0x7f0700f4;
        public static final int notification_action_text_size = 0x7f0700ef;
        public static final int notification_action_icon_size = 0x7f0700ee;
    }


    public static final class xml {
        public static final int settings = 0x7f130001;
    }


    public static final class drawable {
        public static final int notification_bg_low_normal = 0x7f080222;
        public static final int googleg_standard_color_18 = 0x7f0800f6;
        public static final int googleg_disabled_color_18 = 0x7f0800f5;
        public static final int notification_tile_bg = 0x7f08022b;
        public static final int common_full_open_on_phone = 0x7f0800cc;
        public static final int common_google_signin_btn_text_light = 0x7f0800db;
        public static final int notification_action_background = 0x7f08021f;
        public static final int notification_bg = 0x7f080220;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800cf;
        public static final int common_google_signin_btn_text_dark = 0x7f0800d6;
        public static final int common_google_signin_btn_icon_disabled = 0x7f0800d1;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800d3;
        public static final int common_google_signin_btn_text_disabled = 0x7f0800da;
        public static final int common_google_signin_btn_icon_light = 0x7f0800d2;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800ce;
        public static final int notification_bg_normal = 0x7f080224;
        public static final int notification_icon_background = 0x7f080228;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800d4;
        public static final int notification_bg_normal_pressed = 0x7f080225;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800d7;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800d0;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0800dd;
        public static final int common_google_signin_btn_icon_dark = 0x7f0800cd;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0800d8;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800d5;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0800dc;
        public static final int notification_template_icon_low_bg = 0x7f08022a;
        public static final int notification_template_icon_bg = 0x7f080229;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800de;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800d9;
        public static final int notification_bg_low = 0x7f080221;
        public static final int notification_bg_low_pressed = 0x7f080223;
        public static final int notify_panel_notification_icon_bg = 0x7f08022c;
    }


    public static final class layout {
        public static final int notification_template_part_time = 0x7f0c00bd;
        public static final int notification_action_tombstone = 0x7f0c00af;
        public static final int notification_template_icon_group = 0x7f0c00b8;
        public static final int notification_template_part_chronometer = 0x7f0c00bc;
        public static final int notification_template_custom_big = 0x7f0c00b7;
        public static final int notification_action = 0x7f0c00ae;
    }


    public static final class id {
        public static final int adjust_width = 0x7f09003a;
        public static final int action_divider = 0x7f090011;
        public static final int action_image = 0x7f090012;
        public static final int light = 0x7f0901e1;
        public static final int text = 0x7f0903c0;
        public static final int icon = 0x7f0901b5;
        public static final int normal = 0x7f09024b;
        public static final int dark = 0x7f0900da;
        public static final int info = 0x7f0901c4;
        public static final int icon_only = 0x7f0901b7;
        public static final int adjust_height = 0x7f090039;
        public static final int action_container = 0x7f09000f;
        public static final int right_side = 0x7f09033c;
        public static final int line1 = 0x7f0901e2;
        public static final int action_text = 0x7f090018;
        public static final int none = 0x7f09024a;
        public static final int chronometer = 0x7f0900a1;
        public static final int async = 0x7f090051;
        public static final int title = 0x7f0903ce;
        public static final int line3 = 0x7f0901e4;
        public static final int text2 = 0x7f0903c2;
        public static final int blocking = 0x7f09005f;
        public static final int auto = 0x7f090053;
        public static final int forever = 0x7f090168;
        public static final int notification_main_column = 0x7f090253;
        public static final int time = 0x7f0903cd;
        public static final int right_icon = 0x7f09033b;
        public static final int wide = 0x7f09044d;
        public static final int icon_group = 0x7f0901b6;
        public static final int actions = 0x7f090019;
        public static final int standard = 0x7f09037c;
        public static final int notification_background = 0x7f09024c;
        public static final int italic = 0x7f0901d7;
        public static final int notification_main_column_container = 0x7f090254;
    }


    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f11013a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101cc;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f11013b;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110142;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110140;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101cd;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f11013d;
    }


    public static final class integer {
        public static final int google_play_services_version = 0x7f0a000e;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0014;
    }


    public static final class bool {
        public static final int PUSH_ENABLED = 0x7f050000;
        public static final int abc_action_bar_embed_tabs = 0x7f050001;
    }


    public static final class styleable {
        public static final int[] FontFamily = new int[]{0x7f040145, 0x7f040146, 0x7f040147, 0x7f040148, 0x7f040149, 0x7f04014a};
        public static final int[] SignInButton = new int[]{0x7f040091, 0x7f0400e2, 0x7f0401d0};
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{0x7f040143, 0x7f04014b, 0x7f04014c};
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int SignInButton_scopeUris = 2;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int[] LoadingImageView = new int[]{0x7f0400d0, 0x7f04015e, 0x7f04015f};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }

}
