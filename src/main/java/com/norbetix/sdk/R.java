package com.norbetix.sdk;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int mx_divider_horizontal = 0x7f0804cf;

    public static final int mx_meeting_select_bottom = 0x7f080727;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_0 = 0x7f0808a8;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_1 = 0x7f0808a9;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_10 = 0x7f0808aa;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_11 = 0x7f0808ab;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_12 = 0x7f0808ac;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_13 = 0x7f0808ad;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_14 = 0x7f0808ae;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_15 = 0x7f0808af;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_16 = 0x7f0808b0;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_17 = 0x7f0808b1;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_18 = 0x7f0808b2;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_19 = 0x7f0808b3;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_2 = 0x7f0808b4;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_20 = 0x7f0808b5;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_3 = 0x7f0808b6;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_4 = 0x7f0808b7;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_5 = 0x7f0808b8;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_6 = 0x7f0808b9;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_7 = 0x7f0808ba;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_8 = 0x7f0808bb;

    public static final int pages_app_common_basis_assets_audio_level_audio_level_9 = 0x7f0808bc;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_0 = 0x7f0808bd;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_1 = 0x7f0808be;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_10 = 0x7f0808bf;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_11 = 0x7f0808c0;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_12 = 0x7f0808c1;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_13 = 0x7f0808c2;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_14 = 0x7f0808c3;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_15 = 0x7f0808c4;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_16 = 0x7f0808c5;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_17 = 0x7f0808c6;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_18 = 0x7f0808c7;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_19 = 0x7f0808c8;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_2 = 0x7f0808c9;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_20 = 0x7f0808ca;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_3 = 0x7f0808cb;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_4 = 0x7f0808cc;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_5 = 0x7f0808cd;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_6 = 0x7f0808ce;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_7 = 0x7f0808cf;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_8 = 0x7f0808d0;

    public static final int pages_app_common_basis_assets_audio_level_light_audio_level_9 = 0x7f0808d1;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_0 = 0x7f0808d2;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_1 = 0x7f0808d3;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_2 = 0x7f0808d4;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_3 = 0x7f0808d5;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_4 = 0x7f0808d6;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_5 = 0x7f0808d7;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_6 = 0x7f0808d8;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_7 = 0x7f0808d9;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_8 = 0x7f0808da;

    public static final int pages_app_common_basis_assets_audio_level_rounded_audio_level_9 = 0x7f0808db;

    public static final int pages_app_common_basis_assets_audio_rounded_off = 0x7f0808dc;

    public static final int pages_app_common_basis_assets_bluetooth_1 = 0x7f0808dd;

    public static final int pages_app_common_basis_assets_camera_1_close = 0x7f0808de;

    public static final int pages_app_common_basis_assets_camera_1_open = 0x7f0808df;

    public static final int pages_app_common_basis_assets_chat_all_members = 0x7f0808e0;

    public static final int pages_app_common_basis_assets_close = 0x7f0808e1;

    public static final int pages_app_common_basis_assets_connect_quality_excellent = 0x7f0808e2;

    public static final int pages_app_common_basis_assets_connect_quality_good = 0x7f0808e3;

    public static final int pages_app_common_basis_assets_connect_quality_none = 0x7f0808e4;

    public static final int pages_app_common_basis_assets_connect_quality_poor = 0x7f0808e5;

    public static final int pages_app_common_basis_assets_connect_quality_unknown = 0x7f0808e6;

    public static final int pages_app_common_basis_assets_copy_icon = 0x7f0808e7;

    public static final int pages_app_common_basis_assets_currentmeetingisencrypted = 0x7f0808e8;

    public static final int pages_app_common_basis_assets_default_head_photo = 0x7f0808e9;

    public static final int pages_app_common_basis_assets_earpiece_1 = 0x7f0808ea;

    public static final int pages_app_common_basis_assets_error = 0x7f0808eb;

    public static final int pages_app_common_basis_assets_goback_black_icon = 0x7f0808ec;

    public static final int pages_app_common_basis_assets_headset_1 = 0x7f0808ed;

    public static final int pages_app_common_basis_assets_microphone_1_close = 0x7f0808ee;

    public static final int pages_app_common_basis_assets_microphone_1_open = 0x7f0808ef;

    public static final int pages_app_common_basis_assets_microphone_2_off = 0x7f0808f0;

    public static final int pages_app_common_basis_assets_more_point_icon = 0x7f0808f1;

    public static final int pages_app_common_basis_assets_organizer_icon = 0x7f0808f2;

    public static final int pages_app_common_basis_assets_radio_select = 0x7f0808f3;

    public static final int pages_app_common_basis_assets_receive_icon = 0x7f0808f4;

    public static final int pages_app_common_basis_assets_refuse_icon = 0x7f0808f5;

    public static final int pages_app_common_basis_assets_rotate_screen_icon = 0x7f0808f6;

    public static final int pages_app_common_basis_assets_send_disabled = 0x7f0808f7;

    public static final int pages_app_common_basis_assets_send_enabled = 0x7f0808f8;

    public static final int pages_app_common_basis_assets_speaker_1 = 0x7f0808f9;

    public static final int pages_app_common_basis_assets_trun_camera_icon = 0x7f0808fa;

    public static final int pages_app_common_basis_assets_video_2_on = 0x7f0808fb;

    public static final int pages_app_common_basis_theme_dark_bluetooth_2 = 0x7f0808fc;

    public static final int pages_app_common_basis_theme_dark_chat_icon = 0x7f0808fd;

    public static final int pages_app_common_basis_theme_dark_close_chat_icon = 0x7f0808fe;

    public static final int pages_app_common_basis_theme_dark_close_subtitle_icon = 0x7f0808ff;

    public static final int pages_app_common_basis_theme_dark_connect_quality_unknown = 0x7f080900;

    public static final int pages_app_common_basis_theme_dark_default_head_photo = 0x7f080901;

    public static final int pages_app_common_basis_theme_dark_drawer_above_icon = 0x7f080902;

    public static final int pages_app_common_basis_theme_dark_drawer_down_icon = 0x7f080903;

    public static final int pages_app_common_basis_theme_dark_drawer_list_icon = 0x7f080904;

    public static final int pages_app_common_basis_theme_dark_earpiece_2 = 0x7f080905;

    public static final int pages_app_common_basis_theme_dark_full_screen = 0x7f080906;

    public static final int pages_app_common_basis_theme_dark_goback_white_icon = 0x7f080907;

    public static final int pages_app_common_basis_theme_dark_grid_icon = 0x7f080908;

    public static final int pages_app_common_basis_theme_dark_headset_2 = 0x7f080909;

    public static final int pages_app_common_basis_theme_dark_loudbluetooth = 0x7f08090a;

    public static final int pages_app_common_basis_theme_dark_loudheadset = 0x7f08090b;

    public static final int pages_app_common_basis_theme_dark_loudspeaker_off = 0x7f08090c;

    public static final int pages_app_common_basis_theme_dark_loudspeaker_on = 0x7f08090d;

    public static final int pages_app_common_basis_theme_dark_microphone_2_off = 0x7f08090e;

    public static final int pages_app_common_basis_theme_dark_microphone_2_on = 0x7f08090f;

    public static final int pages_app_common_basis_theme_dark_microphone_3_off = 0x7f080910;

    public static final int pages_app_common_basis_theme_dark_microphone_3_on = 0x7f080911;

    public static final int pages_app_common_basis_theme_dark_minimize_icon = 0x7f080912;

    public static final int pages_app_common_basis_theme_dark_more_icon = 0x7f080913;

    public static final int pages_app_common_basis_theme_dark_open_subtitle_icon = 0x7f080914;

    public static final int pages_app_common_basis_theme_dark_person_add_icon = 0x7f080915;

    public static final int pages_app_common_basis_theme_dark_record_icon = 0x7f080916;

    public static final int pages_app_common_basis_theme_dark_record_stop_icon = 0x7f080917;

    public static final int pages_app_common_basis_theme_dark_right_wide_arrow = 0x7f080918;

    public static final int pages_app_common_basis_theme_dark_rotate_screen_icon = 0x7f080919;

    public static final int pages_app_common_basis_theme_dark_search_empty = 0x7f08091a;

    public static final int pages_app_common_basis_theme_dark_secure_icon = 0x7f08091b;

    public static final int pages_app_common_basis_theme_dark_share_meet_icon = 0x7f08091c;

    public static final int pages_app_common_basis_theme_dark_share_screen = 0x7f08091d;

    public static final int pages_app_common_basis_theme_dark_share_screen_stop = 0x7f08091e;

    public static final int pages_app_common_basis_theme_dark_speaker_2 = 0x7f08091f;

    public static final int pages_app_common_basis_theme_dark_triangle_down = 0x7f080920;

    public static final int pages_app_common_basis_theme_dark_trun_camera_icon = 0x7f080921;

    public static final int pages_app_common_basis_theme_dark_un_full_screen = 0x7f080922;

    public static final int pages_app_common_basis_theme_dark_video_1_off = 0x7f080923;

    public static final int pages_app_common_basis_theme_dark_video_1_on = 0x7f080924;

    public static final int pages_app_common_basis_theme_light_bluetooth_2 = 0x7f080925;

    public static final int pages_app_common_basis_theme_light_chat_icon = 0x7f080926;

    public static final int pages_app_common_basis_theme_light_close_chat_icon = 0x7f080927;

    public static final int pages_app_common_basis_theme_light_close_subtitle_icon = 0x7f080928;

    public static final int pages_app_common_basis_theme_light_default_head_photo = 0x7f080929;

    public static final int pages_app_common_basis_theme_light_drawer_above_icon = 0x7f08092a;

    public static final int pages_app_common_basis_theme_light_drawer_down_icon = 0x7f08092b;

    public static final int pages_app_common_basis_theme_light_drawer_list_icon = 0x7f08092c;

    public static final int pages_app_common_basis_theme_light_earpiece_2 = 0x7f08092d;

    public static final int pages_app_common_basis_theme_light_full_screen = 0x7f08092e;

    public static final int pages_app_common_basis_theme_light_goback_white_icon = 0x7f08092f;

    public static final int pages_app_common_basis_theme_light_grid_icon = 0x7f080930;

    public static final int pages_app_common_basis_theme_light_headset_2 = 0x7f080931;

    public static final int pages_app_common_basis_theme_light_loudbluetooth = 0x7f080932;

    public static final int pages_app_common_basis_theme_light_loudheadset = 0x7f080933;

    public static final int pages_app_common_basis_theme_light_loudspeaker_off = 0x7f080934;

    public static final int pages_app_common_basis_theme_light_loudspeaker_on = 0x7f080935;

    public static final int pages_app_common_basis_theme_light_microphone_2_off = 0x7f080936;

    public static final int pages_app_common_basis_theme_light_microphone_2_on = 0x7f080937;

    public static final int pages_app_common_basis_theme_light_microphone_3_off = 0x7f080938;

    public static final int pages_app_common_basis_theme_light_microphone_3_on = 0x7f080939;

    public static final int pages_app_common_basis_theme_light_minimize_icon = 0x7f08093a;

    public static final int pages_app_common_basis_theme_light_more_icon = 0x7f08093b;

    public static final int pages_app_common_basis_theme_light_open_subtitle_icon = 0x7f08093c;

    public static final int pages_app_common_basis_theme_light_person_add_icon = 0x7f08093d;

    public static final int pages_app_common_basis_theme_light_record_icon = 0x7f08093e;

    public static final int pages_app_common_basis_theme_light_record_stop_icon = 0x7f08093f;

    public static final int pages_app_common_basis_theme_light_right_wide_arrow = 0x7f080940;

    public static final int pages_app_common_basis_theme_light_search_empty = 0x7f080941;

    public static final int pages_app_common_basis_theme_light_secure_icon = 0x7f080942;

    public static final int pages_app_common_basis_theme_light_share_meet_icon = 0x7f080943;

    public static final int pages_app_common_basis_theme_light_share_screen = 0x7f080944;

    public static final int pages_app_common_basis_theme_light_share_screen_stop = 0x7f080945;

    public static final int pages_app_common_basis_theme_light_speaker_2 = 0x7f080946;

    public static final int pages_app_common_basis_theme_light_triangle_down = 0x7f080947;

    public static final int pages_app_common_basis_theme_light_trun_camera_icon = 0x7f080948;

    public static final int pages_app_common_basis_theme_light_un_full_screen = 0x7f080949;

    public static final int pages_app_common_basis_theme_light_video_1_off = 0x7f08094a;

    public static final int pages_app_common_basis_theme_light_video_1_on = 0x7f08094b;

    public static final int permission_des_bg = 0x7f080951;

    private drawable() {
    }
  }

  public static final class id {
    public static final int tv_desc = 0x7f090e9e;

    private id() {
    }
  }

  public static final class layout {
    public static final int permission_layout = 0x7f0c03e1;

    private layout() {
    }
  }

  public static final class raw {
    public static final int ringing = 0x7f100008;

    private raw() {
    }
  }

  public static final class string {
    public static final int mx_meeting_in_meeting = 0x7f110b2c;

    public static final int mx_meeting_permission_tip = 0x7f110b35;

    public static final int mx_meeting_phone_using = 0x7f110b36;

    public static final int mx_meeting_type_video = 0x7f110b3b;

    public static final int mx_meeting_type_voice = 0x7f110b3c;

    public static final int mx_video_meeting_room_name = 0x7f110e0e;

    private string() {
    }
  }

  public static final class style {
    public static final int Theme_Transparent = 0x7f120206;

    private style() {
    }
  }
}
