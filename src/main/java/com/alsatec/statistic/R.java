package com.alsatec.statistic;

public final class R {
    public static final class attr {
        public static final int font=0x7f0400d9;
        public static final int fontProviderAuthority=0x7f0400db;
        public static final int fontProviderCerts=0x7f0400dc;
        public static final int fontProviderFetchStrategy=0x7f0400dd;
        public static final int fontProviderFetchTimeout=0x7f0400de;
        public static final int fontProviderPackage=0x7f0400df;
        public static final int fontProviderQuery=0x7f0400e0;
        public static final int fontStyle=0x7f0400e1;
        public static final int fontWeight=0x7f0400e2;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f050000;
    }

    public static final class color {
        public static final int notification_action_color_filter=0x7f0600c4;

        public static final int notification_icon_bg_color=0x7f0600c5;

        public static final int notification_material_background_media_default_color=0x7f0600c6;
        public static final int primary_text_default_material_dark=0x7f0600cf;
        public static final int ripple_material_light=0x7f0600d9;
        public static final int secondary_text_default_material_dark=0x7f0600da;
        public static final int secondary_text_default_material_light=0x7f0600db;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f070066;
        public static final int compat_button_inset_vertical_material=0x7f070067;
        public static final int compat_button_padding_horizontal_material=0x7f070068;
        public static final int compat_button_padding_vertical_material=0x7f070069;
        public static final int compat_control_corner_material=0x7f07006a;
        public static final int notification_action_icon_size=0x7f0700c2;
        public static final int notification_action_text_size=0x7f0700c3;
        public static final int notification_big_circle_margin=0x7f0700c4;
        public static final int notification_content_margin_start=0x7f0700c5;
        public static final int notification_large_icon_height=0x7f0700c6;
        public static final int notification_large_icon_width=0x7f0700c7;
        public static final int notification_main_column_padding_top=0x7f0700c8;
        public static final int notification_media_narrow_margin=0x7f0700c9;
        public static final int notification_right_icon_size=0x7f0700ca;
        public static final int notification_right_side_padding_top=0x7f0700cb;
        public static final int notification_small_icon_background_padding=0x7f0700cc;
        public static final int notification_small_icon_size_as_large=0x7f0700cd;
        public static final int notification_subtext_size=0x7f0700ce;
        public static final int notification_top_pad=0x7f0700cf;
        public static final int notification_top_pad_large_text=0x7f0700d0;
    }

    public static final class drawable {
        public static final int notification_action_background=0x7f0801a5;
        public static final int notification_bg=0x7f0801a6;
        public static final int notification_bg_low=0x7f0801a7;
        public static final int notification_bg_low_normal=0x7f0801a8;
        public static final int notification_bg_low_pressed=0x7f0801a9;
        public static final int notification_bg_normal=0x7f0801aa;
        public static final int notification_bg_normal_pressed=0x7f0801ab;

        public static final int notification_icon_background=0x7f0801ac;
        public static final int notification_template_icon_bg=0x7f0801ad;
        public static final int notification_template_icon_low_bg=0x7f0801ae;
        public static final int notification_tile_bg=0x7f0801af;
        public static final int notify_panel_notification_icon_bg=0x7f0801b0;
    }

    public static final class id {
        public static final int action0=0x7f090027;
        public static final int action_container=0x7f09002f;
        public static final int action_divider=0x7f090031;
        public static final int action_image=0x7f090032;
        public static final int action_text=0x7f090038;
        public static final int actions=0x7f090039;
        public static final int async=0x7f09005c;
        public static final int blocking=0x7f090067;
        public static final int cancel_action=0x7f09007b;
        public static final int chronometer=0x7f09009b;
        public static final int custom_icon=0x7f0900f0;


        public static final int end_padder=0x7f09011b;

        public static final int forever=0x7f090147;
        public static final int icon=0x7f09016d;
        public static final int icon_group=0x7f09016e;

        public static final int info=0x7f090174;
        public static final int italic=0x7f0901d0;


        public static final int line1=0x7f0901f9;
        public static final int line3=0x7f0901fa;
        public static final int media_actions=0x7f090217;


        public static final int normal=0x7f09024e;
        public static final int notification_background=0x7f09024f;
        public static final int notification_main_column=0x7f090250;
        public static final int notification_main_column_container=0x7f090251;

        public static final int rectangle_icon=0x7f090291;
        public static final int right_icon=0x7f0902aa;
        public static final int right_side=0x7f0902ab;
        public static final int status_bar_latest_event_content=0x7f090306;


        public static final int tag_transition_group=0x7f090325;

        public static final int text=0x7f090331;
        public static final int text2=0x7f090332;
        public static final int time=0x7f090340;
        public static final int title=0x7f090342;
        public static final int tv_custom_content=0x7f090369;
        public static final int tv_custom_time=0x7f09036a;
        public static final int tv_custom_title=0x7f09036b;

    }

    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0a0004;
        public static final int google_play_services_version=0x7f0a000c;
        public static final int status_bar_notification_info_maxnum=0x7f0a0011;
    }

    public static final class layout {
        public static final int notification_action=0x7f0b00bc;
        public static final int notification_action_tombstone=0x7f0b00bd;
        public static final int notification_custom=0x7f0b00be;
        public static final int notification_image=0x7f0b00bf;

        public static final int notification_media_action=0x7f0b00c0;
        public static final int notification_media_cancel_action=0x7f0b00c1;
        public static final int notification_template_big_media=0x7f0b00c2;
        public static final int notification_template_big_media_custom=0x7f0b00c3;
        public static final int notification_template_big_media_narrow=0x7f0b00c4;
        public static final int notification_template_big_media_narrow_custom=0x7f0b00c5;
        public static final int notification_template_custom_big=0x7f0b00c6;
        public static final int notification_template_icon_group=0x7f0b00c7;
        public static final int notification_template_lines_media=0x7f0b00c8;
        public static final int notification_template_media=0x7f0b00c9;
        public static final int notification_template_media_custom=0x7f0b00ca;
        public static final int notification_template_part_chronometer=0x7f0b00cb;
        public static final int notification_template_part_time=0x7f0b00cc;
    }

    public static final class mipmap {
        public static final int ic_launcher_statusbar=0x7f0d0001;
    }

    public static final class string {
        public static final int app_name=0x7f0f0025;
        public static final int common_google_play_services_unknown_issue=0x7f0f0066;

        public static final int follow_new_msg=0x7f0f00b4;
        public static final int follow_update_msg=0x7f0f00b6;
        public static final int label_new_msg=0x7f0f00e0;
        public static final int notification_new_msg=0x7f0f010e;
        public static final int status_bar_notification_info_overflow=0x7f0f0176;

    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f10011b;
        public static final int TextAppearance_Compat_Notification_Info=0x7f10011c;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f10011d;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f10011e;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f10011f;
        public static final int TextAppearance_Compat_Notification_Media=0x7f100120;
        public static final int TextAppearance_Compat_Notification_Time=0x7f100121;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f100122;
        public static final int TextAppearance_Compat_Notification_Title=0x7f100123;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f100124;
        public static final int Widget_Compat_NotificationActionContainer=0x7f10019b;
        public static final int Widget_Compat_NotificationActionText=0x7f10019c;
    }

    public static final class styleable {

        public static final int[] FontFamily={
                0x7f0400db, 0x7f0400dc, 0x7f0400dd, 0x7f0400de,
                0x7f0400df, 0x7f0400e0
        };
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int[] FontFamilyFont={
                0x01010532, 0x01010533, 0x0101053f, 0x7f0400d9,
                0x7f0400e1, 0x7f0400e2
        };
        public static final int FontFamilyFont_android_font=0;
        public static final int FontFamilyFont_android_fontStyle=2;
        public static final int FontFamilyFont_android_fontWeight=1;
        public static final int FontFamilyFont_font=3;
        public static final int FontFamilyFont_fontStyle=4;
        public static final int FontFamilyFont_fontWeight=5;
    }
}
